// Stand-in for the game's Rarity: the name colour tier of an item.
package net.minecraft.world.item;

/**
 * The game's Rarity also has COMMON and EPIC.
 */
public enum Rarity {
    UNCOMMON,
    RARE
}
