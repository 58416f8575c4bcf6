/*
 * Wraps a resource location as a key whose type parameter tags the kind of value it stands for.
 */
package br.com.pritenix.port.client;

import net.minecraft.resources.ResourceLocation;

/** Typed state key identified by a resource location. */
public final class ContextKey<T> {
    private final ResourceLocation name;

    public ContextKey(ResourceLocation name) {
        this.name = name;
    }

    public ResourceLocation name() {
        return name;
    }

    @Override
    public String toString() {
        // The location is printed in angle brackets, so minecraft:stone prints as
        // <minecraft:stone>.
        return "<" + name + ">";
    }
}
