/*
 * Exercises the two-block crystal growth chamber. A charged chamber with a core grows crystals
 * over PROCESSING_TICKS and shows its growth stage on both halves. Depending on the recipe, it
 * either keeps the core or uses it up. placeChargedChamberWithCore sets up the growth tests.
 * placeAndBreak builds a chamber holding a core, breaks one half with a given tool, and returns
 * the nearby item entities so the break test can count the drops.
 */
package br.com.pritenix.machine;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import br.com.pritenix.TestWorld;
import br.com.pritenix.item.manadrill.ManaDrillContent;
import br.com.pritenix.machine.block.CrystalGrowthChamberBlock;
import br.com.pritenix.machine.block.entity.CrystalGrowthChamberBlockEntity;
import br.com.pritenix.machine.registry.TechnologyBlocks;
import br.com.pritenix.machine.registry.TechnologyItems;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.phys.AABB;
import org.junit.jupiter.api.Test;

class CrystalGrowthChamberJobTest {
    private final TestWorld world = new TestWorld();
    private final BlockPos pos = new BlockPos(2, 64, 0);

    /**
     * Fills the chamber to CAPACITY and opens its menu. Only after that does the core go into menu
     * slot 0.
     */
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
        // Placing at pos puts the lower half there and the upper half in the block above.
        assertEquals(DoubleBlockHalf.LOWER, world.level.getBlockState(pos).getValue(CrystalGrowthChamberBlock.HALF));
        assertEquals(DoubleBlockHalf.UPPER, world.level.getBlockState(pos.above()).getValue(CrystalGrowthChamberBlock.HALF));

        // Halfway through, both halves show growth stage 2 and there is no output yet. The second
        // half of the time produces 4 amethyst shards and leaves the budding amethyst core in
        // place.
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
        // With a diamond core the recipe gives an emerald and empties the core slot.
        CrystalGrowthChamberBlockEntity chamber = placeChargedChamberWithCore(new ItemStack(Items.DIAMOND));
        world.tick(CrystalGrowthChamberTuning.PROCESSING_TICKS);
        assertTrue(chamber.getItem(CrystalGrowthChamberBlockEntity.SLOT_OUTPUT).is(Items.EMERALD));
        assertTrue(chamber.getItem(CrystalGrowthChamberBlockEntity.SLOT_CORE).isEmpty());
    }

    @Test
    void breakingEitherHalfWithAPickaxeRemovesBothAndDropsOneChamberWithItsCore() {
        // The chamber is broken once from each half. Each time both halves become air and the
        // drops add up to 2: one chamber item and the core. Discarding the drops keeps the next
        // pass from counting them again.
        for (BlockPos broken : new BlockPos[] {pos, pos.above()}) {
            var drops = placeAndBreak(broken, new ItemStack(ManaDrillContent.MANA_DRILL.get()));
            assertTrue(world.level.getBlockState(pos.above()).isAir());
            assertEquals(2, drops.stream().mapToInt(drop -> drop.getItem().getCount()).sum());
            assertTrue(drops.stream().anyMatch(drop -> drop.getItem().is(TechnologyBlocks.CRYSTAL_GROWTH_CHAMBER.get().asItem())));
            assertTrue(drops.stream().anyMatch(drop -> drop.getItem().is(Items.BUDDING_AMETHYST)));
            drops.forEach(drop -> drop.discard());
        }
        // Without the right tool the chamber drops nothing; its block entity still gives back the core.
        var drops = placeAndBreak(pos, ItemStack.EMPTY);
        assertEquals(1, drops.size());
        assertTrue(drops.getFirst().getItem().is(Items.BUDDING_AMETHYST));
    }

    /**
     * Always places the chamber at pos, whichever half is broken. It inserts the core from the top
     * and breaks the given position with the tool in the main hand. The lower half must be air
     * afterwards, and the item entities within 2 blocks of pos are returned.
     */
    private List<ItemEntity> placeAndBreak(BlockPos broken, ItemStack tool) {
        world.place(new ItemStack(TechnologyItems.CRYSTAL_GROWTH_CHAMBER.get()), pos);
        world.insertItem(pos, Direction.UP, new ItemStack(Items.BUDDING_AMETHYST));
        world.player.setItemInHand(InteractionHand.MAIN_HAND, tool);
        world.player.gameMode.destroyBlock(broken);
        assertTrue(world.level.getBlockState(pos).isAir());
        return world.level.getEntitiesOfClass(ItemEntity.class, new AABB(pos).inflate(2));
    }
}
