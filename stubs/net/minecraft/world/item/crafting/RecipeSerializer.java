// Stand-in for the game's RecipeSerializer: a recipe's JSON map codec and network codec; the vanilla ones register under minecraft: ids.
package net.minecraft.world.item.crafting;

import com.mojang.serialization.MapCodec;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.Identifier;

public final class RecipeSerializer<T extends Recipe<?>> {
    /**
     * Only four vanilla serializers are registered here, so files of other vanilla types such as
     * crafting_shapeless or stonecutting are skipped as unknown by loadFromClasspath.
     */
    public static final RecipeSerializer<ShapedRecipe> SHAPED_RECIPE =
            register("crafting_shaped", ShapedRecipe.MAP_CODEC, ShapedRecipe.STREAM_CODEC);
    public static final RecipeSerializer<SmeltingRecipe> SMELTING_RECIPE =
            register("smelting", SmeltingRecipe.MAP_CODEC, SmeltingRecipe.STREAM_CODEC);
    public static final RecipeSerializer<BlastingRecipe> BLASTING_RECIPE =
            register("blasting", BlastingRecipe.MAP_CODEC, BlastingRecipe.STREAM_CODEC);
    public static final RecipeSerializer<SmokingRecipe> SMOKING_RECIPE =
            register("smoking", SmokingRecipe.MAP_CODEC, SmokingRecipe.STREAM_CODEC);

    private final MapCodec<T> codec;
    private final StreamCodec<RegistryFriendlyByteBuf, T> streamCodec;

    public RecipeSerializer(MapCodec<T> codec, StreamCodec<RegistryFriendlyByteBuf, T> streamCodec) {
        this.codec = codec;
        this.streamCodec = streamCodec;
    }

    public MapCodec<T> codec() {
        return codec;
    }

    public StreamCodec<RegistryFriendlyByteBuf, T> streamCodec() {
        return streamCodec;
    }

    private static <T extends Recipe<?>> RecipeSerializer<T> register(
            String path, MapCodec<T> codec, StreamCodec<RegistryFriendlyByteBuf, T> streamCodec) {
        return Registry.register(BuiltInRegistries.RECIPE_SERIALIZER,
                Identifier.fromNamespaceAndPath("minecraft", path), new RecipeSerializer<>(codec, streamCodec));
    }
}
