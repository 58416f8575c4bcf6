// Stand-in for the game's ChunkGenerator: the stand-in has no terrain noise, so heights are read from the blocks
// already in the level.
package net.minecraft.world.level.chunk;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.RandomState;

public class ChunkGenerator {
    private final BlockGetter terrain;

    public ChunkGenerator(BlockGetter terrain) {
        this.terrain = terrain;
    }

    /** The first free height above the column's highest ground block of the heightmap kind; the bottom when none. */
    public int getFirstFreeHeight(int x, int z, Heightmap.Types type, LevelHeightAccessor height, RandomState randomState) {
        for (int y = height.getMaxY(); y >= height.getMinY(); y--) {
            if (type.isGround(terrain, new BlockPos(x, y, z))) {
                return y + 1;
            }
        }
        return height.getMinY();
    }
}
