// Stand-in for the game's SoundEvent: a named sound.
package net.minecraft.sounds;

import net.minecraft.resources.Identifier;

/**
 * Keeps no fixed range, unlike the game's.
 */
public record SoundEvent(Identifier location) {
}
