/*
 * Places one ice witch lair template near the middle of a chunk by trying the template's four
 * rotations around a fixed entrance point. findGenerationPoint uses the terrain floor at the chunk
 * middle as the entrance floor. For each rotation, findBestEntrance works out the template origin
 * that puts the layout's entry offset on that floor. A rotation is kept only if the ground in
 * front forms a fitting facade and the lair is either buried under terrain or sits on near-flat
 * ground. The kept rotations are ranked by terrainScore, and the winner becomes a generation stub
 * that adds a single piece.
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

public final class IceWitchLairStructure extends Structure {

    /**
     * The structure has no settings of its own beyond StructureSettings, so the codec only wraps
     * the constructor.
     */
    public static final MapCodec<IceWitchLairStructure> CODEC = simpleCodec(IceWitchLairStructure::new);

    private static final Identifier TEMPLATE_ID = TechnologyContentIds.id("ice_witch_lair/lair");
    /**
     * Every height probe in this class reads this worldgen heightmap through groundHeight, so all
     * the comparisons below use the same idea of ground.
     */
    private static final Heightmap.Types GROUND_HEIGHTMAP = Heightmap.Types.OCEAN_FLOOR_WG;
    /**
     * Minimum number of terrain blocks that hasRequiredCover demands above each sampled roof
     * block.
     */
    private static final int MIN_COVER_BLOCKS = 1;
    /**
     * Horizontal probe distances, in blocks from the entrance floor, for the outward, inward and
     * sideways samples in hasNaturalEntrance and terrainScore.
     */
    private static final int OUTSIDE_NEAR_DISTANCE = 4;
    private static final int OUTSIDE_FAR_DISTANCE = 8;
    private static final int INSIDE_NEAR_DISTANCE = 4;
    private static final int INSIDE_FAR_DISTANCE = 12;
    private static final int FACADE_SIDE_DISTANCE = 5;
    /**
     * The mound test limits each sample to 3 blocks from the entrance height and the whole sample
     * set, entrance included, to a 4 block spread.
     */
    private static final int MOUND_MAX_HEIGHT_DELTA_BLOCKS = 3;
    private static final int MOUND_MAX_HEIGHT_SPAN_BLOCKS = 4;
    /**
     * Added to the score of any rotation that passes the cover test, so a buried layout almost
     * always outranks a mound placement.
     */
    private static final int COVERED_SLOPE_SCORE_BONUS = 100;
    private static final List<Rotation> ROTATIONS = List.of(
        Rotation.NONE,
        Rotation.CLOCKWISE_90,
        Rotation.CLOCKWISE_180,
        Rotation.COUNTERCLOCKWISE_90
    );
    /**
     * Template-local X and Z points, with the local Y of the roof above each one. They are rotated
     * together with the template before the terrain is read.
     */
    private static final List<CoverSample> COVER_SAMPLES = List.of(
        new CoverSample(17, 8, 11),
        new CoverSample(17, 12, 13),
        new CoverSample(17, 17, 11),
        new CoverSample(9, 12, 10),
        new CoverSample(25, 12, 10),
        new CoverSample(11, 16, 10),
        new CoverSample(23, 16, 10)
    );
    /**
     * Template-local X and Z points around the layout's footprint, checked by
     * hasStableMoundTerrain.
     */
    private static final List<TerrainSample> MOUND_TERRAIN_SAMPLES = List.of(
        new TerrainSample(3, 4),
        new TerrainSample(31, 4),
        new TerrainSample(3, 13),
        new TerrainSample(31, 13),
        new TerrainSample(9, 20),
        new TerrainSample(25, 20)
    );

    public IceWitchLairStructure(StructureSettings config) {
        super(config);
    }

    @Override
    protected Optional<GenerationStub> findGenerationPoint(GenerationContext context) {
        ChunkPos chunkPos = context.chunkPos();
        int entryX = chunkPos.getMiddleBlockX();
        int entryZ = chunkPos.getMiddleBlockZ();
        // getFirstFreeHeight returns the first empty block, so subtracting one gives the top
        // ground block that the entry floor rests on.
        int entryFloorY = groundHeight(context, entryX, entryZ) - 1;
        BlockPos entryFloor = new BlockPos(entryX, entryFloorY, entryZ);
        EntryCandidate candidate = findBestEntrance(context, entryFloor);
        // No rotation qualified, so this chunk produces no lair.
        return candidate == null
            ? Optional.empty()
            : Optional.of(new GenerationStub(
                candidate.origin(),
                collector -> addPiece(context.structureTemplateManager(), candidate.origin(), candidate.rotation(), collector)
            ));
    }

    private static EntryCandidate findBestEntrance(GenerationContext context, BlockPos entryFloor) {
        EntryCandidate best = null;
        for (Rotation rotation : ROTATIONS) {
            // The entry offset is rotated only in X and Z. Its Y is copied as-is, because rotation
            // never changes height.
            BlockPos rotatedEntry = rotateLocal(
                IceWitchLairLayout.ENTRY_FLOOR_OFFSET.getX(),
                IceWitchLairLayout.ENTRY_FLOOR_OFFSET.getZ(),
                rotation
            ).atY(IceWitchLairLayout.ENTRY_FLOOR_OFFSET.getY());
            // Subtracting the rotated offset from the entrance floor gives the origin that makes
            // the rotated template's entry land exactly on entryFloor.
            BlockPos origin = entryFloor.subtract(rotatedEntry);
            // Rotations whose origin falls below the world floor, or whose entrance ground does
            // not fit, are skipped before the more costly footprint checks run.
            if (origin.getY() < context.heightAccessor().getMinY() || !hasNaturalEntrance(context, entryFloor, rotation)) {
                continue;
            }

            boolean hasNaturalCover = hasRequiredCover(context, origin, rotation);
            boolean hasStableMound = hasStableMoundTerrain(context, origin, rotation, entryFloor.getY());
            // Passing either the cover test or the mound test is enough.
            if (!hasNaturalCover && !hasStableMound) {
                continue;
            }
            int score = terrainScore(context, entryFloor, rotation) + (hasNaturalCover ? COVERED_SLOPE_SCORE_BONUS : 0);
            // The comparison is strict, so on a tied score the rotation listed first in ROTATIONS
            // is kept.
            if (best == null || score > best.terrainScore()) {
                best = new EntryCandidate(origin, rotation, score);
            }
        }
        return best;
    }

    private static boolean hasNaturalEntrance(GenerationContext context, BlockPos entryFloor, Rotation rotation) {
        // NORTH stands for "outward from the door" in the unrotated template, so rotating the four
        // compass directions aligns every probe with the candidate rotation.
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
        // Ground just outside may sit 3 below to 1 above the entry, and further out 6 below to 2
        // above. The two sides may differ from each other and from the entry by at most 4.
        boolean facadeFits = outsideNearY >= entryY - 3
            && outsideNearY <= entryY + 1
            && outsideFarY >= entryY - 6
            && outsideFarY <= entryY + 2
            && Math.abs(leftY - rightY) <= 4
            && Math.abs(leftY - entryY) <= 4
            && Math.abs(rightY - entryY) <= 4;
        // The entrance counts as cut into a slope when the ground 4 blocks inward is at least 2
        // blocks higher than the entry floor.
        boolean coveredSlope = insideNearY >= entryY + 2;
        // Flat alternative: all five probes lie within 2 blocks of the entry height.
        boolean stableMound = Math.abs(outsideNearY - entryY) <= 2
            && Math.abs(outsideFarY - entryY) <= 2
            && Math.abs(insideNearY - entryY) <= 2
            && Math.abs(leftY - entryY) <= 2
            && Math.abs(rightY - entryY) <= 2;
        return facadeFits && (coveredSlope || stableMound);
    }

    /**
     * Higher scores favour ground that rises into the hill and a flat approach. For example, with
     * the entry at 64, outside near/far at 63/62, inside near/far at 67/70 and sides at 65/64, the
     * rise is 8·4 + 3·2 = 38 and the penalty is 1 + 2 + 1 + 0 = 4, giving 34.
     */
    private static int terrainScore(GenerationContext context, BlockPos entryFloor, Rotation rotation) {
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

        // The far rise, measured across the 20 blocks between the two far probes, carries four
        // times the weight. The near inward rise carries twice the weight.
        int rise = (insideFarY - outsideFarY) * 4 + (insideNearY - entryY) * 2;
        int exposurePenalty = Math.abs(outsideNearY - entryY)
            + Math.abs(outsideFarY - entryY)
            + Math.abs(leftY - entryY)
            + Math.abs(rightY - entryY);
        return rise - exposurePenalty;
    }

    /**
     * Fails as soon as one sample is too low. For example, with origin Y 60 and roofY 11 the roof
     * sits at 71, so the first free height must be at least 73, which leaves at least one ground
     * block at 72 directly above the roof.
     */
    private static boolean hasRequiredCover(GenerationContext context, BlockPos origin, Rotation rotation) {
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
        GenerationContext context,
        BlockPos origin,
        Rotation rotation,
        int entryY
    ) {
        // The bounds start at the entry height, so the entry itself counts toward the allowed
        // span.
        int minimumHeight = entryY;
        int maximumHeight = entryY;
        for (TerrainSample sample : MOUND_TERRAIN_SAMPLES) {
            BlockPos rotated = rotateLocal(sample.localX(), sample.localZ(), rotation);
            int surfaceY = groundHeight(
                context,
                origin.getX() + rotated.getX(),
                origin.getZ() + rotated.getZ()
            ) - 1;
            // Any one sample more than 3 blocks above or below the entry rules out the mound at
            // once.
            if (Math.abs(surfaceY - entryY) > MOUND_MAX_HEIGHT_DELTA_BLOCKS) {
                return false;
            }
            minimumHeight = Math.min(minimumHeight, surfaceY);
            maximumHeight = Math.max(maximumHeight, surfaceY);
        }
        // For example, with the entry at 64 and samples from 62 to 66, the span is 4, which still
        // passes.
        return maximumHeight - minimumHeight <= MOUND_MAX_HEIGHT_SPAN_BLOCKS;
    }

    private static BlockPos rotateLocal(int localX, int localZ, Rotation rotation) {
        // Rotates the local point about the template's own zero corner without mirroring, matching
        // how the placed template is transformed around its origin.
        return StructureTemplate.transform(new BlockPos(localX, 0, localZ), Mirror.NONE, rotation, BlockPos.ZERO);
    }

    private static BlockPos offset(BlockPos origin, Direction direction, int distance) {
        // Moves only horizontally. The Y is left unchanged because surfaceFloor reads the height
        // again anyway.
        return origin.offset(direction.getStepX() * distance, 0, direction.getStepZ() * distance);
    }

    private static int surfaceFloor(GenerationContext context, BlockPos pos) {
        // Top ground block in that column, one below the first free height.
        return groundHeight(context, pos.getX(), pos.getZ()) - 1;
    }

    private static int groundHeight(GenerationContext context, int x, int z) {
        // Reads the height from the chunk generator's noise rather than from placed blocks, so it
        // works before the chunk has been built.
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
        // The whole lair is a single template piece at the chosen origin and rotation.
        collector.addPiece(new IceWitchLairPiece(templateManager, TEMPLATE_ID, origin, rotation));
    }

    @Override
    public StructureType<?> type() {
        return NeoForgeStructures.ICE_WITCH_LAIR.get();
    }

    private record CoverSample(int localX, int localZ, int roofY) {
    }

    private record TerrainSample(int localX, int localZ) {
    }

    private record EntryCandidate(BlockPos origin, Rotation rotation, int terrainScore) {
    }
}
