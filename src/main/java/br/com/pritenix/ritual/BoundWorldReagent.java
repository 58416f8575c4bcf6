package br.com.pritenix.ritual;

import java.util.List;

import net.minecraft.core.BlockPos;

/** Immutable record of bound reagent positions; never stores live chunks, block states, or entities. */
public record BoundWorldReagent(int requirementIndex, List<BlockPos> positions) {
    public BoundWorldReagent {
        // The index points into the definition's worldReagents list.
        if (requirementIndex < 0) {
            throw new IllegalArgumentException("requirementIndex must not be negative");
        }
        positions = positions.stream().map(BlockPos::immutable).toList();
    }
}
