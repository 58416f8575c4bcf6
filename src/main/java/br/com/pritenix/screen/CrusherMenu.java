/*
 * Menu for the crusher, with the same slot layout, paging and button routing as the arcane furnace
 * menu: one input slot and one result slot from the crusher container, 27 inventory slots, 9
 * hotbar slots and 20 synchronized integers. Which stacks count as inputs is decided entirely by
 * the block entity's canPlaceItem. When no block entity is present, as with the client
 * placeholder, the input slot accepts anything and shift-click never routes a stack into it.
 */
package br.com.pritenix.screen;

import br.com.pritenix.block.entity.CrusherBlockEntity;
import br.com.pritenix.registry.ModBlocks;
import br.com.pritenix.registry.ModScreenHandlers;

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
     * These ids are forwarded unchanged to the crusher, like every id outside 0 to 2.
     */
    public static final int ENERGY_SIDE_BUTTON_START = 10;
    public static final int DISABLE_ALL_ENERGY = 16;
    public static final int ITEM_SIDE_BUTTON_START = 20;
    public static final int DISABLE_ALL_ITEMS = 26;

    /**
     * Slot indexing: 0 is the input, 1 the result, 2 to 28 the main inventory and 29 to 37 the
     * hotbar; the END values are exclusive.
     */
    private static final int MACHINE_INPUT = 0;
    private static final int MACHINE_OUTPUT = 1;
    private static final int PLAYER_START = 2;
    private static final int PLAYER_MAIN_END = PLAYER_START + 27;
    private static final int PLAYER_END = PLAYER_START + 36;

    private final Container crusherInventory;
    private final ContainerData data;
    private final ContainerLevelAccess access;
    /**
     * Set only when the given container is the crusher block entity; the client placeholder leaves
     * it null.
     */
    private final @Nullable CrusherBlockEntity crusher;
    /**
     * Not synchronized, so each side keeps its own page.
     */
    private int configurationPage = PAGE_MAIN;

    /** Allocates a client-side menu before the server transfers real inventories and synchronized data. */
    public CrusherMenu(int containerId, Inventory inventory) {
        // The placeholders must have at least the 2 slots and 20 values that the main constructor
        // checks.
        this(
            containerId,
            inventory,
            new SimpleContainer(2),
            new SimpleContainerData(20),
            ContainerLevelAccess.NULL
        );
    }

    public CrusherMenu(
        int containerId,
        Inventory inventory,
        Container crusherInventory,
        ContainerData data,
        ContainerLevelAccess access
    ) {
        super(ModScreenHandlers.CRUSHER, containerId);
        checkContainerSize(crusherInventory, 2);
        checkContainerDataCount(data, 20);
        this.crusherInventory = crusherInventory;
        this.data = data;
        this.access = access;
        this.crusher = crusherInventory instanceof CrusherBlockEntity entity ? entity : null;
        crusherInventory.startOpen(inventory.player);

        addSlot(new InputSlot(crusherInventory, MACHINE_INPUT, 58, 42));
        addSlot(new ResultSlot(crusherInventory, MACHINE_OUTPUT, 122, 42));
        // Row r, column c maps inventory index c + 9r + 9 to menu slot 2 + 9r + c. For example, r
        // 2, c 8 is inventory index 35 and menu slot 28.
        for (int row = 0; row < 3; ++row) for (int column = 0; column < 9; ++column) addSlot(new Slot(inventory, column + row * 9 + 9, 43 + column * 18, 143 + row * 18));
        // Hotbar indices 0 to 8 become menu slots 29 to 37.
        for (int column = 0; column < 9; ++column) addSlot(new Slot(inventory, column, 43 + column * 18, 201));
        addDataSlots(data);
    }

    /**
     * Reads one synchronized integer; at least 20 exist.
     */
    public int data(int index) { return data.get(index); }

    public int configurationPage() { return configurationPage; }

    /**
     * Pages outside 0 to 2 fall back to the main page.
     */
    public void setClientConfigurationPage(int page) { configurationPage = normalizedPage(page); }

    @Override
    public boolean clickMenuButton(Player player, int id) {
        if (id >= PAGE_MAIN && id <= PAGE_ITEMS) {
            configurationPage = normalizedPage(id);
            return true;
        }
        // Without a block entity, every non-page id returns false.
        return crusher != null && crusher.handleButton(player, id);
    }

    private static int normalizedPage(int page) { return page >= PAGE_MAIN && page <= PAGE_ITEMS ? page : PAGE_MAIN; }

    @Override
    public boolean stillValid(Player player) { return stillValid(access, player, ModBlocks.CRUSHER); }

    @Override
    public void removed(Player player) {
        super.removed(player);
        crusherInventory.stopOpen(player);
    }

    @Override
    public ItemStack quickMoveStack(Player player, int slotIndex) {
        // Shift-click is disabled while configuration pages hide the slots.
        if (configurationPage != PAGE_MAIN) return ItemStack.EMPTY;
        Slot slot = slots.get(slotIndex);
        if (!slot.hasItem()) return ItemStack.EMPTY;
        ItemStack moving = slot.getItem();
        ItemStack original = moving.copy();
        if (slotIndex == MACHINE_OUTPUT) {
            // Results fill the player slots searching backwards from the hotbar end.
            if (!moveItemStackTo(moving, PLAYER_START, PLAYER_END, true)) return ItemStack.EMPTY;
            slot.onQuickCraft(moving, original);
        } else if (slotIndex == MACHINE_INPUT) {
            if (!moveItemStackTo(moving, PLAYER_START, PLAYER_END, false)) return ItemStack.EMPTY;
        } else if (crusher != null && crusher.canPlaceItem(MACHINE_INPUT, moving)) {
            if (!moveItemStackTo(moving, MACHINE_INPUT, MACHINE_OUTPUT, false)) return ItemStack.EMPTY;
        } else if (slotIndex < PLAYER_MAIN_END) {
            if (!moveItemStackTo(moving, PLAYER_MAIN_END, PLAYER_END, false)) return ItemStack.EMPTY;
        } else if (!moveItemStackTo(moving, PLAYER_START, PLAYER_MAIN_END, false)) return ItemStack.EMPTY;

        if (moving.isEmpty()) slot.set(ItemStack.EMPTY);
        else slot.setChanged();
        // An unchanged count means nothing moved, and EMPTY ends the repeated shift-click.
        if (moving.getCount() == original.getCount()) return ItemStack.EMPTY;
        slot.onTake(player, moving);
        return original;
    }

    private final class InputSlot extends Slot {
        private InputSlot(Container container, int slot, int x, int y) { super(container, slot, x, y); }
        /**
         * With no block entity, any stack may be placed; otherwise the crusher's own rule for slot
         * 0 decides.
         */
        @Override public boolean mayPlace(ItemStack stack) { return crusher == null || crusher.canPlaceItem(MACHINE_INPUT, stack); }
        /**
         * Inactive while a configuration page is shown.
         */
        public boolean isActive() { return configurationPage == PAGE_MAIN; }
    }

    private final class ResultSlot extends Slot {
        private ResultSlot(Container container, int slot, int x, int y) { super(container, slot, x, y); }
        /**
         * Nothing can be placed here, and unlike the furnace, taking from this slot triggers
         * nothing extra.
         */
        @Override public boolean mayPlace(ItemStack stack) { return false; }
        public boolean isActive() { return configurationPage == PAGE_MAIN; }
    }
}
