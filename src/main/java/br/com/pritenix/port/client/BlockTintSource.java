/*
 * Binds a block color table to one tint index, so a terrain-particle color can later be looked up
 * for a block state, level and position.
 */
package br.com.pritenix.port.client;

import net.minecraft.client.color.block.BlockColors;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

public final class BlockTintSource {
    private final BlockColors colors;
    private final int index;

    private BlockTintSource(BlockColors colors, int index) {
        this.colors = colors;
        this.index = index;
    }

    public static BlockTintSource of(BlockColors colors, BlockState state, int index) {
        return new BlockTintSource(colors, index);
    }

    /**
     * Delegates to the color table with the stored index, using whatever state, level and position
     * the caller passes.
     */
    public int colorAsTerrainParticle(BlockState state, ClientLevel level, BlockPos pos) {
        return colors.getColor(state, level, pos, index);
    }
}
