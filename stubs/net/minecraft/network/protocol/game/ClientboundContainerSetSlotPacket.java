// Stand-in for the game's ClientboundContainerSetSlotPacket: one slot of an open menu, sent to the client.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;
import net.minecraft.world.item.ItemStack;

public record ClientboundContainerSetSlotPacket(int containerId, int stateId, int slot, ItemStack item)
        implements Packet<ClientGamePacketListener> {
}
