/*
 * Serves as the container menu for a 3x3 input grid with one result slot, plus the player's
 * inventory and hotbar. The result slot never holds a stored recipe output: it shows a copy of the
 * block entity's preview, refreshed whenever slots change and before each sync. Taking the result
 * is only allowed while that preview still matches what the slot shows. The taken stack is then
 * passed to the block entity's craftOnce as the expected output.
 */
package br.com.pritenix.screen;

import br.com.pritenix.block.entity.ArcaneWorkbenchBlockEntity;
import br.com.pritenix.registry.ModBlocks;
import br.com.pritenix.registry.ModScreenHandlers;

import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.inventory.ResultContainer;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;

public final class ArcaneWorkbenchScreenHandler extends AbstractContainerMenu {
    /**
     * Menu slot indices: result 0, grid 1 to 9, main inventory 10 to 36, hotbar 37 to 45. The END
     * values are exclusive, so INPUT_END and PLAYER_START are both 10.
     */
    public static final int RESULT_SLOT = 0;
    public static final int INPUT_START = 1;
    public static final int INPUT_END = 10;
    public static final int PLAYER_START = 10;
    public static final int PLAYER_END = 46;
    private static final int PLAYER_MAIN_END = 37;

    private final Container input;
    private final ResultContainer result = new ResultContainer();
    private final ContainerLevelAccess access;
    @Nullable
    private final ArcaneWorkbenchBlockEntity workbench;

    /**
     * Client-side constructor: it uses a blank nine-slot container and a NULL level access, so
     * workbench stays null and this side never computes a preview itself.
     */
    public ArcaneWorkbenchScreenHandler(int containerId, Inventory playerInventory) {
        this(containerId, playerInventory, new SimpleContainer(9), ContainerLevelAccess.NULL);
    }

    public ArcaneWorkbenchScreenHandler(int containerId, Inventory playerInventory, Container input, ContainerLevelAccess access) {
        super(ModScreenHandlers.ARCANE_WORKBENCH, containerId);
        checkContainerSize(input, 9);
        this.input = input;
        this.access = access;
        // Crafting needs the real block entity; with any other container, craftCurrent returns
        // false.
        this.workbench = input instanceof ArcaneWorkbenchBlockEntity blockEntity ? blockEntity : null;
        input.startOpen(playerInventory.player);

        // Result slot first, then the 3x3 grid, the main player inventory and the hotbar.
        addSlot(new ResultSlot(this, result, RESULT_SLOT, 124, 42));
        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 3; column++) {
                // Grid slot at row 1, column 2 maps to container index 5 and screen position x 71,
                // y 42.
                addSlot(new Slot(input, column + row * 3, 35 + column * 18, 24 + row * 18));
            }
        }
        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 9; column++) {
                // The main inventory uses player indices 9 to 35; the hotbar loop below uses
                // indices 0 to 8.
                addSlot(new Slot(playerInventory, column + row * 9 + 9, 8 + column * 18, 98 + row * 18));
            }
        }
        for (int column = 0; column < 9; column++) {
            addSlot(new Slot(playerInventory, column, 8 + column * 18, 156));
        }
        refreshResult();
    }

    private void refreshResult() {
        if (workbench != null) {
            // The stored value is a copy, so removing it from the result slot leaves the block
            // entity's preview untouched.
            result.setItem(RESULT_SLOT, workbench.getPreviewResult().copy());
        }
    }

    private boolean canCraftCurrent(ItemStack expected) {
        if (expected.isEmpty()) return false;
        ItemStack cursor = getCarried();
        // The cursor must be empty, or hold the same item and components with room to spare. For
        // example, holding 60 of a 64-stack item blocks taking a result of 8.
        if (!cursor.isEmpty() && (!ItemStack.isSameItemSameComponents(cursor, expected) || cursor.getCount() + expected.getCount() > cursor.getMaxStackSize())) {
            return false;
        }
        if (workbench == null) return true;
        ItemStack current = workbench.getPreviewResult();
        // Refuses the take if the preview changed after it was shown, for instance because the
        // grid was edited in between.
        return current.getCount() == expected.getCount() && ItemStack.isSameItemSameComponents(current, expected);
    }

    private boolean craftCurrent(Player player, ItemStack expected) {
        if (workbench == null) return false;
        boolean crafted = workbench.craftOnce(player, expected);
        // Refreshes so the result slot shows the next preview, or empty, after the grid is
        // consumed.
        refreshResult();
        return crafted;
    }

    @Override
    public void slotsChanged(Container container) {
        super.slotsChanged(container);
        refreshResult();
    }

    @Override
    public void broadcastChanges() {
        // Refreshes first so the sync sent by super carries the current preview.
        refreshResult();
        super.broadcastChanges();
    }

    @Override
    public boolean stillValid(Player player) {
        return stillValid(access, player, ModBlocks.ARCANE_WORKBENCH);
    }

    @Override
    public void removed(Player player) {
        super.removed(player);
        input.stopOpen(player);
    }

    @Override
    public ItemStack quickMoveStack(Player player, int slotIndex) {
        Slot slot = slots.get(slotIndex);
        if (!slot.hasItem()) return ItemStack.EMPTY;
        ItemStack moving = slot.getItem();
        ItemStack original = moving.copy();

        if (slotIndex == RESULT_SLOT) {
            // Results move all or nothing. Because a craft consumes the whole stack, a partial
            // move into a nearly full inventory is prevented by checking capacity first; reverse
            // order fills the hotbar end first.
            if (!canFullyInsert(moving, PLAYER_START, PLAYER_END)) return ItemStack.EMPTY;
            if (!moveItemStackTo(moving, PLAYER_START, PLAYER_END, true)) return ItemStack.EMPTY;
            slot.onQuickCraft(moving, original);
        } else if (slotIndex >= INPUT_START && slotIndex < INPUT_END) {
            if (!moveItemStackTo(moving, PLAYER_START, PLAYER_END, false)) return ItemStack.EMPTY;
        } else if (!moveItemStackTo(moving, INPUT_START, INPUT_END, false)) {
            if (slotIndex < PLAYER_MAIN_END) {
                if (!moveItemStackTo(moving, PLAYER_MAIN_END, PLAYER_END, false)) return ItemStack.EMPTY;
            } else if (!moveItemStackTo(moving, PLAYER_START, PLAYER_MAIN_END, false)) {
                return ItemStack.EMPTY;
            }
        }

        if (moving.isEmpty()) slot.set(ItemStack.EMPTY); else slot.setChanged();
        // Returning EMPTY when nothing moved tells the caller to stop repeating the quick move.
        if (moving.getCount() == original.getCount()) return ItemStack.EMPTY;
        // For the result slot, this is what triggers the actual craft.
        slot.onTake(player, moving);
        return original;
    }

    /**
     * Simulates insertion without changing slots. An empty slot absorbs the full limit, and a
     * matching stack absorbs what room it has left. For example, 10 items against a slot holding
     * 60 of 64 leaves 6, and a later empty slot brings that to 0 or below, so the result is true.
     */
    private boolean canFullyInsert(ItemStack stack, int start, int end) {
        int remaining = stack.getCount();
        for (int index = start; index < end && remaining > 0; index++) {
            Slot slot = slots.get(index);
            if (!slot.mayPlace(stack)) continue;
            ItemStack existing = slot.getItem();
            int limit = Math.min(slot.getMaxStackSize(stack), stack.getMaxStackSize());
            if (existing.isEmpty()) {
                remaining -= limit;
            } else if (ItemStack.isSameItemSameComponents(existing, stack)) {
                remaining -= Math.max(0, limit - existing.getCount());
            }
        }
        return remaining <= 0;
    }

    private static final class ResultSlot extends Slot {
        private final ArcaneWorkbenchScreenHandler menu;
        /**
         * Holds the exact stack just taken, so onTake can report it as the expected craft output.
         */
        private ItemStack pendingTaken = ItemStack.EMPTY;

        private ResultSlot(ArcaneWorkbenchScreenHandler menu, Container container, int index, int x, int y) {
            super(container, index, x, y);
            this.menu = menu;
        }

        @Override
        public boolean mayPlace(ItemStack stack) {
            return false;
        }

        @Override
        public boolean mayPickup(Player player) {
            return menu.canCraftCurrent(getItem());
        }

        @Override
        public ItemStack remove(int amount) {
            ItemStack current = getItem();
            if (current.isEmpty()) return ItemStack.EMPTY;
            // Ignores amount and always takes the whole stack, so a half-stack click still removes
            // the entire result.
            ItemStack taken = super.remove(current.getCount());
            pendingTaken = taken.copy();
            return taken;
        }

        @Override
        public void onQuickCraft(ItemStack newStack, ItemStack original) {
            // Quick move goes through onQuickCraft rather than remove, so the taken stack is
            // recorded here.
            pendingTaken = original.copy();
            super.onQuickCraft(newStack, original);
        }

        @Override
        public void onTake(Player player, ItemStack stack) {
            // Falls back to the stack given by the caller when neither remove nor onQuickCraft
            // recorded one.
            ItemStack expected = pendingTaken.isEmpty() ? stack.copy() : pendingTaken;
            if (!expected.isEmpty()) menu.craftCurrent(player, expected);
            // Cleared so a later take cannot reuse a stale expected stack.
            pendingTaken = ItemStack.EMPTY;
            super.onTake(player, stack);
        }

        @Override
        public boolean isFake() {
            return true;
        }
    }
}
