// Stand-in for the game's StructurePieceType: the registered kind of a structure piece; a template piece type rebuilds
// its piece from saved data with the template manager.
package net.minecraft.world.level.levelgen.structure.pieces;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.levelgen.structure.StructurePiece;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager;

public interface StructurePieceType {
    interface StructureTemplateType extends StructurePieceType {
        StructurePiece load(StructureTemplateManager templateManager, CompoundTag tag);
    }
}
