/*
 * Draws the crystal growth chamber's container screen. It shows a framed machine panel holding a
 * core slot and an output slot, a growth progress bar with a stage counter, an energy bar and a
 * status line. Below that it draws the player inventory frames. All machine values are read from
 * menu.data slots on every frame, and the default container rendering is drawn last so items
 * appear over the custom frames.
 */
package br.com.pritenix.client.machine.screen;

import br.com.pritenix.machine.menu.CrystalGrowthChamberMenu;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;

public final class CrystalGrowthChamberScreen
        extends AbstractContainerScreen<CrystalGrowthChamberMenu> {
    private static final int PANEL = 0xF018171E;
    private static final int MACHINE_PANEL = 0xD014131A;
    private static final int EDGE = 0xFF5D5368;
    private static final int INSET = 0xEE24212C;
    private static final int SLOT = 0xFF211E29;
    private static final int SLOT_EDGE = 0xFF8A5CB5;
    private static final int AMETHYST = 0xFFB56DFF;
    private static final int ARCANE = 0xFF55DCE7;
    private static final int COPPER = 0xFFC87449;
    private static final int TEXT = 0xFFF1EAF4;
    private static final int MUTED = 0xFFAAA2B0;
    /**
     * The panel runs from y 21 to 91, and the label, progress, stage, energy and status rows all
     * fall inside it, from top to bottom.
     */
    private static final int MACHINE_PANEL_TOP = 21;
    private static final int MACHINE_PANEL_BOTTOM = 91;
    private static final int MACHINE_LABEL_Y = 24;
    private static final int PROGRESS_Y = 40;
    private static final int STAGE_Y = 52;
    private static final int ENERGY_Y = 65;
    private static final int STATUS_Y = 80;

    public CrystalGrowthChamberScreen(CrystalGrowthChamberMenu menu, Inventory inventory,
            Component title) {
        // Both default labels are moved to y 10,000 so they draw off-screen, because the title is
        // centered by hand instead.
        super(menu, inventory, title, 176, 180);
        this.titleLabelY = 10_000;
        this.inventoryLabelY = 10_000;
    }

    @Override
    public void extractContents(GuiGraphicsExtractor graphics, int mouseX, int mouseY,
            float partialTick) {
        graphics.fill(leftPos, topPos, leftPos + imageWidth, topPos + imageHeight, PANEL);
        graphics.outline(leftPos, topPos, imageWidth, imageHeight, EDGE);
        graphics.centeredText(font, title, leftPos + imageWidth / 2, topPos + 7, TEXT);
        // The inner panel is inset seven pixels on each side, making it 162 by 70.
        graphics.fill(leftPos + 7, topPos + MACHINE_PANEL_TOP,
                leftPos + imageWidth - 7, topPos + MACHINE_PANEL_BOTTOM, MACHINE_PANEL);
        graphics.outline(leftPos + 7, topPos + MACHINE_PANEL_TOP,
                imageWidth - 14, MACHINE_PANEL_BOTTOM - MACHINE_PANEL_TOP, EDGE);
        drawMachineLabels(graphics);
        // Each frame is shifted one pixel up and left so the 18-pixel frame surrounds a 16-pixel
        // item at 43,35 or 115,35. The core frame is copper and the output frame is amethyst.
        slotFrame(graphics, leftPos + 43 - 1,
                topPos + 35 - 1, COPPER);
        slotFrame(graphics, leftPos + 115 - 1,
                topPos + 35 - 1, AMETHYST);
        drawProgress(graphics);
        drawEnergy(graphics);
        drawStatus(graphics);
        drawPlayerInventory(graphics);
        super.extractContents(graphics, mouseX, mouseY, partialTick);
    }

    private void drawMachineLabels(GuiGraphicsExtractor graphics) {
        // Adding 8 to the item X centers each label over its 16-pixel slot.
        graphics.centeredText(font,
                Component.translatable("screen.arcane_realms.crystal_growth_chamber.core"),
                leftPos + 43 + 8, topPos + MACHINE_LABEL_Y, COPPER);
        graphics.centeredText(font,
                Component.translatable("screen.arcane_realms.crystal_growth_chamber.output"),
                leftPos + 115 + 8, topPos + MACHINE_LABEL_Y,
                AMETHYST);
    }

    private void drawProgress(GuiGraphicsExtractor graphics) {
        int progress = menu.data(2);
        int total = Math.max(1,
                menu.data(3));
        int width = 44;
        // The interior is 42 pixels wide. For example, 30 of 60 gives 21 pixels. The total is
        // clamped to 1 and the ratio capped at 1.
        int filled = (int) Math.round((width - 2) * Math.min(1.0, (double) progress / total));
        int x = leftPos + 66;
        int y = topPos + PROGRESS_Y;
        graphics.fill(x, y, x + width, y + 7, EDGE);
        graphics.fill(x + 1, y + 1, x + width - 1, y + 6, INSET);
        if (filled > 0) {
            graphics.fill(x + 1, y + 1, x + 1 + filled, y + 6, AMETHYST);
        }
        // The stage text receives slot 6 as the current stage and a fixed 3 as the second
        // argument.
        graphics.centeredText(font,
                Component.translatable("screen.arcane_realms.crystal_growth_chamber.stage",
                        menu.data(6),
                        3),
                leftPos + imageWidth / 2, topPos + STAGE_Y, COPPER);
    }

    private void drawEnergy(GuiGraphicsExtractor graphics) {
        int energy = menu.data(0);
        int capacity = Math.max(1,
                menu.data(1));
        int x = leftPos + 12;
        int y = topPos + ENERGY_Y;
        int width = imageWidth - 24;
        graphics.fill(x, y, x + width, y + 10, INSET);
        // The fill uses the interior of 176 - 24 - 2 = 150 pixels. For example, half the capacity
        // fills 75.
        int fill = (int) Math.round((width - 2) * Math.min(1.0, (double) energy / capacity));
        graphics.fill(x + 1, y + 1, x + 1 + fill, y + 9, ARCANE);
        graphics.centeredText(font, Component.literal(energy + " / " + capacity + " FE"),
                leftPos + imageWidth / 2, y + 1, TEXT);
    }

    private void drawStatus(GuiGraphicsExtractor graphics) {
        boolean hasCore = menu.data(7) == 1;
        boolean working = menu.data(4) == 1;
        // A missing core (slot 7 not equal to 1) takes priority over the working flag in slot 4.
        // With a core present, the working flag chooses between growing and paused, and the text
        // color follows the same choice.
        Component status = Component.translatable(!hasCore
                ? "screen.arcane_realms.crystal_growth_chamber.empty"
                : working ? "screen.arcane_realms.crystal_growth_chamber.growing"
                : "screen.arcane_realms.crystal_growth_chamber.paused");
        // The text is centered by measuring its width, so its x is the panel's left edge plus (176
        // - width) / 2.
        graphics.text(font, status,
                leftPos + (imageWidth - font.width(status)) / 2, topPos + STATUS_Y,
                !hasCore ? MUTED : working ? AMETHYST : COPPER);
    }

    private void drawPlayerInventory(GuiGraphicsExtractor graphics) {
        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 9; column++) {
                slotFrame(graphics, leftPos + 8 - 1 + column * 18,
                        topPos + 98 - 1 + row * 18, EDGE);
            }
        }
        // The hotbar frames start at y 155, four pixels below the last main row, which ends at 97
        // + 54 = 151. The copper edge sets the hotbar apart from the main rows.
        for (int column = 0; column < 9; column++) {
            slotFrame(graphics, leftPos + 8 - 1 + column * 18, topPos + 156 - 1,
                    COPPER);
        }
    }

    private static void slotFrame(GuiGraphicsExtractor graphics, int x, int y, int edge) {
        graphics.fill(x, y, x + 18, y + 18, edge);
        graphics.fill(x + 1, y + 1, x + 17, y + 17, SLOT);
    }
}
