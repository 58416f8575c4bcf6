// Stand-in for the game's PlaceRecipeHelper: lays a recipe's slots out on a crafting grid, shaped recipes from the top-left corner.
package net.minecraft.recipebook;

import java.util.Iterator;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.ShapedRecipe;

public interface PlaceRecipeHelper {
    // A shaped recipe keeps its own width; any other recipe fills the grid row by row.
    static <T> void placeRecipe(int gridWidth, int gridHeight, Recipe<?> recipe, Iterable<T> entries, Output<T> output) {
        if (recipe instanceof ShapedRecipe shaped) {
            placeRecipe(gridWidth, gridHeight, shaped.getWidth(), shaped.getHeight(), entries, output);
        } else {
            placeRecipe(gridWidth, gridHeight, gridWidth, gridHeight, entries, output);
        }
    }

    static <T> void placeRecipe(int gridWidth, int gridHeight, int recipeWidth, int recipeHeight,
            Iterable<T> entries, Output<T> output) {
        Iterator<T> iterator = entries.iterator();
        for (int y = 0; y < Math.min(recipeHeight, gridHeight); y++) {
            for (int x = 0; x < Math.min(recipeWidth, gridWidth); x++) {
                if (!iterator.hasNext()) {
                    return;
                }
                output.addItemToSlot(iterator.next(), x + y * gridWidth, x, y);
            }
        }
    }

    @FunctionalInterface
    interface Output<T> {
        void addItemToSlot(T item, int gridIndex, int gridX, int gridY);
    }
}
