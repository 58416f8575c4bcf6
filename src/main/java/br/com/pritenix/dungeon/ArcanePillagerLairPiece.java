/*
 * Defines the single template piece that places the arcane pillager lair. The first constructor is
 * used when a new structure is generated, and the second rebuilds the piece from saved NBT. Both
 * constructors build their placement settings through placementData, so a reloaded piece places
 * the template the same way. The rotation is the only extra state. It is written under "Rot" in
 * addAdditionalSaveData and read back by readRotation, which falls back to Rotation.NONE. Data
 * markers in the template get no handling here.
 */
package br.com.pritenix.dungeon;

import br.com.pritenix.neoforge.registry.NeoForgeStructures;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.Identifier;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.TemplateStructurePiece;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceSerializationContext;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceType;
import net.minecraft.world.level.levelgen.structure.templatesystem.BlockIgnoreProcessor;
import net.minecraft.world.level.levelgen.structure.templatesystem.LiquidSettings;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructurePlaceSettings;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager;

public final class ArcanePillagerLairPiece extends TemplateStructurePiece {
    /**
     * NBT key for the piece's rotation; addAdditionalSaveData and readRotation must both use this
     * same key.
     */
    private static final String ROTATION_KEY = "Rot";

    public ArcanePillagerLairPiece(
            StructureTemplateManager templateManager,
            Identifier templateId,
            BlockPos position,
            Rotation rotation
    ) {
        // Generation depth 0, with the template id's string form passed as the template name.
        super(
                NeoForgeStructures.ARCANE_PILLAGER_LAIR_PIECE.get(),
                0,
                templateManager,
                templateId,
                templateId.toString(),
                placementData(rotation),
                position
        );
    }

    /**
     * The lambda is given the template id read by the superclass but ignores it; the settings
     * depend only on the rotation stored in the same tag.
     */
    public ArcanePillagerLairPiece(StructureTemplateManager templateManager, CompoundTag nbt) {
        super(
                NeoForgeStructures.ARCANE_PILLAGER_LAIR_PIECE.get(),
                nbt,
                templateManager,
                templateId -> placementData(readRotation(nbt))
        );
    }

    /**
     * Structure blocks in the template are skipped and no mirroring is applied; blocks placed into
     * existing liquid are not waterlogged.
     */
    private static StructurePlaceSettings placementData(Rotation rotation) {
        return new StructurePlaceSettings()
                .setRotation(rotation)
                .setMirror(Mirror.NONE)
                .addProcessor(BlockIgnoreProcessor.STRUCTURE_BLOCK)
                .setLiquidSettings(LiquidSettings.IGNORE_WATERLOGGING);
    }

    private static Rotation readRotation(CompoundTag nbt) {
        try {
            // A missing key yields "", and valueOf throws on that or on any unknown name. For
            // example, "CLOCKWISE_90" round-trips to the same value, while "" falls back to NONE.
            return Rotation.valueOf(nbt.getStringOr(ROTATION_KEY, ""));
        } catch (IllegalArgumentException ignored) {
            return Rotation.NONE;
        }
    }

    @Override
    protected void addAdditionalSaveData(StructurePieceSerializationContext context, CompoundTag nbt) {
        super.addAdditionalSaveData(context, nbt);
        // Stores the enum constant's name, which is the form that Rotation.valueOf in readRotation
        // expects.
        nbt.putString(ROTATION_KEY, this.placeSettings.getRotation().name());
    }

    @Override
    protected void handleDataMarker(
            String metadata,
            BlockPos position,
            ServerLevelAccessor world,
            RandomSource random,
            BoundingBox boundingBox
    ) {
    }
}
