// Stand-in for the game's ContainerHelper: saves and loads a slot list as an "Items" list of {Slot, id, count, components}.
package net.minecraft.world;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import java.util.List;
import net.minecraft.core.NonNullList;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

public final class ContainerHelper {
    private static final String ITEMS_KEY = "Items";

    private ContainerHelper() {
    }

    private record SlotStack(int slot, ItemStack stack) {
        /**
         * Slot is written as an int here, where the game stores it as an unsigned byte.
         */
        static final Codec<SlotStack> CODEC = RecordCodecBuilder.create(instance -> instance.group(
                Codec.INT.fieldOf("Slot").forGetter(SlotStack::slot),
                ItemStack.MAP_CODEC.forGetter(SlotStack::stack)
        ).apply(instance, SlotStack::new));
    }

    // Only non-empty slots are written.
    public static void saveAllItems(ValueOutput output, NonNullList<ItemStack> items) {
        ValueOutput.TypedOutputList<SlotStack> list = output.list(ITEMS_KEY, SlotStack.CODEC);
        for (int slot = 0; slot < items.size(); slot++) {
            ItemStack stack = items.get(slot);
            if (!stack.isEmpty()) {
                list.add(new SlotStack(slot, stack));
            }
        }
    }

    // Slots missing from the saved list keep what they held; out-of-range slots are ignored.
    public static void loadAllItems(ValueInput input, NonNullList<ItemStack> items) {
        for (SlotStack entry : input.listOrEmpty(ITEMS_KEY, SlotStack.CODEC)) {
            if (entry.slot() >= 0 && entry.slot() < items.size()) {
                items.set(entry.slot(), entry.stack());
            }
        }
    }

    // Empties the slot and returns what it held.
    public static ItemStack takeItem(List<ItemStack> items, int slot) {
        if (slot < 0 || slot >= items.size()) {
            return ItemStack.EMPTY;
        }
        ItemStack taken = items.get(slot);
        items.set(slot, ItemStack.EMPTY);
        return taken;
    }

    public static ItemStack removeItem(List<ItemStack> items, int slot, int amount) {
        return slot >= 0 && slot < items.size() && !items.get(slot).isEmpty() && amount > 0
                ? items.get(slot).split(amount)
                : ItemStack.EMPTY;
    }
}
