// Stand-in for the game's Abilities: what a player's game mode lets them do.
package net.minecraft.world.entity.player;

public class Abilities {
    /** Blocks and items are not used up (creative). */
    public boolean instabuild;
}
