/*
 * Backs the screen of a smelting machine: slot 0 is the input, slot 1 the output, slots 2–28 the
 * player's main inventory and 29–37 the hotbar, and the machine's integers are synced as data
 * slots. The five-argument constructor can receive the block entity itself, while the two-argument
 * one builds a client copy over empty local containers, so furnace is null there. Button ids 0–2
 * switch a per-menu configuration page and other ids go to the block entity. Slots and
 * shift-clicking work only on the main page.
 */
package br.com.pritenix.neoforge.menu;

import br.com.pritenix.neoforge.block.entity.ArcaneFurnaceBlockEntity;
import br.com.pritenix.neoforge.registry.NeoForgeBlocks;
import br.com.pritenix.neoforge.registry.NeoForgeMenuTypes;

import net.minecraft.server.level.ServerPlayer;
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
import net.minecraft.world.item.crafting.RecipePropertySet;

import org.jetbrains.annotations.Nullable;

public final class ArcaneFurnaceMenu extends AbstractContainerMenu {
    public static final int PAGE_MAIN = 0;
    public static final int PAGE_ENERGY = 1;
    public static final int PAGE_ITEMS = 2;
    /**
     * These ids lie outside 0–2, so clickMenuButton passes them to the block entity's
     * handleButton.
     */
    public static final int ENERGY_SIDE_BUTTON_START = 10;
    public static final int DISABLE_ALL_ENERGY = 16;
    public static final int ITEM_SIDE_BUTTON_START = 20;
    public static final int DISABLE_ALL_ITEMS = 26;

    /**
     * Menu slot indices. The END values are exclusive bounds for moveItemStackTo, so 2–28 is the
     * main inventory (27 slots) and 29–37 the hotbar.
     */
    private static final int MACHINE_INPUT = 0;
    private static final int MACHINE_OUTPUT = 1;
    private static final int PLAYER_START = 2;
    private static final int PLAYER_MAIN_END = 29;
    private static final int PLAYER_END = 38;

    private final Container furnaceInventory;
    private final ContainerData data;
    private final ContainerLevelAccess access;
    /**
     * Items that have a furnace recipe, read from the level's recipe access. Both shift-clicks and
     * direct placement in the input slot use it as a filter.
     */
    private final RecipePropertySet acceptedInputs;
    @Nullable
    private final ArcaneFurnaceBlockEntity furnace;
    /**
     * Not part of the synced data: the server changes it through clickMenuButton and the client
     * through setClientConfigurationPage.
     */
    private int configurationPage = PAGE_MAIN;

    public ArcaneFurnaceMenu(final int containerId, final Inventory inventory) {
        this(containerId, inventory, new SimpleContainer(ArcaneFurnaceBlockEntity.SLOT_COUNT), new SimpleContainerData(ArcaneFurnaceBlockEntity.DATA_COUNT), ContainerLevelAccess.NULL);
    }

    public ArcaneFurnaceMenu(
            final int containerId,
            final Inventory inventory,
            final Container furnaceInventory,
            final ContainerData data,
            final ContainerLevelAccess access
    ) {
        super(NeoForgeMenuTypes.ARCANE_FURNACE.get(), containerId);
        // Throws if the container or the data is smaller than the block entity expects, before any
        // slot index could go out of range.
        checkContainerSize(furnaceInventory, ArcaneFurnaceBlockEntity.SLOT_COUNT);
        checkContainerDataCount(data, ArcaneFurnaceBlockEntity.DATA_COUNT);
        this.furnaceInventory = furnaceInventory;
        this.data = data;
        this.access = access;
        this.furnace = furnaceInventory instanceof ArcaneFurnaceBlockEntity entity ? entity : null;
        this.acceptedInputs = inventory.player.level()
                .recipeAccess()
                .propertySet(RecipePropertySet.FURNACE_INPUT);
        // Paired with stopOpen in removed.
        furnaceInventory.startOpen(inventory.player);

        this.addSlot(new InputSlot(furnaceInventory, MACHINE_INPUT, 58, 42));
        this.addSlot(new ResultSlot(furnaceInventory, MACHINE_OUTPUT, 122, 42));

        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 9; column++) {
                // Inventory indices 9–35 are the three main rows. For example, row 2, column 8 is
                // index 35, drawn at x 187, y 179.
                this.addSlot(new Slot(inventory, column + row * 9 + 9, 43 + column * 18, 143 + row * 18));
            }
        }
        for (int column = 0; column < 9; column++) {
            // Hotbar indices 0–8 sit in one row below the main rows, at y 201.
            this.addSlot(new Slot(inventory, column, 43 + column * 18, 201));
        }
        // Registers the machine's integers so they are synced to the client, where data(index)
        // reads them.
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
        // Ids 0–2 only switch the page and are always accepted. Any other id needs the block
        // entity, so it returns false while furnace is null.
        if (id >= PAGE_MAIN && id <= PAGE_ITEMS) {
            this.configurationPage = normalizedPage(id);
            return true;
        }
        return this.furnace != null && this.furnace.handleButton(player, id);
    }

    private static int normalizedPage(final int page) {
        // An out-of-range page falls back to the main page; for example, 5 becomes 0.
        return page >= PAGE_MAIN && page <= PAGE_ITEMS ? page : PAGE_MAIN;
    }

    @Override
    public boolean stillValid(final Player player) {
        // With NULL access the check passes by default. Otherwise the block must still be this
        // furnace and the player must be close enough.
        return stillValid(this.access, player, NeoForgeBlocks.ARCANE_FURNACE.get());
    }

    @Override
    public void removed(final Player player) {
        super.removed(player);
        this.furnaceInventory.stopOpen(player);
    }

    @Override
    public ItemStack quickMoveStack(final Player player, final int slotIndex) {
        // Shift-clicking is off on configuration pages, matching the inactive machine slots.
        if (this.configurationPage != PAGE_MAIN) return ItemStack.EMPTY;
        final Slot slot = this.slots.get(slotIndex);
        if (!slot.hasItem()) return ItemStack.EMPTY;
        ItemStack moving = slot.getItem();
        final ItemStack original = moving.copy();
        // Output goes to the player slots searched from the end, so the hotbar fills first.
        // onQuickCraft lets the slot account for the moved amount.
        if (slotIndex == MACHINE_OUTPUT) {
            if (!this.moveItemStackTo(moving, PLAYER_START, PLAYER_END, true)) return ItemStack.EMPTY;
            slot.onQuickCraft(moving, original);
        } else if (slotIndex == MACHINE_INPUT) {
            if (!this.moveItemStackTo(moving, PLAYER_START, PLAYER_END, false)) return ItemStack.EMPTY;
        } else if (this.acceptedInputs.test(moving)) {
            if (!this.moveItemStackTo(moving, MACHINE_INPUT, MACHINE_INPUT + 1, false)) return ItemStack.EMPTY;
        } else if (slotIndex < PLAYER_MAIN_END) {
            if (!this.moveItemStackTo(moving, PLAYER_MAIN_END, PLAYER_END, false)) return ItemStack.EMPTY;
        } else if (!this.moveItemStackTo(moving, PLAYER_START, PLAYER_MAIN_END, false)) {
            return ItemStack.EMPTY;
        }
        // Clear the source slot when everything moved, otherwise mark it changed so the reduced
        // count is saved and synced.
        if (moving.isEmpty()) slot.set(ItemStack.EMPTY);
        else slot.setChanged();
        // Returning EMPTY when nothing moved tells the caller to stop repeating the shift-click.
        if (moving.getCount() == original.getCount()) return ItemStack.EMPTY;
        // On the result slot this triggers the recipe and experience payout.
        slot.onTake(player, moving);
        return original;
    }

    private final class InputSlot extends Slot {
        private InputSlot(final Container container, final int slot, final int x, final int y) {
            super(container, slot, x, y);
        }

        @Override
        public boolean mayPlace(final ItemStack stack) {
            // Both the recipe filter and the block entity's own placement rule must accept the
            // stack.
            return acceptedInputs.test(stack) && furnaceInventory.canPlaceItem(MACHINE_INPUT, stack);
        }

        @Override
        public boolean isActive() {
            // Hidden and unusable while a configuration page is shown.
            return configurationPage == PAGE_MAIN;
        }
    }

    private final class ResultSlot extends Slot {
        private ResultSlot(final Container container, final int slot, final int x, final int y) {
            super(container, slot, x, y);
        }

        @Override
        public boolean mayPlace(final ItemStack stack) {
            // Take-only: players cannot put items here.
            return false;
        }

        @Override
        public boolean isActive() {
            return configurationPage == PAGE_MAIN;
        }

        @Override
        public void onTake(final Player player, final ItemStack stack) {
            super.onTake(player, stack);
            // The payout runs only for a server player on a menu bound to the block entity, once
            // for each take, whether by hand or by shift-click.
            if (player instanceof ServerPlayer serverPlayer && furnace != null) {
                furnace.awardUsedRecipesAndPopExperience(serverPlayer);
            }
        }
    }
}
