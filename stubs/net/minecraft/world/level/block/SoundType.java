// Stand-in for the game's SoundType: the sounds of a block material.
package net.minecraft.world.level.block;

public record SoundType(String name) {
    public static final SoundType AMETHYST = new SoundType("amethyst");
    public static final SoundType CALCITE = new SoundType("calcite");
    public static final SoundType DEEPSLATE_BRICKS = new SoundType("deepslate_bricks");
}
