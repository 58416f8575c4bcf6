/*
 * Connects the client side of the machine content to mod-bus events. register should be called
 * with the mod event bus: it sets up the recipe cache at once and adds three listeners. When those
 * events fire, each listed menu type gets a screen factory and each listed block entity type gets
 * a renderer. The dynamic item renderer codec is also registered under a single id. The two lists
 * differ: the crystal growth chamber has a screen but no block entity renderer, and the universal
 * arcane connector has a renderer but no screen.
 */
package br.com.pritenix.client.machine;

import br.com.pritenix.client.machine.render.TechnologySpecialItemRenderer;
import br.com.pritenix.client.machine.render.block.ArcaneContainerBlockEntityRenderer;
import br.com.pritenix.client.machine.render.block.ArcaneCoordinatorBlockEntityRenderer;
import br.com.pritenix.client.machine.render.block.ArcaneFurnaceBlockEntityRenderer;
import br.com.pritenix.client.machine.render.block.ArcaneStorageTerminalBlockEntityRenderer;
import br.com.pritenix.client.machine.render.block.CrusherBlockEntityRenderer;
import br.com.pritenix.client.machine.render.block.EnergizerBlockEntityRenderer;
import br.com.pritenix.client.machine.render.block.EnergyBatteryBlockEntityRenderer;
import br.com.pritenix.client.machine.render.block.UniversalArcaneConnectorBlockEntityRenderer;
import br.com.pritenix.client.machine.screen.ArcaneContainerScreen;
import br.com.pritenix.client.machine.screen.ArcaneCoordinatorScreen;
import br.com.pritenix.client.machine.screen.ArcaneFurnaceScreen;
import br.com.pritenix.client.machine.screen.ArcaneStorageTerminalScreen;
import br.com.pritenix.client.machine.screen.CrusherScreen;
import br.com.pritenix.client.machine.screen.CrystalGrowthChamberScreen;
import br.com.pritenix.client.machine.screen.EnergizerScreen;
import br.com.pritenix.client.machine.screen.EnergyBatteryScreen;
import br.com.pritenix.client.recipe.MachineClientRecipeCache;
import br.com.pritenix.machine.TechnologyContentIds;
import br.com.pritenix.machine.registry.TechnologyBlockEntities;
import br.com.pritenix.machine.registry.TechnologyMenuTypes;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;
import net.neoforged.neoforge.client.event.RegisterSpecialModelRendererEvent;

public final class TechnologyClientBootstrap {
    /**
     * Holds only static members, so it is never instantiated.
     */
    private TechnologyClientBootstrap() {
    }

    /**
     * The cache setup runs at once, during this call. The three listeners only run later, when the
     * bus posts their events. A listener whose event has already been posted before this call is
     * never invoked.
     */
    public static void register(IEventBus modEventBus) {
        MachineClientRecipeCache.register();
        modEventBus.addListener(TechnologyClientBootstrap::registerScreens);
        modEventBus.addListener(TechnologyClientBootstrap::registerRenderers);
        modEventBus.addListener(TechnologyClientBootstrap::registerSpecialModelRenderers);
    }

    /**
     * Each factory builds a fresh screen from the menu, player inventory and title. The .get()
     * calls run only when this event fires, so the menu type entries are read then and not when
     * register runs.
     */
    private static void registerScreens(RegisterMenuScreensEvent event) {
        event.register(TechnologyMenuTypes.CRUSHER.get(), (menu, inventory, title) -> new CrusherScreen(menu, inventory, title));
        event.register(
                TechnologyMenuTypes.ARCANE_FURNACE.get(),
                (menu, inventory, title) -> new ArcaneFurnaceScreen(menu, inventory, title));
        event.register(
                TechnologyMenuTypes.ENERGY_BATTERY.get(),
                (menu, inventory, title) -> new EnergyBatteryScreen(menu, inventory, title));
        event.register(
                TechnologyMenuTypes.ENERGIZER.get(),
                (menu, inventory, title) -> new EnergizerScreen(menu, inventory, title));
        event.register(
                TechnologyMenuTypes.CRYSTAL_GROWTH_CHAMBER.get(),
                (menu, inventory, title) -> new CrystalGrowthChamberScreen(menu, inventory, title));
        event.register(
                TechnologyMenuTypes.ARCANE_COORDINATOR.get(),
                (menu, inventory, title) -> new ArcaneCoordinatorScreen(menu, inventory, title));
        event.register(
                TechnologyMenuTypes.ARCANE_CONTAINER.get(),
                (menu, inventory, title) -> new ArcaneContainerScreen(menu, inventory, title));
        event.register(
                TechnologyMenuTypes.ARCANE_STORAGE_TERMINAL.get(),
                (menu, inventory, title) -> new ArcaneStorageTerminalScreen(menu, inventory, title));
    }

    /**
     * Each block entity type is paired with its renderer constructor. The event calls that
     * constructor later with a context. Like the screens, the block entity type holders are
     * resolved only when this event fires.
     */
    private static void registerRenderers(EntityRenderersEvent.RegisterRenderers event) {
        event.registerBlockEntityRenderer(TechnologyBlockEntities.CRUSHER.get(), CrusherBlockEntityRenderer::new);
        event.registerBlockEntityRenderer(
                TechnologyBlockEntities.ARCANE_FURNACE.get(),
                ArcaneFurnaceBlockEntityRenderer::new);
        event.registerBlockEntityRenderer(
                TechnologyBlockEntities.ENERGY_BATTERY.get(),
                EnergyBatteryBlockEntityRenderer::new);
        event.registerBlockEntityRenderer(TechnologyBlockEntities.ENERGIZER.get(), EnergizerBlockEntityRenderer::new);
        event.registerBlockEntityRenderer(
                TechnologyBlockEntities.ARCANE_COORDINATOR.get(),
                ArcaneCoordinatorBlockEntityRenderer::new);
        event.registerBlockEntityRenderer(
                TechnologyBlockEntities.ARCANE_CONTAINER.get(),
                ArcaneContainerBlockEntityRenderer::new);
        event.registerBlockEntityRenderer(
                TechnologyBlockEntities.ARCANE_STORAGE_TERMINAL.get(),
                ArcaneStorageTerminalBlockEntityRenderer::new);
        event.registerBlockEntityRenderer(
                TechnologyBlockEntities.UNIVERSAL_ARCANE_CONNECTOR.get(),
                UniversalArcaneConnectorBlockEntityRenderer::new);
    }

    /**
     * The id built here is the type name that item definitions use to select the dynamic renderer.
     * Its MAP_CODEC then decodes the renderer kind and display context from those definitions.
     */
    private static void registerSpecialModelRenderers(RegisterSpecialModelRendererEvent event) {
        event.register(
                TechnologyContentIds.id("technology_dynamic_item"),
                TechnologySpecialItemRenderer.Unbaked.MAP_CODEC);
    }
}
