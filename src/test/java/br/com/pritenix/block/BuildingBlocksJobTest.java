/*
 * Checks the mod's building blocks in a TestWorld. It covers registry properties such as light
 * level, hardness and blast resistance, the violet barrier refusing a player's attempt to break
 * it, and the orientation and collision shapes that placement gives the cladding, the stair
 * support and a pillar column.
 */
package br.com.pritenix.block;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import br.com.pritenix.TestWorld;
import br.com.pritenix.neoforge.registry.NeoForgeBlocks;
import br.com.pritenix.neoforge.registry.NeoForgeItems;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.RotatedPillarBlock;
import net.minecraft.world.level.block.state.BlockState;
import org.junit.jupiter.api.Test;

class BuildingBlocksJobTest {
    /**
     * JUnit builds a new instance for each test method, so every test gets its own world.
     */
    private final TestWorld world = new TestWorld();

    @Test
    void theBuildingBlocksHaveTheirRegistryPropertiesAndPlaceAsTheirClassesSay() {
        assertEquals(12, NeoForgeBlocks.AMETHYST_LANTERN.get().defaultBlockState().getLightEmission());
        assertEquals(15, NeoForgeBlocks.AMETHYST_LAMP.get().defaultBlockState().getLightEmission());
        assertEquals(3.5F, NeoForgeBlocks.DEEPSLATE_PILLAR.get().properties().destroyTime());
        assertEquals(6F, NeoForgeBlocks.RESONANT_WHITE_STONE.get().properties().explosionResistance());

        // The barrier has no item; a lair sets it, and a survival player cannot break it.
        BlockPos barrier = new BlockPos(-2, 64, 0);
        world.level.setBlock(barrier, NeoForgeBlocks.VIOLET_ENERGY_BARRIER.get().defaultBlockState(), Block.UPDATE_ALL);
        assertEquals(15, world.level.getBlockState(barrier).getLightEmission());
        assertEquals(3_600_000F, NeoForgeBlocks.VIOLET_ENERGY_BARRIER.get().properties().explosionResistance());
        // destroyBlock returns false when the break is refused; the next line confirms that the
        // barrier is still there.
        assertFalse(world.player.gameMode.destroyBlock(barrier));
        assertTrue(world.level.getBlockState(barrier).is(NeoForgeBlocks.VIOLET_ENERGY_BARRIER.get()));

        // Cladding follows the face it is placed against; the stair support turns the way the player looks.
        world.use(new ItemStack(NeoForgeItems.RESONANT_WHITE_STONE_CLADDING.get()), new BlockPos(8, 63, 0), Direction.EAST);
        // Using the item on the east face of the floor block at x = 8, the edge of TestWorld's
        // floor, places it at x = 9, and the east face gives the X axis.
        assertEquals(Direction.Axis.X, world.level.getBlockState(new BlockPos(9, 63, 0)).getValue(RotatedPillarBlock.AXIS));
        // A yaw of 90 looks toward negative X, that is west, and the support takes that direction
        // as its facing.
        world.player.setYRot(90F);
        world.place(new ItemStack(NeoForgeItems.DEEPSLATE_STAIR_SUPPORT.get()), new BlockPos(0, 64, 2));
        assertEquals(Direction.WEST, world.level.getBlockState(new BlockPos(0, 64, 2)).getValue(DeepslateStairSupportBlock.FACING));

        // A column: a shaft narrower than the base it stands on.
        world.place(new ItemStack(NeoForgeItems.DEEPSLATE_PILLAR_BASE.get()), new BlockPos(0, 64, -2));
        world.place(new ItemStack(NeoForgeItems.DEEPSLATE_PILLAR.get()), new BlockPos(0, 65, -2));
        BlockState shaft = world.level.getBlockState(new BlockPos(0, 65, -2));
        // 3/16 = 0.1875, so the shaft's collision box is inset from the block edge, while the base
        // below it starts at 0.
        assertEquals(3 / 16D, shaft.getCollisionShape(world.level, new BlockPos(0, 65, -2)).bounds().minX);
        assertEquals(0D, world.level.getBlockState(new BlockPos(0, 64, -2)).getCollisionShape(world.level, new BlockPos(0, 64, -2)).bounds().minX);
    }
}
