// Stand-in for the game's NBT Tag: the common type of compound, list and primitive tags.
package net.minecraft.nbt;

public interface Tag {
}
