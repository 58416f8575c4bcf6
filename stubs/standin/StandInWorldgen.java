// Stand-in for the game's structure generation (the host's part): reads a structure's data file through its type's
// codec and runs its generation for one chunk of a level, whose blocks are the terrain, placing the pieces it adds.
package standin;

import com.google.gson.JsonObject;
import com.mojang.serialization.JsonOps;
import java.util.List;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructurePiece;
import net.minecraft.world.level.levelgen.structure.StructureType;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager;

public final class StandInWorldgen {
    private StandInWorldgen() {
    }

    /** Generates the structure data/<namespace>/worldgen/structure/<path>.json names for the chunk; returns the pieces placed. */
    public static List<StructurePiece> generate(ServerLevel level, Identifier structureId, ChunkPos chunk) {
        Structure structure = load(structureId);
        List<StructurePiece> pieces = structure.generate(new Structure.GenerationContext(
                new ChunkGenerator(level), new RandomState(), new StructureTemplateManager(), chunk, level));
        // Every piece is placed whole here, while the game places each piece only within the chunk
        // being generated.
        pieces.forEach(piece -> piece.postProcess(level, level.getRandom()));
        return pieces;
    }

    private static Structure load(Identifier id) {
        JsonObject json = StandInHost.dataFile("worldgen/structure", id);
        if (json == null) {
            throw new IllegalArgumentException("No structure data for " + id);
        }
        StructureType<?> type = BuiltInRegistries.STRUCTURE_TYPE.getValue(Identifier.parse(json.get("type").getAsString()));
        return type.codec().codec().parse(JsonOps.INSTANCE, json).getOrThrow();
    }
}
