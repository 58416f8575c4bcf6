// Stand-in for NeoForge's DataPackRegistryEvent: NewRegistry collects the data-pack registries mods declare, each
// with the codec its JSON entries decode through; the stand-in host loads them when it starts a server.
package net.neoforged.neoforge.registries;

import com.mojang.serialization.Codec;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.neoforged.bus.api.Event;

public abstract class DataPackRegistryEvent extends Event {
    public static final class NewRegistry extends DataPackRegistryEvent {
        private final List<DataPackRegistry<?>> registries = new ArrayList<>();

        public <T> void dataPackRegistry(ResourceKey<Registry<T>> registryKey, Codec<T> codec) {
            registries.add(new DataPackRegistry<>(registryKey, codec));
        }

        public List<DataPackRegistry<?>> registries() {
            return List.copyOf(registries);
        }
    }

    public record DataPackRegistry<T>(ResourceKey<Registry<T>> key, Codec<T> codec) {
    }
}
