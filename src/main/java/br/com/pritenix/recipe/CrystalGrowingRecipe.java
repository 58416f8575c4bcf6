/*
 * Defines a crystal-growing recipe with one input, one result, and a flag saying whether the input
 * is consumed. The flag defaults to false when the data omits it. MAP_CODEC reads recipe data
 * files, and STREAM_CODEC pairs an instance encoder with a static decoder that writes and reads
 * the same four fields in the same order. Type and serializer come from the MachineRecipes
 * suppliers.
 */
package br.com.pritenix.recipe;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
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

public final class CrystalGrowingRecipe extends SingleItemRecipe {
    /**
     * consume_input is optional, so existing data files without it decode with the input kept.
     */
    public static final MapCodec<CrystalGrowingRecipe> MAP_CODEC = RecordCodecBuilder.mapCodec(instance -> instance.group(
        Recipe.CommonInfo.MAP_CODEC.forGetter(recipe -> recipe.commonInfo),
        Ingredient.CODEC.fieldOf("ingredient").forGetter(recipe -> recipe.ingredient),
        ItemStackTemplate.CODEC.fieldOf("result").forGetter(recipe -> recipe.result),
        Codec.BOOL.optionalFieldOf("consume_input", false).forGetter(recipe -> recipe.consumeInput)
    ).apply(instance, CrystalGrowingRecipe::new));
    /**
     * ofMember binds the instance method encode as the writer and the static decode as the reader.
     * The two must stay in matching field order.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, CrystalGrowingRecipe> STREAM_CODEC =
        StreamCodec.ofMember(CrystalGrowingRecipe::encode, CrystalGrowingRecipe::decode);

    private final Recipe.CommonInfo commonInfo;
    private final Ingredient ingredient;
    private final ItemStackTemplate result;
    private final boolean consumeInput;

    public CrystalGrowingRecipe(
        Recipe.CommonInfo commonInfo,
        Ingredient ingredient,
        ItemStackTemplate result,
        boolean consumeInput
    ) {
        super(commonInfo, ingredient, result);
        this.commonInfo = commonInfo;
        this.ingredient = ingredient;
        this.result = result;
        this.consumeInput = consumeInput;
    }

    public ItemStack resultStack() {
        return result.create();
    }

    public boolean consumesInput() {
        return consumeInput;
    }

    /**
     * The write order here is the read order in decode. Adding a field means inserting it at the
     * same position in both.
     */
    private void encode(RegistryFriendlyByteBuf buffer) {
        Recipe.CommonInfo.STREAM_CODEC.encode(buffer, commonInfo);
        Ingredient.CONTENTS_STREAM_CODEC.encode(buffer, ingredient);
        ItemStackTemplate.STREAM_CODEC.encode(buffer, result);
        ByteBufCodecs.BOOL.encode(buffer, consumeInput);
    }

    /**
     * Java evaluates constructor arguments left to right, so the argument order is also the order
     * in which bytes are read.
     */
    private static CrystalGrowingRecipe decode(RegistryFriendlyByteBuf buffer) {
        return new CrystalGrowingRecipe(
            Recipe.CommonInfo.STREAM_CODEC.decode(buffer),
            Ingredient.CONTENTS_STREAM_CODEC.decode(buffer),
            ItemStackTemplate.STREAM_CODEC.decode(buffer),
            ByteBufCodecs.BOOL.decode(buffer)
        );
    }

    @Override
    public RecipeSerializer<CrystalGrowingRecipe> getSerializer() {
        return MachineRecipes.CRYSTAL_GROWING_SERIALIZER.get();
    }

    @Override
    public RecipeType<CrystalGrowingRecipe> getType() {
        return MachineRecipes.CRYSTAL_GROWING.get();
    }

    @Override
    public String group() {
        return "";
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
