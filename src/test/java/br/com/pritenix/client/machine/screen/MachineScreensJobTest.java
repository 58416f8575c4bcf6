/*
 * Opens every technology machine screen in turn on one world and client. For each it checks what
 * the screen draws and that clicking its controls changes server-side state. open() places each
 * machine, uses it and waits one tick. When a capacity is given it also checks the empty energy
 * readout. Controls are found by their drawn label text through StandInClient.click, and drawn()
 * returns the texts of the screen that is open right now.
 */
package br.com.pritenix.client.machine.screen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import br.com.pritenix.TestWorld;
import br.com.pritenix.machine.ArcaneFurnaceTuning;
import br.com.pritenix.machine.CrusherTuning;
import br.com.pritenix.machine.CrystalGrowthChamberTuning;
import br.com.pritenix.machine.EnergizerTuning;
import br.com.pritenix.machine.EnergyBatteryTuning;
import br.com.pritenix.machine.block.entity.ArcaneCoordinatorBlockEntity;
import br.com.pritenix.machine.block.entity.CrusherBlockEntity;
import br.com.pritenix.machine.menu.CrusherMenu;
import br.com.pritenix.machine.registry.TechnologyItems;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.Test;
import standin.StandInClient;

class MachineScreensJobTest {
    /**
     * Label drawn on the overclock toggle while it is off; clicking it is expected to switch the
     * label to overclock_on.
     */
    private static final String OVERCLOCK_OFF = "screen.arcane_realms.machine.overclock_off";
    private final TestWorld world = new TestWorld();
    private final Minecraft client = StandInClient.connect(world.player);

    @Test
    void eachMachineScreenOpensFromItsMenuDrawsItsStateAndItsControlsReachTheServer() {
        open(TechnologyItems.CRUSHER.get(), new BlockPos(2, 64, 0), CrusherScreen.class, CrusherTuning.CAPACITY);
        StandInClient.click(OVERCLOCK_OFF, 0, false);
        // The toggle is read back through the server-side menu's data slot, which should be 1 once
        // overclock is on.
        assertEquals(1, ((CrusherMenu) world.player.containerMenu).data(CrusherBlockEntity.DATA_OVERCLOCK));
        assertTrue(drawn().contains("screen.arcane_realms.machine.overclock_on"));

        BlockPos furnace = new BlockPos(-2, 64, 2);
        open(TechnologyItems.ARCANE_FURNACE.get(), furnace, ArcaneFurnaceScreen.class, ArcaneFurnaceTuning.CAPACITY);
        // Both the furnace and the battery go through the side configuration, and each must stop
        // taking energy on its top face.
        disableEveryEnergyFace(furnace);
        BlockPos battery = new BlockPos(0, 64, 2);
        open(TechnologyItems.ENERGY_BATTERY.get(), battery, EnergyBatteryScreen.class, EnergyBatteryTuning.CAPACITY);
        disableEveryEnergyFace(battery);

        open(TechnologyItems.ENERGIZER.get(), new BlockPos(0, 64, -2), EnergizerScreen.class, EnergizerTuning.CAPACITY);
        StandInClient.click(OVERCLOCK_OFF, 0, false);
        assertTrue(drawn().contains("screen.arcane_realms.machine.overclock_on"));

        open(TechnologyItems.CRYSTAL_GROWTH_CHAMBER.get(), new BlockPos(2, 64, 2), CrystalGrowthChamberScreen.class,
                CrystalGrowthChamberTuning.CAPACITY);
        assertTrue(drawn().contains("screen.arcane_realms.crystal_growth_chamber.core"));

        BlockPos coordinatorPos = new BlockPos(-2, 64, -2);
        // A capacity of -1 skips the energy readout check for machines that show no FE line.
        open(TechnologyItems.ARCANE_COORDINATOR.get(), coordinatorPos, ArcaneCoordinatorScreen.class, -1);
        ArcaneCoordinatorBlockEntity coordinator = (ArcaneCoordinatorBlockEntity) world.level.getBlockEntity(coordinatorPos);
        int channels = coordinator.channels().size();
        // "+" starts adding a channel and the energy entry picks its kind, which leaves exactly
        // one more channel on the block entity.
        StandInClient.click("+", 0, false);
        StandInClient.click("machine.arcane_realms.channel.energy", 0, false);
        assertEquals(channels + 1, coordinator.channels().size());

        // The container shows its short capacity text, and the unpowered terminal reports no
        // energy.
        open(TechnologyItems.ARCANE_CONTAINER.get(), new BlockPos(2, 64, -2), ArcaneContainerScreen.class, -1);
        assertTrue(drawn().contains("screen.arcane_realms.arcane_container.capacity_short"));
        open(TechnologyItems.ARCANE_STORAGE_TERMINAL.get(), new BlockPos(-2, 64, 0), ArcaneStorageTerminalScreen.class, -1);
        assertTrue(drawn().contains("screen.arcane_realms.arcane_storage_terminal.no_energy"));
    }

    /** Places the machine, opens it with an empty hand and lets the server send the menu's data. */
    private void open(Item machine, BlockPos pos, Class<?> screen, int capacity) {
        world.place(new ItemStack(machine), pos);
        world.use(ItemStack.EMPTY, pos, Direction.UP);
        world.tick(1);
        assertInstanceOf(screen, client.screen);
        // A crusher with capacity C, for example, must draw "0 / C FE", since it was just placed
        // and holds no energy yet.
        if (capacity > 0) {
            assertTrue(drawn().contains("0 / " + capacity + " FE"));
        }
    }

    /** Opens the energy page of the side configuration and disables every face: no face takes energy then. */
    private void disableEveryEnergyFace(BlockPos pos) {
        // insertEnergy returns the amount accepted. Anything above 0 shows the top face takes
        // energy before the change, and 0 afterwards shows that disabling took effect.
        assertTrue(world.insertEnergy(pos, Direction.UP, 1000) > 0);
        // "FE" is the label of the energy page in the side configuration screen.
        StandInClient.click("FE", 0, false);
        StandInClient.click("screen.arcane_realms.machine_config.disable_all", 0, false);
        assertEquals(0, world.insertEnergy(pos, Direction.UP, 1000));
    }

    private static List<String> drawn() {
        // Texts are read fresh on each call, so results follow the screen that is open at that
        // moment.
        return StandInClient.draw(0, 0).texts.stream().map(GuiGraphicsExtractor.Text::text).toList();
    }
}
