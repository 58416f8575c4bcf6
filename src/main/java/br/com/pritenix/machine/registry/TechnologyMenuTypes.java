/*
 * Registers the menu types for the machine and storage screens through one NeoForge deferred
 * register in the arcane_realms namespace. Each field pairs a registry path with a factory that
 * builds the menu from its constructor reference, using the default feature flags. The returned
 * suppliers give a usable value only after MENU_TYPES has been attached to an event bus and the
 * menu registry event has run.
 */
package br.com.pritenix.machine.registry;

import br.com.pritenix.machine.menu.ArcaneContainerMenu;
import br.com.pritenix.machine.menu.ArcaneCoordinatorMenu;
import br.com.pritenix.machine.menu.ArcaneFurnaceMenu;
import br.com.pritenix.machine.menu.ArcaneStorageTerminalMenu;
import br.com.pritenix.machine.menu.CrusherMenu;
import br.com.pritenix.machine.menu.CrystalGrowthChamberMenu;
import br.com.pritenix.machine.menu.EnergizerMenu;
import br.com.pritenix.machine.menu.EnergyBatteryMenu;

import java.util.function.Supplier;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.flag.FeatureFlags;
import net.minecraft.world.inventory.MenuType;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class TechnologyMenuTypes {
    /**
     * Every entry below is registered through this register, so the ids become
     * arcane_realms:crusher, arcane_realms:arcane_furnace and so on. Renaming a path changes the
     * menu's registry id.
     */
    public static final DeferredRegister<MenuType<?>> MENU_TYPES =
            DeferredRegister.create(Registries.MENU, "arcane_realms");
    /**
     * The lambda is deferred, so the MenuType is built during registration rather than at class
     * load. The constructor reference must fit MenuType's factory, which takes a container id and
     * the player inventory.
     */
    public static final Supplier<MenuType<CrusherMenu>> CRUSHER =
            MENU_TYPES.register("crusher", () -> new MenuType<>(CrusherMenu::new, FeatureFlags.DEFAULT_FLAGS));
    public static final Supplier<MenuType<ArcaneFurnaceMenu>> ARCANE_FURNACE =
            MENU_TYPES.register("arcane_furnace", () -> new MenuType<>(ArcaneFurnaceMenu::new, FeatureFlags.DEFAULT_FLAGS));
    public static final Supplier<MenuType<EnergyBatteryMenu>> ENERGY_BATTERY =
            MENU_TYPES.register("energy_battery", () -> new MenuType<>(EnergyBatteryMenu::new, FeatureFlags.DEFAULT_FLAGS));
    public static final Supplier<MenuType<EnergizerMenu>> ENERGIZER =
            MENU_TYPES.register("energizer", () -> new MenuType<>(EnergizerMenu::new, FeatureFlags.DEFAULT_FLAGS));
    public static final Supplier<MenuType<CrystalGrowthChamberMenu>> CRYSTAL_GROWTH_CHAMBER =
            MENU_TYPES.register("crystal_growth_chamber", () -> new MenuType<>(CrystalGrowthChamberMenu::new, FeatureFlags.DEFAULT_FLAGS));
    public static final Supplier<MenuType<ArcaneCoordinatorMenu>> ARCANE_COORDINATOR =
            MENU_TYPES.register("arcane_coordinator", () -> new MenuType<>(ArcaneCoordinatorMenu::new, FeatureFlags.DEFAULT_FLAGS));
    public static final Supplier<MenuType<ArcaneContainerMenu>> ARCANE_CONTAINER =
            MENU_TYPES.register("arcane_container", () -> new MenuType<>(ArcaneContainerMenu::new, FeatureFlags.DEFAULT_FLAGS));
    public static final Supplier<MenuType<ArcaneStorageTerminalMenu>> ARCANE_STORAGE_TERMINAL =
            MENU_TYPES.register("arcane_storage_terminal", () -> new MenuType<>(ArcaneStorageTerminalMenu::new, FeatureFlags.DEFAULT_FLAGS));

    /**
     * The class holds only static fields and is never instantiated.
     */
    private TechnologyMenuTypes() {
    }
}
