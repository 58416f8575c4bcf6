// Stand-in for the game's IntTag: one int value.
package net.minecraft.nbt;

public record IntTag(int value) implements Tag {
}
