/*
 * Paints each glider spell's icon as a handful of filled rectangles, with one shape pattern per
 * spell in the switch and a shared four-colour palette that the active flag switches between two
 * fixed sets.
 */
package br.com.pritenix.client;

import br.com.pritenix.magic.GliderSpell;

import net.minecraft.client.gui.GuiGraphicsExtractor;

public final class GliderSpellIconRenderer {
    /**
     * Edge length of the icon in pixels; every shape below stays within offsets 0 to 16 of x and
     * y.
     */
    public static final int SIZE = 16;

    private GliderSpellIconRenderer() {
    }

    public static void draw(GuiGraphicsExtractor context, GliderSpell spell, int x, int y, boolean active) {
        // Each shape uses these four roles, so one flag changes every colour in the icon at once.
        int cyan = active ? -9900814 : -9140852;
        int violet = active ? -5476120 : -9542024;
        int light = active ? -2555905 : -5590347;
        int dark = active ? -13098162 : -12302515;
        // Any spell without a case here draws nothing.
        switch (spell) {
            case SLIPSTREAM_BLADE -> {
                context.fill(x + 1, y + 7, x + 15, y + 9, cyan);
                context.fill(x + 3, y + 5, x + 13, y + 7, violet);
                context.fill(x + 5, y + 3, x + 11, y + 5, dark);
                context.fill(x + 5, y + 9, x + 11, y + 11, light);
                context.fill(x + 2, y + 6, x + 4, y + 10, cyan);
                context.fill(x + 12, y + 6, x + 14, y + 10, cyan);
            }
            case COMET_DRIVE -> {
                context.fill(x + 7, y + 1, x + 11, y + 5, light);
                context.fill(x + 5, y + 4, x + 12, y + 10, violet);
                context.fill(x + 7, y + 5, x + 11, y + 9, cyan);
                context.fill(x + 3, y + 9, x + 10, y + 12, dark);
                context.fill(x + 1, y + 12, x + 8, y + 14, cyan);
                context.fill(x + 4, y + 14, x + 7, y + 16, violet);
            }
            case RUPTURE_CONSTELLATION -> {
                // Three runes sit at the left, top and right, and the two light bars between them
                // join them.
                drawRune(context, x + 1, y + 8, cyan, dark);
                drawRune(context, x + 6, y + 2, violet, dark);
                drawRune(context, x + 11, y + 9, cyan, dark);
                context.fill(x + 4, y + 7, x + 7, y + 8, light);
                context.fill(x + 9, y + 7, x + 12, y + 8, light);
            }
        }
    }

    /**
     * Draws a 4-by-5 glyph: a 2-pixel nub on top and bottom and a dark 4-by-3 block, whose middle
     * 2-by-2 is then painted over in the colour, so the dark fill has to come first.
     */
    private static void drawRune(GuiGraphicsExtractor context, int x, int y, int color, int dark) {
        context.fill(x + 1, y, x + 3, y + 1, color);
        context.fill(x, y + 1, x + 4, y + 4, dark);
        context.fill(x + 1, y + 1, x + 3, y + 3, color);
        context.fill(x + 1, y + 4, x + 3, y + 5, color);
    }
}
