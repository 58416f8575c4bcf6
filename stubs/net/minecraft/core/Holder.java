// Stand-in for the game's Holder: a registry entry or a direct value; only members this mod calls.
package net.minecraft.core;

import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;

public interface Holder<T> {
    T value();

    /**
     * Direct holders here still ask the TagKey; the game's direct holders belong to no tag and
     * always give false.
     */
    default boolean is(TagKey<T> tag) {
        return tag.contains(value());
    }

    static <T> Holder<T> direct(T value) {
        return new Direct<>(value);
    }

    record Direct<T>(T value) implements Holder<T> {
    }

    final class Reference<T> implements Holder<T> {
        private final ResourceKey<T> key;
        private final Registry<T> registry;

        Reference(ResourceKey<T> key, Registry<T> registry) {
            this.key = key;
            this.registry = registry;
        }

        public ResourceKey<T> key() {
            return key;
        }

        @Override
        public T value() {
            return registry.getValue(key);
        }

        @Override
        public boolean equals(Object other) {
            return other instanceof Reference<?> reference && reference.key.equals(key);
        }

        @Override
        public int hashCode() {
            return key.hashCode();
        }

        @Override
        public String toString() {
            return "Reference{" + key + "}";
        }
    }
}
