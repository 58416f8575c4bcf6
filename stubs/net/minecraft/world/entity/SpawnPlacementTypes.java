// Stand-in for the game's SpawnPlacementTypes: the placement kinds this mod registers.
package net.minecraft.world.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.LevelReader;

public final class SpawnPlacementTypes {
    /** On the ground: a block with collision below, and room for the feet and the head. */
    public static final SpawnPlacementType ON_GROUND = (level, pos, type) ->
            !empty(level, pos.below()) && empty(level, pos) && empty(level, pos.above());

    private SpawnPlacementTypes() {
    }

    /**
     * Unlike the game's check, a fluid counts as empty here.
     */
    private static boolean empty(LevelReader level, BlockPos pos) {
        return level.getBlockState(pos).getCollisionShape(level, pos).isEmpty();
    }
}
