/*
 * Backs the screen of an energy storage block that has no item slots: it only syncs the block
 * entity's integers as data slots and routes button clicks. Ids 0–2 switch the per-menu page.
 * Every other id, including the absorption, radius and output toggles, goes to the battery's
 * handleButton. The short constructor passes a null battery, so those clicks return false on that
 * copy.
 */
package br.com.pritenix.neoforge.menu;

import br.com.pritenix.neoforge.block.entity.EnergyBatteryBlockEntity;
import br.com.pritenix.neoforge.registry.NeoForgeBlocks;
import br.com.pritenix.neoforge.registry.NeoForgeMenuTypes;

import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.inventory.SimpleContainerData;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;

public final class EnergyBatteryMenu extends AbstractContainerMenu {
    public static final int PAGE_MAIN = 0;
    public static final int PAGE_ENERGY = 1;
    public static final int PAGE_ITEMS = 2;
    /**
     * Action ids handled by the block entity, not by this menu.
     */
    public static final int TOGGLE_ABSORPTION = 3;
    public static final int RADIUS_DOWN = 4;
    public static final int RADIUS_UP = 5;
    public static final int TOGGLE_MAXIMUM_OUTPUT = 6;
    /**
     * Ids from 10 up to DISABLE_ALL_ENERGY are forwarded unchanged as well.
     */
    public static final int SIDE_BUTTON_START = 10;
    public static final int DISABLE_ALL_ENERGY = 16;

    private final ContainerData data;
    private final ContainerLevelAccess access;
    @Nullable
    private final EnergyBatteryBlockEntity battery;
    /**
     * Not synced: the server sets it in clickMenuButton and the client through
     * setClientConfigurationPage.
     */
    private int configurationPage = PAGE_MAIN;

    public EnergyBatteryMenu(final int containerId, final Inventory inventory) {
        this(containerId, inventory, new SimpleContainerData(EnergyBatteryBlockEntity.DATA_COUNT), ContainerLevelAccess.NULL, null);
    }

    public EnergyBatteryMenu(
            final int containerId,
            final Inventory inventory,
            final ContainerData data,
            final ContainerLevelAccess access,
            @Nullable final EnergyBatteryBlockEntity battery
    ) {
        super(NeoForgeMenuTypes.ENERGY_BATTERY.get(), containerId);
        // No container is checked or opened because the menu has no slots; only the data count
        // must match.
        checkContainerDataCount(data, EnergyBatteryBlockEntity.DATA_COUNT);
        this.data = data;
        this.access = access;
        this.battery = battery;
        // Syncs the battery's integers to the client, read back through data(index).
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
        // Page ids are accepted even without a battery.
        if (id >= PAGE_MAIN && id <= PAGE_ITEMS) {
            this.configurationPage = normalizedPage(id);
            return true;
        }
        return this.battery != null && this.battery.handleButton(player, id);
    }

    private static int normalizedPage(final int page) {
        // An out-of-range page becomes the main page.
        return page >= PAGE_MAIN && page <= PAGE_ITEMS ? page : PAGE_MAIN;
    }

    @Override
    public boolean stillValid(final Player player) {
        // Passes by default with NULL access. Otherwise the block must still be the battery and
        // the player close enough.
        return stillValid(this.access, player, NeoForgeBlocks.ENERGY_BATTERY.get());
    }

    @Override
    public ItemStack quickMoveStack(final Player player, final int slotIndex) {
        // With no slots there is nothing to move, so a shift-click always reports no transfer.
        return ItemStack.EMPTY;
    }
}
