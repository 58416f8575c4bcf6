// Stand-in for the game's ItemUseAnimation: how a held item animates while in use.
package net.minecraft.world.item;

/**
 * The game also has EAT, DRINK, BOW and more.
 */
public enum ItemUseAnimation {
    NONE
}
