// Stand-in for the game's Ingredient: the set of items a recipe slot accepts; JSON is an item id or a list of ids.
package net.minecraft.world.item.crafting;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.function.Predicate;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

public final class Ingredient implements Predicate<ItemStack> {
    private static final Codec<List<Item>> ITEM_LIST = BuiltInRegistries.ITEM.byNameCodec().listOf();
    // "minecraft:iron_ingot" or ["minecraft:iron_ingot", "minecraft:gold_ingot"]; one item is written as a plain id.
    public static final Codec<Ingredient> CODEC = new Codec<>() {
        @Override
        public <T> DataResult<Ingredient> parse(DynamicOps<T> ops, T input) {
            // Reads only item ids and lists of ids, unlike the game, which also accepts a
            // #-prefixed item tag here.
            DataResult<List<Item>> items = ops.getList(input).isSuccess()
                    ? ITEM_LIST.parse(ops, input)
                    : BuiltInRegistries.ITEM.byNameCodec().parse(ops, input).map(List::of);
            return items.flatMap(list -> list.isEmpty() || list.contains(Items.AIR)
                    ? DataResult.error(() -> "Ingredient must name at least one item and no air")
                    : DataResult.success(new Ingredient(list)));
        }

        @Override
        public <T> DataResult<T> encodeStart(DynamicOps<T> ops, Ingredient ingredient) {
            return ingredient.items.size() == 1
                    ? BuiltInRegistries.ITEM.byNameCodec().encodeStart(ops, ingredient.items.getFirst())
                    : ITEM_LIST.encodeStart(ops, ingredient.items);
        }
    };
    // Item count, then each item's network id.
    public static final StreamCodec<RegistryFriendlyByteBuf, Ingredient> CONTENTS_STREAM_CODEC = new StreamCodec<>() {
        @Override
        public Ingredient decode(RegistryFriendlyByteBuf buffer) {
            int size = ByteBufCodecs.VAR_INT.decode(buffer);
            List<Item> items = new ArrayList<>(size);
            for (int i = 0; i < size; i++) {
                items.add(BuiltInRegistries.ITEM.byId(ByteBufCodecs.VAR_INT.decode(buffer)));
            }
            return new Ingredient(items);
        }

        @Override
        public void encode(RegistryFriendlyByteBuf buffer, Ingredient ingredient) {
            ByteBufCodecs.VAR_INT.encode(buffer, ingredient.items.size());
            ingredient.items.forEach(item -> ByteBufCodecs.VAR_INT.encode(buffer, BuiltInRegistries.ITEM.getId(item)));
        }
    };
    // An absent ingredient is sent as an item count of 0.
    public static final StreamCodec<RegistryFriendlyByteBuf, Optional<Ingredient>> OPTIONAL_CONTENTS_STREAM_CODEC =
            new StreamCodec<>() {
                @Override
                public Optional<Ingredient> decode(RegistryFriendlyByteBuf buffer) {
                    Ingredient ingredient = CONTENTS_STREAM_CODEC.decode(buffer);
                    return ingredient.items.isEmpty() ? Optional.empty() : Optional.of(ingredient);
                }

                @Override
                public void encode(RegistryFriendlyByteBuf buffer, Optional<Ingredient> ingredient) {
                    if (ingredient.isPresent()) {
                        CONTENTS_STREAM_CODEC.encode(buffer, ingredient.get());
                    } else {
                        ByteBufCodecs.VAR_INT.encode(buffer, 0);
                    }
                }
            };

    private final List<Item> items;

    private Ingredient(List<Item> items) {
        this.items = List.copyOf(items);
    }

    /**
     * Gives a list of items here, while the game's items() returns a stream of item holders.
     */
    public List<Item> items() {
        return items;
    }

    @Override
    public boolean test(ItemStack stack) {
        return !stack.isEmpty() && items.contains(stack.getItem());
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof Ingredient ingredient && ingredient.items.equals(items);
    }

    @Override
    public int hashCode() {
        return items.hashCode();
    }

    @Override
    public String toString() {
        return "Ingredient" + items;
    }
}
