/*
 * Draws the arcane workbench's container background from flat colored rectangles, with no texture:
 * a translucent panel, a 3 by 3 input grid, an arrow to a single output slot, and 27 inventory
 * plus 9 hotbar slot frames. It then hands off to the base container screen. Every slot frame is
 * drawn by drawSlotFrame, and every position is an offset from leftPos and topPos, so the whole
 * layout moves with the screen.
 */
package br.com.pritenix.client;

import br.com.pritenix.neoforge.menu.ArcaneWorkbenchMenu;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;

public final class ArcaneWorkbenchScreen extends AbstractContainerScreen<ArcaneWorkbenchMenu> {
    /**
     * Colors are ARGB: the 0xEE alpha leaves the main panel slightly see-through, while the edge
     * and slot colors are fully opaque.
     */
    private static final int PANEL = 0xEE171A23;
    private static final int PANEL_EDGE = 0xFF44495B;
    private static final int SLOT = 0xFF242936;
    private static final int SLOT_EDGE = 0xFF5B6276;
    private static final int ARCANE = 0xFF55DCE7;

    public ArcaneWorkbenchScreen(ArcaneWorkbenchMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title, 176, 180);
        // Moves the inventory label to y 87, just above the inventory panel that starts at y 96.
        this.inventoryLabelY = 87;
    }

    @Override
    public void extractContents(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float deltaTicks) {
        graphics.fill(leftPos, topPos, leftPos + imageWidth, topPos + imageHeight, PANEL);
        graphics.outline(leftPos, topPos, imageWidth, imageHeight, PANEL_EDGE);

        // Input panel and recipe input grid.
        graphics.fill(leftPos + 27, topPos + 16, leftPos + 97, topPos + 86, 0x88252B38);
        graphics.outline(leftPos + 27, topPos + 16, 70, 70, 0xFF394052);
        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 3; column++) {
                // Frames start at x 34 and y 23 and step by 18, so the 54-pixel grid sits 7 pixels
                // in from the input panel's left and top edges.
                drawSlotFrame(graphics, leftPos + 34 + column * 18, topPos + 23 + row * 18);
            }
        }

        // Arrow from the input grid to the output slot.
        graphics.fill(leftPos + 102, topPos + 49, leftPos + 118, topPos + 51, ARCANE);
        // The shaft is 2 pixels tall, from y 49 to 51. This 4 by 8 block at its right end forms
        // the head, centered on the same line at y 50.
        graphics.fill(leftPos + 114, topPos + 46, leftPos + 118, topPos + 54, ARCANE);
        drawSlotFrame(graphics, leftPos + 123, topPos + 41);

        // Inventory area.
        graphics.fill(leftPos + 7, topPos + 96, leftPos + 169, topPos + 174, 0x55212631);
        graphics.outline(leftPos + 7, topPos + 96, 162, 78, 0xFF343A49);
        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 9; column++) {
                drawSlotFrame(graphics, leftPos + 7 + column * 18, topPos + 97 + row * 18);
            }
        }
        for (int column = 0; column < 9; column++) {
            // The hotbar row sits at y 155, four pixels below the third storage row, which ends at
            // 97 + 3 * 18 = 151.
            drawSlotFrame(graphics, leftPos + 7 + column * 18, topPos + 155);
        }

        // Called after the frames are drawn, so anything the base screen draws lands on top of
        // them.
        super.extractContents(graphics, mouseX, mouseY, deltaTicks);
    }

    /**
     * Draws an 18 by 18 square in the edge color, then a 16 by 16 fill inset by one pixel, which
     * leaves a one-pixel border.
     */
    private static void drawSlotFrame(GuiGraphicsExtractor graphics, int slotX, int slotY) {
        graphics.fill(slotX, slotY, slotX + 18, slotY + 18, SLOT_EDGE);
        graphics.fill(slotX + 1, slotY + 1, slotX + 17, slotY + 17, SLOT);
    }
}
