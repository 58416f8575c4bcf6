/*
 * Slotless menu for the energy battery. It carries 17 synchronized integers and a configuration
 * page, and has no item slots. Button ids 0 to 2 switch the page; every other id, such as the
 * absorption, radius, maximum-output and side buttons, is passed to the battery block entity. That
 * entity is passed in directly rather than found through a container.
 */
package br.com.pritenix.screen;

import br.com.pritenix.block.entity.EnergyBatteryBlockEntity;
import br.com.pritenix.registry.ModBlocks;
import br.com.pritenix.registry.ModScreenHandlers;

import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.inventory.SimpleContainerData;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;

public final class EnergyBatteryScreenHandler extends AbstractContainerMenu {
    public static final int PAGE_MAIN = 0;
    public static final int PAGE_ENERGY = 1;
    public static final int PAGE_ITEMS = 2;
    /**
     * These action ids are forwarded to the battery because they lie outside the page range 0 to
     * 2.
     */
    public static final int TOGGLE_ABSORPTION = 3;
    public static final int RADIUS_DOWN = 4;
    public static final int RADIUS_UP = 5;
    public static final int TOGGLE_MAXIMUM_OUTPUT = 6;
    public static final int SIDE_BUTTON_START = 10;
    public static final int DISABLE_ALL_ENERGY = 16;

    private final ContainerData data;
    private final ContainerLevelAccess access;
    /**
     * Null on the client, where every non-page button then returns false.
     */
    private final @Nullable EnergyBatteryBlockEntity battery;
    private int configurationPage = PAGE_MAIN;

    /** Creates a client-side menu before the server synchronizes the interface. */
    public EnergyBatteryScreenHandler(int containerId, Inventory inventory) {
        // The 17 placeholder values match the count the main constructor checks, and no battery is
        // passed.
        this(containerId, inventory, new SimpleContainerData(17), ContainerLevelAccess.NULL, null);
    }

    public EnergyBatteryScreenHandler(
        int containerId,
        Inventory inventory,
        ContainerData data,
        ContainerLevelAccess access,
        @Nullable EnergyBatteryBlockEntity battery
    ) {
        super(ModScreenHandlers.ENERGY_BATTERY, containerId);
        checkContainerDataCount(data, 17);
        this.data = data;
        this.access = access;
        this.battery = battery;
        addDataSlots(data);
    }

    public int data(int index) { return data.get(index); }

    public int configurationPage() { return configurationPage; }

    /**
     * Invalid pages fall back to the main page, so -1 becomes 0.
     */
    public void setClientConfigurationPage(int page) { configurationPage = normalizedPage(page); }

    @Override
    public boolean clickMenuButton(Player player, int id) {
        if (id >= PAGE_MAIN && id <= PAGE_ITEMS) {
            configurationPage = normalizedPage(id);
            return true;
        }
        return battery != null && battery.handleButton(player, id);
    }

    private static int normalizedPage(int page) {
        return page >= PAGE_MAIN && page <= PAGE_ITEMS ? page : PAGE_MAIN;
    }

    @Override
    public boolean stillValid(Player player) {
        // Checks against the battery block; the client's NULL access has no level to check, so the
        // test passes.
        return stillValid(access, player, ModBlocks.ENERGY_BATTERY);
    }

    @Override
    public ItemStack quickMoveStack(Player player, int slotIndex) {
        // The menu has no slots, so shift-click never moves anything.
        return ItemStack.EMPTY;
    }
}
