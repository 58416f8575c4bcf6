// Stand-in for the game's PlacementInfo: a recipe's distinct ingredients and, per recipe slot, which one goes there (-1 = empty).
package net.minecraft.world.item.crafting;

import it.unimi.dsi.fastutil.ints.IntArrayList;
import it.unimi.dsi.fastutil.ints.IntList;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

public final class PlacementInfo {

    private final List<Ingredient> ingredients;
    private final IntList slotsToIngredientIndex;
    private final boolean impossibleToPlace;

    private PlacementInfo(List<Ingredient> ingredients, IntList slotsToIngredientIndex, boolean impossibleToPlace) {
        this.ingredients = ingredients;
        this.slotsToIngredientIndex = slotsToIngredientIndex;
        this.impossibleToPlace = impossibleToPlace;
    }

    public static PlacementInfo create(Ingredient ingredient) {
        return createFromOptionals(List.of(Optional.of(ingredient)));
    }

    // Each present ingredient gets the next index; absent slots map to -1.
    public static PlacementInfo createFromOptionals(List<Optional<Ingredient>> slots) {
        List<Ingredient> ingredients = new ArrayList<>();
        IntList indices = new IntArrayList(slots.size());
        for (Optional<Ingredient> slot : slots) {
            if (slot.isPresent()) {
                indices.add(ingredients.size());
                ingredients.add(slot.get());
            } else {
                indices.add(-1);
            }
        }
        // impossibleToPlace is always false here; the game also has a not-placeable info, flagged
        // true, for recipes that cannot be placed in a grid.
        return new PlacementInfo(List.copyOf(ingredients), IntList.of(indices.toIntArray()), false);
    }

    public List<Ingredient> ingredients() {
        return ingredients;
    }

    public IntList slotsToIngredientIndex() {
        return slotsToIngredientIndex;
    }

    public boolean isImpossibleToPlace() {
        return impossibleToPlace;
    }
}
