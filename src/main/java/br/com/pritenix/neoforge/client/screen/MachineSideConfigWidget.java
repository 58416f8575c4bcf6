/*
 * Draws and hit-tests a cross-shaped grid of six relative-face tiles and a "disable all" bar for a
 * machine's side-configuration page. Each face's mode is read through a caller-supplied
 * IntUnaryOperator at dataStart + ordinal, so the widget keeps no state of its own. draw and
 * faceAt place tiles with the same column/row layout, so clicks line up with what is drawn. faceAt
 * returns a face ordinal, which callers offset into a button id. When a page is unavailable, the
 * tiles are drawn greyed as DISABLED and the bar is left out.
 */
package br.com.pritenix.neoforge.client.screen;

import br.com.pritenix.machine.MachineConnectionMode;
import br.com.pritenix.machine.MachineRelativeFace;

import java.util.Locale;
import java.util.function.IntUnaryOperator;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;

final class MachineSideConfigWidget {
    static final int GRID_X = 29;
    static final int GRID_Y = 45;
    static final int BLOCK_WIDTH = 44;
    static final int BLOCK_HEIGHT = 27;
    /**
     * Each step is the block size plus a gap: 47 − 44 leaves 3 pixels between columns and 29 − 27
     * leaves 2 pixels between rows. As a result, tiles never overlap and a point falls in at most
     * one tile.
     */
    static final int STEP_X = 47;
    static final int STEP_Y = 29;
    static final int DISABLE_ALL_X = 29;
    static final int DISABLE_ALL_Y = 135;
    /**
     * The bar spans x 29 to 214, the same right edge as the BACK tile (29 + 3 × 47 + 44 = 214). It
     * starts at y 135, below the BOTTOM tile, which ends at 45 + 2 × 29 + 27 = 130.
     */
    static final int DISABLE_ALL_WIDTH = 185;
    static final int DISABLE_ALL_HEIGHT = 18;

    private static final int TEXT = 0xFFF0E8DA;
    private static final int MUTED = 0xFF9F978B;
    private static final int UNAVAILABLE = 0xFF342F30;
    private static final int UNAVAILABLE_EDGE = 0xFF665E5D;

    private MachineSideConfigWidget() {
    }

    static void draw(
        final GuiGraphicsExtractor graphics,
        final Font font,
        final int left,
        final int top,
        final IntUnaryOperator data,
        final int dataStart,
        final int accent,
        final boolean available
    ) {
        for (final MachineRelativeFace face : MachineRelativeFace.values()) {
            final int x = left + GRID_X + column(face) * STEP_X;
            final int y = top + GRID_Y + row(face) * STEP_Y;
            // byOrdinal turns the synced integer into a mode. When the page is unavailable, the
            // data is not read at all and DISABLED is used.
            final MachineConnectionMode mode = available
                ? MachineConnectionMode.byOrdinal(data.applyAsInt(dataStart + face.ordinal()))
                : MachineConnectionMode.DISABLED;
            final int fill = available ? fill(mode) : UNAVAILABLE;
            final int edge = available ? edge(mode) : UNAVAILABLE_EDGE;
            graphics.fill(x, y, x + BLOCK_WIDTH, y + BLOCK_HEIGHT, fill);
            graphics.outline(x, y, BLOCK_WIDTH, BLOCK_HEIGHT, edge);
            // A 2-pixel accent strip runs along the inside top edge of each tile.
            graphics.fill(x + 1, y + 1, x + BLOCK_WIDTH - 1, y + 3, accent);
            graphics.centeredText(font,
                Component.translatable("machine.arcane_realms.face." + face.name().toLowerCase(Locale.ROOT)),
                x + BLOCK_WIDTH / 2, y + 5, available ? TEXT : MUTED);
            graphics.centeredText(font, available
                    ? Component.translatable("machine.arcane_realms.mode." + mode.name().toLowerCase(Locale.ROOT))
                    : Component.translatable("screen.arcane_realms.machine_config.unavailable_short"),
                x + BLOCK_WIDTH / 2, y + 16, available ? edge : MUTED);
        }
        if (available) {
            final int x = left + DISABLE_ALL_X;
            final int y = top + DISABLE_ALL_Y;
            graphics.fill(x, y, x + DISABLE_ALL_WIDTH, y + DISABLE_ALL_HEIGHT, UNAVAILABLE);
            graphics.outline(x, y, DISABLE_ALL_WIDTH, DISABLE_ALL_HEIGHT, accent);
            graphics.centeredText(font, Component.translatable("screen.arcane_realms.machine_config.disable_all"),
                x + DISABLE_ALL_WIDTH / 2, y + 5, TEXT);
        }
    }

    /**
     * Availability is not checked here; the caller must call this only on a page where the bar is
     * drawn.
     */
    static boolean disableAllAt(final double mouseX, final double mouseY, final int left, final int top) {
        final int x = left + DISABLE_ALL_X;
        final int y = top + DISABLE_ALL_Y;
        return mouseX >= x && mouseX < x + DISABLE_ALL_WIDTH && mouseY >= y && mouseY < y + DISABLE_ALL_HEIGHT;
    }

    static int faceAt(final double mouseX, final double mouseY, final int left, final int top) {
        // Uses the same positions as draw and returns the first tile that contains the point, or
        // -1 if none does.
        for (final MachineRelativeFace face : MachineRelativeFace.values()) {
            final int x = left + GRID_X + column(face) * STEP_X;
            final int y = top + GRID_Y + row(face) * STEP_Y;
            if (mouseX >= x && mouseX < x + BLOCK_WIDTH && mouseY >= y && mouseY < y + BLOCK_HEIGHT) {
                return face.ordinal();
            }
        }
        return -1;
    }

    /**
     * LEFT, FRONT, RIGHT and BACK run across the middle row, with TOP above FRONT and BOTTOM below
     * it. Because the switch is exhaustive, adding a face without a case will not compile.
     */
    private static int column(final MachineRelativeFace face) {
        return switch (face) {
            case LEFT -> 0;
            case FRONT, TOP, BOTTOM -> 1;
            case RIGHT -> 2;
            case BACK -> 3;
        };
    }

    private static int row(final MachineRelativeFace face) {
        return switch (face) {
            case TOP -> 0;
            case LEFT, FRONT, RIGHT, BACK -> 1;
            case BOTTOM -> 2;
        };
    }

    private static int fill(final MachineConnectionMode mode) {
        return switch (mode) {
            case DISABLED -> 0xFF302A2C;
            case INPUT -> 0xFF203F49;
            case OUTPUT -> 0xFF4C3824;
            case BOTH -> 0xFF3F3150;
        };
    }

    /**
     * The edge colour is also used for the mode label, so each mode keeps one accent for both
     * border and text.
     */
    private static int edge(final MachineConnectionMode mode) {
        return switch (mode) {
            case DISABLED -> 0xFF8D5057;
            case INPUT -> 0xFF62CAD0;
            case OUTPUT -> 0xFFD99B54;
            case BOTH -> 0xFFA56BE5;
        };
    }
}
