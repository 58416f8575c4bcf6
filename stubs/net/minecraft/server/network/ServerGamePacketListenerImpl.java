// Stand-in for the game's ServerGamePacketListenerImpl: a player's connection; packets go to the stand-in client.
package net.minecraft.server.network;

import java.util.function.Consumer;
import net.minecraft.network.protocol.Packet;

public class ServerGamePacketListenerImpl {
    /** Set by the stand-in client when it plays as this connection's player. */
    public Consumer<Packet<?>> client = packet -> {
    };

    public void send(Packet<?> packet) {
        client.accept(packet);
    }
}
