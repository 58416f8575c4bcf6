/*
 * Attaches all machine-content deferred registers, the capability listener and recipe registration
 * to the mod event bus in one call. MachineRecipeSync.register() is the only step that takes no
 * bus.
 */
package br.com.pritenix.machine.registry;

import br.com.pritenix.recipe.MachineRecipeSync;
import br.com.pritenix.recipe.MachineRecipes;

import net.neoforged.bus.api.IEventBus;

public final class TechnologyContentRegistries {
    private TechnologyContentRegistries() {
    }

    public static void register(IEventBus modEventBus) {
        TechnologyBlocks.BLOCKS.register(modEventBus);
        TechnologyBlockEntities.BLOCK_ENTITY_TYPES.register(modEventBus);
        TechnologyMachineCapabilities.register(modEventBus);
        MachineRecipes.register(modEventBus);
        TechnologyMenuTypes.MENU_TYPES.register(modEventBus);
        TechnologyItems.ITEMS.register(modEventBus);
        MachineRecipeSync.register();
    }
}
