// Stand-in for the game's ClientGamePacketListener: the client side of the play connection.
package net.minecraft.network.protocol.game;

/**
 * This has no handler methods here, unlike the game's listener.
 */
public interface ClientGamePacketListener {
}
