// Stand-in for the game's SoundSource: the mixer category of a sound.
package net.minecraft.sounds;

/**
 * Only three of the game's categories.
 */
public enum SoundSource {
    BLOCKS, HOSTILE, PLAYERS
}
