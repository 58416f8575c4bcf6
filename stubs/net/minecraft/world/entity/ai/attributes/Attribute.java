// Stand-in for the game's Attribute: a named entity property with its default value; it is its own holder, as the
// game's Attributes constants are holders.
package net.minecraft.world.entity.ai.attributes;

import net.minecraft.core.Holder;

public record Attribute(String name, double defaultValue) implements Holder<Attribute> {
    @Override
    public Attribute value() {
        return this;
    }
}
