package br.com.pritenix.machine;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import br.com.pritenix.TestWorld;
import br.com.pritenix.machine.block.CrystalGrowthChamberBlock;
import br.com.pritenix.machine.block.entity.CrystalGrowthChamberBlockEntity;
import br.com.pritenix.machine.registry.TechnologyBlocks;
import br.com.pritenix.machine.registry.TechnologyItems;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.phys.AABB;
import org.junit.jupiter.api.Test;

class CrystalGrowthChamberJobTest {
    private final TestWorld world = new TestWorld();
    private final BlockPos pos = new BlockPos(2, 64, 0);

    private CrystalGrowthChamberBlockEntity placeChargedChamberWithCore(ItemStack core) {
        world.place(new ItemStack(TechnologyItems.CRYSTAL_GROWTH_CHAMBER.get()), pos);
        world.insertEnergy(pos, Direction.UP, CrystalGrowthChamberTuning.CAPACITY);
        world.open(pos);
        world.putInSlot(0, core);
        return (CrystalGrowthChamberBlockEntity) world.level.getBlockEntity(pos);
    }

    @Test
    void growsAmethystOverItsTimeShowingTheStageOnBothHalvesAndKeepsTheCore() {
        CrystalGrowthChamberBlockEntity chamber = placeChargedChamberWithCore(new ItemStack(Items.BUDDING_AMETHYST));
        assertEquals(DoubleBlockHalf.LOWER, world.level.getBlockState(pos).getValue(CrystalGrowthChamberBlock.HALF));
        assertEquals(DoubleBlockHalf.UPPER, world.level.getBlockState(pos.above()).getValue(CrystalGrowthChamberBlock.HALF));

        world.tick(CrystalGrowthChamberTuning.PROCESSING_TICKS / 2);
        assertEquals(2, world.level.getBlockState(pos).getValue(CrystalGrowthChamberBlock.GROWTH_STAGE));
        assertEquals(2, world.level.getBlockState(pos.above()).getValue(CrystalGrowthChamberBlock.GROWTH_STAGE));
        assertTrue(chamber.getItem(CrystalGrowthChamberBlockEntity.SLOT_OUTPUT).isEmpty());

        world.tick(CrystalGrowthChamberTuning.PROCESSING_TICKS / 2);
        assertTrue(chamber.getItem(CrystalGrowthChamberBlockEntity.SLOT_OUTPUT).is(Items.AMETHYST_SHARD));
        assertEquals(4, chamber.getItem(CrystalGrowthChamberBlockEntity.SLOT_OUTPUT).getCount());
        assertTrue(chamber.getItem(CrystalGrowthChamberBlockEntity.SLOT_CORE).is(Items.BUDDING_AMETHYST));
    }

    @Test
    void aRecipeThatConsumesItsCoreUsesItUp() {
        CrystalGrowthChamberBlockEntity chamber = placeChargedChamberWithCore(new ItemStack(Items.DIAMOND));
        world.tick(CrystalGrowthChamberTuning.PROCESSING_TICKS);
        assertTrue(chamber.getItem(CrystalGrowthChamberBlockEntity.SLOT_OUTPUT).is(Items.EMERALD));
        assertTrue(chamber.getItem(CrystalGrowthChamberBlockEntity.SLOT_CORE).isEmpty());
    }

    @Test
    void breakingEitherHalfRemovesBothAndDropsOneChamberWithItsCore() {
        for (BlockPos broken : new BlockPos[] {pos, pos.above()}) {
            world.place(new ItemStack(TechnologyItems.CRYSTAL_GROWTH_CHAMBER.get()), pos);
            world.insertItem(pos, Direction.UP, new ItemStack(Items.BUDDING_AMETHYST));
            world.player.gameMode.destroyBlock(broken);
            assertTrue(world.level.getBlockState(pos).isAir());
            assertTrue(world.level.getBlockState(pos.above()).isAir());
            var drops = world.level.getEntitiesOfClass(ItemEntity.class, new AABB(pos).inflate(2));
            assertEquals(2, drops.stream().mapToInt(drop -> drop.getItem().getCount()).sum());
            assertTrue(drops.stream().anyMatch(drop -> drop.getItem().is(TechnologyBlocks.CRYSTAL_GROWTH_CHAMBER.get().asItem())));
            assertTrue(drops.stream().anyMatch(drop -> drop.getItem().is(Items.BUDDING_AMETHYST)));
            drops.forEach(drop -> drop.discard());
        }
    }
}
