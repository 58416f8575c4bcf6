// Stand-in for the game's TemplateStructurePiece: a piece that places one template at a position with its settings.
package net.minecraft.world.level.levelgen.structure;

import java.util.function.Function;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.Identifier;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceSerializationContext;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceType;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructurePlaceSettings;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager;

public abstract class TemplateStructurePiece extends StructurePiece {
    protected final String templateName;
    protected StructureTemplate template;
    protected StructurePlaceSettings placeSettings;
    protected BlockPos templatePosition;

    public TemplateStructurePiece(
            StructurePieceType type,
            int genDepth,
            StructureTemplateManager templateManager,
            Identifier templateLocation,
            String templateName,
            StructurePlaceSettings placeSettings,
            BlockPos templatePosition) {
        super(type, genDepth, templateManager.getOrCreate(templateLocation).getBoundingBox(placeSettings, templatePosition));
        this.templateName = templateName;
        this.template = templateManager.getOrCreate(templateLocation);
        this.placeSettings = placeSettings;
        this.templatePosition = templatePosition;
    }

    /** Rebuilds a piece from the tag its save data wrote. */
    public TemplateStructurePiece(
            StructurePieceType type,
            CompoundTag tag,
            StructureTemplateManager templateManager,
            Function<Identifier, StructurePlaceSettings> placeSettings) {
        this(type, tag.getIntOr("GD", 0), templateManager, Identifier.parse(tag.getStringOr("Template", "")),
                tag.getStringOr("Template", ""), placeSettings.apply(Identifier.parse(tag.getStringOr("Template", ""))),
                BlockPos.of(tag.getLongOr("TP", 0L)));
    }

    /**
     * Packs the position into one long under "TP", where the game's piece writes three ints,
     * "TPX", "TPY" and "TPZ".
     */
    protected void addAdditionalSaveData(StructurePieceSerializationContext context, CompoundTag tag) {
        tag.putInt("GD", genDepth);
        tag.putString("Template", templateName);
        tag.putLong("TP", templatePosition.asLong());
    }

    /** Called for each data marker of the template; the stand-in's templates hold no blocks, so none has markers. */
    protected abstract void handleDataMarker(
            String metadata, BlockPos position, ServerLevelAccessor level, RandomSource random, BoundingBox boundingBox);

    @Override
    public void postProcess(ServerLevelAccessor level, RandomSource random) {
        // Never calls handleDataMarker and does not clip to a chunk box, unlike the game's piece,
        // which does both.
        template.placeInWorld(level, templatePosition, placeSettings, random);
    }
}
