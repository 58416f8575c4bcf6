// Stand-in for the game's DoubleTag: one double value.
package net.minecraft.nbt;

public record DoubleTag(double value) implements Tag {
}
