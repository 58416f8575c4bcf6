// Stand-in for the game's Position: a read-only double triple; only members this mod calls.
package net.minecraft.core;

public interface Position {
    double x();

    double y();

    double z();
}
