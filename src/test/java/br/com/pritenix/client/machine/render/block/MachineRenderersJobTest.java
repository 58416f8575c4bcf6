/*
 * Checks that each machine's block-entity renderer draws geometry from its block entity's state,
 * using one shared world. Eight blocks are placed: seven machines, plus a connector made by using
 * the connector item on the container's east face. After one tick, the idle crusher and battery
 * renders are checked. The machines are then powered and loaded, the coordinator gets a connection
 * through its menu, and each position is rendered after five more ticks. Facing and sneak state
 * live on the shared player, so placements and menu actions depend on the order shown.
 */
package br.com.pritenix.client.machine.render.block;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import br.com.pritenix.TestWorld;
import br.com.pritenix.machine.ArcaneStorageTerminalTuning;
import br.com.pritenix.machine.menu.ArcaneCoordinatorMenu;
import br.com.pritenix.machine.registry.TechnologyItems;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import org.junit.jupiter.api.Test;
import standin.StandInClient;

class MachineRenderersJobTest {
    private final TestWorld world = new TestWorld();

    @Test
    void eachMachineRendererExtractsItsBlockEntitysStateAndSubmitsGeometry() {
        StandInClient.connect(world.player);
        BlockPos crusher = place(TechnologyItems.CRUSHER.get(), new BlockPos(2, 64, 0));
        BlockPos furnace = place(TechnologyItems.ARCANE_FURNACE.get(), new BlockPos(-2, 64, 0));
        BlockPos battery = place(TechnologyItems.ENERGY_BATTERY.get(), new BlockPos(0, 64, 2));
        // Placed by a player looking west, the energizer faces east.
        world.player.setYRot(90.0F);
        BlockPos energizer = place(TechnologyItems.ENERGIZER.get(), new BlockPos(0, 64, -2));
        // Yaw goes back to 0 so the energizer's east facing does not carry over to the later
        // placements.
        world.player.setYRot(0.0F);
        BlockPos coordinator = place(TechnologyItems.ARCANE_COORDINATOR.get(), new BlockPos(-2, 64, -2));
        BlockPos container = place(TechnologyItems.ARCANE_CONTAINER.get(), new BlockPos(2, 64, -2));
        BlockPos terminal = place(TechnologyItems.ARCANE_STORAGE_TERMINAL.get(), new BlockPos(-2, 64, 2));
        // Shift is held only around this single use and is released before any menu is opened
        // below.
        world.player.setShiftKeyDown(true);
        world.use(new ItemStack(TechnologyItems.UNIVERSAL_ARCANE_CONNECTOR.get()), container, Direction.EAST);
        world.player.setShiftKeyDown(false);
        // The connector is the block placed on the container's east side, and it is rendered like
        // the machines.
        BlockPos connector = container.east();
        world.tick(1);
        // With no energy or input yet, the crusher's renderer submits no quads at all.
        assertTrue(StandInClient.renderBlockEntity(crusher).isEmpty());
        // An empty battery still draws its glowing core.
        assertEquals(6, StandInClient.renderBlockEntity(battery).stream()
                .filter(quad -> quad.renderType() == TechnologyMachineRenderTypes.EMISSIVE).count());

        for (BlockPos machine : List.of(crusher, furnace)) {
            // Crusher and furnace each get 10,000 energy and four raw iron through their top face.
            world.insertEnergy(machine, Direction.UP, 10_000);
            world.insertItem(machine, Direction.UP, new ItemStack(Items.RAW_IRON, 4));
        }
        world.insertEnergy(battery, Direction.UP, 50_000);
        world.insertEnergy(energizer, Direction.UP, 10_000);
        // Opening the energizer makes the putInSlot calls below fill its menu slots 0 and 1.
        world.open(energizer);
        world.putInSlot(0, new ItemStack(Items.AMETHYST_SHARD, 4));
        world.putInSlot(1, new ItemStack(Items.LAPIS_LAZULI, 2));
        world.insertArcaneEnergy(terminal, ArcaneStorageTerminalTuning.ENERGY_CAPACITY);
        // The coordinator is active once a machine is connected on one of its channels.
        ArcaneCoordinatorMenu channels = world.open(coordinator);
        // First select the first machine row, then cycle its connection.
        channels.clickMenuButton(world.player, ArcaneCoordinatorMenu.MACHINE_ROW_START);
        channels.clickMenuButton(world.player, ArcaneCoordinatorMenu.CYCLE_CONNECTION);
        world.tick(5);

        Map<BlockPos, List<SubmitNodeCollector.Quad>> drawn = new HashMap<>();
        for (BlockPos machine : List.of(crusher, furnace, battery, energizer, coordinator, container, terminal, connector)) {
            drawn.put(machine, StandInClient.renderBlockEntity(machine));
            assertFalse(drawn.get(machine).isEmpty(), () -> "nothing drawn at " + machine);
        }
        assertTrue(drawn.get(crusher).stream().anyMatch(quad -> quad.renderType() == TechnologyMachineRenderTypes.EMISSIVE));
        // The loaded furnace submits exactly three quads.
        assertEquals(3, drawn.get(furnace).size());
        // The floating item is drawn at the energizer's front, its east half.
        assertTrue(drawn.get(energizer).stream().filter(quad -> quad.renderType().texture().getPath().equals("textures/item/amethyst_shard.png"))
                .flatMap(quad -> quad.vertices().stream()).mapToDouble(vertex -> vertex.x()).min().orElse(0.0D) > energizer.getX() + 0.5D);
    }

    /**
     * Places one stack of the item at pos and returns that same pos, so each call can be assigned
     * directly.
     */
    private BlockPos place(Item machine, BlockPos pos) {
        world.place(new ItemStack(machine), pos);
        return pos;
    }
}
