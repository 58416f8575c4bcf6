/*
 * Checks that a witchlight keeps a light block at its own block position while it exists, that the
 * block lingers briefly after the entity is gone and is then cleared, and that a refresh leaves
 * any non-air block in place.
 */
package br.com.pritenix.entity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import br.com.pritenix.TestWorld;
import br.com.pritenix.neoforge.registry.NeoForgeBlocks;
import br.com.pritenix.neoforge.registry.NeoForgeEntities;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import org.junit.jupiter.api.Test;

class BorealWitchlightJobTest {
    @Test
    void theWitchlightKeepsItsLightBlockLitAndTheLightFadesOnceRefreshesStop() {
        TestWorld world = new TestWorld();
        // y 65.2 falls inside block 65, where the light is expected.
        BorealWitchlightEntity witchlight = world.spawn(NeoForgeEntities.BOREAL_WITCHLIGHT.get(), 3.5D, 65.2D, 3.5D);
        world.tick(30);
        BlockPos lit = new BlockPos(3, 65, 3);
        assertTrue(world.level.getBlockState(lit).is(NeoForgeBlocks.BOREAL_WITCHLIGHT_LIGHT.get()));
        assertEquals(BorealWitchlightEntity.LIGHT_LEVEL, world.level.getBlockState(lit).getLightEmission());

        witchlight.discard();
        // After the entity is discarded, the light is still there 12 ticks later and gone by tick
        // 16.
        world.tick(12);
        assertTrue(world.level.getBlockState(lit).is(NeoForgeBlocks.BOREAL_WITCHLIGHT_LIGHT.get()));
        world.tick(4);
        assertTrue(world.level.getBlockState(lit).isAir());
    }

    @Test
    void aRefreshNeverReplacesAnotherBlock() {
        TestWorld world = new TestWorld();
        world.level.setBlock(new BlockPos(3, 65, 3), Blocks.STONE.defaultBlockState(), Block.UPDATE_ALL);
        // Asks for light level 15 where stone already stands; the stone must stay.
        BorealWitchlightLightService.refresh(world.level, new BlockPos(3, 65, 3), 15);
        assertTrue(world.level.getBlockState(new BlockPos(3, 65, 3)).is(Blocks.STONE));
    }
}
