// Stand-in for NeoForge's DeferredHolder: a key whose value is read from its registry once registration has run.
package net.neoforged.neoforge.registries;

import java.util.function.Supplier;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

public class DeferredHolder<R, T extends R> implements Holder<R>, Supplier<T> {
    protected final ResourceKey<R> key;

    protected DeferredHolder(ResourceKey<R> key) {
        this.key = key;
    }

    public static <R, T extends R> DeferredHolder<R, T> create(ResourceKey<R> key) {
        return new DeferredHolder<>(key);
    }

    @Override
    @SuppressWarnings("unchecked")
    public T get() {
        // Looks the entry up in its registry on every call and throws if absent, where NeoForge
        // binds the holder once and reuses it.
        Registry<R> registry = (Registry<R>) BuiltInRegistries.REGISTRY.getValue(key.registry());
        R value = registry == null ? null : registry.getOptional(key.identifier()).orElse(null);
        if (value == null) {
            throw new IllegalStateException("Registry entry not present: " + key.identifier());
        }
        return (T) value;
    }

    @Override
    public R value() {
        return get();
    }

    public Identifier getId() {
        return key.identifier();
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof DeferredHolder<?, ?> holder && holder.key.equals(key);
    }

    @Override
    public int hashCode() {
        return key.hashCode();
    }
}
