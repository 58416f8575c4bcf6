/*
 * Places the lair template as a structure piece, using a chosen rotation with no mirroring.
 * Structure blocks in the template are skipped and existing waterlogging is ignored. The rotation
 * is saved under "Rot" and read back when the piece is loaded from its tag, so a reloaded piece is
 * placed with the same settings as it had at generation.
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
import net.minecraft.world.level.levelgen.structure.templatesystem.BlockIgnoreProcessor;
import net.minecraft.world.level.levelgen.structure.templatesystem.LiquidSettings;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructurePlaceSettings;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager;

public final class IceWitchLairPiece extends TemplateStructurePiece {

    private static final String ROTATION_KEY = "Rot";

    /**
     * Generation constructor: the template id is also used as the template name string, and the
     * generation depth is 0.
     */
    public IceWitchLairPiece(
            StructureTemplateManager templateManager,
            Identifier templateId,
            BlockPos position,
            Rotation rotation
    ) {
        super(
                NeoForgeStructures.ICE_WITCH_LAIR_PIECE.get(),
                0,
                templateManager,
                templateId,
                templateId.toString(),
                placementData(rotation),
                position
        );
    }

    /**
     * Load constructor: the placement settings are rebuilt from the rotation stored in the tag,
     * because only the rotation name is saved.
     */
    public IceWitchLairPiece(
            StructureTemplateManager templateManager,
            CompoundTag tag
    ) {
        super(
                NeoForgeStructures.ICE_WITCH_LAIR_PIECE.get(),
                tag,
                templateManager,
                id -> placementData(readRotation(tag))
        );
    }

    /**
     * The ignore processor drops structure blocks from the template, so they never appear in the
     * world.
     */
    private static StructurePlaceSettings placementData(Rotation rotation) {
        return new StructurePlaceSettings()
                .setRotation(rotation)
                .setMirror(Mirror.NONE)
                .addProcessor(BlockIgnoreProcessor.STRUCTURE_BLOCK)
                .setLiquidSettings(LiquidSettings.IGNORE_WATERLOGGING);
    }

    /**
     * A missing or unrecognized name makes valueOf throw, and the piece then falls back to no
     * rotation.
     */
    private static Rotation readRotation(CompoundTag tag) {
        try {
            return Rotation.valueOf(tag.getStringOr(ROTATION_KEY, ""));
        } catch (IllegalArgumentException ignored) {
            return Rotation.NONE;
        }
    }

    @Override
    protected void addAdditionalSaveData(
            StructurePieceSerializationContext context,
            CompoundTag tag
    ) {
        super.addAdditionalSaveData(context, tag);
        // Writes the enum constant name, which is the form readRotation's valueOf parses back.
        tag.putString(ROTATION_KEY, this.placeSettings.getRotation().name());
    }

    @Override
    protected void handleDataMarker(
            String function,
            BlockPos pos,
            ServerLevelAccessor level,
            RandomSource random,
            BoundingBox bounds
    ) {
        // The lair template uses no data markers.
    }
}
