/*
 * Defines an energizer recipe with a required primary slot and optional second and third slots,
 * each with a minimum stack count, plus an optional core-synthesis requirement. The constructor
 * enforces that a slot's ingredient and its positive count come together, and that the third slot
 * is used only with the second. matches() walks the slots in order against an
 * EnergizerRecipeInput. Slots the recipe does not use must be empty in the input. Both codecs
 * rebuild through the constructor, and placementInfo is built lazily and then cached.
 */
package br.com.pritenix.recipe;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.List;
import java.util.Optional;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.util.ExtraCodecs;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemStackTemplate;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.PlacementInfo;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeBookCategories;
import net.minecraft.world.item.crafting.RecipeBookCategory;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.item.crafting.display.RecipeDisplay;
import net.minecraft.world.level.Level;

import org.jspecify.annotations.Nullable;

public final class EnergizerRecipe implements Recipe<EnergizerRecipeInput> {
    /**
     * primary_count defaults to 1 within 1 to 64, and secondary_count and tertiary_count default
     * to 0 within 0 to 64. A file giving secondary_ingredient but no secondary_count therefore
     * decodes to 0 and fails the constructor check.
     */
    public static final MapCodec<EnergizerRecipe> MAP_CODEC = RecordCodecBuilder.mapCodec(instance -> instance.group(
        Recipe.CommonInfo.MAP_CODEC.forGetter(recipe -> recipe.commonInfo),
        Ingredient.CODEC.fieldOf("primary_ingredient").forGetter(recipe -> recipe.primaryIngredient),
        ExtraCodecs.intRange(1, 64).optionalFieldOf("primary_count", 1)
            .forGetter(recipe -> recipe.primaryCount),
        Ingredient.CODEC.optionalFieldOf("secondary_ingredient")
            .forGetter(recipe -> recipe.secondaryIngredient),
        ExtraCodecs.intRange(0, 64).optionalFieldOf("secondary_count", 0)
            .forGetter(recipe -> recipe.secondaryCount),
        Ingredient.CODEC.optionalFieldOf("tertiary_ingredient")
            .forGetter(recipe -> recipe.tertiaryIngredient),
        ExtraCodecs.intRange(0, 64).optionalFieldOf("tertiary_count", 0)
            .forGetter(recipe -> recipe.tertiaryCount),
        ItemStackTemplate.CODEC.fieldOf("result").forGetter(recipe -> recipe.result),
        Codec.BOOL.optionalFieldOf("requires_core_synthesis", false)
            .forGetter(recipe -> recipe.requiresCoreSynthesis)
    ).apply(instance, EnergizerRecipe::new));
    /**
     * Uses the instance encode and static decode below, which must keep the same field order.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, EnergizerRecipe> STREAM_CODEC =
        StreamCodec.ofMember(EnergizerRecipe::encode, EnergizerRecipe::decode);

    private final Recipe.CommonInfo commonInfo;
    private final Ingredient primaryIngredient;
    private final int primaryCount;
    private final Optional<Ingredient> secondaryIngredient;
    private final int secondaryCount;
    private final Optional<Ingredient> tertiaryIngredient;
    private final int tertiaryCount;
    private final ItemStackTemplate result;
    private final boolean requiresCoreSynthesis;
    /**
     * Stays null until the first placementInfo() call, then holds the cached value.
     */
    private @Nullable PlacementInfo placementInfo;

    public EnergizerRecipe(
        Recipe.CommonInfo commonInfo,
        Ingredient primaryIngredient,
        int primaryCount,
        Optional<Ingredient> secondaryIngredient,
        int secondaryCount,
        Optional<Ingredient> tertiaryIngredient,
        int tertiaryCount,
        ItemStackTemplate result,
        boolean requiresCoreSynthesis
    ) {
        // Each optional slot needs its ingredient present exactly when its count is above zero. An
        // ingredient with count 0, or a count of 4 with no ingredient, throws.
        if (secondaryIngredient.isPresent() != secondaryCount > 0) {
            throw new IllegalArgumentException(
                "secondary_ingredient and a positive secondary_count must be provided together"
            );
        }
        if (tertiaryIngredient.isPresent() != tertiaryCount > 0) {
            throw new IllegalArgumentException(
                "tertiary_ingredient and a positive tertiary_count must be provided together"
            );
        }
        // Stops a recipe from using the third slot while the second is empty. For example,
        // tertiary present with secondary absent throws even when both counts are valid.
        if (tertiaryIngredient.isPresent() && secondaryIngredient.isEmpty()) {
            throw new IllegalArgumentException("tertiary_ingredient requires secondary_ingredient");
        }
        this.commonInfo = commonInfo;
        this.primaryIngredient = primaryIngredient;
        this.primaryCount = primaryCount;
        this.secondaryIngredient = secondaryIngredient;
        this.secondaryCount = secondaryCount;
        this.tertiaryIngredient = tertiaryIngredient;
        this.tertiaryCount = tertiaryCount;
        this.result = result;
        this.requiresCoreSynthesis = requiresCoreSynthesis;
    }

    /**
     * The checks go cheapest first: core synthesis, then the primary stack and its count, then
     * each optional slot in order. For example, with primaryCount 2 and no secondary, a matching
     * primary stack of 3 with both other slots empty matches, but any item in the catalyst slot
     * fails.
     */
    @Override
    public boolean matches(EnergizerRecipeInput input, Level level) {
        if (requiresCoreSynthesis && !input.coreSynthesisAvailable()) {
            return false;
        }
        if (!acceptsPrimary(input.primary()) || input.primary().getCount() < primaryCount) {
            return false;
        }
        // A recipe without a second slot accepts only inputs whose catalyst and third slots are
        // both empty, so stray items block the match.
        if (secondaryIngredient.isEmpty()) {
            return input.catalyst().isEmpty() && input.tertiary().isEmpty();
        }
        if (!acceptsSecondary(input.catalyst()) || input.catalyst().getCount() < secondaryCount) {
            return false;
        }
        // Reached only when the second slot matched. Without a third ingredient, the third input
        // slot must be empty.
        if (tertiaryIngredient.isEmpty()) {
            return input.tertiary().isEmpty();
        }
        // Stack counts at or above the minimum pass. Extra items do not block a match.
        return acceptsTertiary(input.tertiary()) && input.tertiary().getCount() >= tertiaryCount;
    }

    public boolean acceptsPrimary(ItemStack stack) {
        return primaryIngredient.test(stack);
    }

    /**
     * Returns false when the recipe has no second slot, so callers can test a stack without
     * unwrapping the Optional.
     */
    public boolean acceptsSecondary(ItemStack stack) {
        return secondaryIngredient.isPresent() && secondaryIngredient.get().test(stack);
    }

    public Ingredient primaryIngredient() {
        return primaryIngredient;
    }

    /**
     * Like acceptsSecondary, this is false whenever the recipe has no third slot.
     */
    public boolean acceptsTertiary(ItemStack stack) {
        return tertiaryIngredient.isPresent() && tertiaryIngredient.get().test(stack);
    }

    public Optional<Ingredient> secondaryIngredient() {
        return secondaryIngredient;
    }

    public int primaryCount() {
        return primaryCount;
    }

    public int secondaryCount() {
        return secondaryCount;
    }

    public ItemStack resultStack() {
        return result.create();
    }

    public Optional<Ingredient> tertiaryIngredient() {
        return tertiaryIngredient;
    }

    public int tertiaryCount() {
        return tertiaryCount;
    }

    public boolean requiresCoreSynthesis() {
        return requiresCoreSynthesis;
    }

    /**
     * Optional ingredients use the optional contents codec, which handles an empty value. Counts
     * go out as varints in the order decode reads them.
     */
    private void encode(RegistryFriendlyByteBuf buffer) {
        Recipe.CommonInfo.STREAM_CODEC.encode(buffer, commonInfo);
        Ingredient.CONTENTS_STREAM_CODEC.encode(buffer, primaryIngredient);
        ByteBufCodecs.VAR_INT.encode(buffer, primaryCount);
        Ingredient.OPTIONAL_CONTENTS_STREAM_CODEC.encode(buffer, secondaryIngredient);
        ByteBufCodecs.VAR_INT.encode(buffer, secondaryCount);
        Ingredient.OPTIONAL_CONTENTS_STREAM_CODEC.encode(buffer, tertiaryIngredient);
        ByteBufCodecs.VAR_INT.encode(buffer, tertiaryCount);
        ItemStackTemplate.STREAM_CODEC.encode(buffer, result);
        ByteBufCodecs.BOOL.encode(buffer, requiresCoreSynthesis);
    }

    /**
     * Arguments are evaluated left to right, so their order is the read order. The constructor
     * then revalidates the decoded slots.
     */
    private static EnergizerRecipe decode(RegistryFriendlyByteBuf buffer) {
        return new EnergizerRecipe(
            Recipe.CommonInfo.STREAM_CODEC.decode(buffer),
            Ingredient.CONTENTS_STREAM_CODEC.decode(buffer),
            ByteBufCodecs.VAR_INT.decode(buffer),
            Ingredient.OPTIONAL_CONTENTS_STREAM_CODEC.decode(buffer),
            ByteBufCodecs.VAR_INT.decode(buffer),
            Ingredient.OPTIONAL_CONTENTS_STREAM_CODEC.decode(buffer),
            ByteBufCodecs.VAR_INT.decode(buffer),
            ItemStackTemplate.STREAM_CODEC.decode(buffer),
            ByteBufCodecs.BOOL.decode(buffer)
        );
    }

    /**
     * The input is ignored, so every match yields a fresh copy of the same result stack.
     */
    @Override
    public ItemStack assemble(EnergizerRecipeInput input) {
        return result.create();
    }

    /**
     * Defers to the common info decoded with the recipe.
     */
    @Override
    public boolean showNotification() {
        return commonInfo.showNotification();
    }

    @Override
    public String group() {
        return "";
    }

    @Override
    public RecipeSerializer<EnergizerRecipe> getSerializer() {
        return MachineRecipes.ENERGIZING_SERIALIZER.get();
    }

    @Override
    public RecipeType<EnergizerRecipe> getType() {
        return MachineRecipes.ENERGIZING.get();
    }

    /**
     * Built on first use from a three-entry list in which unused slots are empty optionals, then
     * reused on later calls.
     */
    @Override
    public PlacementInfo placementInfo() {
        if (placementInfo == null) {
            placementInfo = PlacementInfo.createFromOptionals(
                List.of(Optional.of(primaryIngredient), secondaryIngredient, tertiaryIngredient)
            );
        }
        return placementInfo;
    }

    @Override
    public List<RecipeDisplay> display() {
        return List.of();
    }

    @Override
    public RecipeBookCategory recipeBookCategory() {
        return RecipeBookCategories.CRAFTING_MISC;
    }
}
