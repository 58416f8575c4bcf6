// Stand-in for the game's AbstractCookingRecipe: a one-ingredient furnace recipe with experience and cooking time.
package net.minecraft.world.item.crafting;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.world.item.ItemStackTemplate;

public abstract class AbstractCookingRecipe extends SingleItemRecipe {
    private final String group;
    private final float experience;
    private final int cookingTime;

    protected AbstractCookingRecipe(Recipe.CommonInfo commonInfo, String group, Ingredient input,
            ItemStackTemplate result, float experience, int cookingTime) {
        super(commonInfo, input, result);
        this.group = group;
        this.experience = experience;
        this.cookingTime = cookingTime;
    }

    public float experience() {
        return experience;
    }

    public int cookingTime() {
        return cookingTime;
    }

    @Override
    public String group() {
        return group;
    }

    @FunctionalInterface
    protected interface Factory<T extends AbstractCookingRecipe> {
        T create(Recipe.CommonInfo commonInfo, String group, Ingredient input, ItemStackTemplate result,
                float experience, int cookingTime);
    }

    // JSON: ingredient, result, optional experience (0), cookingtime (the kind's default) and group;
    // other keys such as "category" are ignored.
    protected static <T extends AbstractCookingRecipe> MapCodec<T> cookingMapCodec(Factory<T> factory, int defaultCookingTime) {
        return RecordCodecBuilder.mapCodec(instance -> instance.group(
                Recipe.CommonInfo.MAP_CODEC.forGetter(recipe -> new Recipe.CommonInfo(recipe.showNotification())),
                Codec.STRING.optionalFieldOf("group", "").forGetter(AbstractCookingRecipe::group),
                Ingredient.CODEC.fieldOf("ingredient").forGetter(SingleItemRecipe::input),
                ItemStackTemplate.CODEC.fieldOf("result").forGetter(SingleItemRecipe::result),
                Codec.DOUBLE.optionalFieldOf("experience", 0.0).forGetter(recipe -> (double) recipe.experience()),
                Codec.INT.optionalFieldOf("cookingtime", defaultCookingTime).forGetter(AbstractCookingRecipe::cookingTime)
        ).apply(instance, (commonInfo, group, input, result, experience, cookingTime) ->
                factory.create(commonInfo, group, input, result, experience.floatValue(), cookingTime)));
    }

    protected static <T extends AbstractCookingRecipe> StreamCodec<RegistryFriendlyByteBuf, T> cookingStreamCodec(Factory<T> factory) {
        return new StreamCodec<>() {
            @Override
            public T decode(RegistryFriendlyByteBuf buffer) {
                return factory.create(
                        Recipe.CommonInfo.STREAM_CODEC.decode(buffer),
                        ByteBufCodecs.STRING_UTF8.decode(buffer),
                        Ingredient.CONTENTS_STREAM_CODEC.decode(buffer),
                        ItemStackTemplate.STREAM_CODEC.decode(buffer),
                        ByteBufCodecs.FLOAT.decode(buffer),
                        ByteBufCodecs.VAR_INT.decode(buffer));
            }

            @Override
            public void encode(RegistryFriendlyByteBuf buffer, T recipe) {
                Recipe.CommonInfo.STREAM_CODEC.encode(buffer, new Recipe.CommonInfo(recipe.showNotification()));
                ByteBufCodecs.STRING_UTF8.encode(buffer, recipe.group());
                Ingredient.CONTENTS_STREAM_CODEC.encode(buffer, recipe.input());
                ItemStackTemplate.STREAM_CODEC.encode(buffer, recipe.result());
                ByteBufCodecs.FLOAT.encode(buffer, recipe.experience());
                ByteBufCodecs.VAR_INT.encode(buffer, recipe.cookingTime());
            }
        };
    }
}
