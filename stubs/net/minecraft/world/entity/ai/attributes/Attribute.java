// Stand-in for the game's Attribute: a named entity property with its default value.
package net.minecraft.world.entity.ai.attributes;

public record Attribute(String name, double defaultValue) {
}
