/*
 * Keeps client-side copies of the crushing, energizing and crystal-growing recipes, filling them
 * from the recipe sync event and emptying them on logout. Each field is volatile and replaced
 * whole with an immutable list, so a reader gets either the old list or the new one, never a mix.
 */
package br.com.pritenix.client.recipe;

import br.com.pritenix.recipe.CrusherRecipe;
import br.com.pritenix.recipe.CrystalGrowingRecipe;
import br.com.pritenix.recipe.EnergizerRecipe;
import br.com.pritenix.recipe.MachineRecipes;

import java.util.List;

import net.minecraft.world.item.crafting.RecipeHolder;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.RecipesReceivedEvent;
import net.neoforged.neoforge.common.NeoForge;

public final class MachineClientRecipeCache {
    private static volatile List<RecipeHolder<CrusherRecipe>> crushingRecipes = List.of();
    private static volatile List<RecipeHolder<EnergizerRecipe>> energizingRecipes = List.of();
    private static volatile List<RecipeHolder<CrystalGrowingRecipe>> crystalGrowingRecipes = List.of();
    private static boolean registered;

    private MachineClientRecipeCache() {
    }

    public static void register() {
        // Returning early keeps repeated calls from adding both listeners a second time.
        if (registered) {
            return;
        }
        registered = true;
        NeoForge.EVENT_BUS.addListener(MachineClientRecipeCache::onRecipesReceived);
        NeoForge.EVENT_BUS.addListener(MachineClientRecipeCache::onLoggingOut);
    }

    public static List<RecipeHolder<CrusherRecipe>> crushingRecipes() {
        return crushingRecipes;
    }

    public static List<RecipeHolder<EnergizerRecipe>> energizingRecipes() {
        return energizingRecipes;
    }

    public static List<RecipeHolder<CrystalGrowingRecipe>> crystalGrowingRecipes() {
        return crystalGrowingRecipes;
    }

    private static void onRecipesReceived(RecipesReceivedEvent event) {
        // List.copyOf stores an immutable snapshot, so callers of the getters cannot modify the
        // cache.
        crushingRecipes = List.copyOf(event.getRecipeMap().byType(MachineRecipes.CRUSHING.get()));
        energizingRecipes = List.copyOf(event.getRecipeMap().byType(MachineRecipes.ENERGIZING.get()));
        crystalGrowingRecipes = List.copyOf(event.getRecipeMap().byType(MachineRecipes.CRYSTAL_GROWING.get()));
    }

    private static void onLoggingOut(ClientPlayerNetworkEvent.LoggingOut event) {
        // Reset to empty lists rather than null, so the getters stay usable and recipes from the
        // previous server do not linger after disconnect.
        crushingRecipes = List.of();
        energizingRecipes = List.of();
        crystalGrowingRecipes = List.of();
    }
}
