/*
 * Defines a crushing recipe that turns one ingredient into one result by reusing the vanilla
 * single-item recipe logic and codecs. It ties itself to the crusher serializer and recipe type
 * held in the mod's recipe registry, and it stays out of recipe book grouping and display.
 */
package br.com.pritenix.neoforge.recipe;

import br.com.pritenix.neoforge.registry.NeoForgeRecipes;

import com.mojang.serialization.MapCodec;

import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.world.item.ItemStackTemplate;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeBookCategories;
import net.minecraft.world.item.crafting.RecipeBookCategory;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.item.crafting.SingleItemRecipe;
import net.minecraft.world.item.crafting.display.RecipeDisplay;

public final class CrusherRecipe extends SingleItemRecipe {
    /**
     * Both codecs build instances through the three-argument constructor, so its parameter order
     * must stay common info, ingredient, result.
     */
    public static final MapCodec<CrusherRecipe> MAP_CODEC = simpleMapCodec(CrusherRecipe::new);
    public static final StreamCodec<RegistryFriendlyByteBuf, CrusherRecipe> STREAM_CODEC =
            simpleStreamCodec(CrusherRecipe::new);

    public CrusherRecipe(
            Recipe.CommonInfo commonInfo,
            Ingredient ingredient,
            ItemStackTemplate result
    ) {
        super(commonInfo, ingredient, result);
    }

    @Override
    public RecipeSerializer<CrusherRecipe> getSerializer() {
        // Looked up through the registry holder on each call rather than cached in a field.
        return NeoForgeRecipes.CRUSHING_SERIALIZER.get();
    }

    @Override
    public RecipeType<CrusherRecipe> getType() {
        return NeoForgeRecipes.CRUSHING.get();
    }

    @Override
    public String group() {
        // An empty group leaves this recipe ungrouped in the recipe book.
        return "";
    }

    @Override
    public List<RecipeDisplay> display() {
        // Returning no displays gives the recipe book nothing to render for this recipe.
        return List.of();
    }

    @Override
    public RecipeBookCategory recipeBookCategory() {
        return RecipeBookCategories.CRAFTING_MISC;
    }
}
