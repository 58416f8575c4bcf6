// Stand-in for the game's LongTag: one long value.
package net.minecraft.nbt;

public record LongTag(long value) implements Tag {
}
