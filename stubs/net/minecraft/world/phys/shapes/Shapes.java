// Stand-in for the game's Shapes: builds and joins VoxelShapes; only members this mod calls.
package net.minecraft.world.phys.shapes;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import net.minecraft.core.Direction;
import net.minecraft.world.phys.AABB;

public final class Shapes {
    private static final VoxelShape EMPTY = new VoxelShape(List.of());
    private static final VoxelShape BLOCK = new VoxelShape(List.of(new AABB(0, 0, 0, 1, 1, 1)));

    private Shapes() {
    }

    public static VoxelShape empty() {
        return EMPTY;
    }

    public static VoxelShape block() {
        return BLOCK;
    }

    /**
     * Nothing here checks that each min is at most its max; the game's method throws
     * IllegalArgumentException when one is larger.
     */
    public static VoxelShape box(double minX, double minY, double minZ, double maxX, double maxY, double maxZ) {
        return new VoxelShape(List.of(new AABB(minX, minY, minZ, maxX, maxY, maxZ)));
    }

    /**
     * Boxes are only appended, so overlapping boxes stay separate, unlike the game's merged
     * result.
     */
    public static VoxelShape or(VoxelShape first, VoxelShape... others) {
        List<AABB> boxes = new ArrayList<>(first.toAabbs());
        for (VoxelShape other : others) {
            boxes.addAll(other.toAabbs());
        }
        return new VoxelShape(boxes);
    }

    // OR, the one join the mod asks for, is BooleanOp's only value here.
    public static VoxelShape joinUnoptimized(VoxelShape first, VoxelShape second, BooleanOp op) {
        return or(first, second);
    }

    public static Map<Direction, VoxelShape> rotateHorizontal(VoxelShape north) {
        Map<Direction, VoxelShape> rotated = new EnumMap<>(Direction.class);
        rotated.put(Direction.NORTH, north);
        rotated.put(Direction.EAST, rotate(north, 1));
        rotated.put(Direction.SOUTH, rotate(north, 2));
        rotated.put(Direction.WEST, rotate(north, 3));
        return rotated;
    }

    private static VoxelShape rotate(VoxelShape shape, int quarterTurns) {
        List<AABB> boxes = new ArrayList<>();
        for (AABB box : shape.toAabbs()) {
            AABB turned = box;
            for (int turn = 0; turn < quarterTurns; turn++) {
                turned = new AABB(1 - turned.maxZ, turned.minY, turned.minX, 1 - turned.minZ, turned.maxY, turned.maxX);
            }
            boxes.add(turned);
        }
        return new VoxelShape(boxes);
    }
}
