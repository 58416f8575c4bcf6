// Stand-in for JEI's HorizontalAlignment: how text sits within its width.
package mezz.jei.api.gui.placement;

public enum HorizontalAlignment {
    LEFT, CENTER
}
