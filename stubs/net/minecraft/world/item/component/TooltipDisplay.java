// Stand-in for the game's TooltipDisplay: which tooltip parts are hidden; the default hides nothing.
package net.minecraft.world.item.component;

/**
 * The game's also lists hidden components.
 */
public record TooltipDisplay(boolean hideTooltip) {
    public static final TooltipDisplay DEFAULT = new TooltipDisplay(false);
}
