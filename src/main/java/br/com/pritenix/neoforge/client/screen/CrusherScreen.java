/*
 * Draws the client screen for the crusher menu: a main panel with a crushing progress bar, an
 * energy bar and two status lines, plus energy and item tabs that swap the main content for
 * side-configuration pages from MachineSideConfigWidget. Values come from menu.data by index, and
 * the visible page comes from menu.configurationPage(). Clicks on tabs or configuration controls
 * become inventory button ids sent to the server. Tab clicks also update the page locally.
 */
package br.com.pritenix.neoforge.client.screen;

import br.com.pritenix.neoforge.menu.CrusherMenu;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;

public final class CrusherScreen extends AbstractContainerScreen<CrusherMenu> {
    private static final int MAIN_WIDTH = 248;
    private static final int TAB_X = MAIN_WIDTH;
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
    private static final int CRUSH = 0xFFC8A978;
    private static final int TEXT = 0xFFF2F2F2;
    private static final int MUTED = 0xFFABB1C0;

    public CrusherScreen(CrusherMenu menu, Inventory inventory, Component title) {
        // The 282 × 226 image is the 248-wide main panel plus 34 px for the tab column at x 248 to
        // 280.
        super(menu, inventory, title, MAIN_WIDTH + 34, 226);
        inventoryLabelX = 43;
        inventoryLabelY = 132;
        // Moves the default title label off screen; the title is drawn centered on the main panel.
        titleLabelY = 10_000;
    }

    @Override
    public void extractContents(
            GuiGraphicsExtractor graphics,
            int mouseX,
            int mouseY,
            float partialTick
    ) {
        // The backdrop, tabs and page content are drawn before super.extractContents, so the base
        // container rendering appears above them.
        graphics.fill(leftPos, topPos, leftPos + MAIN_WIDTH, topPos + imageHeight, PANEL);
        graphics.outline(leftPos, topPos, MAIN_WIDTH, imageHeight, EDGE);
        graphics.centeredText(font, title, leftPos + MAIN_WIDTH / 2, topPos + 8, TEXT);
        drawTabs(graphics);
        if (menu.configurationPage() == CrusherMenu.PAGE_MAIN) {
            drawSlotFrame(graphics, leftPos + 57, topPos + 41);
            drawSlotFrame(graphics, leftPos + 121, topPos + 41);
            drawProcessArrow(graphics);
            drawMachineStatus(graphics);
        } else drawConfiguration(graphics);
        drawInventoryFrames(graphics);
        super.extractContents(graphics, mouseX, mouseY, partialTick);
    }

    private void drawTabs(GuiGraphicsExtractor graphics) {
        drawTab(graphics, ENERGY_TAB_Y, Component.literal("FE"), ARCANE,
                menu.configurationPage() == CrusherMenu.PAGE_ENERGY);
        drawTab(graphics, ITEM_TAB_Y, Component.literal("IT"), AMETHYST,
                menu.configurationPage() == CrusherMenu.PAGE_ITEMS);
    }

    private void drawTab(
            GuiGraphicsExtractor graphics,
            int tabY,
            Component label,
            int accent,
            boolean active
    ) {
        int x = leftPos + TAB_X;
        int y = topPos + tabY;
        graphics.fill(x, y, x + TAB_WIDTH, y + TAB_HEIGHT,
                active ? INSET : PANEL);
        graphics.outline(x, y, TAB_WIDTH, TAB_HEIGHT, accent);
        // The active tab is marked by the inset fill and by a wider accent strip, 4 px against 2
        // px.
        graphics.fill(x + 1, y + 1, x + (active ? 5 : 3), y + TAB_HEIGHT - 1, accent);
        graphics.centeredText(font, label, x + TAB_WIDTH / 2 + 1, y + 13,
                active ? TEXT : MUTED);
    }

    private void drawConfiguration(GuiGraphicsExtractor graphics) {
        boolean energy = menu.configurationPage() == CrusherMenu.PAGE_ENERGY;
        graphics.centeredText(font, Component.translatable(energy
                        ? "screen.arcane_realms.machine_config.energy_title"
                        : "screen.arcane_realms.machine_config.items_title"),
                leftPos + MAIN_WIDTH / 2, topPos + 29, energy ? ARCANE : AMETHYST);
        MachineSideConfigWidget.draw(graphics, font, leftPos, topPos, menu::data,
                energy ? 6 : 12, energy ? ARCANE : AMETHYST, true);
    }

    private void drawProcessArrow(GuiGraphicsExtractor graphics) {
        int x = leftPos + 82;
        int y = topPos + 48;
        int progress = menu.data(2);
        // The total is floored at 1 so the division below never divides by zero.
        int total = Math.max(1, menu.data(3));
        // Example: progress 120 of 160 gives 0.75 × 30 = 22.5, rounded to 23 px. Values past the
        // total stay capped at 30 px.
        int fill = (int) Math.round(30.0D * Math.min(1.0D, progress / (double) total));
        graphics.fill(x, y, x + 30, y + 4, 0xFF343A49);
        graphics.fill(x, y, x + fill, y + 4, CRUSH);
        graphics.fill(x + 26, y - 3, x + 30, y + 7, 0xFF343A49);
        graphics.fill(x + 26, y - 2, x + 26 + Math.min(4, fill), y + 6, CRUSH);
    }

    private void drawMachineStatus(GuiGraphicsExtractor graphics) {
        int energy = menu.data(0);
        int capacity = Math.max(1, menu.data(1));
        int x = leftPos + 16;
        int y = topPos + 68;
        int width = 216;
        graphics.fill(x, y, x + width, y + 10, INSET);
        // The inner width is 214 px. For example, 1000 of 4000 FE gives 0.25 × 214 = 53.5, rounded
        // to 54 px, and overfull storage is capped at 214.
        int fill = (int) Math.round((width - 2) * Math.min(1.0D, energy / (double) capacity));
        graphics.fill(x + 1, y + 1, x + 1 + fill, y + 9, ARCANE);
        graphics.centeredText(font, Component.literal(energy + " / " + capacity + " FE"),
                leftPos + MAIN_WIDTH / 2, y + 1, TEXT);
        // The cycle line always shows the fixed value 160 rather than a value read from menu data.
        graphics.text(font, Component.translatable("screen.arcane_realms.crusher.cycle",
                160), leftPos + 148, topPos + 35, MUTED);
        // The consumption amount is data index 5, and the line takes the crush colour only when
        // data index 4 equals 1.
        graphics.text(font, Component.translatable("screen.arcane_realms.crusher.consumption",
                menu.data(5)), leftPos + 148,
                topPos + 49, menu.data(4) == 1 ? CRUSH : MUTED);
    }

    private void drawInventoryFrames(GuiGraphicsExtractor graphics) {
        graphics.fill(leftPos + 42, topPos + 142, leftPos + 42 + 164,
                topPos + 142 + 78, 0x55212631);
        graphics.outline(leftPos + 42, topPos + 142, 164, 78, 0xFF343A49);
        // The main inventory frames are 18 px apart: columns at x 42 to 186, and rows at y 142,
        // 160 and 178.
        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 9; column++) {
                drawSlotFrame(graphics, leftPos + 42 + column * 18,
                        topPos + 142 + row * 18);
            }
        }
        // The hotbar frames start at y 200, 4 px below the end of the last inventory row.
        for (int column = 0; column < 9; column++) {
            drawSlotFrame(graphics, leftPos + 42 + column * 18, topPos + 200);
        }
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        // Right and middle clicks, and any click without a game mode, go straight to super. These
        // checks cover the unguarded dereference in sendButton.
        if (event.button() != 0 || minecraft == null || minecraft.gameMode == null) {
            return super.mouseClicked(event, doubleClick);
        }
        // Tab hits are checked first, so they take priority over anything else at that point.
        if (insideTab(event, ENERGY_TAB_Y)) {
            selectPage(CrusherMenu.PAGE_ENERGY);
            return true;
        }
        if (insideTab(event, ITEM_TAB_Y)) {
            selectPage(CrusherMenu.PAGE_ITEMS);
            return true;
        }
        int page = menu.configurationPage();
        // The disable-all control is tested before the individual faces, so wherever both match,
        // the disable-all id is the one sent.
        if (page == CrusherMenu.PAGE_ENERGY || page == CrusherMenu.PAGE_ITEMS) {
            if (MachineSideConfigWidget.disableAllAt(
                    event.x(), event.y(), leftPos, topPos)) {
                sendButton(page == CrusherMenu.PAGE_ENERGY ? CrusherMenu.DISABLE_ALL_ENERGY
                        : CrusherMenu.DISABLE_ALL_ITEMS);
                return true;
            }
            int face = MachineSideConfigWidget.faceAt(
                    event.x(), event.y(), leftPos, topPos);
            if (face >= 0) {
                // Example: a hit on face 3 of the items page sends ITEM_SIDE_BUTTON_START + 3.
                sendButton((page == CrusherMenu.PAGE_ENERGY ? CrusherMenu.ENERGY_SIDE_BUTTON_START
                        : CrusherMenu.ITEM_SIDE_BUTTON_START) + face);
                return true;
            }
        }
        return super.mouseClicked(event, doubleClick);
    }

    /**
     * Requesting the page that is already shown returns to PAGE_MAIN. The choice is applied to the
     * client menu and then sent, with the page id used directly as the button id.
     */
    private void selectPage(int requestedPage) {
        int selected = menu.configurationPage() == requestedPage ? CrusherMenu.PAGE_MAIN : requestedPage;
        menu.setClientConfigurationPage(selected);
        sendButton(selected);
    }

    private boolean insideTab(MouseButtonEvent event, int tabY) {
        return inside(event.x(), event.y(), leftPos + TAB_X, topPos + tabY,
                TAB_WIDTH, TAB_HEIGHT);
    }

    private void sendButton(int buttonId) {
        minecraft.gameMode.handleInventoryButtonClick(menu.containerId, buttonId);
    }

    private static void drawSlotFrame(GuiGraphicsExtractor graphics, int x, int y) {
        graphics.fill(x, y, x + 18, y + 18, SLOT_EDGE);
        graphics.fill(x + 1, y + 1, x + 17, y + 17, SLOT);
    }

    private static boolean inside(
            double mouseX,
            double mouseY,
            int x,
            int y,
            int width,
            int height
    ) {
        // Left and top edges are inclusive and right and bottom edges exclusive, so two rectangles
        // that share an edge never both claim a point.
        return mouseX >= x && mouseX < x + width
                && mouseY >= y && mouseY < y + height;
    }
}
