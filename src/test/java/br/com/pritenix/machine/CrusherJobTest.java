/*
 * Runs a placed crusher through its block capabilities and its menu. Energy and items go in
 * through the top face, ticks drive the work, and results are read back from the block entity's
 * slots and the menu data. The tests cover a plain crushing cycle with its energy balance, the
 * beneficiation byproduct, and refusal of an item that has no recipe.
 */
package br.com.pritenix.machine;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import br.com.pritenix.TestWorld;
import br.com.pritenix.machine.block.entity.CrusherBlockEntity;
import br.com.pritenix.machine.menu.CrusherMenu;
import br.com.pritenix.machine.registry.TechnologyBlocks;
import br.com.pritenix.machine.registry.TechnologyItems;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.neoforge.capabilities.Capabilities;
import org.junit.jupiter.api.Test;

class CrusherJobTest {
    private final TestWorld world = new TestWorld();
    private final BlockPos pos = new BlockPos(2, 64, 0);

    @Test
    void aPlacedCrusherCrushesOreFedThroughItsCapabilitiesForTheTunedEnergy() {
        world.place(new ItemStack(TechnologyItems.CRUSHER.get()), pos);
        assertTrue(world.level.getBlockState(pos).is(TechnologyBlocks.CRUSHER.get()));
        // The first insert of MAX_EXTERNAL_TRANSFER is accepted as 2000, and one raw iron is
        // accepted as input.
        assertEquals(2000, world.insertEnergy(pos, Direction.UP, CrusherTuning.MAX_EXTERNAL_TRANSFER));
        assertEquals(1, world.insertItem(pos, Direction.UP, new ItemStack(Items.RAW_IRON)));
        int operationTicks = CrusherTuning.processingTicks(false);
        // One run without overclock costs its tick count times the per-tick cost. The loop adds
        // ENERGY_PER_TICK before every tick, so the final store is 2000 plus all the energy added,
        // minus what the run used.
        int operationEnergy = operationTicks * CrusherTuning.energyPerTick(false);
        for (int tick = 0; tick < operationTicks; tick++) {
            world.insertEnergy(pos, Direction.UP, CrusherTuning.ENERGY_PER_TICK);
            world.tick(1);
        }

        CrusherBlockEntity crusher = (CrusherBlockEntity) world.level.getBlockEntity(pos);
        ItemStack output = crusher.getItem(CrusherBlockEntity.SLOT_OUTPUT);
        assertTrue(output.is(TechnologyItems.IRON_DUST.get()));
        // One raw iron yields 2 iron dust and leaves the input slot empty.
        assertEquals(2, output.getCount());
        assertTrue(crusher.getItem(CrusherBlockEntity.SLOT_INPUT).isEmpty());
        assertEquals(2000 + operationTicks * CrusherTuning.ENERGY_PER_TICK - operationEnergy,
                world.level.getCapability(Capabilities.Energy.BLOCK, pos, Direction.UP).getAmountAsLong());
    }

    @Test
    void withMineralBeneficiationEveryFourthIronOreAlsoYieldsGoldDust() {
        world.place(new ItemStack(TechnologyItems.CRUSHER.get()), pos);
        CrusherMenu menu = world.open(pos);
        menu.clickMenuButton(world.player, CrusherMenu.PAGE_MODULES);
        // The specialization goes into slot 5 after the menu switches to its modules page.
        world.putInSlot(5, new ItemStack(TechnologyItems.MINERAL_BENEFICIATION_SPECIALIZATION.get()));
        world.insertItem(pos, Direction.UP, new ItemStack(Items.IRON_ORE, 5));
        world.insertEnergy(pos, Direction.UP, CrusherTuning.CAPACITY);

        CrusherBlockEntity crusher = (CrusherBlockEntity) world.level.getBlockEntity(pos);
        // Five ores run back to back at PROCESSING_TICKS each, with energy filled to capacity.
        // After three runs there is no gold dust yet. After all five there are 5 × 2 = 10 iron
        // dust and exactly one gold dust.
        world.tick(3 * CrusherTuning.PROCESSING_TICKS);
        assertTrue(crusher.getItem(CrusherBlockEntity.SLOT_BENEFICIATION_OUTPUT).isEmpty());
        world.tick(2 * CrusherTuning.PROCESSING_TICKS);

        assertEquals(10, crusher.getItem(CrusherBlockEntity.SLOT_OUTPUT).getCount());
        ItemStack byproduct = crusher.getItem(CrusherBlockEntity.SLOT_BENEFICIATION_OUTPUT);
        assertTrue(byproduct.is(TechnologyItems.GOLD_DUST.get()));
        assertEquals(1, byproduct.getCount());
    }

    @Test
    void anItemWithNoCrushingRecipeIsRefusedAndCostsNothing() {
        world.place(new ItemStack(TechnologyItems.CRUSHER.get()), pos);
        world.insertEnergy(pos, Direction.UP, 1000);

        // The snowball is refused in two ways. The capability accepts 0 of it, and menu slot 0 is
        // still empty after 20 ticks. Progress stays at 0 and the 1000 energy is untouched.
        assertEquals(0, world.insertItem(pos, Direction.UP, new ItemStack(Items.SNOWBALL)));
        CrusherMenu menu = world.open(pos);
        world.putInSlot(0, new ItemStack(Items.SNOWBALL));
        world.tick(20);

        CrusherBlockEntity crusher = (CrusherBlockEntity) world.level.getBlockEntity(pos);
        assertTrue(crusher.getItem(CrusherBlockEntity.SLOT_INPUT).isEmpty());
        assertEquals(0, menu.data(CrusherBlockEntity.DATA_PROGRESS));
        assertEquals(1000, menu.data(CrusherBlockEntity.DATA_ENERGY));
    }
}
