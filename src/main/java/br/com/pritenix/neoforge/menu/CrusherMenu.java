/*
 * Backs the screen of a crushing machine with the same slot layout as the smelting menu: input in
 * slot 0, output in slot 1, the player's main inventory in 2–28 and the hotbar in 29–37, with the
 * machine's integers synced as data slots. The block entity's canPlaceItem decides which items fit
 * the input, not a recipe set. So while crusher is null, as on the client copy built by the short
 * constructor, the input slot accepts anything and shift-clicks never target it. Pages 0–2 are
 * tracked per menu instance, and other button ids go to the block entity.
 */
package br.com.pritenix.neoforge.menu;

import br.com.pritenix.neoforge.block.entity.CrusherBlockEntity;
import br.com.pritenix.neoforge.registry.NeoForgeBlocks;
import br.com.pritenix.neoforge.registry.NeoForgeMenuTypes;

import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.inventory.SimpleContainerData;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;

public final class CrusherMenu extends AbstractContainerMenu {
    public static final int PAGE_MAIN = 0;
    public static final int PAGE_ENERGY = 1;
    public static final int PAGE_ITEMS = 2;
    /**
     * These ids lie outside 0–2, so they are forwarded to the block entity's handleButton.
     */
    public static final int ENERGY_SIDE_BUTTON_START = 10;
    public static final int DISABLE_ALL_ENERGY = 16;
    public static final int ITEM_SIDE_BUTTON_START = 20;
    public static final int DISABLE_ALL_ITEMS = 26;

    /**
     * Menu slot indices. The END values are exclusive bounds, so the main inventory is 2–28 and
     * the hotbar 29–37.
     */
    private static final int MACHINE_INPUT = 0;
    private static final int MACHINE_OUTPUT = 1;
    private static final int PLAYER_START = 2;
    private static final int PLAYER_MAIN_END = 29;
    private static final int PLAYER_END = 38;

    private final Container crusherInventory;
    private final ContainerData data;
    private final ContainerLevelAccess access;
    @Nullable
    private final CrusherBlockEntity crusher;
    /**
     * Not synced: the server sets it in clickMenuButton and the client through
     * setClientConfigurationPage.
     */
    private int configurationPage = PAGE_MAIN;

    /**
     * Client constructor: empty local containers and NULL access, so crusher stays null.
     */
    public CrusherMenu(final int containerId, final Inventory inventory) {
        this(containerId, inventory, new SimpleContainer(CrusherBlockEntity.SLOT_COUNT), new SimpleContainerData(CrusherBlockEntity.DATA_COUNT), ContainerLevelAccess.NULL);
    }

    public CrusherMenu(
            final int containerId,
            final Inventory inventory,
            final Container crusherInventory,
            final ContainerData data,
            final ContainerLevelAccess access
    ) {
        super(NeoForgeMenuTypes.CRUSHER.get(), containerId);
        // Throws if the container or the data is smaller than the block entity expects.
        checkContainerSize(crusherInventory, CrusherBlockEntity.SLOT_COUNT);
        checkContainerDataCount(data, CrusherBlockEntity.DATA_COUNT);
        this.crusherInventory = crusherInventory;
        this.data = data;
        this.access = access;
        this.crusher = crusherInventory instanceof CrusherBlockEntity entity ? entity : null;
        // Paired with stopOpen in removed.
        crusherInventory.startOpen(inventory.player);
        this.addSlot(new InputSlot(crusherInventory, MACHINE_INPUT, 58, 42));
        this.addSlot(new ResultSlot(crusherInventory, MACHINE_OUTPUT, 122, 42));
        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 9; column++) {
                // Main inventory indices 9–35, row by row. For example, row 1, column 0 is index
                // 18 at x 43, y 161.
                this.addSlot(new Slot(inventory, column + row * 9 + 9, 43 + column * 18, 143 + row * 18));
            }
        }
        for (int column = 0; column < 9; column++) {
            this.addSlot(new Slot(inventory, column, 43 + column * 18, 201));
        }
        // Syncs the machine's integers to the client, where data(index) reads them.
        this.addDataSlots(data);
    }

    public int data(final int index) {
        return this.data.get(index);
    }

    public int configurationPage() {
        return this.configurationPage;
    }

    public void setClientConfigurationPage(final int page) {
        this.configurationPage = normalizedPage(page);
    }

    @Override
    public boolean clickMenuButton(final Player player, final int id) {
        // Page ids are always accepted. Other ids return false without a block entity.
        if (id >= PAGE_MAIN && id <= PAGE_ITEMS) {
            this.configurationPage = normalizedPage(id);
            return true;
        }
        return this.crusher != null && this.crusher.handleButton(player, id);
    }

    private static int normalizedPage(final int page) {
        // An out-of-range page becomes the main page; for example, 7 becomes 0.
        return page >= PAGE_MAIN && page <= PAGE_ITEMS ? page : PAGE_MAIN;
    }

    @Override
    public boolean stillValid(final Player player) {
        // Passes by default with NULL access. Otherwise the block must still be the crusher and
        // the player close enough.
        return stillValid(this.access, player, NeoForgeBlocks.CRUSHER.get());
    }

    @Override
    public void removed(final Player player) {
        super.removed(player);
        this.crusherInventory.stopOpen(player);
    }

    @Override
    public ItemStack quickMoveStack(final Player player, final int slotIndex) {
        // Shift-clicking is off while the machine slots are hidden.
        if (this.configurationPage != PAGE_MAIN) return ItemStack.EMPTY;
        final Slot slot = this.slots.get(slotIndex);
        if (!slot.hasItem()) return ItemStack.EMPTY;
        ItemStack moving = slot.getItem();
        final ItemStack original = moving.copy();
        // Output fills the player slots from the end, so the hotbar is tried first.
        if (slotIndex == MACHINE_OUTPUT) {
            if (!this.moveItemStackTo(moving, PLAYER_START, PLAYER_END, true)) return ItemStack.EMPTY;
            slot.onQuickCraft(moving, original);
        } else if (slotIndex == MACHINE_INPUT) {
            if (!this.moveItemStackTo(moving, PLAYER_START, PLAYER_END, false)) return ItemStack.EMPTY;
        } else if (this.crusher != null && this.crusher.canPlaceItem(MACHINE_INPUT, moving)) {
            if (!this.moveItemStackTo(moving, MACHINE_INPUT, MACHINE_INPUT + 1, false)) return ItemStack.EMPTY;
        } else if (slotIndex < PLAYER_MAIN_END) {
            if (!this.moveItemStackTo(moving, PLAYER_MAIN_END, PLAYER_END, false)) return ItemStack.EMPTY;
        } else if (!this.moveItemStackTo(moving, PLAYER_START, PLAYER_MAIN_END, false)) {
            return ItemStack.EMPTY;
        }
        // Empty the source slot when everything moved, otherwise mark it changed so the new count
        // is saved and synced.
        if (moving.isEmpty()) slot.set(ItemStack.EMPTY);
        else slot.setChanged();
        // EMPTY means nothing moved, which stops the caller from repeating the shift-click.
        if (moving.getCount() == original.getCount()) return ItemStack.EMPTY;
        slot.onTake(player, moving);
        return original;
    }

    private final class InputSlot extends Slot {
        private InputSlot(final Container container, final int slot, final int x, final int y) {
            super(container, slot, x, y);
        }

        @Override
        public boolean mayPlace(final ItemStack stack) {
            // With a null crusher any stack may be placed; otherwise the block entity's rule
            // decides.
            return CrusherMenu.this.crusher == null || CrusherMenu.this.crusher.canPlaceItem(MACHINE_INPUT, stack);
        }

        @Override
        public boolean isActive() {
            return CrusherMenu.this.configurationPage == PAGE_MAIN;
        }
    }

    private final class ResultSlot extends Slot {
        private ResultSlot(final Container container, final int slot, final int x, final int y) {
            super(container, slot, x, y);
        }

        @Override
        public boolean mayPlace(final ItemStack stack) {
            // Take-only, and unlike the smelting menu this slot does not award experience on take.
            return false;
        }

        @Override
        public boolean isActive() {
            return CrusherMenu.this.configurationPage == PAGE_MAIN;
        }
    }
}
