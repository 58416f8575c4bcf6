/*
 * Names the six sides of a machine relative to the direction it faces, converts between those
 * sides and world directions, and saves them through a lowercase string codec. fromWorld inverts
 * toWorld by trying all six faces.
 */
package br.com.pritenix.machine;

import com.mojang.serialization.Codec;

import java.util.Locale;

import net.minecraft.core.Direction;

public enum MachineRelativeFace {
    FRONT,
    BACK,
    LEFT,
    RIGHT,
    TOP,
    BOTTOM;

    /**
     * Decoding an unknown or null string gives FRONT instead of an error.
     */
    public static final Codec<MachineRelativeFace> CODEC = Codec.STRING.xmap(
            MachineRelativeFace::byName,
            MachineRelativeFace::serializedName);

    /**
     * Cycles in declaration order, so BOTTOM wraps back to FRONT.
     */
    public MachineRelativeFace next() {
        MachineRelativeFace[] values = values();
        return values[(ordinal() + 1) % values.length];
    }

    public String serializedName() {
        return name().toLowerCase(Locale.ROOT);
    }

    public static MachineRelativeFace byName(String value) {
        if (value != null) {
            for (MachineRelativeFace face : values()) {
                if (face.serializedName().equals(value)) return face;
            }
        }
        return FRONT;
    }

    /**
     * A vertical facing is treated as NORTH, so LEFT and RIGHT still resolve. A facing of EAST
     * gives LEFT = NORTH and RIGHT = SOUTH.
     */
    public Direction toWorld(Direction facing) {
        Direction horizontal = facing.getAxis().isHorizontal() ? facing : Direction.NORTH;
        return switch (this) {
            case FRONT -> horizontal;
            case BACK -> horizontal.getOpposite();
            case LEFT -> horizontal.getCounterClockWise();
            case RIGHT -> horizontal.getClockWise();
            case TOP -> Direction.UP;
            case BOTTOM -> Direction.DOWN;
        };
    }

    /**
     * The six results of toWorld are all distinct, so every world side matches exactly one face.
     * FRONT is returned only when side matches none of them, such as null.
     */
    public static MachineRelativeFace fromWorld(Direction facing, Direction side) {
        for (MachineRelativeFace face : values()) {
            if (face.toWorld(facing) == side) return face;
        }
        return FRONT;
    }
}
