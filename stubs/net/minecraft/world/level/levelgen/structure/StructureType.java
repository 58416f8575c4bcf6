// Stand-in for the game's StructureType: the registered kind of a structure, which supplies the codec its data decodes with.
package net.minecraft.world.level.levelgen.structure;

import com.mojang.serialization.MapCodec;

public interface StructureType<S extends Structure> {
    MapCodec<S> codec();
}
