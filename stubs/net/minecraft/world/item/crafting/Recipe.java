// Stand-in for the game's Recipe: matches an input and assembles a result; carries its type and serializer.
package net.minecraft.world.item.crafting;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import java.util.List;
import net.minecraft.core.NonNullList;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.display.RecipeDisplay;
import net.minecraft.world.level.Level;

public interface Recipe<T extends RecipeInput> {
    Codec<ResourceKey<Recipe<?>>> KEY_CODEC = ResourceKey.codec(Registries.RECIPE);

    boolean matches(T input, Level level);

    ItemStack assemble(T input);

    default boolean showNotification() {
        return true;
    }

    default String group() {
        return "";
    }

    RecipeSerializer<? extends Recipe<T>> getSerializer();

    RecipeType<? extends Recipe<T>> getType();

    PlacementInfo placementInfo();

    default List<RecipeDisplay> display() {
        return List.of();
    }

    RecipeBookCategory recipeBookCategory();

    // What stays in the grid after crafting, one entry per input slot; nothing by default.
    default NonNullList<ItemStack> getRemainingItems(T input) {
        // Only empty stacks in this stub; the game's crafting recipes leave each item's crafting
        // remainder, such as an empty bucket.
        return NonNullList.withSize(input.size(), ItemStack.EMPTY);
    }

    // Fields every recipe file may carry: "show_notification" (default true).
    record CommonInfo(boolean showNotification) {
        public static final MapCodec<CommonInfo> MAP_CODEC = RecordCodecBuilder.mapCodec(instance -> instance.group(
                Codec.BOOL.optionalFieldOf("show_notification", true).forGetter(CommonInfo::showNotification)
        ).apply(instance, CommonInfo::new));
        public static final StreamCodec<RegistryFriendlyByteBuf, CommonInfo> STREAM_CODEC =
                StreamCodec.composite(ByteBufCodecs.BOOL, CommonInfo::showNotification, CommonInfo::new);
    }
}
