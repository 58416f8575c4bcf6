// Stand-in for the game's RegistryAccess: the built-in registries plus the data-pack registries a server loaded.
package net.minecraft.core;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;

public class RegistryAccess implements HolderLookup.Provider {
    private final Map<ResourceKey<?>, Registry<?>> dataPackRegistries = new LinkedHashMap<>();

    public void addDataPackRegistry(Registry<?> registry) {
        dataPackRegistries.put(registry.key(), registry);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> Optional<Registry<T>> lookup(ResourceKey<? extends Registry<? extends T>> registryKey) {
        Registry<?> registry = dataPackRegistries.get(registryKey);
        if (registry == null) {
            registry = BuiltInRegistries.REGISTRY.getValue(registryKey.identifier());
        }
        return Optional.ofNullable((Registry<T>) registry);
    }
}
