// Stand-in for the game's ClientboundContainerSetDataPacket: one data value of an open menu.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;

public record ClientboundContainerSetDataPacket(int containerId, int id, int value)
        implements Packet<ClientGamePacketListener> {
}
