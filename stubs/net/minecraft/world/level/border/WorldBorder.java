// Stand-in for the game's WorldBorder: the default square border around the origin; positions inside it are within
// bounds.
package net.minecraft.world.level.border;

import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public class WorldBorder {
    /**
     * Fixed; the game's border can move and resize.
     */
    private static final double HALF_SIZE = 2.9999984E7D;

    public boolean isWithinBounds(Vec3 position) {
        return Math.abs(position.x) < HALF_SIZE && Math.abs(position.z) < HALF_SIZE;
    }

    public boolean isWithinBounds(BlockPos pos) {
        return isWithinBounds(Vec3.atCenterOf(pos));
    }

    public boolean isWithinBounds(AABB box) {
        return Math.max(Math.abs(box.minX), Math.abs(box.maxX)) < HALF_SIZE
                && Math.max(Math.abs(box.minZ), Math.abs(box.maxZ)) < HALF_SIZE;
    }
}
