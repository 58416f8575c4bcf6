/*
 * Builds the energy battery's menu: three module slots from the block's container followed by the
 * 36 player inventory slots, plus the block's synced numbers as data slots. Both the module slots
 * and the player slots are active only on the modules page, and shift-click works only there.
 * Button ids 0, 1, 2 and 30 switch the local page, and every other id is forwarded to the block
 * entity. That block entity exists only when the menu wraps an EnergyBatteryBlockEntity, not the
 * empty container built by the two-argument constructor.
 */
package br.com.pritenix.machine.menu;

import br.com.pritenix.machine.block.entity.EnergyBatteryBlockEntity;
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

public final class EnergyBatteryMenu extends AbstractContainerMenu {
    public static final int PAGE_MAIN = 0;
    public static final int PAGE_ENERGY = 1;
    public static final int PAGE_ITEMS = 2;
    public static final int PAGE_MODULES = 30;
    /**
     * Action ids 3–7 and the side buttons from 10 to 16 all fall outside the page ids, so
     * clickMenuButton forwards them.
     */
    public static final int TOGGLE_ABSORPTION = 3;
    public static final int RADIUS_DOWN = 4;
    public static final int RADIUS_UP = 5;
    public static final int TOGGLE_OVERCLOCK = 6;
    public static final int TOGGLE_ABSORPTION_PARTICLES = 7;
    public static final int SIDE_BUTTON_START = 10;
    public static final int DISABLE_ALL_ENERGY = 16;

    /**
     * Menu indices: module slots 0–2, main inventory 3–29, hotbar 30–38; PLAYER_MAIN_END and
     * PLAYER_END are exclusive.
     */
    private static final int MACHINE_MODULE_START = 0;
    private static final int MACHINE_SPECIALIZATION = 2;
    private static final int PLAYER_START = 3;
    private static final int PLAYER_MAIN_END = 30;
    private static final int PLAYER_END = 39;

    private final Container batteryInventory;
    private final ContainerData data;
    private final ContainerLevelAccess access;
    @Nullable
    private final EnergyBatteryBlockEntity battery;
    private int configurationPage = PAGE_MAIN;

    /**
     * Client-side constructor: empty container, empty data and NULL access, so values arrive only
     * through the data slots.
     */
    public EnergyBatteryMenu(int containerId, Inventory inventory) {
        this(containerId, inventory, new SimpleContainer(EnergyBatteryBlockEntity.SLOT_COUNT),
                new SimpleContainerData(EnergyBatteryBlockEntity.DATA_COUNT), ContainerLevelAccess.NULL);
    }

    public EnergyBatteryMenu(int containerId, Inventory inventory, Container batteryInventory, ContainerData data, ContainerLevelAccess access) {
        super(TechnologyMenuTypes.ENERGY_BATTERY.get(), containerId);
        checkContainerSize(batteryInventory, EnergyBatteryBlockEntity.SLOT_COUNT);
        checkContainerDataCount(data, EnergyBatteryBlockEntity.DATA_COUNT);
        this.batteryInventory = batteryInventory;
        this.data = data;
        this.access = access;
        this.battery = batteryInventory instanceof EnergyBatteryBlockEntity value ? value : null;
        batteryInventory.startOpen(inventory.player);

        // For all three slots, container slots 0 and 1 are the generic module slots and 2 is the
        // specialization slot.
        addSlot(new MachineModuleSlot(batteryInventory, 0, MachineModuleSlot.FIRST_GENERIC_X, MachineModuleSlot.SLOT_Y, 0, 1, 2,
                MachineModuleTarget.ENERGY_BATTERY, () -> configurationPage == PAGE_MODULES));
        addSlot(new MachineModuleSlot(batteryInventory, 1, MachineModuleSlot.SECOND_GENERIC_X, MachineModuleSlot.SLOT_Y, 0, 1, 2,
                MachineModuleTarget.ENERGY_BATTERY, () -> configurationPage == PAGE_MODULES));
        addSlot(new MachineModuleSlot(batteryInventory, 2, MachineModuleSlot.SPECIALIZATION_X, MachineModuleSlot.SLOT_Y, 0, 1, 2,
                MachineModuleTarget.ENERGY_BATTERY, () -> configurationPage == PAGE_MODULES));
        for (int row = 0; row < 3; ++row) {
            for (int column = 0; column < 9; ++column) {
                // PlayerInventorySlot is used here so the inventory shows only together with the
                // module slots.
                addSlot(new PlayerInventorySlot(inventory, column + row * 9 + 9, 43 + column * 18, 143 + row * 18));
            }
        }
        for (int column = 0; column < 9; ++column) {
            addSlot(new PlayerInventorySlot(inventory, column, 43 + column * 18, 201));
        }
        // Registers every data entry so the server's values reach the client's
        // SimpleContainerData.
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
     * For example, id 4 (RADIUS_DOWN) is not a page id, so it goes to the battery; the method
     * returns false when no block entity is attached.
     */
    public boolean clickMenuButton(Player player, int id) {
        if (isPageButton(id)) {
            configurationPage = normalizedPage(id);
            return true;
        }
        return battery != null && battery.handleButton(player, id);
    }

    private static boolean isPageButton(int page) {
        return (page >= PAGE_MAIN && page <= PAGE_ITEMS) || page == PAGE_MODULES;
    }

    private static int normalizedPage(int page) {
        return isPageButton(page) ? page : PAGE_MAIN;
    }

    @Override
    public boolean stillValid(Player player) {
        // With ContainerLevelAccess.NULL, as on the client, this check passes without looking at
        // the world.
        return stillValid(access, player, TechnologyBlocks.ENERGY_BATTERY.get());
    }

    @Override
    public void removed(Player player) {
        super.removed(player);
        // Paired with startOpen in the constructor.
        batteryInventory.stopOpen(player);
    }

    @Override
    public ItemStack quickMoveStack(Player player, int slotIndex) {
        // All slots are inactive on the other pages, so shift-click moves nothing there.
        if (configurationPage != PAGE_MODULES) return ItemStack.EMPTY;
        Slot slot = slots.get(slotIndex);
        if (!slot.hasItem()) return ItemStack.EMPTY;
        ItemStack moving = slot.getItem();
        // moveItemStackTo shrinks moving in place, so this copy keeps the starting count for the
        // comparison and the return value.
        ItemStack original = moving.copy();
        // Module slots empty into the player inventory starting from the end, which puts items in
        // the hotbar first.
        if (slotIndex <= MACHINE_SPECIALIZATION) {
            if (!moveItemStackTo(moving, PLAYER_START, PLAYER_END, true)) return ItemStack.EMPTY;
        } else if (moving.getItem() instanceof MachineModuleItem module) {
            int start = module.category() == MachineModuleCategory.GENERIC ? MACHINE_MODULE_START : MACHINE_SPECIALIZATION;
            int end = module.category() == MachineModuleCategory.GENERIC ? MACHINE_SPECIALIZATION : PLAYER_START;
            if (!moveItemStackTo(moving, start, end, false)) return ItemStack.EMPTY;
        } else if (slotIndex < PLAYER_MAIN_END) {
            if (!moveItemStackTo(moving, PLAYER_MAIN_END, PLAYER_END, false)) return ItemStack.EMPTY;
        } else if (!moveItemStackTo(moving, PLAYER_START, PLAYER_MAIN_END, false)) {
            return ItemStack.EMPTY;
        }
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
     * Player slots that stay inactive unless the modules page is open.
     */
    private final class PlayerInventorySlot extends Slot {
        private PlayerInventorySlot(Container container, int slot, int x, int y) {
            super(container, slot, x, y);
        }

        public boolean isActive() {
            return configurationPage == PAGE_MODULES;
        }
    }
}
