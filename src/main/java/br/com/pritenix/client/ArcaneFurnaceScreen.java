/*
 * Client screen for the arcane furnace menu. It draws a 248-wide main panel plus two tabs on its
 * right edge that switch between a status page (page 0) and the energy or item side configuration
 * pages (1 and 2). Every displayed number is read from menu.data slots, so the indices used here
 * must match the furnace menu's data layout. Clicks on tabs and on the side configuration widget
 * become container button ids sent through the game mode, and a tab click also sets the page on
 * the client menu.
 */
package br.com.pritenix.client;

import br.com.pritenix.machine.ArcaneFurnaceTuning;
import br.com.pritenix.screen.ArcaneFurnaceMenu;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;

public final class ArcaneFurnaceScreen extends AbstractContainerScreen<ArcaneFurnaceMenu> {
    private static final int MAIN_WIDTH = 248;
    /**
     * Tabs begin exactly where the main panel ends; 248 + 32 = 280 stays within the 282-pixel
     * image width given to the superclass.
     */
    private static final int TAB_X = 248;
    private static final int TAB_WIDTH = 32;
    private static final int TAB_HEIGHT = 34;
    private static final int ENERGY_TAB_Y = 30;
    private static final int ITEM_TAB_Y = 68;
    private static final int PANEL = 0xEE171A23;
    private static final int EDGE = 0xFF44495B;
    private static final int INSET = 0xCC242936;
    private static final int SLOT = 0xFF242936;
    private static final int SLOT_EDGE = 0xFF5B6276;
    private static final int ARCANE = 0xFF55DCE7;
    private static final int AMETHYST = 0xFF9A63E8;
    private static final int HEAT = 0xFFE68A45;
    private static final int TEXT = 0xFFF2F2F2;
    private static final int MUTED = 0xFFABB1C0;

    public ArcaneFurnaceScreen(ArcaneFurnaceMenu menu, Inventory inventory, Component title) {
        // Width 282 covers the main panel and the tab strip; height 226 reaches past the hotbar
        // row at y 200 to 218.
        super(menu, inventory, title, 282, 226);
        inventoryLabelX = 43;
        inventoryLabelY = 132;
        // Moves the superclass title label far outside the panel, because the title is drawn
        // centered by hand in extractContents.
        titleLabelY = 10000;
    }

    @Override
    public void extractContents(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        // Only the main width is filled here; the tab column is painted separately by drawTabs.
        graphics.fill(leftPos, topPos, leftPos + MAIN_WIDTH, topPos + imageHeight, PANEL);
        graphics.outline(leftPos, topPos, MAIN_WIDTH, imageHeight, EDGE);
        graphics.centeredText(font, title, leftPos + MAIN_WIDTH / 2, topPos + 8, TEXT);
        drawTabs(graphics);

        if (menu.configurationPage() == 0) {
            drawSlotFrame(graphics, leftPos + 57, topPos + 41);
            drawSlotFrame(graphics, leftPos + 121, topPos + 41);
            drawProcessArrow(graphics);
            drawMachineStatus(graphics);
        } else {
            drawConfiguration(graphics);
        }

        drawInventoryFrames(graphics);
        // The superclass call comes last so slots, items and labels are drawn on top of the frames
        // painted above.
        super.extractContents(graphics, mouseX, mouseY, partialTick);
    }

    private void drawTabs(GuiGraphicsExtractor graphics) {
        drawTab(graphics, ENERGY_TAB_Y, Component.literal("FE"), ARCANE, menu.configurationPage() == 1);
        drawTab(graphics, ITEM_TAB_Y, Component.literal("IT"), AMETHYST, menu.configurationPage() == 2);
    }

    private void drawTab(GuiGraphicsExtractor graphics, int y, Component label, int accent, boolean active) {
        int x = leftPos + TAB_X;
        int absoluteY = topPos + y;
        // An active tab gets the inset background and a 4-pixel accent stripe (x+1 to x+5); an
        // inactive tab keeps the panel colour and a 2-pixel stripe.
        graphics.fill(x, absoluteY, x + TAB_WIDTH, absoluteY + TAB_HEIGHT, active ? INSET : PANEL);
        graphics.outline(x, absoluteY, TAB_WIDTH, TAB_HEIGHT, accent);
        graphics.fill(x + 1, absoluteY + 1, x + (active ? 5 : 3), absoluteY + TAB_HEIGHT - 1, accent);
        graphics.centeredText(font, label, x + TAB_WIDTH / 2 + 1, absoluteY + 13, active ? TEXT : MUTED);
    }

    private void drawConfiguration(GuiGraphicsExtractor graphics) {
        // Any page other than 1 reaches here only as page 2, so false means the item page.
        boolean energy = menu.configurationPage() == 1;
        graphics.centeredText(font, Component.translatable(energy
                        ? "screen.arcane_realms.machine_config.energy_title"
                        : "screen.arcane_realms.machine_config.items_title"),
                leftPos + 124, topPos + 29, energy ? ARCANE : AMETHYST);
        // The furnace passes 9 on the energy page and 15 on the item page; the crusher screen
        // passes 6 and 12 in the same call, so these values follow each menu's data layout.
        MachineSideConfigWidget.draw(graphics, font, leftPos, topPos, menu::data,
                energy ? 9 : 15, energy ? ARCANE : AMETHYST, true);
    }

    private void drawProcessArrow(GuiGraphicsExtractor graphics) {
        int x = leftPos + 82;
        int y = topPos + 48;
        int progress = menu.data(2);
        // The total is clamped to at least 1 to avoid dividing by zero, and the ratio is capped at
        // 1 so the bar never exceeds 30 pixels; progress 50 of 200 gives 30 * 0.25 = 7.5, rounded
        // to 8.
        int total = Math.max(1, menu.data(3));
        int filled = (int)Math.round(30.0 * Math.min(1.0, (double)progress / total));
        graphics.fill(x, y, x + 30, y + 4, 0xFF343A49);
        graphics.fill(x, y, x + filled, y + 4, HEAT);
        graphics.fill(x + 26, y - 3, x + 30, y + 7, 0xFF343A49);
        graphics.fill(x + 26, y - 2, x + 26 + Math.min(4, filled), y + 6, HEAT);
    }

    private void drawMachineStatus(GuiGraphicsExtractor graphics) {
        // Energy arrives as two 16-bit data slots, low half in slot 0 and high half in slot 21:
        // low 0x2345 with high 0x0001 gives 0x12345, which is 74565.
        int energy = (menu.data(0) & 0xFFFF) | ((menu.data(21) & 0xFFFF) << 16);
        // Capacity is rebuilt the same way from slots 1 and 22 and clamped to at least 1 before it
        // is used as a divisor.
        int capacity = Math.max(1, (menu.data(1) & 0xFFFF)
                | ((menu.data(22) & 0xFFFF) << 16));
        int barX = leftPos + 16;
        int barY = topPos + 68;
        int barWidth = 216;
        graphics.fill(barX, barY, barX + barWidth, barY + 10, INSET);
        // The bar fill spans the 214 inner pixels: 500 of 1000 FE gives 214 * 0.5 = 107.
        int fill = (int)Math.round((barWidth - 2) * Math.min(1.0, (double)energy / capacity));
        graphics.fill(barX + 1, barY + 1, barX + 1 + fill, barY + 9, ARCANE);
        graphics.centeredText(font, Component.literal(energy + " / " + capacity + " FE"),
                leftPos + MAIN_WIDTH / 2, barY + 1, TEXT);

        int level = menu.data(4);
        int cycleTicks = menu.data(3);
        // A zero or negative cycle length from the menu falls back to the tuning default for the
        // current level, so the speed line still shows a value.
        if (cycleTicks <= 0) cycleTicks = ArcaneFurnaceTuning.defaultProcessingTicks(level);
        // The mastery text receives the level, a fixed 10, and data slots 5 and 6.
        graphics.text(font, Component.translatable(
                "screen.arcane_realms.arcane_furnace.mastery",
                level, 10, menu.data(5), menu.data(6)), leftPos + 148, topPos + 29, TEXT);
        graphics.text(font, Component.translatable(
                "screen.arcane_realms.arcane_furnace.speed", cycleTicks),
                leftPos + 148, topPos + 41, MUTED);
        graphics.text(font, Component.translatable(
                "screen.arcane_realms.arcane_furnace.consumption", menu.data(8)),
                leftPos + 148, topPos + 53,
                menu.data(7) == 1 ? HEAT : MUTED);
    }

    private void drawInventoryFrames(GuiGraphicsExtractor graphics) {
        graphics.fill(leftPos + 42, topPos + 142, leftPos + 206, topPos + 220, 0x55212631);
        graphics.outline(leftPos + 42, topPos + 142, 164, 78, 0xFF343A49);
        // Three 9-slot rows start at y 142 in 18-pixel steps and end at 196; the hotbar row is
        // drawn separately at y 200, leaving a 4-pixel gap.
        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 9; column++) {
                drawSlotFrame(graphics, leftPos + 42 + column * 18, topPos + 142 + row * 18);
            }
        }
        for (int column = 0; column < 9; column++) {
            drawSlotFrame(graphics, leftPos + 42 + column * 18, topPos + 200);
        }
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        // Custom handling needs the left button and a game mode to send buttons through; any other
        // case falls through to the default click handling.
        if (event.button() == 0 && minecraft != null && minecraft.gameMode != null) {
            if (insideTab(event, ENERGY_TAB_Y)) {
                selectPage(1);
                return true;
            }
            if (insideTab(event, ITEM_TAB_Y)) {
                selectPage(2);
                return true;
            }

            int page = menu.configurationPage();
            if (page == 1 || page == 2) {
                // Button ids: 16 disables every energy face and 26 every item face; a single face
                // sends 10 + face on the energy page or 20 + face on the item page, so face 3 on
                // the item page sends 23.
                if (MachineSideConfigWidget.disableAllAt(event.x(), event.y(), leftPos, topPos)) {
                    sendButton(page == 1 ? 16 : 26);
                    return true;
                }
                int face = MachineSideConfigWidget.faceAt(event.x(), event.y(), leftPos, topPos);
                if (face >= 0) {
                    sendButton((page == 1 ? 10 : 20) + face);
                    return true;
                }
            }
            return super.mouseClicked(event, doubleClick);
        }
        return super.mouseClicked(event, doubleClick);
    }

    private void selectPage(int requestedPage) {
        // Clicking the tab that is already open returns to page 0; the chosen page (0, 1 or 2) is
        // itself the button id sent.
        int page = menu.configurationPage() == requestedPage ? 0 : requestedPage;
        menu.setClientConfigurationPage(page);
        sendButton(page);
    }

    private boolean insideTab(MouseButtonEvent event, int y) {
        return inside(event.x(), event.y(), leftPos + TAB_X, topPos + y, TAB_WIDTH, TAB_HEIGHT);
    }

    private void sendButton(int id) {
        // Dereferences minecraft.gameMode without a check; it is only reached from mouseClicked
        // after both were found non-null.
        minecraft.gameMode.handleInventoryButtonClick(menu.containerId, id);
    }

    private static void drawSlotFrame(GuiGraphicsExtractor graphics, int x, int y) {
        graphics.fill(x, y, x + 18, y + 18, SLOT_EDGE);
        graphics.fill(x + 1, y + 1, x + 17, y + 17, SLOT);
    }

    private static boolean inside(double mouseX, double mouseY, int x, int y, int width, int height) {
        // The bounds are half-open, so a click on the far edge x + width or y + height falls
        // outside.
        return mouseX >= x && mouseX < x + width && mouseY >= y && mouseY < y + height;
    }
}
