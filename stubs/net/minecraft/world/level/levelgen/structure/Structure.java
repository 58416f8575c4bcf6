// Stand-in for the game's Structure: settings read from a structure's data file, and the generation a structure does
// for one chunk (its generation point and the pieces it adds there).
package net.minecraft.world.level.levelgen.structure;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import java.util.List;
import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.Function;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePiecesBuilder;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager;

public abstract class Structure {
    private final StructureSettings settings;

    protected Structure(StructureSettings settings) {
        this.settings = settings;
    }

    public StructureSettings settings() {
        return settings;
    }

    protected static <S extends Structure> MapCodec<S> simpleCodec(Function<StructureSettings, S> factory) {
        return RecordCodecBuilder.mapCodec(instance -> instance.group(StructureSettings.CODEC.forGetter(Structure::settings))
                .apply(instance, factory));
    }

    protected abstract Optional<GenerationStub> findGenerationPoint(GenerationContext context);

    public abstract StructureType<?> type();

    /** The pieces the structure adds for the context's chunk; empty where it finds no generation point. */
    public List<StructurePiece> generate(GenerationContext context) {
        StructurePiecesBuilder builder = new StructurePiecesBuilder();
        findGenerationPoint(context).ifPresent(stub -> stub.generator().accept(builder));
        return builder.pieces();
    }

    /** The biomes and generation step a structure's data names; the stand-in has no biomes to check them against. */
    public record StructureSettings(String biomes, String step) {
        /**
         * Only these two string fields; the game's codec takes biome sets and also reads spawn
         * overrides and terrain adaptation.
         */
        public static final MapCodec<StructureSettings> CODEC = RecordCodecBuilder.mapCodec(instance -> instance.group(
                Codec.STRING.fieldOf("biomes").forGetter(StructureSettings::biomes),
                Codec.STRING.fieldOf("step").forGetter(StructureSettings::step)
        ).apply(instance, StructureSettings::new));
    }

    public record GenerationContext(
            ChunkGenerator chunkGenerator,
            RandomState randomState,
            StructureTemplateManager structureTemplateManager,
            ChunkPos chunkPos,
            LevelHeightAccessor heightAccessor) {
    }

    public record GenerationStub(BlockPos position, Consumer<StructurePiecesBuilder> generator) {
    }
}
