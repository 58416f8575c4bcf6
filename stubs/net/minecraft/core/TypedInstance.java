// Stand-in for the game's TypedInstance: a value (such as a block state) of a registered type; only members this mod calls.
package net.minecraft.core;

public interface TypedInstance<T> {
    boolean is(T type);
}
