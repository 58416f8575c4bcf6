/*
 * A container menu for an arcane furnace with one input slot, one output slot, two generic module
 * slots and one specialization slot, followed by the player's 27 main slots and 9 hotbar slots. It
 * also syncs the furnace's data values. A per-menu configuration page, chosen through button ids,
 * decides which machine slots are active and how shift-click routes stacks. Any other button id
 * goes to the block entity, but only when the wrapped container is one. The two-argument
 * constructor builds empty local storage with no level access, so it has no furnace to forward
 * buttons to.
 */
package br.com.pritenix.machine.menu;

import br.com.pritenix.machine.block.entity.ArcaneFurnaceBlockEntity;
import br.com.pritenix.machine.module.MachineModuleCategory;
import br.com.pritenix.machine.module.MachineModuleItem;
import br.com.pritenix.machine.module.MachineModuleTarget;
import br.com.pritenix.machine.registry.TechnologyBlocks;
import br.com.pritenix.machine.registry.TechnologyMenuTypes;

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
import net.minecraft.world.level.block.Block;

import org.jetbrains.annotations.Nullable;

public final class ArcaneFurnaceMenu extends AbstractContainerMenu {
    public static final int PAGE_MAIN = 0;
    public static final int PAGE_ENERGY = 1;
    public static final int PAGE_ITEMS = 2;
    /**
     * Page ids share one id space with the action ids below, so every value must stay distinct; a
     * main-range page 3 would clash with TOGGLE_OVERCLOCK.
     */
    public static final int PAGE_MODULES = 30;
    public static final int TOGGLE_OVERCLOCK = 3;
    public static final int ENERGY_SIDE_BUTTON_START = 10;
    public static final int DISABLE_ALL_ENERGY = 16;
    public static final int ITEM_SIDE_BUTTON_START = 20;
    public static final int DISABLE_ALL_ITEMS = 26;

    /**
     * Menu slot indexes: machine slots 0 to 4 match the container indexes, and player slots take
     * indexes 5 through 40, so PLAYER_MAIN_END is 32 and PLAYER_END is an exclusive 41.
     */
    private static final int MACHINE_INPUT = 0;
    private static final int MACHINE_OUTPUT = 1;
    private static final int MACHINE_MODULE_START = 2;
    private static final int MACHINE_SPECIALIZATION = 4;
    private static final int PLAYER_START = 5;
    private static final int PLAYER_MAIN_END = PLAYER_START + 27;
    private static final int PLAYER_END = PLAYER_MAIN_END + 9;
    public static final int RECIPE_INPUT_SLOT_START = MACHINE_INPUT;
    public static final int RECIPE_INPUT_SLOT_COUNT = 1;
    public static final int PLAYER_INVENTORY_SLOT_START = PLAYER_START;
    public static final int PLAYER_INVENTORY_SLOT_COUNT = 36;

    private final Container furnaceInventory;
    private final ContainerData data;
    private final ContainerLevelAccess access;
    @Nullable
    private final ArcaneFurnaceBlockEntity furnace;
    /**
     * Held only in this menu instance and not in the synced data; it changes through
     * clickMenuButton or setClientConfigurationPage.
     */
    private int configurationPage = PAGE_MAIN;

    public ArcaneFurnaceMenu(int containerId, Inventory inventory) {
        this(
            containerId,
            inventory,
            new SimpleContainer(ArcaneFurnaceBlockEntity.SLOT_COUNT),
            new SimpleContainerData(ArcaneFurnaceBlockEntity.DATA_COUNT),
            ContainerLevelAccess.NULL
        );
    }

    public ArcaneFurnaceMenu(int containerId, Inventory inventory, Container furnaceInventory, ContainerData data, ContainerLevelAccess access) {
        super(TechnologyMenuTypes.ARCANE_FURNACE.get(), containerId);
        checkContainerSize(furnaceInventory, ArcaneFurnaceBlockEntity.SLOT_COUNT);
        checkContainerDataCount(data, ArcaneFurnaceBlockEntity.DATA_COUNT);
        this.furnaceInventory = furnaceInventory;
        this.data = data;
        this.access = access;
        // Stays null when the container is the plain SimpleContainer from the two-argument
        // constructor; the button forwarding and the experience award both check for this.
        furnace = furnaceInventory instanceof ArcaneFurnaceBlockEntity blockEntity ? blockEntity : null;
        // Paired with stopOpen in removed, so every open is matched by a close on the same
        // container.
        furnaceInventory.startOpen(inventory.player);

        addSlot(new InputSlot(furnaceInventory, MACHINE_INPUT, 58, 42));
        addSlot(new ResultSlot(furnaceInventory, MACHINE_OUTPUT, 122, 42));
        // The three module slots report themselves active only while the modules page is shown.
        addSlot(new MachineModuleSlot(furnaceInventory, MACHINE_MODULE_START, MachineModuleSlot.FIRST_GENERIC_X, MachineModuleSlot.SLOT_Y, 2, 3, 4, MachineModuleTarget.ARCANE_FURNACE, () -> configurationPage == PAGE_MODULES));
        addSlot(new MachineModuleSlot(furnaceInventory, MACHINE_MODULE_START + 1, MachineModuleSlot.SECOND_GENERIC_X, MachineModuleSlot.SLOT_Y, 2, 3, 4, MachineModuleTarget.ARCANE_FURNACE, () -> configurationPage == PAGE_MODULES));
        addSlot(new MachineModuleSlot(furnaceInventory, MACHINE_SPECIALIZATION, MachineModuleSlot.SPECIALIZATION_X, MachineModuleSlot.SLOT_Y, 2, 3, 4, MachineModuleTarget.ARCANE_FURNACE, () -> configurationPage == PAGE_MODULES));

        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 9; column++) {
                // Player indexes 9 to 35 hold the main inventory; for example, row 1 column 2 maps
                // to index 20, drawn at x 79, y 161.
                addSlot(new Slot(inventory, column + row * 9 + 9, 43 + column * 18, 143 + row * 18));
            }
        }

        for (int column = 0; column < 9; column++) {
            // Hotbar indexes 0 to 8 sit in one row below the main inventory.
            addSlot(new Slot(inventory, column, 43 + column * 18, 201));
        }

        addDataSlots(data);
    }

    public int data(int index) {
        return data.get(index);
    }

    public int configurationPage() {
        return configurationPage;
    }

    public void setClientConfigurationPage(int page) {
        // Any id that is not a page falls back to the main page instead of leaving the menu on an
        // unknown page.
        configurationPage = normalizedPage(page);
    }

    @Override
    public boolean clickMenuButton(Player player, int id) {
        // Page ids are checked first, so a page change is never forwarded to the block entity.
        if (isPageButton(id)) {
            configurationPage = normalizedPage(id);
            return true;
        }
        // With no furnace behind the menu, every non-page button is rejected.
        return furnace != null && furnace.handleButton(player, id);
    }

    private static boolean isPageButton(int page) {
        // Valid pages are 0, 1, 2 and 30.
        return (page >= PAGE_MAIN && page <= PAGE_ITEMS) || page == PAGE_MODULES;
    }

    private static int normalizedPage(int page) {
        return isPageButton(page) ? page : PAGE_MAIN;
    }

    @Override
    public boolean stillValid(Player player) {
        return stillValid(access, player, TechnologyBlocks.ARCANE_FURNACE.get());
    }

    @Override
    public void removed(Player player) {
        super.removed(player);
        furnaceInventory.stopOpen(player);
    }

    @Override
    public ItemStack quickMoveStack(Player player, int slotIndex) {
        // On the energy and item pages no slot takes part in shift-click, so nothing moves.
        if (configurationPage != PAGE_MAIN && configurationPage != PAGE_MODULES) {
            return ItemStack.EMPTY;
        }
        Slot slot = slots.get(slotIndex);
        if (!slot.hasItem()) {
            return ItemStack.EMPTY;
        }

        ItemStack moving = slot.getItem();
        ItemStack original = moving.copy();
        if (configurationPage == PAGE_MODULES) {
            // Module slots empty into the player inventory, scanning from the end so the hotbar
            // fills first.
            if (slotIndex >= MACHINE_MODULE_START && slotIndex <= MACHINE_SPECIALIZATION) {
                if (!moveItemStackTo(moving, PLAYER_START, PLAYER_END, true)) {
                    return ItemStack.EMPTY;
                }
            } else if (slotIndex >= PLAYER_START && moving.getItem() instanceof MachineModuleItem module) {
                // Generic modules fill the two generic slots; any other category goes to the specialization slot.
                int start = module.category() == MachineModuleCategory.GENERIC ? MACHINE_MODULE_START : MACHINE_SPECIALIZATION;
                // Generic modules try menu slots 2 and 3 (end is exclusive at 4); any other
                // category tries only slot 4.
                int end = module.category() == MachineModuleCategory.GENERIC ? MACHINE_MODULE_START + 2 : MACHINE_SPECIALIZATION + 1;
                if (!moveItemStackTo(moving, start, end, false)) {
                    return ItemStack.EMPTY;
                }
            } else if (slotIndex >= PLAYER_START && slotIndex < PLAYER_MAIN_END) {
                if (!moveItemStackTo(moving, PLAYER_MAIN_END, PLAYER_END, false)) {
                    return ItemStack.EMPTY;
                }
            } else if (slotIndex >= PLAYER_MAIN_END) {
                if (!moveItemStackTo(moving, PLAYER_START, PLAYER_MAIN_END, false)) {
                    return ItemStack.EMPTY;
                }
            } else {
                return ItemStack.EMPTY;
            }
        } else if (slotIndex == MACHINE_OUTPUT) {
            if (!moveItemStackTo(moving, PLAYER_START, PLAYER_END, true)) {
                return ItemStack.EMPTY;
            }
            // Passes the original and remaining stacks so the slot can account for how many
            // crafted items left it.
            slot.onQuickCraft(moving, original);
        } else if (slotIndex == MACHINE_INPUT) {
            if (!moveItemStackTo(moving, PLAYER_START, PLAYER_END, false)) {
                return ItemStack.EMPTY;
            }
        } else if (furnaceInventory.canPlaceItem(MACHINE_INPUT, moving)) {
            if (!moveItemStackTo(moving, MACHINE_INPUT, MACHINE_INPUT + 1, false)) {
                return ItemStack.EMPTY;
            }
        } else if (slotIndex < PLAYER_MAIN_END) {
            if (!moveItemStackTo(moving, PLAYER_MAIN_END, PLAYER_END, false)) {
                return ItemStack.EMPTY;
            }
        } else if (!moveItemStackTo(moving, PLAYER_START, PLAYER_MAIN_END, false)) {
            return ItemStack.EMPTY;
        }

        if (moving.isEmpty()) {
            slot.set(ItemStack.EMPTY);
        } else {
            slot.setChanged();
        }

        // An unchanged count means nothing moved, and EMPTY tells the caller to stop.
        if (moving.getCount() == original.getCount()) {
            return ItemStack.EMPTY;
        }
        // Fires the take hook for the moved part before returning the copy taken before the move.
        slot.onTake(player, moving);
        return original;
    }

    private final class InputSlot extends Slot {
        private InputSlot(Container container, int slot, int x, int y) {
            super(container, slot, x, y);
        }

        @Override
        public boolean mayPlace(ItemStack stack) {
            // The container's own placement rule for the input slot decides what players may
            // insert.
            return furnaceInventory.canPlaceItem(MACHINE_INPUT, stack);
        }

        @Override
        public boolean isActive() {
            return configurationPage == PAGE_MAIN;
        }
    }

    private final class ResultSlot extends Slot {
        private ResultSlot(Container container, int slot, int x, int y) {
            super(container, slot, x, y);
        }

        @Override
        public boolean mayPlace(ItemStack stack) {
            // Players may take from the output but never insert into it.
            return false;
        }

        @Override
        public boolean isActive() {
            return configurationPage == PAGE_MAIN;
        }

        @Override
        public void onTake(Player player, ItemStack stack) {
            super.onTake(player, stack);
            // Experience and recipe awards happen only on the server and only when a real furnace
            // block entity is behind the menu.
            if (player instanceof ServerPlayer serverPlayer && furnace != null) {
                furnace.awardUsedRecipesAndPopExperience(serverPlayer);
            }
        }
    }
}
