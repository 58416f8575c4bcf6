/*
 * Fills the energizer's input slots through its menu, with energy at capacity, and checks after
 * one PROCESSING_TICKS run what lands in the output and what remains in the inputs. The second
 * test shows that a recipe gated by the core synthesis specialization does nothing, and spends no
 * energy, until that item is installed.
 */
package br.com.pritenix.machine;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import br.com.pritenix.TestWorld;
import br.com.pritenix.machine.block.entity.EnergizerBlockEntity;
import br.com.pritenix.machine.menu.EnergizerMenu;
import br.com.pritenix.machine.registry.TechnologyItems;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import org.junit.jupiter.api.Test;

class EnergizerJobTest {
    private final TestWorld world = new TestWorld();
    private final BlockPos pos = new BlockPos(2, 64, 0);

    @Test
    void combinesItsInputsWithTheirCountsIntoTheOutput() {
        world.place(new ItemStack(TechnologyItems.ENERGIZER.get()), pos);
        world.insertEnergy(pos, Direction.UP, EnergizerTuning.CAPACITY);
        world.open(pos);
        world.putInSlot(0, new ItemStack(Items.AMETHYST_SHARD, 5));
        world.putInSlot(1, new ItemStack(Items.LAPIS_LAZULI, 2));
        // 5 amethyst shards and 2 lapis give one budding amethyst. One shard remains, so the
        // recipe took 4 shards and both lapis.
        world.tick(EnergizerTuning.PROCESSING_TICKS);

        EnergizerBlockEntity energizer = (EnergizerBlockEntity) world.level.getBlockEntity(pos);
        assertTrue(energizer.getItem(EnergizerBlockEntity.SLOT_OUTPUT).is(Items.BUDDING_AMETHYST));
        assertEquals(1, energizer.getItem(EnergizerBlockEntity.SLOT_PRIMARY_INPUT).getCount());
        assertTrue(energizer.getItem(EnergizerBlockEntity.SLOT_CATALYST_INPUT).isEmpty());
    }

    @Test
    void aCoreSynthesisRecipeRunsOnlyWithTheSpecializationInstalled() {
        world.place(new ItemStack(TechnologyItems.ENERGIZER.get()), pos);
        world.insertEnergy(pos, Direction.UP, EnergizerTuning.CAPACITY);
        EnergizerMenu menu = world.open(pos);
        world.putInSlot(0, new ItemStack(Items.DIAMOND));
        world.putInSlot(1, new ItemStack(Items.AMETHYST_SHARD, 8));
        world.putInSlot(2, new ItemStack(Items.EMERALD, 2));
        // Without the specialization no output appears, and the stored energy still equals
        // CAPACITY.
        world.tick(EnergizerTuning.PROCESSING_TICKS);
        EnergizerBlockEntity energizer = (EnergizerBlockEntity) world.level.getBlockEntity(pos);
        assertTrue(energizer.getItem(EnergizerBlockEntity.SLOT_OUTPUT).isEmpty());
        assertEquals(EnergizerTuning.CAPACITY, menu.data(EnergizerBlockEntity.DATA_ENERGY));

        menu.clickMenuButton(world.player, EnergizerMenu.PAGE_MODULES);
        // With the specialization in slot 6 of the modules page, the same inputs yield an ender
        // pearl and use up the two emeralds in the tertiary slot.
        world.putInSlot(6, new ItemStack(TechnologyItems.CORE_SYNTHESIS_SPECIALIZATION.get()));
        world.tick(EnergizerTuning.PROCESSING_TICKS);
        assertTrue(energizer.getItem(EnergizerBlockEntity.SLOT_OUTPUT).is(Items.ENDER_PEARL));
        assertTrue(energizer.getItem(EnergizerBlockEntity.SLOT_TERTIARY_INPUT).isEmpty());
    }
}
