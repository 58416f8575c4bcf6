package br.com.pritenix.integration.jei;

import java.util.List;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;

/**
 * Turns an ingredient into the stacks a JEI slot cycles through, each showing the count the recipe
 * consumes.
 */
final class JeiIngredientStacks {
    private JeiIngredientStacks() {
    }

    static List<ItemStack> withCount(Ingredient ingredient, int count) {
        // One stack per item the ingredient accepts, in its order. An ingredient with no items
        // gives an empty list.
        return ingredient.items().stream()
                .map(item -> new ItemStack(item, count))
                .toList();
    }
}
