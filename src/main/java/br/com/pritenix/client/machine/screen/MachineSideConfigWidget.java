/*
 * Draws and hit-tests a machine side-configuration panel: six face blocks laid out as a cross,
 * plus a disable-all button, all placed relative to the screen's left/top origin. draw reads each
 * face's mode from the int lookup at dataStart plus the face ordinal and colours the block by that
 * mode. When the machine is unavailable, it shows grey placeholders instead. faceAt and
 * disableAllAt rebuild the same rectangles that draw uses, so the layout constants and the
 * column/row mapping serve both painting and clicking.
 */
package br.com.pritenix.client.machine.screen;

import br.com.pritenix.machine.MachineConnectionMode;
import br.com.pritenix.machine.MachineRelativeFace;

import java.util.function.IntUnaryOperator;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;

public final class MachineSideConfigWidget {
    /**
     * Each block is 44x27 but is placed every 47x29, leaving 3-pixel horizontal and 2-pixel
     * vertical gaps; for example BACK (column 3) starts at left + 29 + 3 * 47 = left + 170.
     */
    static final int GRID_X = 29;
    static final int GRID_Y = 45;
    static final int BLOCK_WIDTH = 44;
    static final int BLOCK_HEIGHT = 27;
    static final int STEP_X = 47;
    static final int STEP_Y = 29;
    /**
     * Disable-all button rectangle, relative to left/top; draw and disableAllAt both use these
     * four values.
     */
    static final int DISABLE_ALL_X = 123;
    static final int DISABLE_ALL_Y = 103;
    static final int DISABLE_ALL_WIDTH = 91;
    static final int DISABLE_ALL_HEIGHT = 27;
    private static final int TEXT = 0xFFF0E8DA;
    private static final int MUTED = 0xFF9F978B;
    private static final int UNAVAILABLE = 0xFF342F30;
    private static final int UNAVAILABLE_EDGE = 0xFF665E5D;

    private MachineSideConfigWidget() {
    }

    public static void draw(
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
            // The lookup is indexed by face ordinal, so it must store the faces in enum order
            // starting at dataStart.
            MachineConnectionMode mode = available
                    ? MachineConnectionMode.byOrdinal(data.applyAsInt(dataStart + face.ordinal()))
                    : MachineConnectionMode.DISABLED;
            int fill = available ? fill(mode) : UNAVAILABLE;
            int edge = available ? edge(mode) : UNAVAILABLE_EDGE;
            graphics.fill(x, y, x + BLOCK_WIDTH, y + BLOCK_HEIGHT, fill);
            graphics.outline(x, y, BLOCK_WIDTH, BLOCK_HEIGHT, edge);
            // A 2-pixel accent strip spans rows y+1 to y+3, inside the 1-pixel outline.
            graphics.fill(x + 1, y + 1, x + BLOCK_WIDTH - 1, y + 3, accent);
            // The face label sits at y+5 and the mode label at y+16; keys come from the
            // lower-cased enum name, e.g. FRONT becomes machine.arcane_realms.face.front.
            graphics.centeredText(
                    font,
                    Component.translatable("machine.arcane_realms.face." + face.name().toLowerCase()),
                    x + BLOCK_WIDTH / 2,
                    y + 5,
                    available ? TEXT : MUTED
            );
            graphics.centeredText(
                    font,
                    available
                            ? Component.translatable("machine.arcane_realms.mode." + mode.name().toLowerCase())
                            : Component.translatable("screen.arcane_realms.machine_config.unavailable_short"),
                    x + BLOCK_WIDTH / 2,
                    y + 16,
                    available ? edge : MUTED
            );
        }
        // The button is painted only when the machine is available.
        if (available) {
            int x = left + DISABLE_ALL_X;
            int y = top + DISABLE_ALL_Y;
            graphics.fill(x, y, x + DISABLE_ALL_WIDTH, y + DISABLE_ALL_HEIGHT, UNAVAILABLE);
            graphics.outline(x, y, DISABLE_ALL_WIDTH, DISABLE_ALL_HEIGHT, UNAVAILABLE_EDGE);
            graphics.fill(x + 1, y + 1, x + DISABLE_ALL_WIDTH - 1, y + 3, accent);
            graphics.centeredText(
                    font,
                    Component.translatable("screen.arcane_realms.machine_config.disable_all"),
                    x + DISABLE_ALL_WIDTH / 2,
                    y + 9,
                    TEXT
            );
        }
    }

    /**
     * Bounds are half-open, so with left 0 a point at x 123 hits and x 214 misses.
     */
    public static boolean disableAllAt(double mouseX, double mouseY, int left, int top) {
        int x = left + DISABLE_ALL_X;
        int y = top + DISABLE_ALL_Y;
        return mouseX >= x && mouseX < x + DISABLE_ALL_WIDTH
                && mouseY >= y && mouseY < y + DISABLE_ALL_HEIGHT;
    }

    /**
     * Returns the ordinal of the block under the point, or -1 when the point is in a gap or
     * outside the grid; blocks cannot overlap because each step exceeds the block size.
     */
    public static int faceAt(double mouseX, double mouseY, int left, int top) {
        for (MachineRelativeFace face : MachineRelativeFace.values()) {
            int x = left + GRID_X + column(face) * STEP_X;
            int y = top + GRID_Y + row(face) * STEP_Y;
            if (mouseX >= x && mouseX < x + BLOCK_WIDTH && mouseY >= y && mouseY < y + BLOCK_HEIGHT) {
                return face.ordinal();
            }
        }
        return -1;
    }

    /**
     * Together with row, this places TOP above FRONT and BOTTOM below it, with LEFT, FRONT, RIGHT
     * and BACK across the middle row.
     */
    private static int column(MachineRelativeFace face) {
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

    /**
     * Dark block backgrounds; edge gives the brighter colour used for both the outline and the
     * mode label.
     */
    private static int fill(MachineConnectionMode mode) {
        return switch (mode) {
            case INPUT -> 0xFF203F49;
            case OUTPUT -> 0xFF4C3824;
            case BOTH -> 0xFF3F3150;
            case DISABLED -> 0xFF302A2C;
        };
    }

    private static int edge(MachineConnectionMode mode) {
        return switch (mode) {
            case INPUT -> 0xFF62CAD0;
            case OUTPUT -> 0xFFD99B54;
            case BOTH -> 0xFFA56BE5;
            case DISABLED -> 0xFF8D5057;
        };
    }
}
