/*
 * Event that lets listeners add item tint source codecs, keyed by id, into a map supplied and
 * owned by the code posting it.
 */
package br.com.pritenix.port.client.event;

import br.com.pritenix.port.client.ItemTintSource;

import com.mojang.serialization.MapCodec;

import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

/** Collects item tint source codecs by id. */
public final class RegisterItemTintSourcesEvent extends Event implements IModBusEvent {
    private final Map<ResourceLocation, MapCodec<? extends ItemTintSource>> types;

    public RegisterItemTintSourcesEvent(Map<ResourceLocation, MapCodec<? extends ItemTintSource>> types) {
        this.types = types;
    }

    /**
     * putIfAbsent keeps the first codec for an id; a second registration under the same id throws
     * and leaves the map unchanged.
     */
    public void register(ResourceLocation location, MapCodec<? extends ItemTintSource> source) {
        if (this.types.putIfAbsent(location, source) != null) {
            throw new IllegalStateException("Duplicate item tint source type " + location);
        }
    }
}
