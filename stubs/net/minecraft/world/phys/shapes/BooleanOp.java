// Stand-in for the game's BooleanOp: how two shapes combine.
package net.minecraft.world.phys.shapes;

public enum BooleanOp {
    OR
}
