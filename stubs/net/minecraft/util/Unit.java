// Stand-in for the game's Unit: a single value for flag-like data components.
package net.minecraft.util;

public enum Unit {
    INSTANCE
}
