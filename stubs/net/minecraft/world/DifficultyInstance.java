// Stand-in for the game's DifficultyInstance: the local difficulty a spawn is given (only passed along here).
package net.minecraft.world;

public class DifficultyInstance {
}
