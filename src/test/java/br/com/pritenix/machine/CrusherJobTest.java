package br.com.pritenix.machine;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import br.com.pritenix.TestWorld;
import br.com.pritenix.machine.block.entity.CrusherBlockEntity;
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
}
