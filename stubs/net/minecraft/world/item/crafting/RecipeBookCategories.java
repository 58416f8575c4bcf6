// Stand-in for the game's RecipeBookCategories: the recipe book tabs this mod's and the vanilla recipes use.
package net.minecraft.world.item.crafting;

public final class RecipeBookCategories {
    public static final RecipeBookCategory CRAFTING_MISC = new RecipeBookCategory("crafting_misc");
    public static final RecipeBookCategory FURNACE_MISC = new RecipeBookCategory("furnace_misc");
    public static final RecipeBookCategory BLAST_FURNACE_MISC = new RecipeBookCategory("blast_furnace_misc");
    public static final RecipeBookCategory SMOKER_FOOD = new RecipeBookCategory("smoker_food");

    private RecipeBookCategories() {
    }
}
