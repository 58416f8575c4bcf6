/*
 * Defines the crusher's container menu: one input slot, two result slots and three module slots
 * over the machine's container, then the 36 player slots and the synced machine data. A
 * configuration page decides which slots are active and how shift-clicks are routed. Page button
 * ids change the page inside the menu, and every other button id goes to the block entity. That
 * block entity is set only when the container is the block entity itself, not for the client
 * constructor's placeholder container.
 */
package br.com.pritenix.machine.menu;

import br.com.pritenix.machine.block.entity.CrusherBlockEntity;
import br.com.pritenix.machine.module.MachineModuleCategory;
import br.com.pritenix.machine.module.MachineModuleItem;
import br.com.pritenix.machine.module.MachineModuleTarget;
import br.com.pritenix.machine.registry.TechnologyBlocks;
import br.com.pritenix.machine.registry.TechnologyMenuTypes;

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
    /**
     * Page ids double as button ids in clickMenuButton. Ids 3 to 29, used by the other constants
     * here, are not page ids and are forwarded to the crusher.
     */
    public static final int PAGE_MAIN = 0;
    public static final int PAGE_ENERGY = 1;
    public static final int PAGE_ITEMS = 2;
    public static final int PAGE_MODULES = 30;
    public static final int TOGGLE_OVERCLOCK = 3;
    public static final int ENERGY_SIDE_BUTTON_START = 10;
    public static final int DISABLE_ALL_ENERGY = 16;
    public static final int ITEM_SIDE_BUTTON_START = 20;
    public static final int DISABLE_ALL_ITEMS = 26;

    /**
     * These are menu slot indices, not container indices. Because of the addSlot order, menu slot
     * 2 shows container slot 5 and menu slots 3 to 5 show container slots 2 to 4. The player's
     * main inventory takes 6 to 32 and the hotbar 33 to 41, and the end values are exclusive.
     */
    private static final int MACHINE_INPUT = 0;
    private static final int MACHINE_OUTPUT = 1;
    private static final int MACHINE_BENEFICIATION_OUTPUT = 2;
    private static final int MACHINE_MODULE_START = 3;
    private static final int MACHINE_SPECIALIZATION = 5;
    private static final int PLAYER_START = 6;
    private static final int PLAYER_MAIN_END = 33;
    private static final int PLAYER_END = 42;
    /**
     * Public ranges in menu indices for the input slot and the 36 player slots.
     */
    public static final int RECIPE_INPUT_SLOT_START = MACHINE_INPUT;
    public static final int RECIPE_INPUT_SLOT_COUNT = 1;
    public static final int PLAYER_INVENTORY_SLOT_START = PLAYER_START;
    public static final int PLAYER_INVENTORY_SLOT_COUNT = 36;

    private final Container crusherInventory;
    private final ContainerData data;
    private final ContainerLevelAccess access;
    @Nullable
    private final CrusherBlockEntity crusher;
    /**
     * The server sets this through clickMenuButton and the client through
     * setClientConfigurationPage. Slot activity checks and quickMoveStack read it.
     */
    private int configurationPage = PAGE_MAIN;

    /**
     * Client-side constructor: the placeholder container and data match the block entity's sizes,
     * and NULL level access leaves crusher null.
     */
    public CrusherMenu(int containerId, Inventory inventory) {
        this(containerId, inventory, new SimpleContainer(CrusherBlockEntity.SLOT_COUNT),
                new SimpleContainerData(CrusherBlockEntity.DATA_COUNT), ContainerLevelAccess.NULL);
    }

    public CrusherMenu(int containerId, Inventory inventory, Container crusherInventory,
            ContainerData data, ContainerLevelAccess access) {
        super(TechnologyMenuTypes.CRUSHER.get(), containerId);
        // Throws if the container or data is smaller than the block entity expects, which keeps
        // the fixed slot and data indices below in range.
        checkContainerSize(crusherInventory, CrusherBlockEntity.SLOT_COUNT);
        checkContainerDataCount(data, CrusherBlockEntity.DATA_COUNT);
        this.crusherInventory = crusherInventory;
        this.data = data;
        this.access = access;
        this.crusher = crusherInventory instanceof CrusherBlockEntity entity ? entity : null;
        // Paired with stopOpen in removed.
        crusherInventory.startOpen(inventory.player);

        addSlot(new InputSlot(crusherInventory, 0, 58, 42));
        addSlot(new ResultSlot(crusherInventory, 1, 122, 32));
        addSlot(new ResultSlot(crusherInventory, 5, 122, 54));
        // The lambda reads configurationPage when it runs, not the value at construction, so it
        // follows later page changes.
        addSlot(new MachineModuleSlot(crusherInventory, 2, MachineModuleSlot.FIRST_GENERIC_X, MachineModuleSlot.SLOT_Y,
                2, 3, 4, MachineModuleTarget.CRUSHER, () -> configurationPage == PAGE_MODULES));
        addSlot(new MachineModuleSlot(crusherInventory, 3, MachineModuleSlot.SECOND_GENERIC_X, MachineModuleSlot.SLOT_Y,
                2, 3, 4, MachineModuleTarget.CRUSHER, () -> configurationPage == PAGE_MODULES));
        addSlot(new MachineModuleSlot(crusherInventory, 4, MachineModuleSlot.SPECIALIZATION_X, MachineModuleSlot.SLOT_Y,
                2, 3, 4, MachineModuleTarget.CRUSHER, () -> configurationPage == PAGE_MODULES));

        // Inventory slots 9 to 35 form the main grid. For example, row 1 column 2 is inventory
        // slot 20, drawn at 79, 161. The hotbar, inventory 0 to 8, follows at y 201, matching the
        // menu ranges above.
        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 9; column++) {
                addSlot(new Slot(inventory, column + row * 9 + 9,
                        43 + column * 18, 143 + row * 18));
            }
        }
        for (int column = 0; column < 9; column++) {
            addSlot(new Slot(inventory, column, 43 + column * 18, 201));
        }
        // Registers the data values for syncing to the client, where data(index) reads them.
        addDataSlots(data);
    }

    public int data(int index) {
        return data.get(index);
    }

    public int configurationPage() {
        return configurationPage;
    }

    /**
     * Uses the same normalisation as the server, so an unknown id shows PAGE_MAIN.
     */
    public void setClientConfigurationPage(int page) {
        configurationPage = normalizedPage(page);
    }

    @Override
    public boolean clickMenuButton(Player player, int id) {
        // Page ids are handled here and always report success. Any other id goes to the crusher,
        // and the result is false when crusher is null.
        if (isPageButton(id)) {
            configurationPage = normalizedPage(id);
            return true;
        }
        return crusher != null && crusher.handleButton(player, id);
    }

    /**
     * Only 0, 1, 2 and 30 count as pages.
     */
    private static boolean isPageButton(int page) {
        return (page >= PAGE_MAIN && page <= PAGE_ITEMS) || page == PAGE_MODULES;
    }

    private static int normalizedPage(int page) {
        return isPageButton(page) ? page : PAGE_MAIN;
    }

    @Override
    public boolean stillValid(Player player) {
        // Checks that the crusher block is still at the menu's position and that the player is in
        // range. With the client's NULL access this is true.
        return stillValid(access, player, TechnologyBlocks.CRUSHER.get());
    }

    @Override
    public void removed(Player player) {
        super.removed(player);
        crusherInventory.stopOpen(player);
    }

    @Override
    public ItemStack quickMoveStack(Player player, int slotIndex) {
        // Shift-clicks only move items on the main and modules pages. On the energy and items
        // pages nothing moves.
        if (configurationPage != PAGE_MAIN && configurationPage != PAGE_MODULES) {
            return ItemStack.EMPTY;
        }
        Slot slot = slots.get(slotIndex);
        if (!slot.hasItem()) {
            return ItemStack.EMPTY;
        }
        ItemStack moving = slot.getItem();
        ItemStack original = moving.copy();
        // On the modules page, module slots empty into the player slots starting from the hotbar
        // end. A module item goes to menu slots 3 and 4 if generic, otherwise to slot 5, and other
        // items swap between main inventory and hotbar. The last branch turns down clicks on menu
        // slots 0 to 2.
        if (configurationPage == PAGE_MODULES) {
            if (slotIndex >= MACHINE_MODULE_START && slotIndex <= MACHINE_SPECIALIZATION) {
                if (!moveItemStackTo(moving, PLAYER_START, PLAYER_END, true)) {
                    return ItemStack.EMPTY;
                }
            } else if (slotIndex >= PLAYER_START
                    && moving.getItem() instanceof MachineModuleItem module) {
                int start = module.category() == MachineModuleCategory.GENERIC
                        ? MACHINE_MODULE_START : MACHINE_SPECIALIZATION;
                int end = module.category() == MachineModuleCategory.GENERIC
                        ? MACHINE_SPECIALIZATION : MACHINE_SPECIALIZATION + 1;
                if (!moveItemStackTo(moving, start, end, false)) {
                    return ItemStack.EMPTY;
                }
            } else if (slotIndex >= PLAYER_START && slotIndex < PLAYER_MAIN_END) {
                if (!moveItemStackTo(moving, PLAYER_MAIN_END, PLAYER_END, false)) {
                    return ItemStack.EMPTY;
                }
            } else if (slotIndex < PLAYER_MAIN_END
                    || !moveItemStackTo(moving, PLAYER_START, PLAYER_MAIN_END, false)) {
                return ItemStack.EMPTY;
            }
        } else if (slotIndex == MACHINE_OUTPUT || slotIndex == MACHINE_BENEFICIATION_OUTPUT) {
            if (!moveItemStackTo(moving, PLAYER_START, PLAYER_END, true)) {
                return ItemStack.EMPTY;
            }
            slot.onQuickCraft(moving, original);
        } else if (slotIndex == MACHINE_INPUT) {
            if (!moveItemStackTo(moving, PLAYER_START, PLAYER_END, false)) {
                return ItemStack.EMPTY;
            }
        } else if (crusher != null && crusher.canPlaceItem(MACHINE_INPUT, moving)) {
            if (!moveItemStackTo(moving, MACHINE_INPUT, MACHINE_OUTPUT, false)) {
                return ItemStack.EMPTY;
            }
        } else if (slotIndex < PLAYER_MAIN_END) {
            if (!moveItemStackTo(moving, PLAYER_MAIN_END, PLAYER_END, false)) {
                return ItemStack.EMPTY;
            }
        } else if (!moveItemStackTo(moving, PLAYER_START, PLAYER_MAIN_END, false)) {
            return ItemStack.EMPTY;
        }
        // An emptied slot is set to EMPTY explicitly, while a partial move only flags the slot as
        // changed.
        if (moving.isEmpty()) {
            slot.set(ItemStack.EMPTY);
        } else {
            slot.setChanged();
        }
        // EMPTY signals that nothing moved. Otherwise the copy taken before the move is returned
        // after onTake.
        if (moving.getCount() == original.getCount()) {
            return ItemStack.EMPTY;
        }
        slot.onTake(player, moving);
        return original;
    }

    /**
     * With crusher null, as on the client, any stack may be placed. Otherwise the crusher's
     * canPlaceItem rule for the input decides.
     */
    private final class InputSlot extends Slot {
        private InputSlot(Container container, int slot, int x, int y) {
            super(container, slot, x, y);
        }

        @Override
        public boolean mayPlace(ItemStack stack) {
            return crusher == null || crusher.canPlaceItem(MACHINE_INPUT, stack);
        }

        @Override
        public boolean isActive() {
            return configurationPage == PAGE_MAIN;
        }
    }

    /**
     * Result slots never accept placement, only taking, and like the input they are active only on
     * the main page.
     */
    private final class ResultSlot extends Slot {
        private ResultSlot(Container container, int slot, int x, int y) {
            super(container, slot, x, y);
        }

        @Override
        public boolean mayPlace(ItemStack stack) {
            return false;
        }

        @Override
        public boolean isActive() {
            return configurationPage == PAGE_MAIN;
        }
    }
}
