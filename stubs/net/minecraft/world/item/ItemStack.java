// Stand-in for the game's ItemStack: an item, a count and a patch over the item's default components.
package net.minecraft.world.item;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import net.minecraft.core.component.DataComponentPatch;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.flag.FeatureFlagSet;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.state.BlockState;

public final class ItemStack {
    public static final ItemStack EMPTY = new ItemStack(null, 0, DataComponentPatch.EMPTY);
    // {"id": "ns:path", "count": n, "components": {...}}; a missing id or a count of 0 reads as EMPTY.
    public static final MapCodec<ItemStack> MAP_CODEC = RecordCodecBuilder.mapCodec(instance -> instance.group(
            BuiltInRegistries.ITEM.byNameCodec().optionalFieldOf("id")
                    .forGetter(stack -> stack.isEmpty() ? Optional.empty() : Optional.of(stack.getItem())),
            Codec.INT.optionalFieldOf("count", 1).forGetter(ItemStack::getCount),
            DataComponentPatch.CODEC.optionalFieldOf("components", DataComponentPatch.EMPTY)
                    .forGetter(ItemStack::getComponentsPatch)
    ).apply(instance, (item, count, patch) -> item.isEmpty() ? EMPTY : new ItemStack(item.get(), count, patch)));
    /**
     * Counts are not range-checked here, while the game's codec accepts only 1 to 99; the game's
     * MAP_CODEC also requires an id, where this one reads a missing id as EMPTY.
     */
    public static final Codec<ItemStack> OPTIONAL_CODEC = MAP_CODEC.codec();
    public static final Codec<ItemStack> CODEC = OPTIONAL_CODEC.validate(stack -> stack.isEmpty()
            ? DataResult.error(() -> "Item stack must not be empty")
            : DataResult.success(stack));

    private final Item item;
    private int count;
    // Entries present here override the item's default: a value sets it, an empty Optional removes it.
    private final Map<DataComponentType<?>, Optional<?>> patch;

    public ItemStack(ItemLike item) {
        this(item, 1);
    }

    public ItemStack(ItemLike item, int count) {
        this(item == null ? null : item.asItem(), count, DataComponentPatch.EMPTY);
    }

    ItemStack(Item item, int count, DataComponentPatch patch) {
        this.item = item;
        this.count = count;
        this.patch = new LinkedHashMap<>(patch.entries());
    }

    public boolean isEmpty() {
        return item == null || item == Items.AIR || count <= 0;
    }

    public Item getItem() {
        return isEmpty() ? Items.AIR : item;
    }

    public int getCount() {
        return isEmpty() ? 0 : count;
    }

    public void setCount(int count) {
        if (this != EMPTY) {
            this.count = count;
        }
    }

    public void grow(int amount) {
        setCount(count + amount);
    }

    public void shrink(int amount) {
        grow(-amount);
    }

    public void limitSize(int maxSize) {
        if (!isEmpty() && count > maxSize) {
            setCount(maxSize);
        }
    }

    // Takes up to amount items off this stack into a new stack with the same components.
    public ItemStack split(int amount) {
        int taken = Math.min(amount, getCount());
        ItemStack result = copyWithCount(taken);
        shrink(taken);
        return result;
    }

    // Used-up items leave a creative player's stack unchanged.
    public void consume(int amount, LivingEntity entity) {
        if (!(entity instanceof Player player) || !player.isCreative()) {
            shrink(amount);
        }
    }

    public ItemStack copy() {
        return copyWithCount(getCount());
    }

    public ItemStack copyWithCount(int count) {
        return isEmpty() ? EMPTY : new ItemStack(item, count, getComponentsPatch());
    }

    public int getMaxStackSize() {
        // A MAX_STACK_SIZE component set on the stack is not read here, unlike the game, where it
        // sets the limit.
        return isEmpty() ? 64 : item.getDefaultMaxStackSize();
    }

    public boolean isStackable() {
        return getMaxStackSize() > 1;
    }

    public boolean is(Item other) {
        return getItem() == other;
    }

    public boolean is(TagKey<Item> tag) {
        return tag.contains(getItem());
    }

    @SuppressWarnings("unchecked")
    public <T> T get(DataComponentType<? extends T> type) {
        Optional<?> changed = patch.get(type);
        if (changed != null) {
            return (T) changed.orElse(null);
        }
        return isEmpty() ? null : (T) item.defaultComponent(type);
    }

    public <T> T getOrDefault(DataComponentType<? extends T> type, T fallback) {
        T value = get(type);
        return value != null ? value : fallback;
    }

    // Returns the previous value. Setting the item's own default drops the override.
    public <T> T set(DataComponentType<T> type, T value) {
        if (this == EMPTY) {
            return null;
        }
        T previous = get(type);
        if (value == null) {
            remove(type);
        } else if (Objects.equals(value, item.defaultComponent(type))) {
            patch.remove(type);
        } else {
            patch.put(type, Optional.of(value));
        }
        return previous;
    }

    public <T> T remove(DataComponentType<? extends T> type) {
        if (this == EMPTY) {
            return null;
        }
        T previous = get(type);
        if (item.defaultComponent(type) != null) {
            patch.put(type, Optional.empty());
        } else {
            patch.remove(type);
        }
        return previous;
    }

    public DataComponentPatch getComponentsPatch() {
        return isEmpty() ? DataComponentPatch.EMPTY : DataComponentPatch.of(patch);
    }

    public Component getHoverName() {
        Component name = get(DataComponents.CUSTOM_NAME);
        return name != null ? name : getItem().getName(this);
    }

    public boolean isCorrectToolForDrops(BlockState state) {
        return getItem().isCorrectToolForDrops(this, state);
    }

    public boolean isItemEnabled(FeatureFlagSet enabledFeatures) {
        return getItem().requiredFeatures().isSubsetOf(enabledFeatures);
    }

    public void onCraftedBy(Player player, int amount) {
        // The amount is ignored here; the game's stack also adds it to the player's crafted-item
        // statistic.
        getItem().onCraftedBy(this, player);
    }

    public static boolean isSameItem(ItemStack first, ItemStack second) {
        return first.getItem() == second.getItem();
    }

    public static boolean isSameItemSameComponents(ItemStack first, ItemStack second) {
        if (first.isEmpty() || second.isEmpty()) {
            return first.isEmpty() && second.isEmpty();
        }
        return first.item == second.item && first.patch.equals(second.patch);
    }

    // Same item, components and count.
    public static boolean matches(ItemStack first, ItemStack second) {
        return first.getCount() == second.getCount() && isSameItemSameComponents(first, second);
    }

    public static int hashItemAndComponents(ItemStack stack) {
        return stack.isEmpty() ? 0 : 31 * stack.item.hashCode() + stack.patch.hashCode();
    }

    @Override
    public String toString() {
        return getCount() + " " + getItem() + (patch.isEmpty() ? "" : " " + patch);
    }
}
