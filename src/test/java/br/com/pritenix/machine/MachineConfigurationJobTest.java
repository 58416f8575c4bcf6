/*
 * Changes machine settings through menu buttons and slots, then observes the effects through
 * capabilities, ticks and menu data. The crusher covers side configuration, how modules change
 * duration and energy, and overclock with its cooldown. The arcane furnace covers the
 * specialization's effect and which slots accept which items. The battery covers overclocked mana
 * conversion. Expected numbers come from the tuning classes rather than constants.
 */
package br.com.pritenix.machine;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import br.com.pritenix.TestWorld;
import br.com.pritenix.machine.block.entity.ArcaneFurnaceBlockEntity;
import br.com.pritenix.machine.block.entity.CrusherBlockEntity;
import br.com.pritenix.machine.block.entity.EnergyBatteryBlockEntity;
import br.com.pritenix.machine.menu.ArcaneFurnaceMenu;
import br.com.pritenix.machine.menu.CrusherMenu;
import br.com.pritenix.machine.menu.EnergyBatteryMenu;
import br.com.pritenix.machine.registry.TechnologyItems;
import br.com.pritenix.magic.ManaManager;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.transfer.transaction.Transaction;
import org.junit.jupiter.api.Test;

/** Side configuration, modules and overclock, set through the machines' menus. */
class MachineConfigurationJobTest {
    private final TestWorld world = new TestWorld();
    private final BlockPos pos = new BlockPos(2, 64, 0);

    /**
     * Places a crusher at pos and returns its opened menu.
     */
    private CrusherMenu placeCrusherAndOpen() {
        world.place(new ItemStack(TechnologyItems.CRUSHER.get()), pos);
        return world.open(pos);
    }

    @Test
    void sideButtonsChooseTheFacesThatTakeAndGiveEnergyAndItems() {
        CrusherMenu menu = placeCrusherAndOpen();
        // With all energy and item faces disabled, the top face refuses both energy and raw iron.
        menu.clickMenuButton(world.player, CrusherMenu.DISABLE_ALL_ENERGY);
        menu.clickMenuButton(world.player, CrusherMenu.DISABLE_ALL_ITEMS);
        assertEquals(0, world.insertEnergy(pos, Direction.UP, 100));
        assertEquals(0, world.insertItem(pos, Direction.UP, new ItemStack(Items.RAW_IRON)));

        // One click sets a face to INPUT, as the item side data shows. The top face then accepts
        // 100 energy and one raw iron, while north and down stay disabled and refuse them.
        menu.clickMenuButton(world.player, CrusherMenu.ENERGY_SIDE_BUTTON_START + MachineRelativeFace.TOP.ordinal());
        menu.clickMenuButton(world.player, CrusherMenu.ITEM_SIDE_BUTTON_START + MachineRelativeFace.TOP.ordinal());
        assertEquals(MachineConnectionMode.INPUT.ordinal(), menu.data(CrusherBlockEntity.DATA_ITEM_SIDE_START + MachineRelativeFace.TOP.ordinal()));
        assertEquals(100, world.insertEnergy(pos, Direction.UP, 100));
        assertEquals(0, world.insertEnergy(pos, Direction.NORTH, 100));
        assertEquals(1, world.insertItem(pos, Direction.UP, new ItemStack(Items.RAW_IRON)));
        assertEquals(0, world.insertItem(pos, Direction.DOWN, new ItemStack(Items.RAW_IRON)));

        // A second click on the top energy face switches it to output, so it now refuses insertion
        // but gives out 100. The root transaction closes without a commit, so these probes leave
        // the stored energy as it was.
        menu.clickMenuButton(world.player, CrusherMenu.ENERGY_SIDE_BUTTON_START + MachineRelativeFace.TOP.ordinal());
        try (Transaction transaction = Transaction.openRoot()) {
            assertEquals(0, world.level.getCapability(Capabilities.Energy.BLOCK, pos, Direction.UP).insert(100, transaction));
            assertEquals(100, world.level.getCapability(Capabilities.Energy.BLOCK, pos, Direction.UP).extract(100, transaction));
        }
    }

    @Test
    void modulesChangeDurationAndEnergyAsTheTuningGives() {
        CrusherMenu menu = placeCrusherAndOpen();
        menu.clickMenuButton(world.player, CrusherMenu.PAGE_MODULES);
        // Two acceleration modules go into slot 3 and three efficiency modules into slot 4.
        // processingTicks(false, 2) and energyPerTick(false, 2, 3) take those same counts.
        world.putInSlot(3, new ItemStack(TechnologyItems.ACCELERATION_MODULE.get(), 2));
        world.putInSlot(4, new ItemStack(TechnologyItems.EFFICIENCY_MODULE.get(), 3));
        world.insertEnergy(pos, Direction.UP, CrusherTuning.CAPACITY);
        world.insertItem(pos, Direction.UP, new ItemStack(Items.RAW_IRON));
        int ticks = CrusherTuning.processingTicks(false, 2);
        // Stopping one tick short reads the total and the per-tick cost while the operation still
        // runs. The last tick finishes it, having drawn ticks × energyPerTick from CAPACITY, and
        // iron dust appears in menu slot 1.
        world.tick(ticks - 1);
        assertEquals(ticks, menu.data(CrusherBlockEntity.DATA_TOTAL));
        assertEquals(CrusherTuning.energyPerTick(false, 2, 3), menu.data(CrusherBlockEntity.DATA_ENERGY_PER_TICK));
        world.tick(1);
        assertEquals(CrusherTuning.CAPACITY - ticks * CrusherTuning.energyPerTick(false, 2, 3), menu.data(CrusherBlockEntity.DATA_ENERGY));
        assertTrue(menu.getSlot(1).getItem().is(TechnologyItems.IRON_DUST.get()));

        BlockPos furnacePos = pos.offset(2, 0, 0);
        world.place(new ItemStack(TechnologyItems.ARCANE_FURNACE.get()), furnacePos);
        ArcaneFurnaceMenu furnace = world.open(furnacePos);
        furnace.clickMenuButton(world.player, ArcaneFurnaceMenu.PAGE_MODULES);
        // On the furnace, the blast furnace specialization goes into slot 4 and one efficiency
        // module into slot 3. After one tick with raw gold, the total and the per-tick cost match
        // the tuning for zero acceleration, one efficiency and the blast flag.
        world.putInSlot(4, new ItemStack(TechnologyItems.ARCANE_BLAST_FURNACE_SPECIALIZATION.get()));
        world.putInSlot(3, new ItemStack(TechnologyItems.EFFICIENCY_MODULE.get()));
        world.insertItem(furnacePos, Direction.UP, new ItemStack(Items.RAW_GOLD));
        world.insertEnergy(furnacePos, Direction.UP, ArcaneFurnaceTuning.CAPACITY);
        world.tick(1);
        assertEquals(ArcaneFurnaceTuning.processingTicks(false, 0, true), furnace.data(ArcaneFurnaceBlockEntity.DATA_TOTAL));
        assertEquals(ArcaneFurnaceTuning.energyPerTick(false, 0, 1, true), furnace.data(ArcaneFurnaceBlockEntity.DATA_ENERGY_PER_TICK));
    }

    @Test
    void moduleSlotsTakeOnlyWhatTheInventoryRulesAllow() {
        world.place(new ItemStack(TechnologyItems.ARCANE_FURNACE.get()), pos);
        ArcaneFurnaceMenu menu = world.open(pos);
        menu.clickMenuButton(world.player, ArcaneFurnaceMenu.PAGE_MODULES);
        // Slot 4 refuses the mineral beneficiation specialization, and slot 2 refuses the blast
        // furnace specialization.
        world.putInSlot(4, new ItemStack(TechnologyItems.MINERAL_BENEFICIATION_SPECIALIZATION.get()));
        world.putInSlot(2, new ItemStack(TechnologyItems.ARCANE_BLAST_FURNACE_SPECIALIZATION.get()));
        assertTrue(menu.getSlot(4).getItem().isEmpty());
        assertTrue(menu.getSlot(2).getItem().isEmpty());

        // With the blast specialization in slot 4, slot 2 refuses an acceleration module but takes
        // an efficiency module. After that, slot 3 refuses a second efficiency module.
        world.putInSlot(4, new ItemStack(TechnologyItems.ARCANE_BLAST_FURNACE_SPECIALIZATION.get()));
        world.putInSlot(2, new ItemStack(TechnologyItems.ACCELERATION_MODULE.get()));
        assertTrue(menu.getSlot(2).getItem().isEmpty());
        world.putInSlot(2, new ItemStack(TechnologyItems.EFFICIENCY_MODULE.get()));
        world.putInSlot(3, new ItemStack(TechnologyItems.EFFICIENCY_MODULE.get()));
        assertFalse(menu.getSlot(2).getItem().isEmpty());
        assertTrue(menu.getSlot(3).getItem().isEmpty());
    }

    @Test
    void overclockHalvesTheWorkDoublesTheEnergyThenCoolsDown() {
        CrusherMenu menu = placeCrusherAndOpen();
        // The toggle button reports success when it turns overclock on.
        assertTrue(menu.clickMenuButton(world.player, CrusherMenu.TOGGLE_OVERCLOCK));
        world.insertEnergy(pos, Direction.UP, CrusherTuning.CAPACITY);
        world.insertItem(pos, Direction.UP, new ItemStack(Items.RAW_IRON, 2));
        // Overclock halves the run, so processingTicks(true) equals PROCESSING_TICKS / 2. Two raw
        // iron, run in 2 × ticks plus one tick, give 4 dust. Each tick draws 2 × ENERGY_PER_TICK,
        // so CAPACITY - 2 × ticks × 2 × ENERGY_PER_TICK remains. The cooldown total comes from the
        // 2 × ticks spent overclocked.
        int ticks = CrusherTuning.processingTicks(true);
        assertEquals(CrusherTuning.PROCESSING_TICKS / 2, ticks);
        world.tick(2 * ticks + 1);
        assertEquals(4, menu.getSlot(1).getItem().getCount());
        assertEquals(CrusherTuning.CAPACITY - 2 * ticks * 2 * CrusherTuning.ENERGY_PER_TICK, menu.data(CrusherBlockEntity.DATA_ENERGY));
        assertEquals(MachineOverclockTuning.cooldownTicks(2 * ticks), menu.data(CrusherBlockEntity.DATA_COOLDOWN_TOTAL));

        // A newly inserted raw iron waits out the cooldown. Its progress is still 0 one tick
        // before the cooldown ends, and two ticks later the cooldown reads 0 and progress has
        // reached 1.
        world.insertItem(pos, Direction.UP, new ItemStack(Items.RAW_IRON));
        world.tick(MachineOverclockTuning.cooldownTicks(2 * ticks) - 1);
        assertEquals(0, menu.data(CrusherBlockEntity.DATA_PROGRESS));
        world.tick(2);
        assertEquals(0, menu.data(CrusherBlockEntity.DATA_COOLDOWN));
        assertEquals(1, menu.data(CrusherBlockEntity.DATA_PROGRESS));
    }

    @Test
    void batteryOverclockDoublesTheManaConvertedThenCoolsDown() {
        world.place(new ItemStack(TechnologyItems.ENERGY_BATTERY.get()), pos);
        EnergyBatteryMenu menu = world.open(pos);
        // Absorption and overclock are both on before one interval passes. Then converted = 2 ×
        // BASE_MAX_MANA_PER_INTERVAL leaves the player's mana and becomes converted × FE_PER_MANA
        // energy.
        menu.clickMenuButton(world.player, EnergyBatteryMenu.TOGGLE_ABSORPTION);
        menu.clickMenuButton(world.player, EnergyBatteryMenu.TOGGLE_OVERCLOCK);
        double manaBefore = ManaManager.get(world.player).mana();
        world.tick(EnergyBatteryTuning.MANA_INTERVAL_TICKS);
        int converted = 2 * (int) EnergyBatteryTuning.BASE_MAX_MANA_PER_INTERVAL;
        assertEquals(manaBefore - converted, ManaManager.get(world.player).mana(), 1.0E-6D);
        assertEquals(converted * EnergyBatteryTuning.FE_PER_MANA, menu.data(EnergyBatteryBlockEntity.DATA_ENERGY));

        // Turning overclock off starts a cooldown of cooldownTicks over the one overclocked
        // interval, and while it runs the toggle button returns false.
        menu.clickMenuButton(world.player, EnergyBatteryMenu.TOGGLE_OVERCLOCK);
        assertEquals(MachineOverclockTuning.cooldownTicks(EnergyBatteryTuning.MANA_INTERVAL_TICKS), menu.data(EnergyBatteryBlockEntity.DATA_COOLDOWN));
        assertFalse(menu.clickMenuButton(world.player, EnergyBatteryMenu.TOGGLE_OVERCLOCK));
    }
}
