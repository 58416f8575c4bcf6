/*
 * Checks how much the arcane container holds per slot and its open-state block property, then
 * drives a storage terminal wired to that container through a coordinator channel.
 * openPoweredTerminal builds the whole network, confirms the terminal is inactive before power
 * arrives, and returns a freshly opened, powered terminal menu. networkSlotOf then finds where an
 * item is listed so the test can click it. Each test gets a new TestWorld from the field
 * initializer, so the positions can be reused without clearing.
 */
package br.com.pritenix.machine;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import br.com.pritenix.TestWorld;
import br.com.pritenix.machine.block.ArcaneContainerBlock;
import br.com.pritenix.machine.block.entity.ArcaneContainerBlockEntity;
import br.com.pritenix.machine.menu.ArcaneCoordinatorMenu;
import br.com.pritenix.machine.menu.ArcaneStorageTerminalMenu;
import br.com.pritenix.machine.registry.TechnologyItems;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.inventory.ContainerInput;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import org.junit.jupiter.api.Test;

/** The arcane container and the storage terminal. */
class ArcaneStorageJobTest {
    private final TestWorld world = new TestWorld();
    private final BlockPos container = new BlockPos(4, 64, -4);
    private final BlockPos terminal = new BlockPos(4, 64, 0);

    @Test
    void theContainerHolds2048ItemsASlotAndShowsWhenItIsOpen() {
        // Inserting 3000 raw iron from the top is accepted in full. Slot 0 fills to 2048 and the
        // remaining 952 go to slot 1, since 2048 + 952 = 3000.
        world.place(new ItemStack(TechnologyItems.ARCANE_CONTAINER.get()), container);
        assertEquals(3000, world.insertItem(container, Direction.UP, new ItemStack(Items.RAW_IRON, 3000)));
        ArcaneContainerBlockEntity storage = (ArcaneContainerBlockEntity) world.level.getBlockEntity(container);
        assertEquals(27, storage.getContainerSize());
        assertEquals(2048, storage.getItem(0).getCount());
        assertEquals(952, storage.getItem(1).getCount());

        // Opening the container sets OPEN on its block state, and closing the player's container
        // clears it again.
        world.open(container);
        assertTrue(world.level.getBlockState(container).getValue(ArcaneContainerBlock.OPEN));
        world.player.closeContainer();
        assertFalse(world.level.getBlockState(container).getValue(ArcaneContainerBlock.OPEN));
    }

    /** A container with raw iron and two iron ingots, and a terminal powered by a battery over a coordinator channel. */
    private ArcaneStorageTerminalMenu openPoweredTerminal() {
        BlockPos coordinator = new BlockPos(0, 64, 4);
        BlockPos battery = new BlockPos(-4, 64, 0);
        world.place(new ItemStack(TechnologyItems.ARCANE_COORDINATOR.get()), coordinator);
        world.place(new ItemStack(TechnologyItems.ENERGY_BATTERY.get()), battery);
        world.place(new ItemStack(TechnologyItems.ARCANE_STORAGE_TERMINAL.get()), terminal);
        world.place(new ItemStack(TechnologyItems.ARCANE_CONTAINER.get()), container);
        world.insertItem(container, Direction.UP, new ItemStack(Items.RAW_IRON, 10));
        world.insertItem(container, Direction.UP, new ItemStack(Items.IRON_INGOT, 2));
        // The terminal is opened after one tick, while no channel exists yet, so DATA_ACTIVE must
        // still read 0.
        world.tick(1);
        ArcaneStorageTerminalMenu unpowered = world.open(terminal);
        assertEquals(0, unpowered.data(ArcaneStorageTerminalMenu.DATA_ACTIVE));

        // The coordinator menu has to be open before connect is called, because the channels are
        // set through it. The battery is the OUTPUT end and the terminal is the INPUT end. After
        // two ticks the terminal is opened again, so the returned menu shows the powered state.
        world.insertEnergy(battery, Direction.UP, 2000);
        ArcaneCoordinatorMenu channels = world.open(coordinator);
        world.connect(channels, battery, MachineConnectionMode.OUTPUT);
        world.connect(channels, terminal, MachineConnectionMode.INPUT);
        world.tick(2);
        return world.open(terminal);
    }

    /**
     * Scans only the network slots, 0 to NETWORK_SLOT_COUNT - 1, and returns the first slot whose
     * stack is the item, or -1 when the listing lacks it.
     */
    private int networkSlotOf(ArcaneStorageTerminalMenu menu, net.minecraft.world.item.Item item) {
        for (int slot = 0; slot < ArcaneStorageTerminalMenu.NETWORK_SLOT_COUNT; slot++) {
            if (menu.getSlot(slot).getItem().is(item)) {
                return slot;
            }
        }
        return -1;
    }

    @Test
    void aPoweredTerminalListsExtractsInsertsAndCrafts() {
        ArcaneStorageTerminalMenu menu = openPoweredTerminal();
        assertEquals(1, menu.data(ArcaneStorageTerminalMenu.DATA_ACTIVE));
        assertEquals(2, menu.data(ArcaneStorageTerminalMenu.DATA_ITEM_TYPES));
        assertEquals(12, menu.data(ArcaneStorageTerminalMenu.DATA_TOTAL_ITEMS));

        // Picking up the raw iron listing puts all 10 on the cursor at once, which leaves 12 - 10
        // = 2 items, the ingots, in the network.
        menu.clicked(networkSlotOf(menu, Items.RAW_IRON), 0, ContainerInput.PICKUP, world.player);
        assertEquals(10, menu.getCarried().getCount());
        assertEquals(2, menu.data(ArcaneStorageTerminalMenu.DATA_TOTAL_ITEMS));
        // The carried stack goes into player inventory slot 9 and the cursor is cleared.
        // Shift-clicking menu slot 50 then sends the ten back, which restores the total of 12.
        world.player.getInventory().setItem(9, menu.getCarried());
        menu.setCarried(ItemStack.EMPTY);
        menu.clicked(50, 0, ContainerInput.QUICK_MOVE, world.player);
        assertEquals(12, menu.data(ArcaneStorageTerminalMenu.DATA_TOTAL_ITEMS));
        // One shift-click on a network slot pulls one stack, however many the network holds.
        world.insertItem(container, Direction.UP, new ItemStack(Items.DIAMOND, 200));
        // The tick comes before the search so that the 200 new diamonds are listed.
        world.tick(1);
        menu.clicked(networkSlotOf(menu, Items.DIAMOND), 0, ContainerInput.QUICK_MOVE, world.player);
        // The total is 12 + 200 = 212 before the click and 212 - 64 = 148 after one stack leaves.
        assertEquals(12 + 200 - 64, menu.data(ArcaneStorageTerminalMenu.DATA_TOTAL_ITEMS));

        // Two iron ingots in menu slots 42 and 44 make shears, and a pickup on slot 40 puts them
        // on the cursor.
        world.putInSlot(42, new ItemStack(Items.IRON_INGOT));
        world.putInSlot(44, new ItemStack(Items.IRON_INGOT));
        menu.clicked(40, 0, ContainerInput.PICKUP, world.player);
        assertTrue(menu.getCarried().is(Items.SHEARS));
    }
}
