/*
 * Adds the optional living entity reference serializer from PortEntityData to the NeoForge entity
 * data serializer registry while the mod loads.
 */
package br.com.pritenix.port.registry;

import br.com.pritenix.port.world.PortEntityData;

import net.minecraft.resources.ResourceLocation;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.registries.NeoForgeRegistries;
import net.neoforged.neoforge.registries.RegisterEvent;

/** Registers the {@code arcane_realms:optional_living_entity_reference} entity data serializer. */
@EventBusSubscriber(modid = "arcane_realms", bus = EventBusSubscriber.Bus.MOD)
public final class PortEntityDataRegistration {

    /**
     * Never instantiated; the class exists only as a mod-bus event subscriber.
     */
    private PortEntityDataRegistration() {
    }

    @SubscribeEvent
    static void register(RegisterEvent event) {
        // RegisterEvent fires once per registry; this helper runs only for the entity data
        // serializer registry, binding the serializer to its namespaced name.
        event.register(NeoForgeRegistries.Keys.ENTITY_DATA_SERIALIZERS, helper ->
                helper.register(ResourceLocation.fromNamespaceAndPath(
                        "arcane_realms", "optional_living_entity_reference"),
                        PortEntityData.OPTIONAL_LIVING_ENTITY_REFERENCE));
    }
}
