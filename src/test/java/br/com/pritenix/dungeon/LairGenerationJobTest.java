/*
 * Checks that the ice witch lair and the arcane pillager lair generate at chunk (6, 6) only when
 * the ground there suits them, and that a lair that does generate places its piece and a tagged
 * boss. The test builds a stone slope once, blocks both lairs with a single stone spike over the
 * entry block, then removes the spike and expects each lair's piece, bounding box and boss.
 * `generate` runs world generation for an `arcane_realms` structure id over the fixed chunk.
 * `assertBossAt` takes the first entity of a type near a point and checks its exact position and
 * tag.
 */
package br.com.pritenix.dungeon;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import br.com.pritenix.TestWorld;
import br.com.pritenix.entity.ArcanePillagerEntity;
import br.com.pritenix.entity.SnowWitchEntity;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.StructurePiece;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;
import standin.StandInWorldgen;

class LairGenerationJobTest {
    /**
     * A chunk spans 16 blocks and `getMiddleBlockX`/`getMiddleBlockZ` add 8 to its first block, so
     * chunk 6 gives an entry block at x = z = 96 + 8 = 104.
     */
    private static final ChunkPos CHUNK = new ChunkPos(6, 6);
    private static final int ENTRY_X = CHUNK.getMiddleBlockX();
    private static final int ENTRY_Z = CHUNK.getMiddleBlockZ();
    /**
     * The Y of the stone on the level side of the slope; every expected box and boss position
     * below is measured from it.
     */
    private static final int GROUND = 70;

    @Test
    void eachLairTurnsIntoTheHillAtItsNaturalEntranceOrStaysOutWhereTheTerrainDoesNotFit() {
        TestWorld world = new TestWorld();
        // Level ground east of the entry, rising one block a step to the west: only the rotation whose inside runs
        // west has its entrance facade on level ground and a roof of hill over it.
        for (int x = ENTRY_X - 40; x <= ENTRY_X + 40; x++) {
            for (int z = ENTRY_Z - 40; z <= ENTRY_Z + 40; z++) {
                // Each column gets a single stone block at GROUND plus its distance west of the
                // entry, so x = ENTRY_X - 5 has stone at y 75 and every x at or east of the entry
                // has stone at y 70.
                world.level.setBlock(new BlockPos(x, GROUND + Math.max(0, ENTRY_X - x), z), Blocks.STONE.defaultBlockState(),
                        Block.UPDATE_KNOWN_SHAPE);
            }
        }
        // Ten blocks straight above the entry block; with only this block added, the test expects
        // both lairs to refuse to generate.
        BlockPos spike = new BlockPos(ENTRY_X, GROUND + 10, ENTRY_Z);
        world.level.setBlock(spike, Blocks.STONE.defaultBlockState(), Block.UPDATE_KNOWN_SHAPE);
        assertEquals(List.of(), generate(world, "ice_witch_lair"));
        assertEquals(List.of(), generate(world, "arcane_pillager_lair"));
        // A refused lair must also leave no boss, so no witch or pillager may exist within 64
        // blocks of the spike.
        assertEquals(List.of(), world.level.getEntitiesOfClass(Entity.class, new AABB(spike).inflate(64.0D),
                entity -> entity instanceof SnowWitchEntity || entity instanceof ArcanePillagerEntity));

        // Clearing the spike is the only change before the second attempt, which uses the same
        // world and the same chunk.
        world.level.setBlock(spike, Blocks.AIR.defaultBlockState(), Block.UPDATE_KNOWN_SHAPE);
        // Turned a quarter clockwise, the entrance (ice witch local 17,7,0) stays on the entry block and the lair runs west.
        List<StructurePiece> witchLair = generate(world, "ice_witch_lair");
        assertEquals(IceWitchLairPiece.class, witchLair.getFirst().getClass());
        // The box ends at ENTRY_X and reaches 20 blocks west, runs from 7 below ground to 10 above
        // it, and spans 17 blocks either side in Z, so the whole lair lies inside the hill.
        assertEquals(new BoundingBox(ENTRY_X - 20, GROUND - 7, ENTRY_Z - 17, ENTRY_X, GROUND + 10, ENTRY_Z + 17),
                witchLair.getFirst().getBoundingBox());
        // The witch must stand 11.5 blocks west of the entry and 4 below ground; the .5 in Z puts
        // it on a block centre.
        assertBossAt(world, SnowWitchEntity.class, IceWitchLairManager.GENERATED_BOSS_TAG,
                new Vec3(ENTRY_X - 11.5D, GROUND - 4, ENTRY_Z + 0.5D));

        List<StructurePiece> pillagerLair = generate(world, "arcane_pillager_lair");
        assertEquals(ArcanePillagerLairPiece.class, pillagerLair.getFirst().getClass());
        // The pillager lair is larger: 30 blocks west of the entry, from 15 below ground to 6
        // above it, and 18 blocks either side in Z.
        assertEquals(new BoundingBox(ENTRY_X - 30, GROUND - 15, ENTRY_Z - 18, ENTRY_X, GROUND + 6, ENTRY_Z + 18),
                pillagerLair.getFirst().getBoundingBox());
        assertBossAt(world, ArcanePillagerEntity.class, ArcanePillagerLairManager.GENERATED_BOSS_TAG,
                new Vec3(ENTRY_X - 22.5D, GROUND - 9, ENTRY_Z + 0.5D));
    }

    private static List<StructurePiece> generate(TestWorld world, String structure) {
        return StandInWorldgen.generate(world.level, Identifier.fromNamespaceAndPath("arcane_realms", structure), CHUNK);
    }

    private static void assertBossAt(TestWorld world, Class<? extends Entity> type, String tag, Vec3 position) {
        // The search box is the block holding the expected position, grown 64 blocks each way;
        // `getFirst` throws if no boss of that type exists, which fails the test.
        Entity boss = world.level.getEntitiesOfClass(type, new AABB(BlockPos.containing(position)).inflate(64.0D), entity -> true)
                .getFirst();
        // The position is compared exactly, so a boss that has moved even slightly fails the
        // check.
        assertEquals(position, boss.position());
        assertTrue(boss.entityTags().contains(tag));
    }
}
