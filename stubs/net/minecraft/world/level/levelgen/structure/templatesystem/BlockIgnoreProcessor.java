// Stand-in for the game's BlockIgnoreProcessor: a template processor that leaves given blocks out when placing; the
// stand-in's templates hold no blocks, so it has nothing to leave out.
package net.minecraft.world.level.levelgen.structure.templatesystem;

public final class BlockIgnoreProcessor {
    public static final BlockIgnoreProcessor STRUCTURE_BLOCK = new BlockIgnoreProcessor();

    private BlockIgnoreProcessor() {
    }
}
