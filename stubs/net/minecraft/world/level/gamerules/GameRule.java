// Stand-in for the game's GameRule: a named rule and its default value.
package net.minecraft.world.level.gamerules;

public record GameRule<T>(String name, T defaultValue) {
}
