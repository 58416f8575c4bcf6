/*
 * Draws the client screen for the arcane furnace menu: a main panel with a progress bar, an energy
 * bar and status lines, plus two side tabs that swap in energy or item side-configuration pages
 * drawn by MachineSideConfigWidget. Every number shown is read from menu.data by index, and the
 * visible page comes from menu.configurationPage(). Clicks on tabs and configuration controls
 * become inventory button ids sent through the game mode. Tab clicks also set the page locally, so
 * the view changes at once.
 */
package br.com.pritenix.neoforge.client.screen;

import br.com.pritenix.machine.ArcaneFurnaceTuning;
import br.com.pritenix.neoforge.menu.ArcaneFurnaceMenu;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;

public final class ArcaneFurnaceScreen
        extends AbstractContainerScreen<ArcaneFurnaceMenu> {
    private static final int MAIN_WIDTH = 248;
    /**
     * Tabs start where the main panel ends, so a tab spans x 248 to 280 relative to leftPos,
     * inside the 282-wide image.
     */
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
    private static final int HEAT = 0xFFE68A45;
    private static final int TEXT = 0xFFF2F2F2;
    private static final int MUTED = 0xFFABB1C0;

    public ArcaneFurnaceScreen(
            ArcaneFurnaceMenu menu,
            Inventory inventory,
            Component title) {
        // A width of 248 + 34 = 282 leaves room for the 32-wide tab column, and a height of 226
        // covers the inventory backdrop, which ends at y 220.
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
            float partialTick) {
        // The custom layers are drawn first and super.extractContents last, so the base container
        // drawing lands on top of the panel and the slot frames.
        graphics.fill(
                leftPos,
                topPos,
                leftPos + MAIN_WIDTH,
                topPos + imageHeight,
                PANEL);
        graphics.outline(
                leftPos,
                topPos,
                MAIN_WIDTH,
                imageHeight,
                EDGE);
        graphics.centeredText(
                font,
                title,
                leftPos + MAIN_WIDTH / 2,
                topPos + 8,
                TEXT);
        drawTabs(graphics);
        // The input and output slot frames and the status widgets appear only on the main page;
        // either configuration page replaces them.
        if (menu.configurationPage() == ArcaneFurnaceMenu.PAGE_MAIN) {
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
                menu.configurationPage() == ArcaneFurnaceMenu.PAGE_ENERGY);
        drawTab(graphics, ITEM_TAB_Y, Component.literal("IT"), AMETHYST,
                menu.configurationPage() == ArcaneFurnaceMenu.PAGE_ITEMS);
    }

    private void drawTab(
            GuiGraphicsExtractor graphics,
            int tabY,
            Component label,
            int accent,
            boolean active) {
        int x = leftPos + TAB_X;
        int y = topPos + tabY;
        graphics.fill(x, y, x + TAB_WIDTH, y + TAB_HEIGHT,
                active ? INSET : PANEL);
        graphics.outline(x, y, TAB_WIDTH, TAB_HEIGHT, accent);
        // The accent strip along the tab's left edge is 4 px wide when the tab is active and 2 px
        // otherwise.
        graphics.fill(x + 1, y + 1, x + (active ? 5 : 3), y + TAB_HEIGHT - 1,
                accent);
        graphics.centeredText(
                font,
                label,
                x + TAB_WIDTH / 2 + 1,
                y + 13,
                active ? TEXT : MUTED);
    }

    private void drawConfiguration(GuiGraphicsExtractor graphics) {
        boolean energy = menu.configurationPage() == ArcaneFurnaceMenu.PAGE_ENERGY;
        graphics.centeredText(
                font,
                Component.translatable(energy
                                ? "screen.arcane_realms.machine_config.energy_title"
                                : "screen.arcane_realms.machine_config.items_title"),
                leftPos + MAIN_WIDTH / 2,
                topPos + 29,
                energy ? ARCANE : AMETHYST);
        // menu::data is passed as a function so the widget reads the synced values itself while
        // drawing.
        MachineSideConfigWidget.draw(
                graphics,
                font,
                leftPos,
                topPos,
                menu::data,
                energy ? 9 : 15,
                energy ? ARCANE : AMETHYST,
                true);
    }

    private void drawProcessArrow(GuiGraphicsExtractor graphics) {
        int x = leftPos + 82;
        int y = topPos + 48;
        int progress = menu.data(2);
        // Clamping the total to at least 1 avoids dividing by zero when data index 3 is 0.
        int total = Math.max(
                1,
                menu.data(3));
        // Example: progress 50 of a total of 200 gives 0.25 × 30 = 7.5, rounded to 8 px. Progress
        // beyond the total is capped at the full 30 px.
        int fill = (int) Math.round(
                30.0D * Math.min(1.0D, progress / (double) total));
        graphics.fill(x, y, x + 30, y + 4, 0xFF343A49);
        graphics.fill(x, y, x + fill, y + 4, HEAT);
        // The arrow head is a 4 × 10 block at the bar's end, coloured in by up to 4 px of the same
        // fill.
        graphics.fill(x + 26, y - 3, x + 30, y + 7, 0xFF343A49);
        graphics.fill(x + 26, y - 2, x + 26 + Math.min(4, fill),
                y + 6, HEAT);
    }

    private void drawMachineStatus(GuiGraphicsExtractor graphics) {
        int energy = menu.data(0);
        int capacity = Math.max(
                1,
                menu.data(1));
        int x = leftPos + 16;
        int y = topPos + 68;
        int width = 216;
        graphics.fill(x, y, x + width, y + 10, INSET);
        // The bar's inner width is 214 px. With 5000 of 20000 FE that is 0.25 × 214 = 53.5,
        // rounded to 54 px.
        int fill = (int) Math.round(
                (width - 2) * Math.min(1.0D, energy / (double) capacity));
        graphics.fill(x + 1, y + 1, x + 1 + fill, y + 9, ARCANE);
        graphics.centeredText(
                font,
                Component.literal(energy + " / " + capacity + " FE"),
                leftPos + MAIN_WIDTH / 2,
                y + 1,
                TEXT);
        int upgrade = menu.data(4);
        int ticks = menu.data(3);
        // A non-positive reported duration falls back to the tuning default for the current
        // upgrade level.
        if (ticks <= 0) ticks = ArcaneFurnaceTuning.defaultProcessingTicks(upgrade);
        // The mastery line is formatted with the upgrade level, a fixed 10, and data indices 5 and
        // 6.
        graphics.text(
                font,
                Component.translatable(
                        "screen.arcane_realms.arcane_furnace.mastery",
                        upgrade,
                        10,
                        menu.data(5),
                        menu.data(6)),
                leftPos + 148,
                topPos + 29,
                TEXT);
        graphics.text(
                font,
                Component.translatable(
                        "screen.arcane_realms.arcane_furnace.speed",
                        ticks),
                leftPos + 148,
                topPos + 41,
                MUTED);
        // The consumption line takes the heat colour only when data index 7 equals 1.
        graphics.text(
                font,
                Component.translatable(
                        "screen.arcane_realms.arcane_furnace.consumption",
                        menu.data(8)),
                leftPos + 148,
                topPos + 53,
                menu.data(7) == 1
                        ? HEAT
                        : MUTED);
    }

    private void drawInventoryFrames(GuiGraphicsExtractor graphics) {
        graphics.fill(
                leftPos + 42,
                topPos + 142,
                leftPos + 42 + 164,
                topPos + 142 + 78,
                0x55212631);
        graphics.outline(
                leftPos + 42,
                topPos + 142,
                164,
                78,
                0xFF343A49);
        // Three rows of nine 18 px frames starting at y 142 place the main inventory rows at 142,
        // 160 and 178.
        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 9; column++) {
                drawSlotFrame(
                        graphics,
                        leftPos + 42 + column * 18,
                        topPos + 142 + row * 18);
            }
        }
        // The hotbar row sits at y 200, leaving a 4 px gap below the last main row, which ends at
        // 196.
        for (int column = 0; column < 9; column++) {
            drawSlotFrame(
                    graphics,
                    leftPos + 42 + column * 18,
                    topPos + 200);
        }
    }

    @Override
    public boolean mouseClicked(
            MouseButtonEvent event,
            boolean doubleClick) {
        // Only left clicks are handled here, and only while a game mode is present, because
        // sendButton dereferences minecraft.gameMode without its own check.
        if (event.button() != 0 || minecraft == null || minecraft.gameMode == null) {
            return super.mouseClicked(event, doubleClick);
        }
        // Tabs are tested before the configuration controls, so a click on a tab only switches the
        // page.
        if (insideTab(event, ENERGY_TAB_Y)) {
            selectPage(ArcaneFurnaceMenu.PAGE_ENERGY);
            return true;
        }
        if (insideTab(event, ITEM_TAB_Y)) {
            selectPage(ArcaneFurnaceMenu.PAGE_ITEMS);
            return true;
        }
        int page = menu.configurationPage();
        // Configuration controls are hit-tested only while an energy or item page is shown; on the
        // main page, clicks fall through to super.
        if (page == ArcaneFurnaceMenu.PAGE_ENERGY || page == ArcaneFurnaceMenu.PAGE_ITEMS) {
            if (MachineSideConfigWidget.disableAllAt(
                    event.x(), event.y(), leftPos, topPos)) {
                sendButton(page == ArcaneFurnaceMenu.PAGE_ENERGY
                        ? ArcaneFurnaceMenu.DISABLE_ALL_ENERGY
                        : ArcaneFurnaceMenu.DISABLE_ALL_ITEMS);
                return true;
            }
            int face = MachineSideConfigWidget.faceAt(
                    event.x(), event.y(), leftPos, topPos);
            if (face >= 0) {
                // The button id is the page's side-button start plus the face index. For example,
                // face 2 on the energy page sends ENERGY_SIDE_BUTTON_START + 2. A negative face
                // means no face was hit.
                sendButton((page == ArcaneFurnaceMenu.PAGE_ENERGY
                        ? ArcaneFurnaceMenu.ENERGY_SIDE_BUTTON_START
                        : ArcaneFurnaceMenu.ITEM_SIDE_BUTTON_START) + face);
                return true;
            }
        }
        return super.mouseClicked(event, doubleClick);
    }

    /**
     * Clicking the tab that is already open toggles back to the main page. The page is set on the
     * client menu first, so the view switches at once, and then the page id itself is sent as the
     * button id.
     */
    private void selectPage(int requestedPage) {
        int selected = menu.configurationPage() == requestedPage
                ? ArcaneFurnaceMenu.PAGE_MAIN
                : requestedPage;
        menu.setClientConfigurationPage(selected);
        sendButton(selected);
    }

    private boolean insideTab(MouseButtonEvent event, int tabY) {
        return inside(
                event.x(),
                event.y(),
                leftPos + TAB_X,
                topPos + tabY,
                TAB_WIDTH,
                TAB_HEIGHT);
    }

    private void sendButton(int buttonId) {
        minecraft.gameMode.handleInventoryButtonClick(
                menu.containerId,
                buttonId);
    }

    private static void drawSlotFrame(
            GuiGraphicsExtractor graphics,
            int x,
            int y) {
        graphics.fill(x, y, x + 18, y + 18, SLOT_EDGE);
        graphics.fill(x + 1, y + 1, x + 17, y + 17, SLOT);
    }

    private static boolean inside(
            double mouseX,
            double mouseY,
            int x,
            int y,
            int width,
            int height) {
        // Bounds are half-open: for a tab at x 248 with width 32, a mouse x of 279.9 hits and 280
        // misses.
        return mouseX >= x && mouseX < x + width
                && mouseY >= y && mouseY < y + height;
    }
}
