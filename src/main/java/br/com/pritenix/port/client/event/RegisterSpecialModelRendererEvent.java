/*
 * Event through which listeners add unbaked special model renderer codecs, keyed by id, into a map
 * that the code posting the event passes in.
 */
package br.com.pritenix.port.client.event;

import br.com.pritenix.port.client.SpecialModelRenderer;

import com.mojang.serialization.MapCodec;

import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

/** Collects special model renderer codecs by id. */
public final class RegisterSpecialModelRendererEvent extends Event implements IModBusEvent {
    private final Map<ResourceLocation, MapCodec<? extends SpecialModelRenderer.Unbaked<?>>> types;

    public RegisterSpecialModelRendererEvent(Map<ResourceLocation,
            MapCodec<? extends SpecialModelRenderer.Unbaked<?>>> types) {
        this.types = types;
    }

    /**
     * A repeated id throws IllegalStateException; since putIfAbsent does not overwrite, the codec
     * registered first stays in the map.
     */
    public void register(ResourceLocation location,
            MapCodec<? extends SpecialModelRenderer.Unbaked<?>> source) {
        if (this.types.putIfAbsent(location, source) != null) {
            throw new IllegalStateException("Duplicate special model renderer type " + location);
        }
    }
}
