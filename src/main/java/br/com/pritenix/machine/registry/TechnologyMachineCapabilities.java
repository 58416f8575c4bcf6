/*
 * Exposes machine energy and item handlers through NeoForge's block capability system. register
 * only adds a listener to the mod bus. Handlers are bound later, when RegisterCapabilitiesEvent
 * fires, which is why the block entity types can be read with get() inside the listener. Each
 * provider forwards the queried side unchanged to the block entity's own energyFor or itemsFor
 * method, so per-face rules live in the block entity classes.
 */
package br.com.pritenix.machine.registry;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent;

public final class TechnologyMachineCapabilities {
    private TechnologyMachineCapabilities() {
    }

    public static void register(IEventBus modEventBus) {
        modEventBus.addListener(TechnologyMachineCapabilities::registerCapabilities);
    }

    /**
     * Six types get a provider. The crusher, arcane furnace, energizer and crystal growth chamber
     * expose both energy and items. The energy battery exposes energy only, and the arcane
     * container exposes items only. The coordinator, storage terminal and connector get no
     * provider here.
     */
    private static void registerCapabilities(RegisterCapabilitiesEvent event) {
        event.registerBlockEntity(
                Capabilities.Energy.BLOCK,
                TechnologyBlockEntities.CRUSHER.get(),
                (blockEntity, side) -> blockEntity.energyFor(side)
        );
        event.registerBlockEntity(
                Capabilities.Item.BLOCK,
                TechnologyBlockEntities.CRUSHER.get(),
                (blockEntity, side) -> blockEntity.itemsFor(side)
        );
        event.registerBlockEntity(
                Capabilities.Energy.BLOCK,
                TechnologyBlockEntities.ARCANE_FURNACE.get(),
                (blockEntity, side) -> blockEntity.energyFor(side)
        );
        event.registerBlockEntity(
                Capabilities.Item.BLOCK,
                TechnologyBlockEntities.ARCANE_FURNACE.get(),
                (blockEntity, side) -> blockEntity.itemsFor(side)
        );
        event.registerBlockEntity(
                Capabilities.Energy.BLOCK,
                TechnologyBlockEntities.ENERGY_BATTERY.get(),
                (blockEntity, side) -> blockEntity.energyFor(side)
        );
        event.registerBlockEntity(
                Capabilities.Energy.BLOCK,
                TechnologyBlockEntities.ENERGIZER.get(),
                (blockEntity, side) -> blockEntity.energyFor(side)
        );
        event.registerBlockEntity(
                Capabilities.Item.BLOCK,
                TechnologyBlockEntities.ENERGIZER.get(),
                (blockEntity, side) -> blockEntity.itemsFor(side)
        );
        event.registerBlockEntity(
                Capabilities.Energy.BLOCK,
                TechnologyBlockEntities.CRYSTAL_GROWTH_CHAMBER.get(),
                (blockEntity, side) -> blockEntity.energyFor(side)
        );
        event.registerBlockEntity(
                Capabilities.Item.BLOCK,
                TechnologyBlockEntities.CRYSTAL_GROWTH_CHAMBER.get(),
                (blockEntity, side) -> blockEntity.itemsFor(side)
        );
        event.registerBlockEntity(
                Capabilities.Item.BLOCK,
                TechnologyBlockEntities.ARCANE_CONTAINER.get(),
                (blockEntity, side) -> blockEntity.itemsFor(side)
        );
    }
}
