/*
 * Prepares the world around a GameTest before its function runs. It optionally loads a structure
 * template, removes every player from the server, resets the day time to the value seen on first
 * use, then computes the test box grown by the padding. Chunks covering that box are ticketed
 * until the test passes or fails; the box is cleared of blocks, scheduled ticks, block events and
 * non-player entities; the template is placed; and a barrier shell is built around the unpadded
 * structure bounds.
 */
package br.com.pritenix.port.gametest;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.SectionPos;
import net.minecraft.core.Vec3i;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.gametest.framework.GameTestInfo;
import net.minecraft.gametest.framework.GameTestListener;
import net.minecraft.gametest.framework.GameTestRunner;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.TicketType;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.chunk.LevelChunkSection;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructurePlaceSettings;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate;
import net.minecraft.world.phys.AABB;

public final class PortTestArea {
    /**
     * Passed as the update flags to every block and template placement in this class.
     */
    private static final int FLAGS = 818;
    /**
     * Ticket type keyed by ChunkPos, ordered by packed chunk coordinate.
     */
    private static final TicketType<ChunkPos> AREA = TicketType.create("arcane_realms_gametest_area",
            Comparator.comparingLong(ChunkPos::toLong));
    private static final int TICKET_DISTANCE = 2;
    /**
     * Holds -1 until the first prepare; afterwards every test starts at the day time recorded
     * then, for the life of the process.
     */
    private static long startDayTime = -1L;

    private PortTestArea() {
    }

    public static void prepare(GameTestHelper helper, int padding, boolean skyAccess, ResourceLocation structure) {
        ServerLevel level = helper.getLevel();
        // A path of exactly "empty" means no template, whatever the namespace; any other id must
        // exist or preparation throws.
        StructureTemplate template = structure.getPath().equals("empty")
                ? null
                : level.getStructureManager().get(structure).orElseThrow(() ->
                        new IllegalStateException("Missing test structure: " + structure));
        // A test with no template is treated as a 1x1x1 structure at the origin.
        Vec3i size = template == null ? new Vec3i(1, 1, 1) : template.getSize();

        // Remove leftover players, then hold the area's chunks until the test has finished.
        new ArrayList<>(level.getServer().getPlayerList().getPlayers())
                .forEach(player -> level.getServer().getPlayerList().remove(player));
        if (startDayTime < 0) {
            startDayTime = level.getDayTime();
        }
        level.setDayTime(startDayTime);
        // origin is the test's relative zero in world coordinates; for a 3x2x4 template and
        // padding 5, the box runs from origin to origin+(2,1,3), then grows by 5 on every side.
        BlockPos origin = helper.absolutePos(BlockPos.ZERO);
        BoundingBox area = BoundingBox.fromCorners(origin,
                origin.offset(size.getX() - 1, size.getY() - 1, size.getZ() - 1)).inflatedBy(padding);
        // Tickets go on before clearing so the chunks are held through the writes and the test
        // run.
        hold(helper, level, area);
        clear(level, area);
        level.getBlockTicks().clearArea(area);
        level.clearBlockEvents(area);
        // Non-player entities in the box are discarded; players are handled by the player-list
        // removal above.
        level.getEntitiesOfClass(Entity.class, AABB.of(area),
                entity -> !(entity instanceof Player)).forEach(Entity::discard);
        if (template != null) {
            template.placeInWorld(level, origin, origin, new StructurePlaceSettings(),
                    level.getRandom(), FLAGS);
        }

        // The barrier shell sits one block outside the unpadded structure. For size 1x1x1 it is
        // the 3x3x3 cube around origin: every block with x or z on the boundary, or y on the
        // floor, becomes a wall; the top block inside the walls becomes a roof only without sky
        // access; origin itself stays free.
        BlockPos low = origin.offset(-1, -1, -1);
        BlockPos high = origin.offset(size.getX(), size.getY(), size.getZ());
        BlockState barrier = Blocks.BARRIER.defaultBlockState();
        for (BlockPos pos : BlockPos.betweenClosed(low, high)) {
            boolean edge = pos.getX() == low.getX() || pos.getX() == high.getX()
                    || pos.getZ() == low.getZ() || pos.getZ() == high.getZ() || pos.getY() == low.getY();
            if (edge || pos.getY() == high.getY() && !skyAccess) {
                level.setBlock(pos, barrier, FLAGS);
            }
        }
    }

    private static void hold(GameTestHelper helper, ServerLevel level, BoundingBox area) {
        List<ChunkPos> chunks = new ArrayList<>();
        int minX = SectionPos.blockToSectionCoord(area.minX());
        int maxX = SectionPos.blockToSectionCoord(area.maxX());
        int minZ = SectionPos.blockToSectionCoord(area.minZ());
        int maxZ = SectionPos.blockToSectionCoord(area.maxZ());
        // Loads every chunk out to TICKET_DISTANCE beyond the box but tickets only chunks inside
        // it; for example, block x from -5 to 20 spans chunks -1 to 1, so x chunks -3 to 3 are
        // loaded.
        for (int x = minX - TICKET_DISTANCE; x <= maxX + TICKET_DISTANCE; x++) {
            for (int z = minZ - TICKET_DISTANCE; z <= maxZ + TICKET_DISTANCE; z++) {
                level.getChunk(x, z);
                if (x >= minX && x <= maxX && z >= minZ && z <= maxZ) {
                    ChunkPos chunk = new ChunkPos(x, z);
                    chunks.add(chunk);
                    level.getChunkSource().addRegionTicket(AREA, chunk, TICKET_DISTANCE, chunk);
                }
            }
        }
        // Tickets are released on pass or fail with the same arguments used to add them; the rerun
        // and structure-load callbacks do nothing.
        helper.testInfo.addListener(new GameTestListener() {
            @Override
            public void testStructureLoaded(GameTestInfo testInfo) {
            }

            @Override
            public void testPassed(GameTestInfo testInfo, GameTestRunner runner) {
                release();
            }

            @Override
            public void testFailed(GameTestInfo testInfo, GameTestRunner runner) {
                release();
            }

            @Override
            public void testAddedForRerun(GameTestInfo original, GameTestInfo copy, GameTestRunner runner) {
            }

            private void release() {
                chunks.forEach(chunk -> level.getChunkSource().removeRegionTicket(
                        AREA, chunk, TICKET_DISTANCE, chunk));
            }
        });
    }

    private static void clear(ServerLevel level, BoundingBox area) {
        BlockState air = Blocks.AIR.defaultBlockState();
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        for (int chunkX = SectionPos.blockToSectionCoord(area.minX());
                chunkX <= SectionPos.blockToSectionCoord(area.maxX()); chunkX++) {
            for (int chunkZ = SectionPos.blockToSectionCoord(area.minZ());
                    chunkZ <= SectionPos.blockToSectionCoord(area.maxZ()); chunkZ++) {
                LevelChunk chunk = level.getChunk(chunkX, chunkZ);
                for (int sectionY = SectionPos.blockToSectionCoord(area.minY());
                        sectionY <= SectionPos.blockToSectionCoord(area.maxY()); sectionY++) {
                    int index = level.getSectionIndexFromSectionY(sectionY);
                    // Skips section indices outside the chunk's section array, which covers parts
                    // of the box above or below the world height.
                    if (index < 0 || index >= chunk.getSections().length) {
                        continue;
                    }
                    LevelChunkSection section = chunk.getSection(index);
                    // All-air sections need no writes.
                    if (section.hasOnlyAir()) {
                        continue;
                    }
                    // Clips the box to this section's 16-block cube: chunk 1 covers x 16 to 31, so
                    // a box ending at x 20 gives maxX 20.
                    int minX = Math.max(area.minX(), SectionPos.sectionToBlockCoord(chunkX));
                    int maxX = Math.min(area.maxX(), SectionPos.sectionToBlockCoord(chunkX, 15));
                    int minZ = Math.max(area.minZ(), SectionPos.sectionToBlockCoord(chunkZ));
                    int maxZ = Math.min(area.maxZ(), SectionPos.sectionToBlockCoord(chunkZ, 15));
                    int minY = Math.max(area.minY(), SectionPos.sectionToBlockCoord(sectionY));
                    int maxY = Math.min(area.maxY(), SectionPos.sectionToBlockCoord(sectionY, 15));
                    for (int y = minY; y <= maxY; y++) {
                        for (int z = minZ; z <= maxZ; z++) {
                            for (int x = minX; x <= maxX; x++) {
                                pos.set(x, y, z);
                                // Only non-air blocks are rewritten, so blocks that are already
                                // air cause no updates.
                                if (!level.getBlockState(pos).isAir()) {
                                    level.setBlock(pos, air, FLAGS);
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}
