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
import net.neoforged.neoforge.transfer.energy.EnergyHandler;
import net.neoforged.neoforge.transfer.item.ItemResource;
import net.neoforged.neoforge.transfer.transaction.Transaction;
import org.junit.jupiter.api.Test;

class CrusherJobTest {
    @Test
    void aPlacedCrusherCrushesOreFedThroughItsCapabilitiesForTheTunedEnergy() {
        TestWorld world = new TestWorld();
        BlockPos pos = new BlockPos(2, 64, 0);
        world.place(new ItemStack(TechnologyItems.CRUSHER.get()), pos);
        assertTrue(world.level.getBlockState(pos).is(TechnologyBlocks.CRUSHER.get()));

        EnergyHandler energy = world.level.getCapability(Capabilities.Energy.BLOCK, pos, Direction.UP);
        try (Transaction transaction = Transaction.openRoot()) {
            assertEquals(2000, energy.insert(CrusherTuning.MAX_EXTERNAL_TRANSFER, transaction));
            assertEquals(1, world.level.getCapability(Capabilities.Item.BLOCK, pos, Direction.UP)
                    .insert(ItemResource.of(new ItemStack(Items.RAW_IRON)), 1, transaction));
            transaction.commit();
        }
        int operationTicks = CrusherTuning.processingTicks(false);
        int operationEnergy = operationTicks * CrusherTuning.energyPerTick(false);
        CrusherBlockEntity crusher = (CrusherBlockEntity) world.level.getBlockEntity(pos);
        for (int tick = 0; tick < operationTicks && crusher.getItem(CrusherBlockEntity.SLOT_OUTPUT).isEmpty(); tick++) {
            try (Transaction transaction = Transaction.openRoot()) {
                energy.insert(CrusherTuning.ENERGY_PER_TICK, transaction);
                transaction.commit();
            }
            world.tick(1);
        }

        ItemStack output = crusher.getItem(CrusherBlockEntity.SLOT_OUTPUT);
        assertTrue(output.is(TechnologyItems.IRON_DUST.get()));
        assertEquals(2, output.getCount());
        assertTrue(crusher.getItem(CrusherBlockEntity.SLOT_INPUT).isEmpty());
        assertEquals(2000 + operationTicks * CrusherTuning.ENERGY_PER_TICK - operationEnergy, energy.getAmountAsLong());
    }

    @Test
    void withMineralBeneficiationEveryFourthIronOreAlsoYieldsGoldDust() {
        TestWorld world = new TestWorld();
        BlockPos pos = new BlockPos(2, 64, 0);
        world.place(new ItemStack(TechnologyItems.CRUSHER.get()), pos);
        CrusherMenu menu = world.open(pos);
        menu.clickMenuButton(world.player, CrusherMenu.PAGE_MODULES);
        world.putInSlot(5, new ItemStack(TechnologyItems.MINERAL_BENEFICIATION_SPECIALIZATION.get()));
        world.insertItem(pos, Direction.UP, new ItemStack(Items.IRON_ORE, 5));
        world.insertEnergy(pos, Direction.UP, CrusherTuning.CAPACITY);

        CrusherBlockEntity crusher = (CrusherBlockEntity) world.level.getBlockEntity(pos);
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
        TestWorld world = new TestWorld();
        BlockPos pos = new BlockPos(2, 64, 0);
        world.place(new ItemStack(TechnologyItems.CRUSHER.get()), pos);
        world.insertEnergy(pos, Direction.UP, 1000);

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
