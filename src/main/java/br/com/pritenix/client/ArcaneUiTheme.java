package br.com.pritenix.client;

import net.minecraft.client.gui.GuiGraphicsExtractor;

/**
 * The shared look of the mod's HUD panels: a dark translucent body inside a one-pixel border,
 * and darker insets for icons and bars.
 */
public final class ArcaneUiTheme {
    /**
     * Colours are ARGB. The fill's alpha of 0xe0 leaves the panel slightly see-through.
     */
    private static final int PANEL_FILL = 0xe0161c23;
    private static final int PANEL_BORDER = 0xb534404b;
    private static final int INSET_SHADOW = 0x66000000;

    private ArcaneUiTheme() {
    }

    public static void drawPanel(GuiGraphicsExtractor graphics, int x, int y, int width, int height) {
        drawPanel(graphics, x, y, width, height, PANEL_FILL, PANEL_BORDER);
    }

    /**
     * The border takes the outermost pixel on each side; the fill covers what is inside it.
     */
    public static void drawPanel(GuiGraphicsExtractor graphics, int x, int y, int width, int height, int fill, int border) {
        // The fill is inset by one pixel on every side, so it never paints under the outline. A
        // width or height below 2 gives an empty fill.
        graphics.fill(x + 1, y + 1, x + width - 1, y + height - 1, fill);
        graphics.outline(x, y, width, height, border);
    }

    /**
     * A sunken area: the colour with a shadow along its top and left edges.
     */
    public static void drawInset(GuiGraphicsExtractor graphics, int x, int y, int width, int height, int color) {
        graphics.fill(x, y, x + width, y + height, color);
        graphics.fill(x, y, x + width, y + 1, INSET_SHADOW);
        // This starts one row down, so the corner pixel is not shaded twice by the two translucent
        // strips.
        graphics.fill(x, y + 1, x + 1, y + height, INSET_SHADOW);
    }
}
