/*
 * Draws the 27-slot arcane storage screen from filled rectangles and outlines rather than a
 * texture. The background is a panel with a frame, an amethyst-outlined inset behind the storage
 * grid, and an arcane accent strip, plus text for the title, a short capacity label and the
 * inventory heading. Slot frames are drawn for a 3x9 storage grid with wider 24x20 spacing and for
 * the player's inventory and hotbar at the usual 18-pixel pitch. The superclass call comes last,
 * and the superclass relies on isArcaneStorageSlot to tell storage slots apart.
 */
package br.com.pritenix.client.machine.screen;

import br.com.pritenix.machine.menu.ArcaneContainerMenu;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.Slot;

public final class ArcaneContainerScreen extends AbstractArcaneStorageScreen<ArcaneContainerMenu> {
    private static final int WIDTH = 224;
    private static final int HEIGHT = 174;

    private static final int PANEL = 0xF010161D;
    private static final int FRAME = 0xFF3D4651;
    private static final int INSET = 0xEE1B222A;
    private static final int SLOT = 0xFF10161D;
    private static final int SLOT_EDGE = 0xFF4B515B;
    private static final int COPPER = 0xFF98563A;
    private static final int AMETHYST = 0xFF8E45BC;
    private static final int ARCANE = 0xFF11A7B4;
    private static final int TEXT = 0xFFD8D2C8;
    private static final int MUTED = 0xFFA7ADB4;

    public ArcaneContainerScreen(ArcaneContainerMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title, WIDTH, HEIGHT);
        // Both label positions are moved to y 10000, far below the 174-pixel screen, so labels
        // drawn at those positions fall outside it. The title is drawn in extractContents instead.
        this.titleLabelY = 10000;
        this.inventoryLabelY = 10000;
    }

    @Override
    protected boolean isArcaneStorageSlot(Slot slot) {
        // The identity check confirms the slot really is this menu's slot at that index, so a slot
        // from elsewhere whose index happens to be under 27 is not counted as storage.
        return slot.index >= 0
                && slot.index < 27
                && menu.slots.get(slot.index) == slot;
    }

    @Override
    public void extractContents(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        graphics.fill(leftPos, topPos, leftPos + imageWidth, topPos + imageHeight, PANEL);
        graphics.outline(leftPos, topPos, imageWidth, imageHeight, FRAME);
        // The inset spans y 15..79, which encloses the three storage rows at y 17..77.
        graphics.fill(leftPos + 5, topPos + 15, leftPos + imageWidth - 5, topPos + 79, INSET);
        graphics.outline(leftPos + 5, topPos + 15, imageWidth - 10, 64, AMETHYST);
        graphics.fill(leftPos + 7, topPos + 15, leftPos + 45, topPos + 16, ARCANE);
        graphics.text(font, title, leftPos + 8, topPos + 6, TEXT);
        graphics.text(
                font,
                Component.translatable("screen.arcane_realms.arcane_container.capacity_short"),
                leftPos + imageWidth - 66,
                topPos + 6,
                COPPER
        );
        graphics.text(font, Component.translatable("container.inventory"), leftPos + 31, topPos + 81, MUTED);

        drawStorageSlots(graphics);
        drawPlayerSlots(graphics);
        // The superclass runs last so slots and items draw over these frames.
        super.extractContents(graphics, mouseX, mouseY, partialTick);
    }

    private void drawStorageSlots(GuiGraphicsExtractor graphics) {
        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 9; column++) {
                // Frames are 20 pixels square at a 24-pixel column pitch. Nine columns start at x
                // 6, so the last frame ends at 6 + 8*24 + 20 = 218, inside the 224-pixel width.
                storageSlotFrame(graphics, leftPos + 6 + column * 24, topPos + 17 + row * 20, SLOT_EDGE);
            }
        }
    }

    private void drawPlayerSlots(GuiGraphicsExtractor graphics) {
        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 9; column++) {
                slotFrame(graphics, leftPos + 30 + column * 18, topPos + 90 + row * 18, SLOT_EDGE);
            }
        }
        for (int column = 0; column < 9; column++) {
            // The hotbar row sits at y 148, four pixels below the third inventory row (90 + 2*18 +
            // 18 = 144), and gets a copper edge.
            slotFrame(graphics, leftPos + 30 + column * 18, topPos + 148, COPPER);
        }
    }

    private static void storageSlotFrame(GuiGraphicsExtractor graphics, int x, int y, int edge) {
        // The edge colour fills the whole square, then a 1-pixel-inset fill leaves a one-pixel
        // border. slotFrame below does the same at 18 pixels.
        graphics.fill(x, y, x + 20, y + 20, edge);
        graphics.fill(x + 1, y + 1, x + 19, y + 19, SLOT);
    }

    private static void slotFrame(GuiGraphicsExtractor graphics, int x, int y, int edge) {
        graphics.fill(x, y, x + 18, y + 18, edge);
        graphics.fill(x + 1, y + 1, x + 17, y + 17, SLOT);
    }

}
