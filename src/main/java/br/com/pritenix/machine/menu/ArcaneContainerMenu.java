package br.com.pritenix.machine.menu;

import br.com.pritenix.machine.registry.TechnologyBlocks;
import br.com.pritenix.machine.registry.TechnologyMenuTypes;

import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerInput;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

/**
 * Menu slot order is storage 0 to 26, then 36 player slots: 27 main slots (27 to 53) followed by 9
 * hotbar slots (54 to 62). Storage slots hold up to 2048 items each, but every pickup from one
 * takes at most one real stack of the item.
 */
public final class ArcaneContainerMenu extends AbstractContainerMenu {
    /**
     * Storage occupies menu slots 0 to 26, so a menu index below STORAGE_END is always a storage
     * slot.
     */
    private static final int STORAGE_SLOT_COUNT = 27;
    private static final int STORAGE_SLOT_LIMIT = 2048;
    private static final int STORAGE_START = 0;
    private static final int STORAGE_END = STORAGE_START + STORAGE_SLOT_COUNT;
    private static final int PLAYER_START = STORAGE_END;
    /**
     * Player slots run from 27 to 62, so PLAYER_END is 63, the total slot count of the menu.
     */
    private static final int PLAYER_END = PLAYER_START + 36;

    private final Container container;
    private final ContainerLevelAccess access;

    public ArcaneContainerMenu(int containerId, Inventory inventory) {
        // Client-side constructor: a placeholder with the same 27 slots and 2048 limit, filled
        // through slot sync.
        this(containerId, inventory, new ClientStorageContainer(), ContainerLevelAccess.NULL);
    }

    public ArcaneContainerMenu(int containerId, Inventory inventory, Container container, ContainerLevelAccess access) {
        super(TechnologyMenuTypes.ARCANE_CONTAINER.get(), containerId);
        // Throws when the container has fewer than 27 slots, before any slot is added or the lid
        // opens.
        checkContainerSize(container, STORAGE_SLOT_COUNT);
        this.container = container;
        this.access = access;
        // Counting this viewer opens the lid; removed() takes the viewer off again.
        container.startOpen(inventory.player);

        // Storage cells are 20 px frames on a 24 px pitch across and 20 px down; the item sits 2 px
        // inside its frame.
        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 9; column++) {
                // Storage cell n maps to container slot n; the last cell, row 2 column 8, sits at
                // x 200, y 59.
                addSlot(new StorageSlot(container, column + row * 9, 8 + column * 24, 19 + row * 20));
            }
        }
        // Inventory slots 9 to 35 are the three main rows, and 0 to 8 the hotbar added below.
        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 9; column++) {
                // Menu slot 27 is inventory slot 9 at x 31, y 91.
                addSlot(new Slot(inventory, column + row * 9 + 9, 31 + column * 18, 91 + row * 18));
            }
        }
        for (int column = 0; column < 9; column++) {
            // The hotbar sits 22 px below the third main row (y 127), 4 px more than the row
            // pitch.
            addSlot(new Slot(inventory, column, 31 + column * 18, 149));
        }
    }

    /**
     * The backing container, compared by identity by the block entity's openers counter to tell
     * whether a player is viewing this exact container.
     */
    public Container container() {
        return container;
    }

    @Override
    public boolean stillValid(Player player) {
        // Closes the menu once the block is gone or the player is out of reach; with the client
        // constructor's NULL access this always holds.
        return stillValid(access, player, TechnologyBlocks.ARCANE_CONTAINER.get());
    }

    @Override
    public void removed(Player player) {
        super.removed(player);
        // Runs after super.removed, so the carried stack is dealt with before the viewer count
        // drops.
        container.stopOpen(player);
    }

    @Override
    public void clicked(int slotIndex, int button, ContainerInput input, Player player) {
        // A hotbar swap moves the whole slot stack into the player inventory, so it is refused on
        // a storage slot that holds more than one real stack of its item.
        if (input == ContainerInput.SWAP && slotIndex >= STORAGE_START && slotIndex < STORAGE_END) {
            ItemStack stored = slots.get(slotIndex).getItem();
            // For example, 100 ender pearls, whose stack size is 16, cannot be swapped out; 16 or
            // fewer can.
            if (stored.getCount() > stored.getMaxStackSize()) {
                return;
            }
        }
        super.clicked(slotIndex, button, input, player);
    }

    @Override
    public ItemStack quickMoveStack(Player player, int slotIndex) {
        // An index outside the menu moves nothing.
        if (slotIndex < 0 || slotIndex >= slots.size()) {
            return ItemStack.EMPTY;
        }
        Slot slot = slots.get(slotIndex);
        if (!slot.hasItem()) {
            return ItemStack.EMPTY;
        }
        ItemStack moving = slot.getItem();
        ItemStack original = moving.copy();
        if (slotIndex < STORAGE_END) {
            // Storage empties into the player inventory, starting from the hotbar end. Player
            // slots keep their normal limits, so a large stack spreads over several slots as the
            // caller repeats the move.
            if (!moveItemStackTo(moving, PLAYER_START, PLAYER_END, true)) {
                return ItemStack.EMPTY;
            }
        } else if (!moveItemStackTo(moving, STORAGE_START, STORAGE_END, false)) {
            // Player items only go into storage; a full container leaves them where they are.
            return ItemStack.EMPTY;
        }
        // moving is the slot's own stack, shrunk in place by moveItemStackTo.
        if (moving.isEmpty()) {
            slot.set(ItemStack.EMPTY);
        } else {
            slot.setChanged();
        }
        // If nothing moved, returning EMPTY ends the caller's repeat loop.
        if (moving.getCount() == original.getCount()) {
            return ItemStack.EMPTY;
        }
        slot.onTake(player, moving);
        // Returns the stack as it was before the move, for the caller to compare with what is
        // left.
        return original;
    }

    /**
     * Storage slot with the container's 2048 limit for every item, whatever the item's own stack
     * size.
     */
    private static final class StorageSlot extends Slot {
        private StorageSlot(Container container, int slot, int x, int y) {
            super(container, slot, x, y);
        }

        /**
         * Same rule as the block entity's canPlaceItem, written out here so the client menu, whose
         * placeholder accepts anything, predicts the same result: an empty slot takes any item,
         * an occupied one only more of the same item and components.
         */
        @Override
        public boolean mayPlace(ItemStack stack) {
            ItemStack stored = getItem();
            // An empty stack is never placeable.
            return !stack.isEmpty() && (stored.isEmpty() || ItemStack.isSameItemSameComponents(stored, stack));
        }

        @Override
        public int getMaxStackSize() {
            return STORAGE_SLOT_LIMIT;
        }

        @Override
        public int getMaxStackSize(ItemStack stack) {
            // Slot's default per-stack limit is the smaller of this limit and the item's stack
            // size, so this overload is what lets 2048 of a 64-stack item in.
            return STORAGE_SLOT_LIMIT;
        }

        /**
         * Pickups and drops take at most one real stack, so the cursor never holds more of an item
         * than its own stack size. With 300 stone stored, a left click takes 64.
         */
        @Override
        public ItemStack remove(int amount) {
            ItemStack stored = getItem();
            // A negative request takes nothing; a right click on 300 stone asks for 150 and gets
            // 64.
            int safeAmount = stored.isEmpty() ? 0 : Math.min(Math.max(0, amount), stored.getMaxStackSize());
            if (safeAmount <= 0) {
                return ItemStack.EMPTY;
            }
            return super.remove(safeAmount);
        }
    }

    /**
     * Client placeholder for the block entity's 27 slots. It must allow 2048 per slot too, or
     * synced counts above a normal stack would be cut down on the client.
     */
    private static final class ClientStorageContainer extends SimpleContainer {
        private ClientStorageContainer() {
            super(STORAGE_SLOT_COUNT);
        }

        @Override
        public int getMaxStackSize() {
            return STORAGE_SLOT_LIMIT;
        }

        @Override
        public int getMaxStackSize(ItemStack stack) {
            // As in StorageSlot, the per-item overload would otherwise cap each slot at the item's
            // own stack size.
            return STORAGE_SLOT_LIMIT;
        }
    }
}
