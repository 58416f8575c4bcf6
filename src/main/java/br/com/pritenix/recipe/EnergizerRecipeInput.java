/*
 * Holds the three energizer slots and whether core synthesis is available, exposing the slots as
 * indices 0 to 2 to recipe lookups.
 */
package br.com.pritenix.recipe;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeInput;

public record EnergizerRecipeInput(
    ItemStack primary,
    ItemStack catalyst,
    ItemStack tertiary,
    boolean coreSynthesisAvailable
) implements RecipeInput {
    @Override
    public ItemStack getItem(int index) {
        return switch (index) {
            case 0 -> primary;
            case 1 -> catalyst;
            case 2 -> tertiary;
            // Any index outside 0 to 2 throws instead of returning an empty stack.
            default -> throw new IllegalArgumentException("Energizer input index out of bounds: " + index);
        };
    }

    @Override
    public int size() {
        return 3;
    }
}
