// Stand-in for the game's LiquidSettings: whether placed template blocks take up the water already there.
package net.minecraft.world.level.levelgen.structure.templatesystem;

public enum LiquidSettings {
    /**
     * Game also has APPLY_WATERLOGGING.
     */
    IGNORE_WATERLOGGING
}
