/*
 * Moves the items a crafting plan asks for into a crafting grid, reusing what the grid already
 * holds and taking the rest from the player's non-equipment inventory and the terminal's network
 * storage, then checks the recipe and undoes everything on failure. apply snapshots the player
 * items and the grid, empties the grid into a working pool, then runs fillGrid, stowGridRemainders
 * and the recipe match in that order. Player stacks are shrunk in place, so failure is undone by
 * writing the snapshots back. Network moves are recorded in two lists for rollbackNetwork to
 * reverse.
 */
package br.com.pritenix.machine.menu;

import br.com.pritenix.machine.arcane.ArcaneCraftingTransferPlanner;
import br.com.pritenix.machine.block.entity.ArcaneStorageTerminalBlockEntity;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.CraftingContainer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.CraftingRecipe;
import net.minecraft.world.level.Level;

final class ArcaneStorageTerminalRecipeTransfer {
    private ArcaneStorageTerminalRecipeTransfer() {
    }

    /**
     * Returns true only if every planned slot was filled, every leftover grid item was stowed and
     * the grid matches recipe. Otherwise the network, player inventory and grid are restored and
     * it returns false. networkFirst picks which of storage or the player's inventory is drawn on
     * second, after the grid's own items.
     */
    static boolean apply(ArcaneStorageTerminalBlockEntity terminal, Inventory inventory, CraftingContainer craftSlots,
            CraftingRecipe recipe, Level level, ArcaneCraftingTransferPlanner.Plan plan, boolean networkFirst) {
        List<ItemStack> inventorySnapshot = snapshot(inventory.getNonEquipmentItems());
        List<ItemStack> craftingSnapshot = new ArrayList<>(craftSlots.getContainerSize());
        List<ItemStack> gridPool = new ArrayList<>(craftSlots.getContainerSize());
        // Each grid stack gives a rollback snapshot and a separate pool copy that fillGrid draws
        // from. The slot is cleared so filling starts from an empty grid.
        for (int slot = 0; slot < craftSlots.getContainerSize(); slot++) {
            ItemStack stack = craftSlots.getItem(slot).copy();
            craftingSnapshot.add(stack);
            gridPool.add(stack.copy());
            craftSlots.setItem(slot, ItemStack.EMPTY);
        }
        List<ItemStack> networkExtracted = new ArrayList<>();
        List<ItemStack> networkInserted = new ArrayList<>();
        // The && chain stops at the first failing step, so the recipe is tested only on a fully
        // placed grid whose leftovers are already stowed.
        boolean applied = fillGrid(terminal, inventory, craftSlots, plan, gridPool, networkExtracted, networkFirst)
                && stowGridRemainders(terminal, inventory, gridPool, networkInserted)
                && recipe.matches(craftSlots.asCraftInput(), level);
        if (!applied) {
            rollbackNetwork(terminal, networkExtracted, networkInserted);
            restore(inventory.getNonEquipmentItems(), inventorySnapshot);
            restoreCrafting(craftSlots, craftingSnapshot);
        }
        inventory.setChanged();
        return applied;
    }

    private static boolean fillGrid(ArcaneStorageTerminalBlockEntity terminal, Inventory inventory,
            CraftingContainer craftSlots, ArcaneCraftingTransferPlanner.Plan plan, List<ItemStack> gridPool,
            List<ItemStack> networkExtracted, boolean networkFirst) {
        List<ItemStack> playerItems = inventory.getNonEquipmentItems();
        // Plan index i fills crafting slot i, and an empty target leaves that slot empty.
        for (int slot = 0; slot < plan.targetStacks().size(); slot++) {
            ItemStack target = plan.targetStacks().get(slot);
            if (target.isEmpty()) {
                continue;
            }
            int needed = target.getCount();
            // Items already on the grid are used first. Example: target 4 with 1 matching in the
            // pool, networkFirst true and 2 in storage: needed goes from 4 to 3, then to 1, and
            // the last item comes from the player's inventory.
            needed -= removeMatching(gridPool, target, needed);
            if (networkFirst) {
                needed -= removeFromNetwork(terminal, target, needed, networkExtracted);
                needed -= removeMatching(playerItems, target, needed);
            } else {
                needed -= removeMatching(playerItems, target, needed);
                needed -= removeFromNetwork(terminal, target, needed, networkExtracted);
            }
            // A shortfall fails at once, and apply undoes whatever was already taken.
            if (needed > 0) {
                return false;
            }
            craftSlots.setItem(slot, target.copy());
        }
        return true;
    }

    private static int removeFromNetwork(ArcaneStorageTerminalBlockEntity terminal, ItemStack prototype,
            int requested, List<ItemStack> networkExtracted) {
        if (requested <= 0) {
            return 0;
        }
        // Storage may return fewer items than requested. Only the returned count is subtracted,
        // and a copy is recorded so rollback re-inserts exactly that amount.
        ItemStack extracted = terminal.extractFromStorage(prototype, requested);
        if (extracted.isEmpty()) {
            return 0;
        }
        networkExtracted.add(extracted.copy());
        return extracted.getCount();
    }

    /**
     * Takes up to requested items of the same item and components from sources in slot order,
     * shrinking the stacks in place, and returns how many it took. Example: requested 5 over
     * stacks of 3 and 4 empties the first, leaves 2 in the second and returns 5. With no match it
     * returns 0.
     */
    private static int removeMatching(List<ItemStack> sources, ItemStack prototype, int requested) {
        int remaining = requested;
        for (int slot = 0; slot < sources.size() && remaining > 0; slot++) {
            ItemStack source = sources.get(slot);
            if (source.isEmpty() || !ItemStack.isSameItemSameComponents(source, prototype)) {
                continue;
            }
            int removed = Math.min(remaining, source.getCount());
            source.shrink(removed);
            remaining -= removed;
            if (source.isEmpty()) {
                sources.set(slot, ItemStack.EMPTY);
            }
        }
        return requested - remaining;
    }

    /**
     * A leftover grid item goes to network storage first, and any part storage refuses goes to the
     * player's inventory. Each network insertion is recorded with its inserted count. Returns
     * false as soon as a leftover does not fully fit.
     */
    private static boolean stowGridRemainders(ArcaneStorageTerminalBlockEntity terminal, Inventory inventory,
            List<ItemStack> gridPool, List<ItemStack> networkInserted) {
        for (ItemStack pooled : gridPool) {
            if (pooled.isEmpty()) {
                continue;
            }
            ItemStack remainder = pooled.copy();
            int inserted = terminal.insertIntoStorage(remainder, remainder.getCount());
            if (inserted > 0) {
                networkInserted.add(remainder.copyWithCount(inserted));
                remainder.shrink(inserted);
            }
            if (!remainder.isEmpty() && !insertIntoPlayerInventory(inventory, remainder)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Fills in two passes: first it tops up matching stackable stacks to their max size, then it
     * uses empty slots, each taking at most one full stack. Example: 20 items and one matching
     * stack at 60 of 64 puts 4 there and 16 in the first empty slot. Returns true only if
     * everything fitted, and leaves a partial move in place.
     */
    private static boolean insertIntoPlayerInventory(Inventory inventory, ItemStack moving) {
        List<ItemStack> playerItems = inventory.getNonEquipmentItems();
        for (int slot = 0; slot < playerItems.size(); slot++) {
            ItemStack stored = playerItems.get(slot);
            if (stored.isEmpty() || !ItemStack.isSameItemSameComponents(stored, moving)
                    || !stored.isStackable()) {
                continue;
            }
            int accepted = Math.min(moving.getCount(), stored.getMaxStackSize() - stored.getCount());
            if (accepted > 0) {
                stored.grow(accepted);
                moving.shrink(accepted);
                if (moving.isEmpty()) {
                    return true;
                }
            }
        }
        for (int slot = 0; slot < playerItems.size(); slot++) {
            if (playerItems.get(slot).isEmpty()) {
                int accepted = Math.min(moving.getCount(), moving.getMaxStackSize());
                playerItems.set(slot, moving.copyWithCount(accepted));
                moving.shrink(accepted);
                if (moving.isEmpty()) {
                    return true;
                }
            }
        }
        return moving.isEmpty();
    }

    /**
     * Insertions are taken back out newest first, then every extraction is put back into storage.
     */
    private static void rollbackNetwork(ArcaneStorageTerminalBlockEntity terminal, List<ItemStack> extracted,
            List<ItemStack> inserted) {
        for (int index = inserted.size() - 1; index >= 0; index--) {
            ItemStack stack = inserted.get(index);
            terminal.extractFromStorage(stack, stack.getCount());
        }
        for (ItemStack stack : extracted) {
            terminal.insertIntoStorage(stack, stack.getCount());
        }
    }

    private static List<ItemStack> snapshot(List<ItemStack> stacks) {
        // Copies every stack so that in-place shrinking of the live inventory cannot change the
        // snapshot.
        return stacks.stream().map(ItemStack::copy).toList();
    }

    private static void restore(List<ItemStack> destination, List<ItemStack> snapshot) {
        for (int slot = 0; slot < snapshot.size(); slot++) {
            destination.set(slot, snapshot.get(slot).copy());
        }
    }

    private static void restoreCrafting(CraftingContainer craftSlots, List<ItemStack> snapshot) {
        for (int slot = 0; slot < snapshot.size(); slot++) {
            craftSlots.setItem(slot, snapshot.get(slot).copy());
        }
    }
}
