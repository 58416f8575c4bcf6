/*
 * Tests the energy battery's energy flow: output on a face chosen through its menu, conversion of
 * its owner's mana while that owner is in range, and ambient absorption for a battery no player
 * owns. energyAt reads the amount stored in any block through the energy capability on its top
 * face.
 */
package br.com.pritenix.machine;

import static org.junit.jupiter.api.Assertions.assertEquals;

import br.com.pritenix.TestWorld;
import br.com.pritenix.machine.block.EnergyBatteryBlock;
import br.com.pritenix.machine.block.entity.EnergyBatteryBlockEntity;
import br.com.pritenix.machine.menu.EnergyBatteryMenu;
import br.com.pritenix.machine.registry.TechnologyBlocks;
import br.com.pritenix.machine.registry.TechnologyItems;
import br.com.pritenix.magic.ManaManager;
import br.com.pritenix.magic.ManaState;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.neoforged.neoforge.capabilities.Capabilities;
import org.junit.jupiter.api.Test;

class EnergyBatteryJobTest {
    private final TestWorld world = new TestWorld();
    private final BlockPos pos = new BlockPos(2, 64, 0);

    /**
     * Reads the stored amount through the top face's energy capability and narrows it to int.
     */
    private int energyAt(BlockPos at) {
        return (int) world.level.getCapability(Capabilities.Energy.BLOCK, at, Direction.UP).getAmountAsLong();
    }

    @Test
    void storesEnergyAndPushesItOnlyThroughTheFaceSetToOutput() {
        world.place(new ItemStack(TechnologyItems.ENERGY_BATTERY.get()), pos);
        world.place(new ItemStack(TechnologyItems.CRUSHER.get()), pos.east());
        world.place(new ItemStack(TechnologyItems.CRUSHER.get()), pos.west());
        EnergyBatteryMenu menu = world.open(pos);
        menu.clickMenuButton(world.player, EnergyBatteryMenu.DISABLE_ALL_ENERGY);
        // The battery's FACING decides which relative face points east, so the button index comes
        // from MachineRelativeFace.fromWorld rather than from a fixed face. After all faces are
        // disabled, two clicks on that face set it to output. The top face is still disabled, so
        // the 5000 inserted from above is refused.
        int east = MachineRelativeFace.fromWorld(world.level.getBlockState(pos).getValue(EnergyBatteryBlock.FACING), Direction.EAST).ordinal();
        menu.clickMenuButton(world.player, EnergyBatteryMenu.SIDE_BUTTON_START + east);
        menu.clickMenuButton(world.player, EnergyBatteryMenu.SIDE_BUTTON_START + east);
        assertEquals(0, world.insertEnergy(pos, Direction.UP, 5000));

        // One click sets the top face to input, and it takes the full 5000. After one tick, 2000
        // has moved to the east crusher and none to the west one, which leaves 3000 in the
        // battery.
        menu.clickMenuButton(world.player, EnergyBatteryMenu.SIDE_BUTTON_START + MachineRelativeFace.TOP.ordinal());
        assertEquals(5000, world.insertEnergy(pos, Direction.UP, 5000));
        world.tick(1);

        assertEquals(3000, energyAt(pos));
        assertEquals(2000, energyAt(pos.east()));
        assertEquals(0, energyAt(pos.west()));
    }

    @Test
    void convertsTheOwnersManaInRangeDownToTheReserve() {
        world.place(new ItemStack(TechnologyItems.ENERGY_BATTERY.get()), pos);
        ManaState mana = ManaManager.get(world.player);
        // Burns mana until exactly 1 point remains above DEFAULT_RESERVE_PERCENT of the maximum.
        // One interval then converts that single point into FE_PER_MANA energy and stops at the
        // reserve.
        mana.tryConsume(mana.mana() - mana.maxMana() * EnergyBatteryTuning.DEFAULT_RESERVE_PERCENT / 100.0D - 1.0D);
        EnergyBatteryMenu menu = world.open(pos);
        menu.clickMenuButton(world.player, EnergyBatteryMenu.TOGGLE_ABSORPTION);
        world.tick(EnergyBatteryTuning.MANA_INTERVAL_TICKS);

        assertEquals(EnergyBatteryTuning.FE_PER_MANA, energyAt(pos));
        assertEquals(mana.maxMana() * EnergyBatteryTuning.DEFAULT_RESERVE_PERCENT / 100.0D, mana.mana(), 1.0E-6D);

        // After the mana is refilled and the player moves to x 30.5, another interval adds no
        // energy and the mana stays full, so conversion needs the owner nearby.
        mana.regenerate(mana.maxMana());
        world.player.setPos(30.5D, 64.0D, 0.5D);
        world.tick(EnergyBatteryTuning.MANA_INTERVAL_TICKS);
        assertEquals(EnergyBatteryTuning.FE_PER_MANA, energyAt(pos));
        assertEquals(mana.maxMana(), mana.mana(), 1.0E-6D);
    }

    @Test
    void ambientAbsorptionChargesABatteryThatNoPlayerOwns() {
        // Setting the block directly, instead of placing it from an item, leaves the battery with
        // no owner.
        world.level.setBlock(pos, TechnologyBlocks.ENERGY_BATTERY.get().defaultBlockState(), Block.UPDATE_ALL);
        EnergyBatteryMenu menu = world.open(pos);
        menu.clickMenuButton(world.player, EnergyBatteryMenu.PAGE_MODULES);
        world.putInSlot(EnergyBatteryBlockEntity.SLOT_SPECIALIZATION, new ItemStack(TechnologyItems.AMBIENT_ABSORPTION_SPECIALIZATION.get()));
        menu.clickMenuButton(world.player, EnergyBatteryMenu.TOGGLE_ABSORPTION);
        world.player.closeContainer();
        world.player.setPos(30.5D, 64.0D, 0.5D);
        double manaBefore = ManaManager.get(world.player).mana();
        world.tick(EnergyBatteryTuning.MANA_INTERVAL_TICKS);

        // The stored energy equals ambientEnergyPerTick(false, 0, 0) for each tick of one
        // interval. The distant player's mana is unchanged, even though that player turned
        // absorption on through the menu.
        assertEquals(EnergyBatteryTuning.ambientEnergyPerTick(false, 0, 0) * EnergyBatteryTuning.MANA_INTERVAL_TICKS, energyAt(pos));
        assertEquals(manaBefore, ManaManager.get(world.player).mana());
    }
}
