/*
 * Builds the crystal growth chamber's container menu: a single-item core slot and an output slot
 * over the chamber's container, then the 36 player slots, plus the synced machine data. The layout
 * constants give the screen's pixel positions, and the index constants give the menu slot ranges
 * quickMoveStack uses to route shift-clicks. When the container is the block entity, its
 * canPlaceItem decides what the core accepts. With the client constructor's placeholder container,
 * the core falls back to budding amethyst.
 */
package br.com.pritenix.machine.menu;

import br.com.pritenix.machine.block.entity.CrystalGrowthChamberBlockEntity;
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
import net.minecraft.world.item.Items;

import org.jetbrains.annotations.Nullable;

public final class CrystalGrowthChamberMenu extends AbstractContainerMenu {
    /**
     * Screen size and slot pixel origins, and the player grid steps 18 pixels from these.
     */
    public static final int GUI_WIDTH = 176;
    public static final int GUI_HEIGHT = 180;
    public static final int CORE_SLOT_X = 43;
    public static final int OUTPUT_SLOT_X = 115;
    public static final int MACHINE_SLOT_Y = 35;
    public static final int PLAYER_INVENTORY_X = 8;
    public static final int PLAYER_INVENTORY_Y = 98;
    public static final int PLAYER_HOTBAR_Y = 156;

    /**
     * Menu slot indices with exclusive ends: 2 to 28 are the main inventory and 29 to 37 the
     * hotbar.
     */
    private static final int MACHINE_CORE = 0;
    private static final int MACHINE_OUTPUT = 1;
    private static final int PLAYER_START = 2;
    private static final int PLAYER_MAIN_END = 29;
    private static final int PLAYER_END = 38;
    public static final int RECIPE_INPUT_SLOT_START = MACHINE_CORE;
    public static final int RECIPE_INPUT_SLOT_COUNT = 1;
    public static final int PLAYER_INVENTORY_SLOT_START = PLAYER_START;
    public static final int PLAYER_INVENTORY_SLOT_COUNT = 36;

    private final Container chamberInventory;
    private final ContainerData data;
    private final ContainerLevelAccess access;
    @Nullable
    private final CrystalGrowthChamberBlockEntity chamber;

    /**
     * Client-side constructor: the placeholder container and data match the block entity's sizes,
     * and NULL level access leaves chamber null.
     */
    public CrystalGrowthChamberMenu(int containerId, Inventory inventory) {
        this(containerId, inventory, new SimpleContainer(CrystalGrowthChamberBlockEntity.SLOT_COUNT),
                new SimpleContainerData(CrystalGrowthChamberBlockEntity.DATA_COUNT),
                ContainerLevelAccess.NULL);
    }

    public CrystalGrowthChamberMenu(int containerId, Inventory inventory, Container chamberInventory,
            ContainerData data, ContainerLevelAccess access) {
        super(TechnologyMenuTypes.CRYSTAL_GROWTH_CHAMBER.get(), containerId);
        // Throws if the container or data is smaller than the fixed indices below assume.
        checkContainerSize(chamberInventory, CrystalGrowthChamberBlockEntity.SLOT_COUNT);
        checkContainerDataCount(data, CrystalGrowthChamberBlockEntity.DATA_COUNT);
        this.chamberInventory = chamberInventory;
        this.data = data;
        this.access = access;
        this.chamber = chamberInventory instanceof CrystalGrowthChamberBlockEntity entity ? entity : null;

        // Paired with stopOpen in removed.
        chamberInventory.startOpen(inventory.player);
        addSlot(new CoreSlot(chamberInventory, 0,
                CORE_SLOT_X, MACHINE_SLOT_Y));
        addSlot(new OutputSlot(chamberInventory, 1,
                OUTPUT_SLOT_X, MACHINE_SLOT_Y));

        // Main inventory slots 9 to 35 come first, then hotbar slots 0 to 8. For example, row 2
        // column 8 is inventory slot 35 at 152, 134, and the hotbar sits at y 156.
        for (int row = 0; row < 3; ++row) {
            for (int column = 0; column < 9; ++column) {
                addSlot(new Slot(inventory, column + row * 9 + 9,
                        PLAYER_INVENTORY_X + column * 18,
                        PLAYER_INVENTORY_Y + row * 18));
            }
        }
        for (int column = 0; column < 9; ++column) {
            addSlot(new Slot(inventory, column, PLAYER_INVENTORY_X + column * 18, PLAYER_HOTBAR_Y));
        }
        // Registers the data values for syncing, and data(index) reads them.
        addDataSlots(data);
    }

    public int data(int index) {
        return data.get(index);
    }

    @Override
    public boolean stillValid(Player player) {
        // With the client's NULL access this is true.
        return stillValid(access, player, TechnologyBlocks.CRYSTAL_GROWTH_CHAMBER.get());
    }

    @Override
    public void removed(Player player) {
        super.removed(player);
        chamberInventory.stopOpen(player);
    }

    @Override
    public ItemStack quickMoveStack(Player player, int slotIndex) {
        // An index outside the slot list moves nothing.
        if (slotIndex < 0 || slotIndex >= slots.size()) {
            return ItemStack.EMPTY;
        }
        Slot slot = slots.get(slotIndex);
        if (!slot.hasItem()) {
            return ItemStack.EMPTY;
        }
        ItemStack moving = slot.getItem();
        ItemStack original = moving.copy();
        // Output goes to the player slots from the hotbar end and triggers onQuickCraft, and the
        // core goes back to the player slots. A player item the chamber accepts goes to the core.
        // Anything else swaps between main inventory and hotbar.
        if (slotIndex == MACHINE_OUTPUT) {
            if (!moveItemStackTo(moving, PLAYER_START, PLAYER_END, true)) {
                return ItemStack.EMPTY;
            }
            slot.onQuickCraft(moving, original);
        } else if (slotIndex == MACHINE_CORE) {
            if (!moveItemStackTo(moving, PLAYER_START, PLAYER_END, false)) {
                return ItemStack.EMPTY;
            }
        } else if (chamber != null && chamber.canPlaceItem(MACHINE_CORE, moving)) {
            if (!moveItemStackTo(moving, MACHINE_CORE, MACHINE_OUTPUT, false)) {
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
     * With chamber null, only budding amethyst is accepted. Otherwise the chamber's canPlaceItem
     * rule for the core decides.
     */
    private final class CoreSlot extends Slot {
        private CoreSlot(Container container, int slot, int x, int y) {
            super(container, slot, x, y);
        }

        @Override
        public boolean mayPlace(ItemStack stack) {
            return chamber == null ? stack.is(Items.BUDDING_AMETHYST)
                    : chamber.canPlaceItem(MACHINE_CORE, stack);
        }

        /**
         * Both overloads return 1, so manual placement and shift-click merging put at most one
         * item here.
         */
        @Override
        public int getMaxStackSize() {
            return 1;
        }

        @Override
        public int getMaxStackSize(ItemStack stack) {
            return 1;
        }
    }

    /**
     * Take-only output slot. It is static because it needs no menu state.
     */
    private static final class OutputSlot extends Slot {
        private OutputSlot(Container container, int slot, int x, int y) {
            super(container, slot, x, y);
        }

        @Override
        public boolean mayPlace(ItemStack stack) {
            return false;
        }
    }
}
