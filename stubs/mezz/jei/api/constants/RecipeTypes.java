// Stand-in for JEI's RecipeTypes: the vanilla recipe types this mod hands recipes or machines to.
package mezz.jei.api.constants;

import mezz.jei.api.recipe.types.IRecipeHolderType;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.crafting.BlastingRecipe;
import net.minecraft.world.item.crafting.CraftingRecipe;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.SmeltingRecipe;
import net.minecraft.world.item.crafting.SmokingRecipe;

/**
 * JEI's class also has other vanilla types, such as stonecutting and fueling.
 */
public final class RecipeTypes {
    public static final IRecipeHolderType<CraftingRecipe> CRAFTING = create("crafting");
    public static final IRecipeHolderType<SmeltingRecipe> SMELTING = create("smelting");
    public static final IRecipeHolderType<BlastingRecipe> BLASTING = create("blasting");
    public static final IRecipeHolderType<SmokingRecipe> SMOKING = create("smoking");

    private RecipeTypes() {
    }

    private static <R extends Recipe<?>> IRecipeHolderType<R> create(String path) {
        return IRecipeHolderType.create(Identifier.fromNamespaceAndPath("minecraft", path));
    }
}
