/*
 * Client screen for the crusher menu, laid out like the furnace screen: a main panel with a status
 * page and two side tabs that open the energy and item side configuration pages. The status page
 * shows a progress arrow, a packed energy bar, a fixed cycle label and a consumption line, all
 * taken from menu.data slots whose indices must agree with the crusher menu. Left clicks on tabs
 * and configuration controls are converted into container button ids and sent through the game
 * mode.
 */
package br.com.pritenix.client;

import br.com.pritenix.screen.CrusherMenu;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;

public final class CrusherScreen extends AbstractContainerScreen<CrusherMenu> {
    private static final int MAIN_WIDTH = 248;
    /**
     * The tab column starts at the right edge of the 248-wide panel and is 32 wide, fitting inside
     * the 282-pixel image.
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
    private static final int CRUSH = 0xFFC8A978;
    private static final int TEXT = 0xFFF2F2F2;
    private static final int MUTED = 0xFFABB1C0;

    public CrusherScreen(CrusherMenu menu, Inventory inventory, Component title) {
        // 282 by 226 makes room for the tab strip to the right and for the hotbar row ending at y
        // 218.
        super(menu, inventory, title, 282, 226);
        inventoryLabelX = 43;
        inventoryLabelY = 132;
        // Places the superclass title label out of view, since extractContents draws the title
        // centered across the main panel.
        titleLabelY = 10000;
    }

    @Override
    public void extractContents(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        graphics.fill(leftPos, topPos, leftPos + MAIN_WIDTH, topPos + imageHeight, PANEL);
        graphics.outline(leftPos, topPos, MAIN_WIDTH, imageHeight, EDGE);
        graphics.centeredText(font, title, leftPos + MAIN_WIDTH / 2, topPos + 8, TEXT);
        drawTabs(graphics);

        // Page 0 shows the input and output slot frames with status; pages 1 and 2 replace them
        // with the side configuration widget.
        if (menu.configurationPage() == 0) {
            drawSlotFrame(graphics, leftPos + 57, topPos + 41);
            drawSlotFrame(graphics, leftPos + 121, topPos + 41);
            drawProcessArrow(graphics);
            drawMachineStatus(graphics);
        } else {
            drawConfiguration(graphics);
        }

        drawInventoryFrames(graphics);
        // Called after all frames so the superclass paints slots and items over them.
        super.extractContents(graphics, mouseX, mouseY, partialTick);
    }

    private void drawTabs(GuiGraphicsExtractor graphics) {
        drawTab(graphics, ENERGY_TAB_Y, Component.literal("FE"), ARCANE, menu.configurationPage() == 1);
        drawTab(graphics, ITEM_TAB_Y, Component.literal("IT"), AMETHYST, menu.configurationPage() == 2);
    }

    /**
     * Active and inactive tabs differ in background, stripe width (4 against 2 pixels) and label
     * colour.
     */
    private void drawTab(GuiGraphicsExtractor graphics, int y, Component label, int accent, boolean active) {
        int x = leftPos + TAB_X;
        int absoluteY = topPos + y;
        graphics.fill(x, absoluteY, x + TAB_WIDTH, absoluteY + TAB_HEIGHT, active ? INSET : PANEL);
        graphics.outline(x, absoluteY, TAB_WIDTH, TAB_HEIGHT, accent);
        graphics.fill(x + 1, absoluteY + 1, x + (active ? 5 : 3), absoluteY + TAB_HEIGHT - 1, accent);
        graphics.centeredText(font, label, x + TAB_WIDTH / 2 + 1, absoluteY + 13, active ? TEXT : MUTED);
    }

    private void drawConfiguration(GuiGraphicsExtractor graphics) {
        boolean energy = menu.configurationPage() == 1;
        graphics.centeredText(font, Component.translatable(energy
                        ? "screen.arcane_realms.machine_config.energy_title"
                        : "screen.arcane_realms.machine_config.items_title"),
                leftPos + 124, topPos + 29, energy ? ARCANE : AMETHYST);
        // The crusher passes 6 on the energy page and 12 on the item page, unlike the furnace's 9
        // and 15, matching this menu's own data layout.
        MachineSideConfigWidget.draw(graphics, font, leftPos, topPos, menu::data,
                energy ? 6 : 12, energy ? ARCANE : AMETHYST, true);
    }

    private void drawProcessArrow(GuiGraphicsExtractor graphics) {
        int x = leftPos + 82;
        int y = topPos + 48;
        int progress = menu.data(2);
        // Clamping the total to 1 prevents division by zero when no cycle length is synced;
        // progress 80 of 160 fills round(30 * 0.5) = 15 pixels.
        int total = Math.max(1, menu.data(3));
        int filled = (int)Math.round(30.0 * Math.min(1.0, (double)progress / total));
        graphics.fill(x, y, x + 30, y + 4, 0xFF343A49);
        graphics.fill(x, y, x + filled, y + 4, CRUSH);
        graphics.fill(x + 26, y - 3, x + 30, y + 7, 0xFF343A49);
        graphics.fill(x + 26, y - 2, x + 26 + Math.min(4, filled), y + 6, CRUSH);
    }

    private void drawMachineStatus(GuiGraphicsExtractor graphics) {
        // The 32-bit energy value is split over two 16-bit slots, low half in slot 0 and high half
        // in slot 18; each half is masked to 16 bits before combining.
        int energy = (menu.data(0) & 0xFFFF) | ((menu.data(18) & 0xFFFF) << 16);
        // Capacity is rebuilt from slots 1 and 19 and kept at least 1, so an empty menu shows an
        // empty bar instead of dividing by zero.
        int capacity = Math.max(1, (menu.data(1) & 0xFFFF)
                | ((menu.data(19) & 0xFFFF) << 16));
        int barX = leftPos + 16;
        int barY = topPos + 68;
        int barWidth = 216;
        graphics.fill(barX, barY, barX + barWidth, barY + 10, INSET);
        // The ratio is capped at 1, so energy above capacity still fills at most the 214 inner
        // pixels.
        int fill = (int)Math.round((barWidth - 2) * Math.min(1.0, (double)energy / capacity));
        graphics.fill(barX + 1, barY + 1, barX + 1 + fill, barY + 9, ARCANE);
        graphics.centeredText(font, Component.literal(energy + " / " + capacity + " FE"),
                leftPos + MAIN_WIDTH / 2, barY + 1, TEXT);
        // The cycle text always receives the constant 160, not a menu value.
        graphics.text(font, Component.translatable("screen.arcane_realms.crusher.cycle", 160),
                leftPos + 148, topPos + 35, MUTED);
        graphics.text(font, Component.translatable(
                        "screen.arcane_realms.crusher.consumption", menu.data(5)),
                leftPos + 148, topPos + 49, menu.data(4) == 1 ? CRUSH : MUTED);
    }

    private void drawInventoryFrames(GuiGraphicsExtractor graphics) {
        graphics.fill(leftPos + 42, topPos + 142, leftPos + 206, topPos + 220, 0x55212631);
        graphics.outline(leftPos + 42, topPos + 142, 164, 78, 0xFF343A49);
        // Player inventory frames form a 3 by 9 grid of 18-pixel cells from y 142; the hotbar row
        // sits apart at y 200.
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
        // Tab and configuration clicks are handled only for the left button with a game mode
        // available; everything else goes to the superclass.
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
                // The disable-all control sends 16 on the energy page or 26 on the item page; face
                // clicks send 10 + face or 20 + face, so face 0 on the energy page sends 10.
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
        // Selecting the open tab again closes it back to page 0; the page number doubles as the
        // button id sent.
        int page = menu.configurationPage() == requestedPage ? 0 : requestedPage;
        menu.setClientConfigurationPage(page);
        sendButton(page);
    }

    private boolean insideTab(MouseButtonEvent event, int y) {
        return inside(event.x(), event.y(), leftPos + TAB_X, topPos + y, TAB_WIDTH, TAB_HEIGHT);
    }

    private void sendButton(int id) {
        // Relies on minecraft and its game mode being present, which mouseClicked checks before
        // any call here.
        minecraft.gameMode.handleInventoryButtonClick(menu.containerId, id);
    }

    private static void drawSlotFrame(GuiGraphicsExtractor graphics, int x, int y) {
        graphics.fill(x, y, x + 18, y + 18, SLOT_EDGE);
        graphics.fill(x + 1, y + 1, x + 17, y + 17, SLOT);
    }

    private static boolean inside(double mouseX, double mouseY, int x, int y, int width, int height) {
        // Left and top edges count as inside, right and bottom edges do not.
        return mouseX >= x && mouseX < x + width && mouseY >= y && mouseY < y + height;
    }
}
