/*
 * Draws the crusher's container screen and turns clicks into menu button ids. The screen is a
 * 248-pixel main panel with three toggle tabs on its right edge. The current page comes from the
 * menu's configurationPage(): 0 shows the slots, progress and controls, 30 shows the module
 * widget, and 1 or 2 shows side configuration for energy or items. The progress, energy, overclock
 * and cooldown values are read from menu.data slots on every frame. Clicks are sent through the
 * game mode as inventory button ids, and the server handles the result.
 */
package br.com.pritenix.client.machine.screen;

import br.com.pritenix.machine.CrusherTuning;
import br.com.pritenix.machine.menu.CrusherMenu;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;

/** Crusher-specific screen layer over the shared Arcane machine widgets. */
public final class CrusherScreen extends AbstractContainerScreen<CrusherMenu> {
    /**
     * The main panel is 248 pixels wide and the tab strip starts at its right edge, so the
     * 282-pixel image width set in the constructor makes room for the 32-pixel tabs.
     */
    private static final int MAIN_WIDTH = 248;
    private static final int TAB_X = 248;
    private static final int TAB_WIDTH = 32;
    private static final int TAB_HEIGHT = 34;
    /**
     * Only the module tab uses its own Y offset as a page id, so a configurationPage() of 30 means
     * the module page. The energy and item tabs select pages 1 and 2.
     */
    private static final int MODULE_TAB_Y = 30;
    private static final int ENERGY_TAB_Y = 68;
    private static final int ITEM_TAB_Y = 106;
    private static final int OVERCLOCK_BUTTON_Y = 88;
    private static final int MACHINE_CONTROL_GAP = 4;
    /**
     * The two controls share the 216-pixel row used by the energy bar. Each is (216 - 4) / 2 = 106
     * wide, so they cover x 16..122 and 126..232.
     */
    private static final int MACHINE_CONTROL_WIDTH = (216 - MACHINE_CONTROL_GAP) / 2;
    private static final int PANEL = 0xEE171A23;
    private static final int EDGE = 0xFF44495B;
    private static final int INSET = 0xCC242936;
    private static final int SLOT = 0xFF242936;
    private static final int SLOT_EDGE = 0xFF5B6276;
    private static final int ARCANE = 0xFF55DCE7;
    private static final int AMETHYST = 0xFF9A63E8;
    private static final int MODULES = 0xFFD8B96E;
    private static final int CRUSH = 0xFFC8A978;
    private static final int TEXT = 0xFFF2F2F2;
    private static final int MUTED = 0xFFABB1C0;

    public CrusherScreen(CrusherMenu menu, Inventory inventory, Component title) {
        // The title label Y is set to 10,000 so the inherited label drawing lands off-screen,
        // because the title is centered by hand over the main panel instead of the whole image.
        super(menu, inventory, title, 282, 226);
        inventoryLabelX = 43;
        inventoryLabelY = 132;
        titleLabelY = 10_000;
    }

    @Override
    public void extractContents(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        graphics.fill(leftPos, topPos, leftPos + MAIN_WIDTH, topPos + imageHeight, PANEL);
        graphics.outline(leftPos, topPos, MAIN_WIDTH, imageHeight, EDGE);
        graphics.centeredText(font, title, leftPos + MAIN_WIDTH / 2, topPos + 8, TEXT);
        drawTabs(graphics);
        // Any page other than 0 or 30 falls through to the side configuration view.
        if (menu.configurationPage() == 0) {
            drawSlotFrame(graphics, leftPos + 57, topPos + 41);
            drawSlotFrame(graphics, leftPos + 121, topPos + 31);
            drawSlotFrame(graphics, leftPos + 121, topPos + 53);
            drawProcessArrow(graphics);
            drawMachineStatus(graphics);
        } else if (menu.configurationPage() == MODULE_TAB_Y) {
            drawModuleConfiguration(graphics);
        } else {
            drawConfiguration(graphics);
        }
        drawInventoryFrames(graphics);
        // The inherited rendering runs after the custom frames so items draw over them. The module
        // compatibility overlay is drawn after that, on top of everything.
        super.extractContents(graphics, mouseX, mouseY, partialTick);
        if (menu.configurationPage() == MODULE_TAB_Y) {
            MachineModuleScreenWidget.drawCompatibilityOverlay(
                    graphics, font, menu, leftPos, topPos, MAIN_WIDTH);
        }
    }

    private void drawTabs(GuiGraphicsExtractor graphics) {
        drawTab(graphics, MODULE_TAB_Y, Component.literal("MOD"), MODULES, menu.configurationPage() == MODULE_TAB_Y);
        drawTab(graphics, ENERGY_TAB_Y, Component.literal("FE"), ARCANE, menu.configurationPage() == 1);
        drawTab(graphics, ITEM_TAB_Y, Component.literal("IT"), AMETHYST, menu.configurationPage() == 2);
    }

    private void drawTab(GuiGraphicsExtractor graphics, int y, Component label, int accent, boolean active) {
        int x = leftPos + TAB_X;
        int absoluteY = topPos + y;
        // An active tab gets the darker inset fill and a 4-pixel accent stripe instead of a
        // 2-pixel one.
        graphics.fill(x, absoluteY, x + TAB_WIDTH, absoluteY + TAB_HEIGHT, active ? INSET : PANEL);
        graphics.outline(x, absoluteY, TAB_WIDTH, TAB_HEIGHT, accent);
        graphics.fill(x + 1, absoluteY + 1, x + (active ? 5 : 3), absoluteY + TAB_HEIGHT - 1, accent);
        graphics.centeredText(font, label, x + TAB_WIDTH / 2 + 1, absoluteY + 13,
                active ? TEXT : MUTED);
    }

    private void drawModuleConfiguration(GuiGraphicsExtractor graphics) {
        MachineModuleScreenWidget.draw(graphics, font, leftPos, topPos, MAIN_WIDTH, MODULES);
    }

    private void drawConfiguration(GuiGraphicsExtractor graphics) {
        boolean energy = menu.configurationPage() == 1;
        graphics.centeredText(font,
                Component.translatable(energy ? "screen.arcane_realms.machine_config.energy_title"
                        : "screen.arcane_realms.machine_config.items_title"),
                leftPos + MAIN_WIDTH / 2, topPos + 29, energy ? ARCANE : AMETHYST);
        // The widget is given menu::data, so it reads live menu values. It receives 9 for the
        // energy page or 15 for the item page, plus the matching accent.
        MachineSideConfigWidget.draw(graphics, font, leftPos, topPos, menu::data,
                energy ? 9
                : 15,
                energy ? ARCANE : AMETHYST, true);
    }

    private void drawProcessArrow(GuiGraphicsExtractor graphics) {
        int x = leftPos + 82;
        int y = topPos + 48;
        // Slot 2 is the progress and slot 3 the cycle length, clamped to at least 1 so the
        // division never sees zero. For example, 45 of 90 gives round(30 * 0.5) = 15 of the 30
        // shaft pixels.
        int progress = menu.data(2);
        int total = Math.max(1, menu.data(3));
        int filled = (int) Math.round(30.0 * Math.min(1.0, (double) progress / total));
        graphics.fill(x, y, x + 30, y + 4, 0xFF343A49);
        graphics.fill(x, y, x + filled, y + 4, CRUSH);
        // The head is a 4 by 10 block at the end of the shaft. Its colored part is min(4, filled)
        // pixels wide, starting at x + 26.
        graphics.fill(x + 26, y - 3, x + 30, y + 7, 0xFF343A49);
        graphics.fill(x + 26, y - 2, x + 26 + Math.min(4, filled), y + 6, CRUSH);
    }

    private void drawMachineStatus(GuiGraphicsExtractor graphics) {
        int energy = menu.data(0);
        int capacity = Math.max(1, menu.data(1));
        int barX = leftPos + 16;
        int barY = topPos + 73;
        int barWidth = 216;
        graphics.fill(barX, barY, barX + barWidth, barY + 10, INSET);
        // The fill uses the 214-pixel interior. For example, 2500 of 10000 FE gives round(214 *
        // 0.25) = 54. The ratio is capped at 1 so an overfull reading stays inside the frame.
        int fill = (int) Math.round((barWidth - 2) * Math.min(1.0, (double) energy / capacity));
        graphics.fill(barX + 1, barY + 1, barX + 1 + fill, barY + 9, ARCANE);
        graphics.centeredText(font, Component.literal(energy + " / " + capacity + " FE"),
                leftPos + MAIN_WIDTH / 2, barY + 1, TEXT);
        int cycleTicks = menu.data(3);
        // If slot 3 is zero or negative, the cycle length falls back to the tuning value for the
        // overclock flag in slot 6.
        if (cycleTicks <= 0) {
            cycleTicks = CrusherTuning.processingTicks(
                    menu.data(6) == 1);
        }
        graphics.text(font, Component.translatable("screen.arcane_realms.crusher.cycle", cycleTicks),
                leftPos + 148, topPos + 35, MUTED);
        // The consumption from slot 5 is drawn in the crusher color when slot 4 equals 1, and
        // muted otherwise.
        graphics.text(font,
                Component.translatable("screen.arcane_realms.crusher.consumption",
                        menu.data(5)),
                leftPos + 148, topPos + 49,
                menu.data(4) == 1 ? CRUSH : MUTED);
        drawButton(graphics, leftPos + 16, topPos + OVERCLOCK_BUTTON_Y,
                MACHINE_CONTROL_WIDTH, 22,
                Component.translatable(menu.data(6) == 1
                ? "screen.arcane_realms.machine.overclock_on"
                : "screen.arcane_realms.machine.overclock_off"));
        // When slot 7 is positive the label shows that count, otherwise it shows the ready text.
        // Clicks are handled only for the overclock box, not for this one.
        int cooldown = menu.data(7);
        Component cooldownLabel = cooldown > 0
                ? Component.translatable("screen.arcane_realms.machine.cooldown",
                        cooldown)
                : Component.translatable("screen.arcane_realms.machine.cooldown_ready");
        drawButton(graphics,
                leftPos + 16 + MACHINE_CONTROL_WIDTH + MACHINE_CONTROL_GAP,
                topPos + OVERCLOCK_BUTTON_Y, MACHINE_CONTROL_WIDTH, 22, cooldownLabel);
    }

    private void drawInventoryFrames(GuiGraphicsExtractor graphics) {
        // The backdrop is 164 by 78, which fits nine 18-pixel columns with a pixel of margin and
        // spans y 142 to 220.
        graphics.fill(leftPos + 42, topPos + 142, leftPos + 206, topPos + 220, 0x55212631);
        graphics.outline(leftPos + 42, topPos + 142, 164, 78, 0xFF343A49);
        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 9; column++) {
                drawSlotFrame(graphics, leftPos + 42 + column * 18, topPos + 142 + row * 18);
            }
        }
        // The hotbar row sits at y 200, four pixels below the third main row, which ends at 142 +
        // 3 * 18 = 196.
        for (int column = 0; column < 9; column++) {
            drawSlotFrame(graphics, leftPos + 42 + column * 18, topPos + 200);
        }
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        // Left clicks are intercepted only when gameMode exists, because sendButton dereferences
        // it. All other clicks go straight to the default handling.
        if (event.button() == 0 && minecraft != null && minecraft.gameMode != null) {
            // Tabs are tested first, so a click on a tab is consumed before any page content sees
            // it.
            if (insideTab(event, MODULE_TAB_Y)) {
                selectPage(MODULE_TAB_Y);
                return true;
            }
            if (insideTab(event, ENERGY_TAB_Y)) {
                selectPage(1);
                return true;
            }
            if (insideTab(event, ITEM_TAB_Y)) {
                selectPage(2);
                return true;
            }
            int page = menu.configurationPage();
            // Button id 3 toggles overclock, and only the left control on page 0 responds to
            // clicks.
            if (page == 0 && CrusherScreen.inside(event.x(), event.y(),
                    leftPos + 16, topPos + OVERCLOCK_BUTTON_Y, MACHINE_CONTROL_WIDTH, 22)) {
                sendButton(3);
                return true;
            }
            if (page == 1 || page == 2) {
                // Energy uses ids 16 to disable all faces and 10 + face for one face; items use 26
                // and 20 + face. A negative result from faceAt means no face was hit.
                if (MachineSideConfigWidget.disableAllAt(event.x(), event.y(), leftPos, topPos)) {
                    sendButton(page == 1
                            ? 16
                            : 26);
                    return true;
                }
                int face = MachineSideConfigWidget.faceAt(event.x(), event.y(), leftPos, topPos);
                if (face >= 0) {
                    sendButton((page == 1
                            ? 10
                            : 20) + face);
                    return true;
                }
            }
            // On the module page, the click is passed to the module widget for its incompatibility
            // note and then still goes through the default handling, so the slot action happens
            // too.
            if (menu.configurationPage() == MODULE_TAB_Y) {
                MachineModuleScreenWidget.noteIncompatiblePlacement(
                        menu, event.x(), event.y(), leftPos, topPos);
            }
            return super.mouseClicked(event, doubleClick);
        }
        return super.mouseClicked(event, doubleClick);
    }

    /**
     * Clicking the tab of the page already open switches back to page 0. The page is applied
     * locally right away and also sent as a button id equal to the page number, so ids 0, 1, 2 and
     * 30 are page switches.
     */
    private void selectPage(int requestedPage) {
        int page = menu.configurationPage() == requestedPage
                ? 0 : requestedPage;
        menu.setClientConfigurationPage(page);
        sendButton(page);
    }

    private boolean insideTab(MouseButtonEvent event, int y) {
        return CrusherScreen.inside(event.x(), event.y(), leftPos + TAB_X, topPos + y,
                TAB_WIDTH, TAB_HEIGHT);
    }

    private void sendButton(int id) {
        minecraft.gameMode.handleInventoryButtonClick(menu.containerId, id);
    }

    private static void drawSlotFrame(GuiGraphicsExtractor graphics, int x, int y) {
        // Drawing an 18-pixel edge square and then a 16-pixel inner fill leaves a one-pixel
        // border.
        graphics.fill(x, y, x + 18, y + 18, SLOT_EDGE);
        graphics.fill(x + 1, y + 1, x + 17, y + 17, SLOT);
    }

    private void drawButton(GuiGraphicsExtractor graphics, int x, int y, int width, int height,
            Component label) {
        graphics.fill(x, y, x + width, y + height, INSET);
        graphics.outline(x, y, width, height, EDGE);
        graphics.centeredText(font, label, x + width / 2, y + 7, TEXT);
    }

    private static boolean inside(double mouseX, double mouseY, int x, int y, int width, int height) {
        // The bounds are half-open, so the right and bottom edges lie outside the area and two
        // touching areas never both match.
        return mouseX >= x && mouseX < x + width && mouseY >= y && mouseY < y + height;
    }
}
