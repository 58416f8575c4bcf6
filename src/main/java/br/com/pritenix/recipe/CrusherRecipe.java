/*
 * Defines a crushing recipe with one input, a main result, and an optional extra "beneficiation"
 * output paired with an operation count. MAP_CODEC builds it from recipe data files and
 * STREAM_CODEC rebuilds it from network bytes. Both pass through the constructor, which rejects a
 * beneficiation result without a positive count, and a positive count without a result. The recipe
 * type and serializer are looked up through the MachineRecipes suppliers, so those registers must
 * have run before either getter is called.
 */
package br.com.pritenix.recipe;

import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.List;
import java.util.Optional;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.util.ExtraCodecs;
import net.minecraft.world.item.ItemStack;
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
     * The common-info fields are merged into the same object, while ingredient and result are
     * required. A data file with neither beneficiation field decodes as empty and 0, which passes
     * the constructor check. Giving beneficiation_result but omitting beneficiation_operations
     * yields 0, so the constructor throws.
     */
    public static final MapCodec<CrusherRecipe> MAP_CODEC = RecordCodecBuilder.mapCodec(instance -> instance.group(
        Recipe.CommonInfo.MAP_CODEC.forGetter(recipe -> recipe.commonInfo),
        Ingredient.CODEC.fieldOf("ingredient").forGetter(recipe -> recipe.ingredient),
        ItemStackTemplate.CODEC.fieldOf("result").forGetter(recipe -> recipe.result),
        ItemStackTemplate.CODEC.optionalFieldOf("beneficiation_result")
            .forGetter(recipe -> recipe.beneficiationResult),
        ExtraCodecs.intRange(0, 64).optionalFieldOf("beneficiation_operations", 0)
            .forGetter(recipe -> recipe.beneficiationOperations)
    ).apply(instance, CrusherRecipe::new));
    /**
     * Written by hand so the optional result can travel behind a boolean presence flag. Decode
     * must read fields in exactly the order encode writes them, or every later field shifts.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, CrusherRecipe> STREAM_CODEC =
        new StreamCodec<>() {
            @Override
            public CrusherRecipe decode(RegistryFriendlyByteBuf buffer) {
                Recipe.CommonInfo commonInfo = Recipe.CommonInfo.STREAM_CODEC.decode(buffer);
                Ingredient ingredient = Ingredient.CONTENTS_STREAM_CODEC.decode(buffer);
                ItemStackTemplate result = ItemStackTemplate.STREAM_CODEC.decode(buffer);
                // The flag is read before the template because encode writes it first. False means
                // no template bytes follow.
                Optional<ItemStackTemplate> beneficiationResult = buffer.readBoolean()
                    ? Optional.of(ItemStackTemplate.STREAM_CODEC.decode(buffer))
                    : Optional.empty();
                int beneficiationOperations = buffer.readVarInt();
                // Going through the constructor reapplies the pairing check, so inconsistent bytes
                // throw instead of producing a half-configured recipe.
                return new CrusherRecipe(
                    commonInfo,
                    ingredient,
                    result,
                    beneficiationResult,
                    beneficiationOperations
                );
            }

            @Override
            public void encode(RegistryFriendlyByteBuf buffer, CrusherRecipe recipe) {
                Recipe.CommonInfo.STREAM_CODEC.encode(buffer, recipe.commonInfo);
                Ingredient.CONTENTS_STREAM_CODEC.encode(buffer, recipe.ingredient);
                ItemStackTemplate.STREAM_CODEC.encode(buffer, recipe.result);
                // The flag is written even when the result is empty, so the decoder knows whether
                // to read a template.
                buffer.writeBoolean(recipe.beneficiationResult.isPresent());
                recipe.beneficiationResult.ifPresent(
                    result -> ItemStackTemplate.STREAM_CODEC.encode(buffer, result)
                );
                buffer.writeVarInt(recipe.beneficiationOperations);
            }
        };

    /**
     * These are kept as fields so the codec getters and the stream encoder can read back exactly
     * what was passed in.
     */
    private final Recipe.CommonInfo commonInfo;
    private final Ingredient ingredient;
    private final ItemStackTemplate result;
    private final Optional<ItemStackTemplate> beneficiationResult;
    private final int beneficiationOperations;

    public CrusherRecipe(
        Recipe.CommonInfo commonInfo,
        Ingredient ingredient,
        ItemStackTemplate result,
        Optional<ItemStackTemplate> beneficiationResult,
        int beneficiationOperations
    ) {
        // The super call must come first in the constructor, so validation happens only after the
        // superclass is built.
        super(commonInfo, ingredient, result);
        // Requires "result present" to equal "count above zero". For example, present with 0 gives
        // true != false and throws, empty with 3 throws, and empty with 0 passes.
        if (beneficiationResult.isPresent() != beneficiationOperations > 0) {
            throw new IllegalArgumentException(
                "beneficiation_result and a positive beneficiation_operations must be provided together"
            );
        }
        this.commonInfo = commonInfo;
        this.ingredient = ingredient;
        this.result = result;
        this.beneficiationResult = beneficiationResult;
        this.beneficiationOperations = beneficiationOperations;
    }

    /**
     * Builds a stack from the template on each call. Returns ItemStack.EMPTY when there is no
     * beneficiation result.
     */
    public ItemStack beneficiationResult() {
        return beneficiationResult.map(ItemStackTemplate::create).orElse(ItemStack.EMPTY);
    }

    /**
     * Builds the stack anew from the template on every call, rather than handing out a shared
     * instance.
     */
    public ItemStack resultStack() {
        return result.create();
    }

    public int beneficiationOperations() {
        return beneficiationOperations;
    }

    @Override
    public RecipeSerializer<CrusherRecipe> getSerializer() {
        return MachineRecipes.CRUSHING_SERIALIZER.get();
    }

    @Override
    public RecipeType<CrusherRecipe> getType() {
        return MachineRecipes.CRUSHING.get();
    }

    @Override
    public String group() {
        return "";
    }

    /**
     * There are no recipe-book displays, the group is empty, and the category is fixed at misc, so
     * these recipes add nothing specific to the book.
     */
    @Override
    public List<RecipeDisplay> display() {
        return List.of();
    }

    @Override
    public RecipeBookCategory recipeBookCategory() {
        return RecipeBookCategories.CRAFTING_MISC;
    }
}
