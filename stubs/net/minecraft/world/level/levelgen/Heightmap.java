// Stand-in for the game's Heightmap: the heightmap kinds the mod samples, each deciding which blocks count as ground.
package net.minecraft.world.level.levelgen;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;

public final class Heightmap {
    private Heightmap() {
    }

    public enum Types {
        /** Blocks with a collision shape; air, water and plants without one are looked through. */
        OCEAN_FLOOR_WG,
        /** Registered with a spawn placement; the stand-in has no leaves, so it counts the same blocks. */
        MOTION_BLOCKING_NO_LEAVES;

        public boolean isGround(BlockGetter level, BlockPos pos) {
            return !level.getBlockState(pos).getCollisionShape(level, pos).isEmpty();
        }
    }
}
