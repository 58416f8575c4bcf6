// Stand-in for the game's TooltipFlag: whether tooltips are shown in advanced (F3+H) form.
package net.minecraft.world.item;

/**
 * Unlike the game, there is no ADVANCED flag here.
 */
public interface TooltipFlag {
    TooltipFlag NORMAL = () -> false;

    boolean isAdvanced();
}
