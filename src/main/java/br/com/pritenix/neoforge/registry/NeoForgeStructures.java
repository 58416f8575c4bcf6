/*
 * Registers two structure piece types and two structure types in separate deferred registers,
 * which register attaches together. Each piece type is a piece class's constructor cast to a
 * template piece type, so saved pieces are rebuilt through that constructor. Each structure type
 * only returns its structure's codec, which reads structure definitions from data.
 */
package br.com.pritenix.neoforge.registry;

import br.com.pritenix.dungeon.ArcanePillagerLairPiece;
import br.com.pritenix.dungeon.ArcanePillagerLairStructure;
import br.com.pritenix.dungeon.IceWitchLairPiece;
import br.com.pritenix.dungeon.IceWitchLairStructure;
import br.com.pritenix.machine.TechnologyContentIds;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureType;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceType;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Piece types and structure types each fill their registry, in field order, when that registry's
 * event fires.
 */
public final class NeoForgeStructures {
    public static final DeferredRegister<StructurePieceType> STRUCTURE_PIECES =
            DeferredRegister.create(Registries.STRUCTURE_PIECE, TechnologyContentIds.MOD_ID);
    public static final DeferredRegister<StructureType<?>> STRUCTURE_TYPES =
            DeferredRegister.create(Registries.STRUCTURE_TYPE, TechnologyContentIds.MOD_ID);

    /**
     * The cast picks StructureTemplateType so the constructor reference is bound to that
     * interface's load method.
     */
    public static final DeferredHolder<StructurePieceType, StructurePieceType> ICE_WITCH_LAIR_PIECE = STRUCTURE_PIECES.register(
            "ice_witch_lair_piece",
            () -> (StructurePieceType.StructureTemplateType) IceWitchLairPiece::new);
    public static final DeferredHolder<StructurePieceType, StructurePieceType> ARCANE_PILLAGER_LAIR_PIECE = STRUCTURE_PIECES.register(
            "arcane_pillager_lair_piece",
            () -> (StructurePieceType.StructureTemplateType) ArcanePillagerLairPiece::new);
    public static final DeferredHolder<StructureType<?>, StructureType<IceWitchLairStructure>> ICE_WITCH_LAIR = structureType(
            "ice_witch_lair",
            IceWitchLairStructure.CODEC);
    public static final DeferredHolder<StructureType<?>, StructureType<ArcanePillagerLairStructure>> ARCANE_PILLAGER_LAIR = structureType(
            "arcane_pillager_lair",
            ArcanePillagerLairStructure.CODEC);

    private NeoForgeStructures() {
    }

    public static void register(IEventBus modEventBus) {
        // Pieces and structure types live in different registries and each fills on its own event,
        // so both registers must be attached.
        STRUCTURE_PIECES.register(modEventBus);
        STRUCTURE_TYPES.register(modEventBus);
    }

    private static <S extends Structure> DeferredHolder<StructureType<?>, StructureType<S>> structureType(String path, MapCodec<S> codec) {
        // StructureType has one method, codec(), so a lambda returning the given codec fully
        // implements it; the outer cast fixes the type parameter to S.
        return STRUCTURE_TYPES.register(path, () -> (StructureType<S>) () -> codec);
    }
}
