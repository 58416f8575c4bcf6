// Stand-in for the game's ByteTag: one byte value.
package net.minecraft.nbt;

public record ByteTag(byte value) implements Tag {
}
