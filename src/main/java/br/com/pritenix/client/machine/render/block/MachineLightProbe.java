/*
 * Stores one packed light value for each world direction, read from the neighbouring block on that
 * side. It answers lookups by model face index, turning a face of the north-facing model into the
 * world direction it points to for the block's facing. update must run before forLocalFace in each
 * frame for the light to be current.
 */
package br.com.pritenix.client.machine.render.block;

import java.util.Arrays;

import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;

import org.jspecify.annotations.Nullable;

/** Samples light from the six neighbors of a block and maps model-local faces onto them. */
final class MachineLightProbe {
    /**
     * Indexed by Direction ordinal, so it has one slot for each of the six directions.
     */
    private final int[] lightByWorldFace = new int[Direction.values().length];

    /**
     * Without a level, every side gets the fallback light; otherwise each side is sampled from the
     * block adjacent on that side.
     */
    void update(@Nullable Level level, BlockPos pos, int fallbackLight) {
        if (level == null) {
            Arrays.fill(lightByWorldFace, fallbackLight);
            return;
        }
        for (Direction direction : Direction.values()) {
            lightByWorldFace[direction.ordinal()] = LevelRenderer.getLightCoords(
                    level, pos.relative(direction));
        }
    }

    /**
     * Face indices follow GeneratedCuboidGeometry: north, east, south, west, up, down.
     */
    int forLocalFace(int faceIndex, Direction facing) {
        Direction local = switch (faceIndex) {
            case 0 -> Direction.NORTH;
            case 1 -> Direction.EAST;
            case 2 -> Direction.SOUTH;
            case 3 -> Direction.WEST;
            case 4 -> Direction.UP;
            case 5 -> Direction.DOWN;
            default -> throw new IllegalArgumentException("Invalid generated cuboid face " + faceIndex);
        };
        return lightByWorldFace[rotateFromNorth(local, facing).ordinal()];
    }

    /**
     * For horizontal facings, horizontal directions turn clockwise once per quarter turn, and up
     * and down stay as they are. Facing EAST turns local NORTH into EAST. Facing SOUTH turns local
     * WEST through NORTH into EAST.
     */
    private static Direction rotateFromNorth(Direction local, Direction facing) {
        if (facing.getAxis().isHorizontal()) {
            int quarterTurns = switch (facing) {
                case EAST -> 1;
                case SOUTH -> 2;
                case WEST -> 3;
                default -> 0;
            };
            Direction rotated = local;
            if (rotated.getAxis().isHorizontal()) {
                for (int turn = 0; turn < quarterTurns; turn++) {
                    rotated = rotated.getClockWise();
                }
            }
            return rotated;
        }
        // Facing up tips the model so that local north points up and local up points south; east
        // and west are unchanged.
        if (facing == Direction.UP) {
            return switch (local) {
                case NORTH -> Direction.UP;
                case SOUTH -> Direction.DOWN;
                case UP -> Direction.SOUTH;
                case DOWN -> Direction.NORTH;
                default -> local;
            };
        }
        // Facing down: local north maps to world down.
        return switch (local) {
            case NORTH -> Direction.DOWN;
            case SOUTH -> Direction.UP;
            case UP -> Direction.NORTH;
            case DOWN -> Direction.SOUTH;
            default -> local;
        };
    }
}
