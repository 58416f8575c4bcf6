package br.com.pritenix.registry;

import br.com.pritenix.PriteNix;
import br.com.pritenix.dungeon.ArcanePillagerLairPiece;
import br.com.pritenix.dungeon.ArcanePillagerLairStructure;
import br.com.pritenix.dungeon.CrystalDungeonPiece;
import br.com.pritenix.dungeon.CrystalDungeonStructure;
import br.com.pritenix.dungeon.IceWitchLairPiece;
import br.com.pritenix.dungeon.IceWitchLairStructure;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureType;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceType;

/**
 * Piece types are registered before the structure types, following field order; all of it happens
 * when the class is first loaded.
 */
public final class ModStructures {
    public static final StructurePieceType CRYSTAL_DUNGEON_PIECE = Registry.register(
            BuiltInRegistries.STRUCTURE_PIECE,
            PriteNix.id("crystal_dungeon_piece"),
            (StructurePieceType.StructureTemplateType) CrystalDungeonPiece::new);
    public static final StructurePieceType ICE_WITCH_LAIR_PIECE = Registry.register(
            BuiltInRegistries.STRUCTURE_PIECE,
            PriteNix.id("ice_witch_lair_piece"),
            (StructurePieceType.StructureTemplateType) IceWitchLairPiece::new);
    public static final StructurePieceType ARCANE_PILLAGER_LAIR_PIECE = Registry.register(
            BuiltInRegistries.STRUCTURE_PIECE,
            PriteNix.id("arcane_pillager_lair_piece"),
            (StructurePieceType.StructureTemplateType) ArcanePillagerLairPiece::new);
    public static final StructureType<CrystalDungeonStructure> CRYSTAL_DUNGEON = structureType(
            "crystal_dungeon",
            CrystalDungeonStructure.CODEC);
    public static final StructureType<IceWitchLairStructure> ICE_WITCH_LAIR = structureType(
            "ice_witch_lair",
            IceWitchLairStructure.CODEC);
    public static final StructureType<ArcanePillagerLairStructure> ARCANE_PILLAGER_LAIR = structureType(
            "arcane_pillager_lair",
            ArcanePillagerLairStructure.CODEC);

    private ModStructures() {
    }

    public static void initialize() {
    }

    /**
     * A structure type only supplies its codec, so this wraps the codec in a supplier and
     * registers it under the mod's namespace.
     */
    private static <S extends Structure> StructureType<S> structureType(String path, MapCodec<S> codec) {
        return Registry.register(BuiltInRegistries.STRUCTURE_TYPE, PriteNix.id(path), () -> codec);
    }
}
