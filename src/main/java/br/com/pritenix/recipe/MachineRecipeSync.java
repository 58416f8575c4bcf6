/*
 * Registers, at most once, a listener that sends the crushing, energizing and crystal-growing
 * recipes to clients whenever datapacks are synced.
 */
package br.com.pritenix.recipe;

import net.minecraft.world.item.crafting.RecipeType;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.OnDatapackSyncEvent;

public final class MachineRecipeSync {
    /**
     * Guards against adding the same listener twice when register() is called more than once.
     */
    private static boolean registered;

    private MachineRecipeSync() {
    }

    public static void register() {
        if (registered) {
            return;
        }
        registered = true;
        NeoForge.EVENT_BUS.addListener(MachineRecipeSync::onDatapackSync);
    }

    private static void onDatapackSync(OnDatapackSyncEvent event) {
        event.sendRecipes(new RecipeType<?>[]{
            MachineRecipes.CRUSHING.get(),
            MachineRecipes.ENERGIZING.get(),
            MachineRecipes.CRYSTAL_GROWING.get()
        });
    }
}
