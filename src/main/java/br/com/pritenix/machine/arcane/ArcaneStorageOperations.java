/*
 * Provides stateless item operations over a list of storage nodes: summing contents by item and
 * components, inserting a stack, and extracting matching items. Nodes are visited in list order,
 * so the caller's ordering decides which inventories fill or empty first. Unloaded nodes are
 * skipped in every operation. Insert and extract change the containers directly and only read the
 * given source or prototype stack.
 */
package br.com.pritenix.machine.arcane;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;

public final class ArcaneStorageOperations {
    private ArcaneStorageOperations() {
    }

    /**
     * Totals are kept per distinct item plus components, as longs, so sums past the int range stay
     * exact. ItemKey gives map equality that ignores count.
     */
    public static List<StackEntry> aggregate(List<? extends ArcaneStorageNode> nodes) {
        Map<ItemKey, Long> totals = new LinkedHashMap<>();
        for (ArcaneStorageNode node : nodes) {
            if (!node.isArcaneStorageLoaded()) {
                continue;
            }

            Container container = node.arcaneStorageInventory();
            for (int slot = 0; slot < container.getContainerSize(); slot++) {
                ItemStack stack = container.getItem(slot);
                if (stack.isEmpty() || stack.getCount() <= 0) {
                    continue;
                }

                // For example, slots holding 64 and 10 of the same item merge into one key with a
                // total of 74.
                totals.merge(new ItemKey(stack), (long) stack.getCount(), Long::sum);
            }
        }

        List<StackEntry> result = new ArrayList<>(totals.size());
        for (Map.Entry<ItemKey, Long> entry : totals.entrySet()) {
            result.add(new StackEntry(entry.getKey().prototype, entry.getValue()));
        }

        // Entries sort by registry id, then by component hash to separate variants of one item.
        // Because List.sort is stable, ties keep the order in which they were first seen.
        result.sort(Comparator
                .comparing((StackEntry entry) -> BuiltInRegistries.ITEM.getKey(entry.prototype().getItem()).toString())
                .thenComparingInt(entry -> ItemStack.hashItemAndComponents(entry.prototype())));
        return List.copyOf(result);
    }

    /**
     * Inserts up to the smaller of requested and the source count, and returns how many were
     * placed; the caller must shrink the source itself. All nodes are first searched to top up
     * matching stacks, and only then are empty slots filled, so items consolidate before taking
     * new slots.
     */
    public static int insert(List<? extends ArcaneStorageNode> nodes, ItemStack source, int requested) {
        if (source.isEmpty() || requested <= 0) {
            return 0;
        }

        int remaining = Math.min(requested, source.getCount());
        int inserted = 0;
        for (ArcaneStorageNode node : nodes) {
            if (remaining <= 0) {
                break;
            }
            if (!node.isArcaneStorageLoaded()) {
                continue;
            }

            Container container = node.arcaneStorageInventory();
            for (int slot = 0; slot < container.getContainerSize() && remaining > 0; slot++) {
                ItemStack stored = container.getItem(slot);
                if (stored.isEmpty() || !ItemStack.isSameItemSameComponents(stored, source)) {
                    continue;
                }

                // Room in a slot is the container's limit for that stack minus its count: a limit
                // of 64 with 50 stored accepts at most 14.
                int capacity = container.getMaxStackSize(stored);
                int accepted = Math.min(remaining, capacity - stored.getCount());
                if (accepted > 0) {
                    // The stored stack is copied, grown and written back through setItem, so the
                    // container receives the change as a slot update.
                    ItemStack updated = stored.copy();
                    updated.grow(accepted);
                    container.setItem(slot, updated);
                    remaining -= accepted;
                    inserted += accepted;
                }
            }
        }

        for (ArcaneStorageNode node : nodes) {
            if (remaining <= 0) {
                break;
            }
            if (!node.isArcaneStorageLoaded()) {
                continue;
            }

            Container container = node.arcaneStorageInventory();
            for (int slot = 0; slot < container.getContainerSize() && remaining > 0; slot++) {
                // Empty slots must also pass canPlaceItem. The first pass does not check this
                // because it only grows stacks already present.
                if (!container.getItem(slot).isEmpty() || !container.canPlaceItem(slot, source)) {
                    continue;
                }

                // For example, with 100 remaining and a limit of 64, this slot gets 64 and the
                // next empty slot gets 36.
                int accepted = Math.min(remaining, container.getMaxStackSize(source));
                if (accepted > 0) {
                    container.setItem(slot, source.copyWithCount(accepted));
                    remaining -= accepted;
                    inserted += accepted;
                }
            }
        }

        return inserted;
    }

    /**
     * Removes up to the requested count of matching items, visiting nodes in order. The result is
     * one stack with the prototype's item and components, or EMPTY if nothing matched. Its count
     * is the total removed and may exceed the item's normal stack size.
     */
    public static ItemStack extract(List<? extends ArcaneStorageNode> nodes, ItemStack prototype, int requested) {
        if (prototype.isEmpty() || requested <= 0) {
            return ItemStack.EMPTY;
        }

        int remaining = requested;
        int extracted = 0;
        for (ArcaneStorageNode node : nodes) {
            if (remaining <= 0) {
                break;
            }
            if (!node.isArcaneStorageLoaded()) {
                continue;
            }

            Container container = node.arcaneStorageInventory();
            for (int slot = 0; slot < container.getContainerSize() && remaining > 0; slot++) {
                ItemStack stored = container.getItem(slot);
                if (stored.isEmpty() || !ItemStack.isSameItemSameComponents(stored, prototype)) {
                    continue;
                }

                // removeItem may return fewer items than asked, so both counters use the count
                // actually removed.
                ItemStack removed = container.removeItem(slot, Math.min(remaining, stored.getCount()));
                if (!removed.isEmpty()) {
                    extracted += removed.getCount();
                    remaining -= removed.getCount();
                }
            }
        }

        return extracted <= 0 ? ItemStack.EMPTY : prototype.copyWithCount(extracted);
    }

    /**
     * One aggregated entry: a count-1 prototype plus a long total. Null, empty or non-positive
     * input becomes EMPTY with an amount of 0.
     */
    public record StackEntry(ItemStack prototype, long amount) {
        public StackEntry {
            if (prototype == null || prototype.isEmpty() || amount <= 0L) {
                prototype = ItemStack.EMPTY;
                amount = 0L;
            } else {
                prototype = prototype.copyWithCount(1);
            }
        }

        public ItemStack displayStack() {
            // The count is capped to fit ItemStack's int, so an amount of 3000000000 displays as
            // 2147483647.
            return prototype.isEmpty() ? ItemStack.EMPTY : prototype.copyWithCount((int) Math.min(Integer.MAX_VALUE, amount));
        }
    }

    /**
     * A map key that compares item and components but ignores count; it holds its own count-1 copy
     * of the stack.
     */
    private static final class ItemKey {
        private final ItemStack prototype;

        private ItemKey(ItemStack stack) {
            this.prototype = stack.copyWithCount(1);
        }

        @Override
        public boolean equals(Object value) {
            return value instanceof ItemKey other && ItemStack.isSameItemSameComponents(prototype, other.prototype);
        }

        @Override
        public int hashCode() {
            return ItemStack.hashItemAndComponents(prototype);
        }
    }
}
