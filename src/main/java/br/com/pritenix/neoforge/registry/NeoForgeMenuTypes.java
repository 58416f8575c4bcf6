/*
 * Creates the menu registry under the arcane_realms namespace and queues one workbench menu type;
 * the supplier yields that type only after MENU_TYPES is registered on an event bus and the
 * registry fills.
 */
package br.com.pritenix.neoforge.registry;

import br.com.pritenix.neoforge.menu.ArcaneWorkbenchMenu;

import java.util.function.Supplier;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.flag.FeatureFlags;
import net.minecraft.world.inventory.MenuType;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class NeoForgeMenuTypes {
    public static final DeferredRegister<MenuType<?>> MENU_TYPES =
            DeferredRegister.create(Registries.MENU, "arcane_realms");

    /**
     * The constructor reference serves as the menu factory, built with the default feature flags.
     */
    public static final Supplier<MenuType<ArcaneWorkbenchMenu>> ARCANE_WORKBENCH =
            MENU_TYPES.register("arcane_workbench", () ->
                    new MenuType<>(ArcaneWorkbenchMenu::new, FeatureFlags.DEFAULT_FLAGS));

    private NeoForgeMenuTypes() {
    }
}
