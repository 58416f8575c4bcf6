/*
 * Shows the workbench grid, a result slot and the player's inventory, copying the block entity's
 * preview into a ResultContainer. Taking from the result slot records the taken stack, and onTake
 * passes it to craftCurrent, which asks the block entity to craft exactly that stack before
 * refreshResult copies the new preview back. The client constructor has no workbench, so there the
 * result slot shows only what the server syncs. Slot indices run 0 for the result, 1 to 9 for the
 * grid, 10 to 36 for the main inventory and 37 to 45 for the hotbar.
 */
package br.com.pritenix.neoforge.menu;

import br.com.pritenix.neoforge.block.entity.ArcaneWorkbenchBlockEntity;
import br.com.pritenix.neoforge.registry.NeoForgeBlocks;
import br.com.pritenix.neoforge.registry.NeoForgeMenuTypes;

import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.inventory.ResultContainer;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;

import org.jetbrains.annotations.Nullable;

public final class ArcaneWorkbenchMenu extends AbstractContainerMenu {
    /**
     * Start values are inclusive and end values exclusive, as moveItemStackTo expects.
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

    public ArcaneWorkbenchMenu(int containerId, Inventory playerInventory) {
        // Used on the client: workbench stays null, so craftCurrent always returns false and
        // canCraftCurrent checks only the cursor.
        this(containerId, playerInventory, new SimpleContainer(ArcaneWorkbenchBlockEntity.INPUT_SIZE), ContainerLevelAccess.NULL);
    }

    public ArcaneWorkbenchMenu(int containerId, Inventory playerInventory, Container input, ContainerLevelAccess access) {
        super(NeoForgeMenuTypes.ARCANE_WORKBENCH.get(), containerId);
        checkContainerSize(input, ArcaneWorkbenchBlockEntity.INPUT_SIZE);
        this.input = input;
        this.access = access;
        this.workbench = input instanceof ArcaneWorkbenchBlockEntity blockEntity ? blockEntity : null;
        // Paired with stopOpen in removed.
        input.startOpen(playerInventory.player);

        addSlot(new ResultSlot(this, this.result, RESULT_SLOT, 124, 42));

        for (int row = 0; row < 3; ++row) {
            for (int column = 0; column < 3; ++column) {
                addSlot(new Slot(input, column + row * 3, 35 + column * 18, 24 + row * 18));
            }
        }

        for (int row = 0; row < 3; ++row) {
            for (int column = 0; column < 9; ++column) {
                // Inventory indices start at 9 because indices 0 to 8 are the hotbar, which is
                // added last.
                addSlot(new Slot(playerInventory, column + row * 9 + 9, 8 + column * 18, 98 + row * 18));
            }
        }

        for (int column = 0; column < 9; ++column) {
            addSlot(new Slot(playerInventory, column, 8 + column * 18, 156));
        }

        refreshResult();
    }

    /**
     * The preview is copied so that taking the result stack cannot shrink the block entity's own
     * preview.
     */
    private void refreshResult() {
        if (this.workbench != null) {
            this.result.setItem(RESULT_SLOT, this.workbench.getPreviewResult().copy());
        }
    }

    /**
     * Example: with 60 of the same item on the cursor, a max stack of 64 and an expected 8, the
     * total 68 exceeds 64, so the take is refused.
     */
    private boolean canCraftCurrent(ItemStack expected) {
        if (expected.isEmpty()) {
            return false;
        }

        ItemStack cursor = getCarried();
        if (!cursor.isEmpty()
                && (!ItemStack.isSameItemSameComponents(cursor, expected)
                || cursor.getCount() + expected.getCount() > cursor.getMaxStackSize())) {
            return false;
        }

        if (this.workbench == null) {
            return true;
        }

        // Compared with the live preview in case the grid changed after the result slot was
        // filled.
        ItemStack current = this.workbench.getPreviewResult();
        return current.getCount() == expected.getCount()
                && ItemStack.isSameItemSameComponents(current, expected);
    }

    private boolean craftCurrent(Player player, ItemStack expected) {
        if (this.workbench == null) {
            return false;
        }

        boolean crafted = this.workbench.craftOnce(player, expected);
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
        refreshResult();
        super.broadcastChanges();
    }

    @Override
    public boolean stillValid(Player player) {
        return stillValid(this.access, player, NeoForgeBlocks.ARCANE_WORKBENCH.get());
    }

    @Override
    public void removed(Player player) {
        super.removed(player);
        this.input.stopOpen(player);
    }

    @Override
    public ItemStack quickMoveStack(Player player, int slotIndex) {
        Slot slot = this.slots.get(slotIndex);
        if (!slot.hasItem()) {
            return ItemStack.EMPTY;
        }

        ItemStack moving = slot.getItem();
        ItemStack original = moving.copy();
        if (slotIndex == RESULT_SLOT) {
            // The result is only moved when the whole stack fits, since crafting happens once per take.
            if (!canFullyInsert(moving, PLAYER_START, PLAYER_END) || !moveItemStackTo(moving, PLAYER_START, PLAYER_END, true)) {
                return ItemStack.EMPTY;
            }
            // Records the original stack as pendingTaken before onTake triggers the craft.
            slot.onQuickCraft(moving, original);
        } else if (slotIndex >= INPUT_START && slotIndex < INPUT_END) {
            if (!moveItemStackTo(moving, PLAYER_START, PLAYER_END, false)) {
                return ItemStack.EMPTY;
            }
        } else if (!moveItemStackTo(moving, INPUT_START, INPUT_END, false)) {
            if (slotIndex < PLAYER_MAIN_END) {
                if (!moveItemStackTo(moving, PLAYER_MAIN_END, PLAYER_END, false)) {
                    return ItemStack.EMPTY;
                }
            } else if (!moveItemStackTo(moving, PLAYER_START, PLAYER_MAIN_END, false)) {
                return ItemStack.EMPTY;
            }
        }

        if (moving.isEmpty()) {
            slot.set(ItemStack.EMPTY);
        } else {
            slot.setChanged();
        }

        // Returning EMPTY signals that nothing moved.
        if (moving.getCount() == original.getCount()) {
            return ItemStack.EMPTY;
        }

        slot.onTake(player, moving);
        return original;
    }

    /**
     * Simulates the move without changing any slot. Example: 20 items against a slot holding 50 of
     * the same item with limit 64 leaves 6, and a following empty slot takes the rest.
     */
    private boolean canFullyInsert(ItemStack stack, int start, int end) {
        int remaining = stack.getCount();
        for (int index = start; index < end && remaining > 0; ++index) {
            Slot slot = this.slots.get(index);
            if (!slot.mayPlace(stack)) {
                continue;
            }

            ItemStack existing = slot.getItem();
            // The usable size is the smaller of the slot's limit and the item's own max stack
            // size.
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
        private final ArcaneWorkbenchMenu menu;
        // Stack taken from the slot, used as the expected result when the craft is performed.
        private ItemStack pendingTaken = ItemStack.EMPTY;

        private ResultSlot(ArcaneWorkbenchMenu menu, Container container, int index, int x, int y) {
            super(container, index, x, y);
            this.menu = menu;
        }

        @Override
        public boolean mayPlace(ItemStack stack) {
            return false;
        }

        @Override
        public boolean mayPickup(Player player) {
            // Pickup is allowed only while the shown result is still craftable and fits on the
            // cursor.
            return this.menu.canCraftCurrent(getItem());
        }

        @Override
        public ItemStack remove(int amount) {
            ItemStack current = getItem();
            if (current.isEmpty()) {
                return ItemStack.EMPTY;
            }

            // The amount is ignored and the whole stack is taken, since one craft yields the whole
            // result.
            ItemStack taken = super.remove(current.getCount());
            this.pendingTaken = taken.copy();
            return taken;
        }

        @Override
        public void onQuickCraft(ItemStack newStack, ItemStack original) {
            this.pendingTaken = original.copy();
            super.onQuickCraft(newStack, original);
        }

        @Override
        public void onTake(Player player, ItemStack stack) {
            // When remove or onQuickCraft recorded nothing, the stack passed in serves as the
            // expected result.
            ItemStack expected = this.pendingTaken.isEmpty() ? stack.copy() : this.pendingTaken;
            if (!expected.isEmpty()) {
                this.menu.craftCurrent(player, expected);
            }

            // Cleared so a later take cannot reuse a stale expected stack.
            this.pendingTaken = ItemStack.EMPTY;
            super.onTake(player, stack);
        }

        @Override
        public boolean isFake() {
            return true;
        }
    }
}
