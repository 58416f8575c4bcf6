/*
 * Lays out and hit-tests a cross-shaped grid of machine faces plus a "disable all" bar, and both
 * the drawing and the click lookup use one set of geometry constants so they agree. draw reads
 * each face's connection mode through the supplied function at dataStart plus the face ordinal,
 * then colours the block by that mode. When the grid is unavailable, draw greys every block, reads
 * no data and skips the bar. faceAt returns the ordinal of the face under the mouse, or -1, and
 * the caller adds that ordinal to its button id base.
 */
package br.com.pritenix.client;

import br.com.pritenix.machine.MachineConnectionMode;
import br.com.pritenix.machine.MachineRelativeFace;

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
     * Steps exceed the block size by 3 px horizontally and 2 px vertically, so clicks in the gaps
     * between blocks hit no face.
     */
    static final int STEP_X = 47;
    static final int STEP_Y = 29;
    static final int DISABLE_ALL_X = 29;
    static final int DISABLE_ALL_Y = 135;
    /**
     * The bar spans the whole grid width: the rightmost column (3) starts at 29 + 3 × 47 = 170 and
     * ends at 214, which is also where the bar ends (29 + 185).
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
            GuiGraphicsExtractor graphics,
            Font font,
            int left,
            int top,
            IntUnaryOperator data,
            int dataStart,
            int accent,
            boolean available
    ) {
        for (MachineRelativeFace face : MachineRelativeFace.values()) {
            int x = left + GRID_X + column(face) * STEP_X;
            int y = top + GRID_Y + row(face) * STEP_Y;
            // When unavailable, data is never read and every face is treated as DISABLED.
            MachineConnectionMode mode = available
                    ? MachineConnectionMode.byOrdinal(data.applyAsInt(dataStart + face.ordinal()))
                    : MachineConnectionMode.DISABLED;
            int fill = available ? fill(mode) : UNAVAILABLE;
            int edge = available ? edge(mode) : UNAVAILABLE_EDGE;

            graphics.fill(x, y, x + BLOCK_WIDTH, y + BLOCK_HEIGHT, fill);
            graphics.outline(x, y, BLOCK_WIDTH, BLOCK_HEIGHT, edge);
            // A 2 px accent strip runs along the top inside edge of each block.
            graphics.fill(x + 1, y + 1, x + BLOCK_WIDTH - 1, y + 3, accent);
            graphics.centeredText(
                    font,
                    Component.translatable(
                            "machine.arcane_realms.face." + face.name().toLowerCase()
                    ),
                    x + BLOCK_WIDTH / 2,
                    y + 5,
                    available ? TEXT : MUTED
            );
            graphics.centeredText(
                    font,
                    available
                            ? Component.translatable(
                            "machine.arcane_realms.mode." + mode.name().toLowerCase()
                    )
                            : Component.translatable(
                            "screen.arcane_realms.machine_config.unavailable_short"
                    ),
                    x + BLOCK_WIDTH / 2,
                    y + 16,
                    available ? edge : MUTED
            );
        }

        // disableAllAt does not check availability itself; the screen calls it only on page 1,
        // where the bar is drawn.
        if (available) {
            int x = left + DISABLE_ALL_X;
            int y = top + DISABLE_ALL_Y;
            graphics.fill(x, y, x + DISABLE_ALL_WIDTH, y + DISABLE_ALL_HEIGHT, UNAVAILABLE);
            graphics.outline(x, y, DISABLE_ALL_WIDTH, DISABLE_ALL_HEIGHT, accent);
            graphics.centeredText(
                    font,
                    Component.translatable("screen.arcane_realms.machine_config.disable_all"),
                    x + DISABLE_ALL_WIDTH / 2,
                    y + 5,
                    TEXT
            );
        }
    }

    static boolean disableAllAt(double mouseX, double mouseY, int left, int top) {
        int x = left + DISABLE_ALL_X;
        int y = top + DISABLE_ALL_Y;
        return mouseX >= x
                && mouseX < x + DISABLE_ALL_WIDTH
                && mouseY >= y
                && mouseY < y + DISABLE_ALL_HEIGHT;
    }

    static int faceAt(double mouseX, double mouseY, int left, int top) {
        // This uses the same positions as draw, and since the blocks don't overlap, at most one
        // face can match.
        for (MachineRelativeFace face : MachineRelativeFace.values()) {
            int x = left + GRID_X + column(face) * STEP_X;
            int y = top + GRID_Y + row(face) * STEP_Y;
            if (mouseX >= x
                    && mouseX < x + BLOCK_WIDTH
                    && mouseY >= y
                    && mouseY < y + BLOCK_HEIGHT) {
                return face.ordinal();
            }
        }
        return -1;
    }

    private static int column(MachineRelativeFace face) {
        // Together, column and row unfold the cube: TOP above FRONT, BOTTOM below it, and LEFT,
        // FRONT, RIGHT, BACK across the middle row. These switches have no default, so a new enum
        // constant would stop them compiling.
        return switch (face) {
            case LEFT -> 0;
            case FRONT, TOP, BOTTOM -> 1;
            case RIGHT -> 2;
            case BACK -> 3;
        };
    }

    private static int row(MachineRelativeFace face) {
        return switch (face) {
            case TOP -> 0;
            case LEFT, FRONT, RIGHT, BACK -> 1;
            case BOTTOM -> 2;
        };
    }

    private static int fill(MachineConnectionMode mode) {
        return switch (mode) {
            case INPUT -> 0xFF203F49;
            case OUTPUT -> 0xFF4C3824;
            case BOTH -> 0xFF3F3150;
            case DISABLED -> 0xFF302A2C;
        };
    }

    /**
     * The edge colour also colours the mode label under each face name.
     */
    private static int edge(MachineConnectionMode mode) {
        return switch (mode) {
            case INPUT -> 0xFF62CAD0;
            case OUTPUT -> 0xFFD99B54;
            case BOTH -> 0xFFA56BE5;
            case DISABLED -> 0xFF8D5057;
        };
    }
}
