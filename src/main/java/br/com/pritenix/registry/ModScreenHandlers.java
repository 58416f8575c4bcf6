/*
 * Registers the arcane workbench menu type in the built-in menu registry, built through the
 * two-argument handler constructor. Registration runs in the static initializer, so calling the
 * empty initialize method loads the class and registers it.
 */
package br.com.pritenix.registry;

import br.com.pritenix.PriteNix;
import br.com.pritenix.screen.ArcaneWorkbenchScreenHandler;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.flag.FeatureFlags;
import net.minecraft.world.inventory.MenuType;

public final class ModScreenHandlers {
    public static final MenuType<ArcaneWorkbenchScreenHandler> ARCANE_WORKBENCH = Registry.register(
            BuiltInRegistries.MENU,
            PriteNix.id("arcane_workbench"),
            new MenuType<>(ArcaneWorkbenchScreenHandler::new, FeatureFlags.VANILLA_SET));

    private ModScreenHandlers() {
    }

    public static void initialize() {
    }
}
