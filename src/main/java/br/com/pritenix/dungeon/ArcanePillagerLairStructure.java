/*
 * Decides whether, and in which rotation, the arcane pillager lair template generates in a chunk.
 * findGenerationPoint treats the chunk's middle column as the entrance floor. findBestEntrance
 * then tries four rotations; for each it places the origin so that the rotated entry offset lands
 * on that floor. A rotation must pass the entrance checks and either the cover check or the mound
 * check, and the candidates that pass are scored. The highest score becomes one
 * ArcanePillagerLairPiece; when no rotation passes, the chunk gets no structure. Every height
 * probe goes through groundHeight, and one is subtracted when the top solid block is needed.
 */
package br.com.pritenix.dungeon;

import br.com.pritenix.machine.TechnologyContentIds;
import br.com.pritenix.neoforge.registry.NeoForgeStructures;

import com.mojang.serialization.MapCodec;

import java.util.List;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureType;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePiecesBuilder;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager;

public final class ArcanePillagerLairStructure extends Structure {
    public static final MapCodec<ArcanePillagerLairStructure> CODEC =
            simpleCodec(ArcanePillagerLairStructure::new);
    private static final Identifier TEMPLATE_ID = TechnologyContentIds.id("arcane_pillager_lair/lair");
    /**
     * OCEAN_FLOOR_WG does not count water, so the heights probed under water are those of the
     * seabed.
     */
    private static final Heightmap.Types GROUND_HEIGHTMAP = Heightmap.Types.OCEAN_FLOOR_WG;
    /**
     * Number of terrain blocks required directly above each cover sample's roof height.
     */
    private static final int MIN_COVER_BLOCKS = 1;
    /**
     * Horizontal distances in blocks from the entrance floor, measured along the rotated outward,
     * inward and sideways directions.
     */
    private static final int OUTSIDE_NEAR_DISTANCE = 4;
    private static final int OUTSIDE_FAR_DISTANCE = 9;
    private static final int INSIDE_NEAR_DISTANCE = 6;
    private static final int INSIDE_FAR_DISTANCE = 18;
    private static final int FACADE_SIDE_DISTANCE = 6;
    /**
     * The mound check allows each sample to be at most 3 blocks from the entry height, and the
     * whole set of samples, entry included, to span at most 4 blocks.
     */
    private static final int MOUND_MAX_HEIGHT_DELTA_BLOCKS = 3;
    private static final int MOUND_MAX_HEIGHT_SPAN_BLOCKS = 4;
    /**
     * Bonus added when the cover check passes. It is large compared with typical terrain scores,
     * so covered candidates usually win: a covered score of -20 becomes 80 and beats an uncovered
     * 60.
     */
    private static final int COVERED_SLOPE_SCORE_BONUS = 100;
    /**
     * Iteration order decides ties, because a later rotation must score strictly higher to replace
     * an earlier one; NONE therefore wins a tie.
     */
    private static final List<Rotation> ROTATIONS = List.of(
            Rotation.NONE,
            Rotation.CLOCKWISE_90,
            Rotation.CLOCKWISE_180,
            Rotation.COUNTERCLOCKWISE_90
    );
    /**
     * Template-local x and z, plus a roof height relative to the origin's Y; each point is rotated
     * together with the candidate.
     */
    private static final List<CoverSample> COVER_SAMPLES = List.of(
            new CoverSample(18, 6, 17),
            new CoverSample(18, 12, 16),
            new CoverSample(18, 17, 18),
            new CoverSample(18, 22, 19),
            new CoverSample(10, 22, 17),
            new CoverSample(26, 22, 17),
            new CoverSample(12, 28, 17),
            new CoverSample(24, 28, 17)
    );
    /**
     * Template-local x and z points that the mound check compares against the entry height.
     */
    private static final List<TerrainSample> MOUND_TERRAIN_SAMPLES = List.of(
            new TerrainSample(3, 6),
            new TerrainSample(33, 6),
            new TerrainSample(2, 18),
            new TerrainSample(34, 18),
            new TerrainSample(7, 29),
            new TerrainSample(29, 29)
    );

    public ArcanePillagerLairStructure(Structure.StructureSettings config) {
        super(config);
    }

    @Override
    protected Optional<Structure.GenerationStub> findGenerationPoint(Structure.GenerationContext context) {
        ChunkPos chunkPos = context.chunkPos();
        int entryX = chunkPos.getMiddleBlockX();
        int entryZ = chunkPos.getMiddleBlockZ();
        // groundHeight gives the first free Y, so subtracting one gives the top solid block that
        // the entrance floor sits on.
        int entryFloorY = groundHeight(context, entryX, entryZ) - 1;
        BlockPos entryFloor = new BlockPos(entryX, entryFloorY, entryZ);

        EntryCandidate candidate = findBestEntrance(context, entryFloor);
        if (candidate == null) {
            return Optional.empty();
        }

        // The stub is positioned at the chosen origin; the piece itself is only built when the
        // collector callback runs.
        return Optional.of(new Structure.GenerationStub(
                candidate.origin(),
                collector -> addPiece(context.structureTemplateManager(), candidate.origin(), candidate.rotation(), collector)
        ));
    }

    /**
     * Returns the highest-scoring valid rotation, or null when every rotation is rejected.
     */
    private static EntryCandidate findBestEntrance(Structure.GenerationContext context, BlockPos entryFloor) {
        EntryCandidate best = null;
        for (Rotation rotation : ROTATIONS) {
            // Only x and z are rotated, because the rotation turns around the vertical axis; the
            // offset's y is kept unchanged.
            BlockPos rotatedEntry = rotateLocal(
                    ArcanePillagerLairLayout.ENTRY_FLOOR_OFFSET.getX(),
                    ArcanePillagerLairLayout.ENTRY_FLOOR_OFFSET.getZ(),
                    rotation
            ).atY(ArcanePillagerLairLayout.ENTRY_FLOOR_OFFSET.getY());
            // Chosen so that origin plus the rotated offset equals entryFloor. For example, entry
            // (100, 64, 200) with a rotated offset of (5, 7, 0) gives origin (95, 57, 200).
            BlockPos origin = entryFloor.subtract(rotatedEntry);
            if (origin.getY() < context.heightAccessor().getMinY()) {
                continue;
            }
            if (!hasNaturalEntrance(context, entryFloor, rotation)) {
                continue;
            }
            boolean hasNaturalCover = hasRequiredCover(context, origin, rotation);
            boolean hasStableMound = hasStableMoundTerrain(context, origin, rotation, entryFloor.getY());
            if (!hasNaturalCover && !hasStableMound) {
                continue;
            }
            // Example: a terrain score of 44 with cover becomes 144, while the same terrain score
            // without cover stays 44.
            int score = terrainScore(context, entryFloor, rotation) + (hasNaturalCover ? COVERED_SLOPE_SCORE_BONUS : 0);
            if (best == null || score > best.terrainScore()) {
                best = new EntryCandidate(origin, rotation, score);
            }
        }
        return best;
    }

    /**
     * In every rotation, the template's NORTH is the outward side. The facade must fit: the near
     * outside ground lies between 3 below and 1 above the entry, the far outside ground between 7
     * below and 2 above, and the two sides within 4 of the entry and of each other. In addition,
     * either the ground rises at least 2 blocks inward or every probe lies within 2 of the entry.
     * Example: entry 64, near 62, far 59, left 66, right 63, inside 67 passes the facade test and
     * passes as a covered slope.
     */
    private static boolean hasNaturalEntrance(Structure.GenerationContext context, BlockPos entryFloor, Rotation rotation) {
        Direction outside = rotation.rotate(Direction.NORTH);
        Direction inside = rotation.rotate(Direction.SOUTH);
        Direction left = rotation.rotate(Direction.WEST);
        Direction right = rotation.rotate(Direction.EAST);
        int entryY = entryFloor.getY();
        int outsideNearY = surfaceFloor(context, offset(entryFloor, outside, OUTSIDE_NEAR_DISTANCE));
        int outsideFarY = surfaceFloor(context, offset(entryFloor, outside, OUTSIDE_FAR_DISTANCE));
        int insideNearY = surfaceFloor(context, offset(entryFloor, inside, INSIDE_NEAR_DISTANCE));
        int leftY = surfaceFloor(context, offset(entryFloor, left, FACADE_SIDE_DISTANCE));
        int rightY = surfaceFloor(context, offset(entryFloor, right, FACADE_SIDE_DISTANCE));

        boolean facadeFits = outsideNearY >= entryY - 3
                && outsideNearY <= entryY + 1
                && outsideFarY >= entryY - 7
                && outsideFarY <= entryY + 2
                && Math.abs(leftY - rightY) <= 4
                && Math.abs(leftY - entryY) <= 4
                && Math.abs(rightY - entryY) <= 4;
        boolean coveredSlope = insideNearY >= entryY + 2;
        boolean stableMound = Math.abs(outsideNearY - entryY) <= 2
                && Math.abs(outsideFarY - entryY) <= 2
                && Math.abs(insideNearY - entryY) <= 2
                && Math.abs(leftY - entryY) <= 2
                && Math.abs(rightY - entryY) <= 2;
        return facadeFits && (coveredSlope || stableMound);
    }

    /**
     * Rewards ground that climbs from the outside to the inside and penalises outside and side
     * probes that differ from the entry height. Example: entry 64, outside near 63, outside far
     * 62, inside near 68, inside far 72, left 65, right 64. The rise is (72-62)*4 + (68-64)*2 =
     * 48, the penalty is 1+2+1+0 = 4, and the score is 44.
     */
    private static int terrainScore(Structure.GenerationContext context, BlockPos entryFloor, Rotation rotation) {
        Direction outside = rotation.rotate(Direction.NORTH);
        Direction inside = rotation.rotate(Direction.SOUTH);
        Direction left = rotation.rotate(Direction.WEST);
        Direction right = rotation.rotate(Direction.EAST);
        int entryY = entryFloor.getY();
        int outsideNearY = surfaceFloor(context, offset(entryFloor, outside, OUTSIDE_NEAR_DISTANCE));
        int outsideFarY = surfaceFloor(context, offset(entryFloor, outside, OUTSIDE_FAR_DISTANCE));
        int insideNearY = surfaceFloor(context, offset(entryFloor, inside, INSIDE_NEAR_DISTANCE));
        int insideFarY = surfaceFloor(context, offset(entryFloor, inside, INSIDE_FAR_DISTANCE));
        int leftY = surfaceFloor(context, offset(entryFloor, left, FACADE_SIDE_DISTANCE));
        int rightY = surfaceFloor(context, offset(entryFloor, right, FACADE_SIDE_DISTANCE));

        int rise = (insideFarY - outsideFarY) * 4 + (insideNearY - entryY) * 2;
        int exposurePenalty = Math.abs(outsideNearY - entryY)
                + Math.abs(outsideFarY - entryY)
                + Math.abs(leftY - entryY)
                + Math.abs(rightY - entryY);
        return rise - exposurePenalty;
    }

    /**
     * Fails at the first sample whose ground is too low. Example: origin Y 57 with roofY 17 puts
     * the roof at 74 and requires a first free Y of at least 76, that is, a solid block at 75
     * above the roof.
     */
    private static boolean hasRequiredCover(Structure.GenerationContext context, BlockPos origin, Rotation rotation) {
        for (CoverSample sample : COVER_SAMPLES) {
            BlockPos rotated = rotateLocal(sample.localX(), sample.localZ(), rotation);
            int groundY = groundHeight(context, origin.getX() + rotated.getX(), origin.getZ() + rotated.getZ());
            int roofY = origin.getY() + sample.roofY();
            int requiredHeight = roofY + 1 + MIN_COVER_BLOCKS;
            if (groundY < requiredHeight) {
                return false;
            }
        }
        return true;
    }

    private static boolean hasStableMoundTerrain(
            Structure.GenerationContext context,
            BlockPos origin,
            Rotation rotation,
            int entryY
    ) {
        // Both bounds start at the entry height, so the span check includes the entrance floor as
        // well as the samples.
        int minimumHeight = entryY;
        int maximumHeight = entryY;
        for (TerrainSample sample : MOUND_TERRAIN_SAMPLES) {
            BlockPos rotated = rotateLocal(sample.localX(), sample.localZ(), rotation);
            int surfaceY = groundHeight(context, origin.getX() + rotated.getX(), origin.getZ() + rotated.getZ()) - 1;
            // Example with entryY 64: samples from 61 to 65 pass with a span of 4, while a sample
            // at 61 together with one at 66 fails the span check.
            if (Math.abs(surfaceY - entryY) > MOUND_MAX_HEIGHT_DELTA_BLOCKS) {
                return false;
            }
            minimumHeight = Math.min(minimumHeight, surfaceY);
            maximumHeight = Math.max(maximumHeight, surfaceY);
        }
        return maximumHeight - minimumHeight <= MOUND_MAX_HEIGHT_SPAN_BLOCKS;
    }

    /**
     * Rotates around the local zero point with no mirror, so results can be negative. For example,
     * CLOCKWISE_90 maps (x, z) to (-z, x).
     */
    private static BlockPos rotateLocal(int localX, int localZ, Rotation rotation) {
        return StructureTemplate.transform(new BlockPos(localX, 0, localZ), Mirror.NONE, rotation, BlockPos.ZERO);
    }

    private static BlockPos offset(BlockPos origin, Direction direction, int distance) {
        // Moves only horizontally, by the direction's x and z steps times the distance.
        return origin.offset(direction.getStepX() * distance, 0, direction.getStepZ() * distance);
    }

    private static int surfaceFloor(Structure.GenerationContext context, BlockPos pos) {
        return groundHeight(context, pos.getX(), pos.getZ()) - 1;
    }

    /**
     * Asks the chunk generator for the heightmap value, so the heights come from terrain
     * generation rather than from blocks already in a level.
     */
    private static int groundHeight(Structure.GenerationContext context, int x, int z) {
        return context.chunkGenerator().getFirstFreeHeight(
                x,
                z,
                GROUND_HEIGHTMAP,
                context.heightAccessor(),
                context.randomState()
        );
    }

    private static void addPiece(
            StructureTemplateManager templateManager,
            BlockPos origin,
            Rotation rotation,
            StructurePiecesBuilder collector
    ) {
        collector.addPiece(new ArcanePillagerLairPiece(templateManager, TEMPLATE_ID, origin, rotation));
    }

    /**
     * terrainScore already includes the cover bonus.
     */
    private record EntryCandidate(BlockPos origin, Rotation rotation, int terrainScore) {
    }

    /**
     * roofY is relative to the origin's Y, not to the ground.
     */
    private record CoverSample(int localX, int localZ, int roofY) {
    }

    private record TerrainSample(int localX, int localZ) {
    }

    @Override
    public StructureType<?> type() {
        return NeoForgeStructures.ARCANE_PILLAGER_LAIR.get();
    }
}
