/*
 * Checks the arcane network in a test world. A coordinator discovers nearby machines, and its
 * owner connects them as inputs or outputs on energy and item channels, with a priority and
 * per-machine filters. A universal arcane connector, used while sneaking on a block face, puts an
 * endpoint on the neighbouring block that exposes the target block's items to the network. The
 * tests drive the coordinator through menu buttons and the world helper's connect method, then
 * tick and read the resulting capabilities and inventories.
 */
package br.com.pritenix.machine;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import br.com.pritenix.TestWorld;
import br.com.pritenix.machine.arcane.NeoForgeArcaneEndpoint;
import br.com.pritenix.machine.block.entity.ArcaneContainerBlockEntity;
import br.com.pritenix.machine.block.entity.CrusherBlockEntity;
import br.com.pritenix.machine.menu.ArcaneCoordinatorMenu;
import br.com.pritenix.machine.registry.TechnologyItems;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.neoforge.capabilities.Capabilities;
import org.junit.jupiter.api.Test;

/** The arcane coordinator and the universal arcane connector. */
class ArcaneNetworkJobTest {
    private final TestWorld world = new TestWorld();

    @Test
    void theOwnersCoordinatorMovesEnergyAndItemsByPriorityAndFilters() {
        BlockPos coordinator = new BlockPos(0, 64, 4);
        BlockPos battery = new BlockPos(-4, 64, 0);
        BlockPos lowCrusher = new BlockPos(4, 64, 0);
        BlockPos highCrusher = new BlockPos(4, 64, -4);
        BlockPos container = new BlockPos(-4, 64, -4);
        world.place(new ItemStack(TechnologyItems.ARCANE_COORDINATOR.get()), coordinator);
        world.place(new ItemStack(TechnologyItems.ENERGY_BATTERY.get()), battery);
        world.place(new ItemStack(TechnologyItems.CRUSHER.get()), lowCrusher);
        world.place(new ItemStack(TechnologyItems.CRUSHER.get()), highCrusher);
        world.place(new ItemStack(TechnologyItems.ARCANE_CONTAINER.get()), container);
        world.player.setShiftKeyDown(true);
        // Sneak-using the connector on the container's east face puts an endpoint at
        // container.east(), which is later connected as the item output.
        world.use(new ItemStack(TechnologyItems.UNIVERSAL_ARCANE_CONNECTOR.get()), container, Direction.EAST);
        world.player.setShiftKeyDown(false);
        world.insertEnergy(battery, Direction.UP, 1000);
        world.insertItem(container, Direction.UP, new ItemStack(Items.RAW_IRON, 4));
        world.insertItem(container, Direction.UP, new ItemStack(Items.RAW_GOLD, 4));
        world.tick(1);

        ServerPlayer stranger = world.server.addPlayer("Stranger", 0.5D, 64.0D, 2.5D);
        stranger.openMenu((MenuProvider) world.level.getBlockEntity(coordinator));
        // Only the owner may change the coordinator, so a second player's button click is refused.
        assertFalse(stranger.containerMenu.clickMenuButton(stranger, ArcaneCoordinatorMenu.CREATE_ITEM_CHANNEL));

        ArcaneCoordinatorMenu menu = world.open(coordinator);
        // Four connectable targets are discovered around the coordinator.
        assertEquals(4, menu.data(ArcaneCoordinatorMenu.DATA_DISCOVERED));
        world.connect(menu, battery, MachineConnectionMode.OUTPUT);
        world.connect(menu, lowCrusher, MachineConnectionMode.INPUT);
        world.connect(menu, highCrusher, MachineConnectionMode.INPUT);
        // Raising the priority right after highCrusher is connected is what sends all 1000 energy
        // from the battery to highCrusher and none to lowCrusher.
        assertTrue(menu.clickMenuButton(world.player, ArcaneCoordinatorMenu.MACHINE_PRIORITY_UP));

        // The item channel is separate from the energy one, so lowCrusher has to be connected
        // again as an item input.
        assertTrue(menu.clickMenuButton(world.player, ArcaneCoordinatorMenu.CREATE_ITEM_CHANNEL));
        world.connect(menu, container.east(), MachineConnectionMode.OUTPUT);
        world.connect(menu, lowCrusher, MachineConnectionMode.INPUT);
        menu.clickMenuButton(world.player, ArcaneCoordinatorMenu.CYCLE_CONNECTION_FACE);
        menu.setCarried(new ItemStack(Items.RAW_GOLD));
        // Clicking the first filter slot while carrying raw gold sets raw gold as that machine's
        // filter, so only raw gold is sent to the crusher.
        assertTrue(menu.clickMenuButton(world.player, ArcaneCoordinatorMenu.MACHINE_FILTER_SLOT_START));
        menu.setCarried(ItemStack.EMPTY);
        world.tick(5);

        assertEquals(0, world.level.getCapability(Capabilities.Energy.BLOCK, battery, Direction.UP).getAmountAsLong());
        assertEquals(1000, world.level.getCapability(Capabilities.Energy.BLOCK, highCrusher, Direction.UP).getAmountAsLong());
        assertEquals(0, world.level.getCapability(Capabilities.Energy.BLOCK, lowCrusher, Direction.UP).getAmountAsLong());
        CrusherBlockEntity crusher = (CrusherBlockEntity) world.level.getBlockEntity(lowCrusher);
        assertTrue(crusher.getItem(CrusherBlockEntity.SLOT_INPUT).is(Items.RAW_GOLD));
        ArcaneContainerBlockEntity storage = (ArcaneContainerBlockEntity) world.level.getBlockEntity(container);
        // The raw iron in slot 0 stays at 4 while the raw gold in slot 1 drops, which shows the
        // filter at work.
        assertEquals(4, storage.getItem(0).getCount());
        assertTrue(storage.getItem(1).getCount() < 4);
    }

    @Test
    void theConnectorRelaysTheItemsOfAForeignBlockButNotOfAnotherEndpoint() {
        BlockPos container = new BlockPos(-4, 64, -4);
        BlockPos crusher = new BlockPos(4, 64, 0);
        world.place(new ItemStack(TechnologyItems.ARCANE_CONTAINER.get()), container);
        world.place(new ItemStack(TechnologyItems.CRUSHER.get()), crusher);
        world.player.setShiftKeyDown(true);
        world.use(new ItemStack(TechnologyItems.UNIVERSAL_ARCANE_CONNECTOR.get()), container, Direction.EAST);
        world.use(new ItemStack(TechnologyItems.UNIVERSAL_ARCANE_CONNECTOR.get()), crusher, Direction.EAST);
        world.insertItem(container, Direction.UP, new ItemStack(Items.RAW_IRON, 3));

        NeoForgeArcaneEndpoint onContainer = (NeoForgeArcaneEndpoint) world.level.getBlockEntity(container.east());
        // The connector on the plain container relays all 3 raw iron through its front face.
        assertEquals(3, onContainer.arcaneItemOutput(MachineRelativeFace.FRONT).getAmountAsLong(0));
        NeoForgeArcaneEndpoint onCrusher = (NeoForgeArcaneEndpoint) world.level.getBlockEntity(crusher.east());
        // The crusher is itself an arcane endpoint, so the connector placed on it exposes neither
        // items nor energy.
        assertNull(onCrusher.arcaneItemInput(MachineRelativeFace.FRONT));
        assertNull(onCrusher.arcaneEnergy(MachineRelativeFace.FRONT));
    }
}
