/*
 * Menu for the arcane furnace, used on both server and client. It holds one input slot and one
 * result slot from the furnace container, then the player's 27 inventory slots and 9 hotbar slots,
 * plus 23 synchronized integers. Button ids 0 to 2 switch between a main page and two
 * configuration pages; while a configuration page is shown, the machine slots are inactive and
 * shift-click does nothing. Every other button id goes to the furnace block entity, which is known
 * only when the passed container is that entity. The constructor calls startOpen and removed calls
 * stopOpen, so the two bracket each open menu.
 */
package br.com.pritenix.screen;

import br.com.pritenix.block.entity.ArcaneFurnaceBlockEntity;
import br.com.pritenix.registry.ModBlocks;
import br.com.pritenix.registry.ModScreenHandlers;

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
     * These ids lie above the page range, so clickMenuButton forwards them unchanged to the
     * furnace's handleButton, as it does with every id outside 0 to 2.
     */
    public static final int ENERGY_SIDE_BUTTON_START = 10;
    public static final int DISABLE_ALL_ENERGY = 16;
    public static final int ITEM_SIDE_BUTTON_START = 20;
    public static final int DISABLE_ALL_ITEMS = 26;

    /**
     * Menu slot indices: 0 is the input and 1 the result, 2 to 28 the main inventory and 29 to 37
     * the hotbar; the END values are exclusive bounds for moveItemStackTo.
     */
    private static final int MACHINE_INPUT = 0;
    private static final int MACHINE_OUTPUT = 1;
    private static final int PLAYER_START = 2;
    private static final int PLAYER_MAIN_END = PLAYER_START + 27;
    private static final int PLAYER_END = PLAYER_START + 36;

    private final Container furnaceInventory;
    private final ContainerData data;
    private final ContainerLevelAccess access;
    /**
     * Furnace recipe inputs taken from the player's level. This set decides both what the input
     * slot accepts and whether shift-click sends a player stack into the machine.
     */
    private final RecipePropertySet acceptedInputs;
    /**
     * Non-null only when the container given to the constructor is the furnace block entity
     * itself; the client placeholder container leaves it null.
     */
    private final @Nullable ArcaneFurnaceBlockEntity furnace;
    /**
     * This value is not part of the synchronized data, so each side sets its own copy through
     * clickMenuButton or setClientConfigurationPage.
     */
    private int configurationPage = PAGE_MAIN;

    /**
     * Creates a client-side menu before real inventories arrive from the server.
     */
    public ArcaneFurnaceMenu(
        int containerId,
        Inventory inventory
    ) {
        // The placeholder sizes of 2 slots and 23 values must be at least what the main
        // constructor checks, or those checks throw.
        this(
            containerId,
            inventory,
            new SimpleContainer(2),
            new SimpleContainerData(23),
            ContainerLevelAccess.NULL
        );
    }

    public ArcaneFurnaceMenu(
        int containerId,
        Inventory inventory,
        Container furnaceInventory,
        ContainerData data,
        ContainerLevelAccess access
    ) {
        super(ModScreenHandlers.ARCANE_FURNACE, containerId);
        checkContainerSize(furnaceInventory, 2);
        checkContainerDataCount(data, 23);

        this.furnaceInventory = furnaceInventory;
        this.data = data;
        this.access = access;
        this.furnace = furnaceInventory instanceof ArcaneFurnaceBlockEntity entity
            ? entity
            : null;
        this.acceptedInputs = inventory.player.level().recipeAccess().propertySet(RecipePropertySet.FURNACE_INPUT);

        furnaceInventory.startOpen(inventory.player);
        addSlot(new InputSlot(furnaceInventory, MACHINE_INPUT, 58, 42));
        addSlot(new ResultSlot(furnaceInventory, MACHINE_OUTPUT, 122, 42));

        // Inventory indices 9 to 35 fill three rows of nine at 18-pixel spacing. For example, row
        // 1, column 2 takes inventory index 2 + 9 + 9 = 20, sits at x 79, y 161, and becomes menu
        // slot 13.
        for (int row = 0; row < 3; ++row) {
            for (int column = 0; column < 9; ++column) {
                addSlot(new Slot(inventory, column + row * 9 + 9, 43 + column * 18, 143 + row * 18));
            }
        }

        // The hotbar, inventory indices 0 to 8, is added last as menu slots 29 to 37.
        for (int column = 0; column < 9; ++column) {
            addSlot(new Slot(inventory, column, 43 + column * 18, 201));
        }

        addDataSlots(data);
    }

    /**
     * Reads one synchronized integer; the constructor guarantees that at least 23 exist.
     */
    public int data(int index) {
        return this.data.get(index);
    }

    public int configurationPage() {
        return this.configurationPage;
    }

    /**
     * Out-of-range pages fall back to the main page, so 7 becomes 0.
     */
    public void setClientConfigurationPage(int page) {
        this.configurationPage = normalizedPage(page);
    }

    @Override
    public boolean clickMenuButton(Player player, int id) {
        // Page ids are handled here and reported as handled. Any other id needs the block entity,
        // so a menu without one returns false.
        if (id >= PAGE_MAIN && id <= PAGE_ITEMS) {
            this.configurationPage = normalizedPage(id);
            return true;
        }

        return this.furnace != null && this.furnace.handleButton(player, id);
    }

    private static int normalizedPage(int page) {
        return page >= PAGE_MAIN && page <= PAGE_ITEMS ? page : PAGE_MAIN;
    }

    @Override
    public boolean stillValid(Player player) {
        // Checks the level access against the arcane furnace block. The client's
        // ContainerLevelAccess.NULL has no level to inspect, so the check passes.
        return stillValid(this.access, player, ModBlocks.ARCANE_FURNACE);
    }

    @Override
    public void removed(Player player) {
        super.removed(player);
        this.furnaceInventory.stopOpen(player);
    }

    @Override
    public ItemStack quickMoveStack(Player player, int slotIndex) {
        // Shift-click is disabled while a configuration page hides the slots.
        if (this.configurationPage != PAGE_MAIN) {
            return ItemStack.EMPTY;
        }

        Slot slot = this.slots.get(slotIndex);
        if (!slot.hasItem()) {
            return ItemStack.EMPTY;
        }

        ItemStack moving = slot.getItem();
        ItemStack original = moving.copy();

        // Results fill the player slots searching backwards from the hotbar end. onQuickCraft then
        // receives the stack both after and before the move.
        if (slotIndex == MACHINE_OUTPUT) {
            if (!this.moveItemStackTo(moving, PLAYER_START, PLAYER_END, true)) {
                return ItemStack.EMPTY;
            }

            slot.onQuickCraft(moving, original);
        } else if (slotIndex == MACHINE_INPUT) {
            if (!this.moveItemStackTo(moving, PLAYER_START, PLAYER_END, false)) {
                return ItemStack.EMPTY;
            }
        } else if (this.acceptedInputs.test(moving)) {
            if (!this.moveItemStackTo(moving, MACHINE_INPUT, MACHINE_OUTPUT, false)) {
                return ItemStack.EMPTY;
            }
        } else if (slotIndex < PLAYER_MAIN_END) {
            if (!this.moveItemStackTo(moving, PLAYER_MAIN_END, PLAYER_END, false)) {
                return ItemStack.EMPTY;
            }
        } else if (!this.moveItemStackTo(moving, PLAYER_START, PLAYER_MAIN_END, false)) {
            return ItemStack.EMPTY;
        }

        if (moving.isEmpty()) {
            slot.set(ItemStack.EMPTY);
        } else {
            slot.setChanged();
        }

        // An unchanged count means nothing moved, and returning EMPTY ends the repeated
        // shift-click.
        if (moving.getCount() == original.getCount()) {
            return ItemStack.EMPTY;
        }

        // For the result slot, this onTake call also grants the furnace's recipe experience.
        slot.onTake(player, moving);
        return original;
    }

    /**
     * Accepts a stack only if it is a furnace input and the container also allows it in slot 0.
     */
    private final class InputSlot extends Slot {
        private InputSlot(Container container, int slot, int x, int y) {
            super(container, slot, x, y);
        }

        @Override
        public boolean mayPlace(ItemStack stack) {
            return ArcaneFurnaceMenu.this.acceptedInputs.test(stack)
                && ArcaneFurnaceMenu.this.furnaceInventory.canPlaceItem(MACHINE_INPUT, stack);
        }

        /**
         * Inactive while a configuration page is open, so the slot is neither shown nor usable
         * then.
         */
        public boolean isActive() {
            return ArcaneFurnaceMenu.this.configurationPage == PAGE_MAIN;
        }
    }

    private final class ResultSlot extends Slot {
        private ResultSlot(Container container, int slot, int x, int y) {
            super(container, slot, x, y);
        }

        @Override
        public boolean mayPlace(ItemStack stack) {
            return false;
        }

        public boolean isActive() {
            return ArcaneFurnaceMenu.this.configurationPage == PAGE_MAIN;
        }

        /**
         * Recipes and experience are awarded only for a server player, and only when the menu
         * holds the real furnace.
         */
        @Override
        public void onTake(Player player, ItemStack stack) {
            super.onTake(player, stack);
            if (player instanceof ServerPlayer serverPlayer && ArcaneFurnaceMenu.this.furnace != null) {
                ArcaneFurnaceMenu.this.furnace.awardUsedRecipesAndPopExperience(serverPlayer);
            }
        }
    }
}
