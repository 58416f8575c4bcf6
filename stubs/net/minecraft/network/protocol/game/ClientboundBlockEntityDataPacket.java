// Stand-in for the game's ClientboundBlockEntityDataPacket: a block entity's update tag for the client.
package net.minecraft.network.protocol.game;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.world.level.block.entity.BlockEntity;

public record ClientboundBlockEntityDataPacket(BlockPos pos, CompoundTag tag) implements Packet<ClientGamePacketListener> {
    public static ClientboundBlockEntityDataPacket create(BlockEntity blockEntity) {
        BlockEntity source = blockEntity;
        // A missing level gives null registries here, where the game's create would fail.
        return new ClientboundBlockEntityDataPacket(source.getBlockPos(),
                source.getUpdateTag(source.getLevel() == null ? null : source.getLevel().registryAccess()));
    }
}
