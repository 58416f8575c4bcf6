// Stand-in for the game's LevelRenderer: only its packed light lookup. There is no light propagation here: the
// block light is what the block at the position emits and the sky light is full.
package net.minecraft.client.renderer;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;

public final class LevelRenderer {
    private LevelRenderer() {
    }

    public static int getLightCoords(Level level, BlockPos pos) {
        // Emission alone and a full sky, where the game reads its light engine.
        int blockLight = level.getBlockState(pos).getLightEmission();
        int skyLight = 15;
        return skyLight << 20 | blockLight << 4;
    }
}
