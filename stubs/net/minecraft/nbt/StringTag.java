// Stand-in for the game's StringTag: one String value.
package net.minecraft.nbt;

public record StringTag(String value) implements Tag {
}
