// Stand-in for the game's RandomState (the noise of a world's generator): the stand-in's generator reads the level's
// blocks instead of noise, so this only travels with the generation context.
package net.minecraft.world.level.levelgen;

public final class RandomState {
}
