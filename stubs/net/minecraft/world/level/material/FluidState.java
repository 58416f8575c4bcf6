// Stand-in for the game's FluidState: the fluid a block holds; the stand-in's blocks hold none, so only the empty
// state exists until a liquid block needs another.
package net.minecraft.world.level.material;

public final class FluidState {
    public static final FluidState EMPTY = new FluidState();

    private FluidState() {
    }

    public boolean isEmpty() {
        return this == EMPTY;
    }
}
