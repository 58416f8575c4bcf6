/*
 * Builds the energizer's container menu: four processing slots and three module slots taken from
 * the block's container, then the 36 player inventory slots, with the block's synced numbers added
 * as data slots. A page field, set by button ids 0, 1, 2 and 30, decides which slot groups are
 * active, and shift-click works only on the main and modules pages. Any other button id is passed
 * to the block entity. The block entity is known only when the menu wraps an EnergizerBlockEntity;
 * the two-argument constructor builds an empty SimpleContainer instead, and the block entity
 * reference is then null.
 */
package br.com.pritenix.machine.menu;

import br.com.pritenix.machine.block.entity.EnergizerBlockEntity;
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

public final class EnergizerMenu extends AbstractContainerMenu {
    /**
     * Page ids share one id space with action buttons: 0–2 and 30 switch pages, while 3 and the
     * side-button ranges starting at 10 and 20 are forwarded to the block entity.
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
     * These are menu slot indices, not container indices: menu slot 2 holds container slot 6 and
     * menu slot 3 holds container slot 2.
     */
    private static final int MACHINE_PRIMARY_INPUT = 0;
    private static final int MACHINE_CATALYST_INPUT = 1;
    private static final int MACHINE_TERTIARY_INPUT = 2;
    private static final int MACHINE_OUTPUT = 3;
    private static final int MACHINE_MODULE_START = 4;
    private static final int MACHINE_SPECIALIZATION = 6;
    /**
     * Player slots run 7–33 for the main inventory (27 slots) and 34–42 for the hotbar (9 slots);
     * the END values are exclusive.
     */
    private static final int PLAYER_START = 7;
    private static final int PLAYER_MAIN_END = 34;
    private static final int PLAYER_END = 43;
    public static final int RECIPE_INPUT_SLOT_START = MACHINE_PRIMARY_INPUT;
    public static final int RECIPE_INPUT_SLOT_COUNT = 3;
    public static final int PLAYER_INVENTORY_SLOT_START = PLAYER_START;
    /**
     * 43 - 7 = 36 player slots.
     */
    public static final int PLAYER_INVENTORY_SLOT_COUNT = PLAYER_END - PLAYER_START;

    private final Container energizerInventory;
    private final ContainerData data;
    private final ContainerLevelAccess access;
    @Nullable
    private final EnergizerBlockEntity energizer;
    /**
     * Per-menu state that is not part of the data slots; the client copy is set through
     * setClientConfigurationPage.
     */
    private int configurationPage = PAGE_MAIN;

    /**
     * Client-side constructor: empty container, empty data and NULL access, so no block entity is
     * attached and values arrive through the data slots.
     */
    public EnergizerMenu(int containerId, Inventory inventory) {
        this(containerId, inventory, new SimpleContainer(EnergizerBlockEntity.SLOT_COUNT), new SimpleContainerData(EnergizerBlockEntity.DATA_COUNT),
                ContainerLevelAccess.NULL);
    }

    public EnergizerMenu(int containerId, Inventory inventory, Container energizerInventory, ContainerData data, ContainerLevelAccess access) {
        super(TechnologyMenuTypes.ENERGIZER.get(), containerId);
        // Rejects a container or data array smaller than the block entity declares, before any
        // slot index can go out of range.
        checkContainerSize(energizerInventory, EnergizerBlockEntity.SLOT_COUNT);
        checkContainerDataCount(data, EnergizerBlockEntity.DATA_COUNT);
        this.energizerInventory = energizerInventory;
        this.data = data;
        this.access = access;
        this.energizer = energizerInventory instanceof EnergizerBlockEntity value ? value : null;
        // Paired with stopOpen in removed.
        energizerInventory.startOpen(inventory.player);

        // Menu order differs from container order: the tertiary input (container slot 6) comes before the output (container slot 2).
        addSlot(new InputSlot(energizerInventory, 0, 31, 42));
        addSlot(new InputSlot(energizerInventory, 1, 60, 42));
        addSlot(new InputSlot(energizerInventory, 6, 89, 42));
        addSlot(new ResultSlot(energizerInventory, 2, 141, 42));
        // The arguments 3, 4 and 5 are the container indices of the two generic module slots and
        // the specialization slot. The supplier reads configurationPage on every call, so these
        // slots are active only on the modules page.
        addSlot(new MachineModuleSlot(energizerInventory, 3, MachineModuleSlot.FIRST_GENERIC_X, MachineModuleSlot.SLOT_Y, 3, 4,
                5, MachineModuleTarget.ENERGIZER, () -> configurationPage == PAGE_MODULES));
        addSlot(new MachineModuleSlot(energizerInventory, 4, MachineModuleSlot.SECOND_GENERIC_X, MachineModuleSlot.SLOT_Y, 3, 4,
                5, MachineModuleTarget.ENERGIZER, () -> configurationPage == PAGE_MODULES));
        addSlot(new MachineModuleSlot(energizerInventory, 5, MachineModuleSlot.SPECIALIZATION_X, MachineModuleSlot.SLOT_Y, 3,
                4, 5, MachineModuleTarget.ENERGIZER, () -> configurationPage == PAGE_MODULES));

        for (int row = 0; row < 3; ++row) {
            for (int column = 0; column < 9; ++column) {
                // Main inventory indices 9–35; for example, row 1, column 2 is index 20, drawn at
                // x 79, y 161.
                addSlot(new Slot(inventory, column + row * 9 + 9, 43 + column * 18, 143 + row * 18));
            }
        }
        for (int column = 0; column < 9; ++column) {
            addSlot(new Slot(inventory, column, 43 + column * 18, 201));
        }
        // Registers every data entry so values from the server-side block entity reach the
        // client's SimpleContainerData.
        addDataSlots(data);
    }

    public int data(int index) {
        return data.get(index);
    }

    public int configurationPage() {
        return configurationPage;
    }

    /**
     * Mirrors a page change on the client; an id that is not a page falls back to PAGE_MAIN.
     */
    public void setClientConfigurationPage(int page) {
        configurationPage = normalizedPage(page);
    }

    /**
     * Page ids change only this menu's page and report success. Every other id, such as
     * TOGGLE_OVERCLOCK (3), goes to the block entity, and the method returns false when there is
     * none.
     */
    public boolean clickMenuButton(Player player, int id) {
        if (isPageButton(id)) {
            configurationPage = normalizedPage(id);
            return true;
        }
        return energizer != null && energizer.handleButton(player, id);
    }

    private static boolean isPageButton(int page) {
        return (page >= PAGE_MAIN && page <= PAGE_ITEMS) || page == PAGE_MODULES;
    }

    /**
     * For example, 30 stays 30, while 3 or -1 becomes 0.
     */
    private static int normalizedPage(int page) {
        return isPageButton(page) ? page : PAGE_MAIN;
    }

    @Override
    public boolean stillValid(Player player) {
        // With ContainerLevelAccess.NULL, as on the client, this check passes without looking at
        // the world.
        return stillValid(access, player, TechnologyBlocks.ENERGIZER.get());
    }

    @Override
    public void removed(Player player) {
        super.removed(player);
        energizerInventory.stopOpen(player);
    }

    @Override
    public ItemStack quickMoveStack(Player player, int slotIndex) {
        // Shift-click moves nothing on the energy and items pages.
        if (configurationPage != PAGE_MAIN && configurationPage != PAGE_MODULES) return ItemStack.EMPTY;
        Slot slot = slots.get(slotIndex);
        if (!slot.hasItem()) return ItemStack.EMPTY;
        ItemStack moving = slot.getItem();
        // moveItemStackTo shrinks moving in place, so this copy keeps the starting count for the
        // comparison and the return value.
        ItemStack original = moving.copy();
        if (configurationPage == PAGE_MODULES) {
            // Modules page: module slots empty into the player inventory starting from the end,
            // which puts items in the hotbar first.
            if (slotIndex >= MACHINE_MODULE_START && slotIndex <= MACHINE_SPECIALIZATION) {
                if (!moveItemStackTo(moving, PLAYER_START, PLAYER_INVENTORY_SLOT_START + PLAYER_INVENTORY_SLOT_COUNT, true)) return ItemStack.EMPTY;
            } else if (slotIndex >= PLAYER_START && moving.getItem() instanceof MachineModuleItem module) {
                // A generic module tries menu slots 4–5; any other category tries only slot 6,
                // because the end index is exclusive.
                int start = module.category() == MachineModuleCategory.GENERIC ? MACHINE_MODULE_START : MACHINE_SPECIALIZATION;
                int end = module.category() == MachineModuleCategory.GENERIC ? MACHINE_SPECIALIZATION : PLAYER_START;
                if (!moveItemStackTo(moving, start, end, false)) return ItemStack.EMPTY;
            } else if (slotIndex >= PLAYER_START && slotIndex < PLAYER_MAIN_END) {
                if (!moveItemStackTo(moving, PLAYER_MAIN_END, PLAYER_END, false)) return ItemStack.EMPTY;
            } else if (slotIndex >= PLAYER_MAIN_END) {
                if (!moveItemStackTo(moving, PLAYER_START, PLAYER_MAIN_END, false)) return ItemStack.EMPTY;
            } else {
                return ItemStack.EMPTY;
            }
        } else if (slotIndex == MACHINE_OUTPUT) {
            if (!moveItemStackTo(moving, PLAYER_START, PLAYER_INVENTORY_SLOT_START + PLAYER_INVENTORY_SLOT_COUNT, true)) return ItemStack.EMPTY;
            // Reports the moved amount to the result slot through onQuickCraft.
            slot.onQuickCraft(moving, original);
        } else if (slotIndex == MACHINE_PRIMARY_INPUT || slotIndex == MACHINE_CATALYST_INPUT || slotIndex == MACHINE_TERTIARY_INPUT) {
            if (!moveItemStackTo(moving, PLAYER_START, PLAYER_INVENTORY_SLOT_START + PLAYER_INVENTORY_SLOT_COUNT, false)) return ItemStack.EMPTY;
        } else if (energizer != null && energizer.canPlaceItem(6, moving)) {
            if (!moveItemStackTo(moving, MACHINE_TERTIARY_INPUT, MACHINE_TERTIARY_INPUT + 1, false)) return ItemStack.EMPTY;
        } else if (energizer != null && energizer.canPlaceItem(1, moving)) {
            if (!moveItemStackTo(moving, MACHINE_CATALYST_INPUT, MACHINE_CATALYST_INPUT + 1, false)) return ItemStack.EMPTY;
        } else if (energizer != null && energizer.canPlaceItem(0, moving)) {
            if (!moveItemStackTo(moving, MACHINE_PRIMARY_INPUT, MACHINE_PRIMARY_INPUT + 1, false)) return ItemStack.EMPTY;
        } else if (slotIndex < PLAYER_MAIN_END) {
            if (!moveItemStackTo(moving, PLAYER_MAIN_END, PLAYER_END, false)) return ItemStack.EMPTY;
        } else if (!moveItemStackTo(moving, PLAYER_START, PLAYER_MAIN_END, false)) {
            return ItemStack.EMPTY;
        }
        // A fully moved stack is replaced by EMPTY; a partly moved one marks the slot changed so
        // the container learns of it.
        if (moving.isEmpty()) {
            slot.set(ItemStack.EMPTY);
        } else {
            slot.setChanged();
        }
        // An unchanged count means nothing moved; returning EMPTY stops the caller from repeating
        // the quick move.
        if (moving.getCount() == original.getCount()) return ItemStack.EMPTY;
        slot.onTake(player, moving);
        return original;
    }

    /**
     * Checks placement against the block entity's rules for this container index; on the client,
     * where energizer is null, any item is allowed.
     */
    private final class InputSlot extends Slot {
        private final int machineSlot;

        private InputSlot(Container container, int slot, int x, int y) {
            super(container, slot, x, y);
            this.machineSlot = slot;
        }

        @Override
        public boolean mayPlace(ItemStack stack) {
            return energizer == null || energizer.canPlaceItem(machineSlot, stack);
        }

        /**
         * Active only on the main page.
         */
        public boolean isActive() {
            return configurationPage == PAGE_MAIN;
        }
    }

    /**
     * Output slot: items can be taken out, but mayPlace refuses every stack.
     */
    private final class ResultSlot extends Slot {
        private ResultSlot(Container container, int slot, int x, int y) {
            super(container, slot, x, y);
        }

        @Override
        public boolean mayPlace(ItemStack stack) {
            return false;
        }

        public boolean isActive() {
            return configurationPage == PAGE_MAIN;
        }
    }
}
