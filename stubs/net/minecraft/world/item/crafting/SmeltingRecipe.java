// Stand-in for the game's SmeltingRecipe: a smelting recipe (default cooking time 200 ticks).
package net.minecraft.world.item.crafting;

import com.mojang.serialization.MapCodec;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.world.item.ItemStackTemplate;

public class SmeltingRecipe extends AbstractCookingRecipe {
    public static final MapCodec<SmeltingRecipe> MAP_CODEC = cookingMapCodec(SmeltingRecipe::new, 200);
    public static final StreamCodec<RegistryFriendlyByteBuf, SmeltingRecipe> STREAM_CODEC =
            cookingStreamCodec(SmeltingRecipe::new);

    public SmeltingRecipe(Recipe.CommonInfo commonInfo, String group, Ingredient input, ItemStackTemplate result,
            float experience, int cookingTime) {
        super(commonInfo, group, input, result, experience, cookingTime);
    }

    @Override
    public RecipeSerializer<SmeltingRecipe> getSerializer() {
        return RecipeSerializer.SMELTING_RECIPE;
    }

    @Override
    public RecipeType<SmeltingRecipe> getType() {
        return RecipeType.SMELTING;
    }

    /**
     * This is always the misc tab; the game picks the food, blocks or misc furnace tab from the
     * recipe's cooking category.
     */
    @Override
    public RecipeBookCategory recipeBookCategory() {
        return RecipeBookCategories.FURNACE_MISC;
    }
}
