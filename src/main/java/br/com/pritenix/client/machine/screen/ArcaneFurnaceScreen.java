/*
 * Draws the arcane furnace screen from filled rectangles, with a page selected by
 * menu.configurationPage(). Page 0 shows the input and output slot frames, a progress arrow, an
 * energy bar, speed and consumption text, and overclock and cooldown buttons. The module page
 * delegates to MachineModuleScreenWidget, and any other page draws the side configuration widget,
 * for energy on page 1 and items otherwise. Three tabs to the right of the 248-pixel main panel
 * switch pages. Clicks on tabs and controls set the page locally and send numeric button ids to
 * the server through the game mode, and every displayed figure is read from the menu's data slots.
 */
package br.com.pritenix.client.machine.screen;

import br.com.pritenix.machine.ArcaneFurnaceTuning;
import br.com.pritenix.machine.menu.ArcaneFurnaceMenu;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;

public final class ArcaneFurnaceScreen extends AbstractContainerScreen<ArcaneFurnaceMenu> {
    private static final int MAIN_WIDTH = 248;
    private static final int TAB_X = 248;
    private static final int TAB_WIDTH = 32;
    private static final int TAB_HEIGHT = 34;
    private static final int MODULE_TAB_Y = 30;
    private static final int ENERGY_TAB_Y = 68;
    private static final int ITEM_TAB_Y = 106;
    private static final int OVERCLOCK_BUTTON_Y = 88;
    private static final int MACHINE_CONTROL_GAP = 4;
    /**
     * (248 - 32 - 4) / 2 = 106, so the two control buttons span x 16..122 and 126..232.
     */
    private static final int MACHINE_CONTROL_WIDTH =
            (MAIN_WIDTH - 32 - MACHINE_CONTROL_GAP) / 2;

    private static final int PANEL = 0xEE171A23;
    private static final int EDGE = 0xFF44495B;
    private static final int INSET = 0xCC242936;
    private static final int SLOT = 0xFF242936;
    private static final int SLOT_EDGE = 0xFF5B6276;
    private static final int ARCANE = 0xFF55DCE7;
    private static final int AMETHYST = 0xFF9A63E8;
    private static final int MODULES = 0xFFD8B96E;
    private static final int HEAT = 0xFFE68A45;
    private static final int TEXT = 0xFFF2F2F2;
    private static final int MUTED = 0xFFABB1C0;

    public ArcaneFurnaceScreen(ArcaneFurnaceMenu menu, Inventory inventory, Component title) {
        // The 282-pixel image width covers the 248-pixel main panel plus the 32-pixel tab column
        // at x 248.
        super(menu, inventory, title, 282, 226);
        inventoryLabelX = 43;
        inventoryLabelY = 132;
        // The title is sent off-screen at y 10000 and drawn centred by hand instead. The inventory
        // label sits at y 132, just above the inventory frame at 142.
        titleLabelY = 10000;
    }

    @Override
    public void extractContents(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        graphics.fill(leftPos, topPos, leftPos + MAIN_WIDTH, topPos + imageHeight, PANEL);
        graphics.outline(leftPos, topPos, MAIN_WIDTH, imageHeight, EDGE);
        graphics.centeredText(font, title, leftPos + MAIN_WIDTH / 2, topPos + 8, TEXT);
        drawTabs(graphics);

        if (menu.configurationPage() == 0) {
            drawSlotFrame(graphics, leftPos + 57, topPos + 41);
            drawSlotFrame(graphics, leftPos + 121, topPos + 41);
            drawProcessArrow(graphics);
            drawMachineStatus(graphics);
        } else if (menu.configurationPage()
                == ArcaneFurnaceMenu.PAGE_MODULES) {
            drawModuleConfiguration(graphics);
        } else {
            drawConfiguration(graphics);
        }

        drawInventoryFrames(graphics);
        super.extractContents(graphics, mouseX, mouseY, partialTick);
        // The compatibility overlay is drawn after the superclass so it sits on top of slots and
        // items.
        if (menu.configurationPage()
                == ArcaneFurnaceMenu.PAGE_MODULES) {
            MachineModuleScreenWidget.drawCompatibilityOverlay(
                    graphics,
                    font,
                    menu,
                    leftPos,
                    topPos,
                    MAIN_WIDTH
            );
        }
    }

    private void drawTabs(GuiGraphicsExtractor graphics) {
        // Each tab is highlighted only while its page is open: MOD for the module page, FE for
        // page 1 and IT for page 2.
        drawTab(graphics, MODULE_TAB_Y, Component.literal("MOD"), MODULES,
                menu.configurationPage() == ArcaneFurnaceMenu.PAGE_MODULES);
        drawTab(graphics, ENERGY_TAB_Y, Component.literal("FE"), ARCANE,
                menu.configurationPage() == 1);
        drawTab(graphics, ITEM_TAB_Y, Component.literal("IT"), AMETHYST,
                menu.configurationPage() == 2);
    }

    private void drawTab(GuiGraphicsExtractor graphics, int y, Component label, int accent, boolean active) {
        int x = leftPos + TAB_X;
        int absoluteY = topPos + y;
        // An active tab gets the inset fill and a 4-pixel accent strip (x+1..x+5). Inactive tabs
        // get the panel fill and a 2-pixel strip.
        graphics.fill(x, absoluteY, x + TAB_WIDTH, absoluteY + TAB_HEIGHT, active ? INSET : PANEL);
        graphics.outline(x, absoluteY, TAB_WIDTH, TAB_HEIGHT, accent);
        graphics.fill(x + 1, absoluteY + 1, x + (active ? 5 : 3), absoluteY + TAB_HEIGHT - 1, accent);
        graphics.centeredText(font, label, x + TAB_WIDTH / 2 + 1, absoluteY + 13, active ? TEXT : MUTED);
    }

    private void drawModuleConfiguration(GuiGraphicsExtractor graphics) {
        MachineModuleScreenWidget.draw(
                graphics,
                font,
                leftPos,
                topPos,
                MAIN_WIDTH,
                MODULES
        );
    }

    private void drawConfiguration(GuiGraphicsExtractor graphics) {
        boolean energy = menu.configurationPage() == 1;
        graphics.centeredText(font,
                Component.translatable(energy
                        ? "screen.arcane_realms.machine_config.energy_title"
                        : "screen.arcane_realms.machine_config.items_title"),
                leftPos + MAIN_WIDTH / 2,
                topPos + 29,
                energy ? ARCANE : AMETHYST
        );
        // menu::data is handed over so the widget reads the side settings itself. Page 1 uses the
        // arcane colour and the items page uses amethyst.
        MachineSideConfigWidget.draw(
                graphics,
                font,
                leftPos,
                topPos,
                menu::data,
                energy ? 9 : 15,
                energy ? ARCANE : AMETHYST,
                true
        );
    }

    private void drawProcessArrow(GuiGraphicsExtractor graphics) {
        int x = leftPos + 82;
        int y = topPos + 48;
        // Progress comes from data slot 2 over the total in slot 3, clamped to at least 1 to avoid
        // dividing by zero. Example: 45 of 200 gives 30 * 0.225 = 6.75, which rounds to a 7-pixel
        // fill. Progress past the total is capped at 30 pixels.
        int progress = menu.data(2);
        int total = Math.max(1, menu.data(3));
        int filled = (int) Math.round(30.0 * Math.min(1.0, progress / (double) total));
        graphics.fill(x, y, x + 30, y + 4, 0xFF343A49);
        graphics.fill(x, y, x + filled, y + 4, HEAT);
        graphics.fill(x + 26, y - 3, x + 30, y + 7, 0xFF343A49);
        graphics.fill(x + 26, y - 2, x + 26 + Math.min(4, filled), y + 6, HEAT);
    }

    private void drawMachineStatus(GuiGraphicsExtractor graphics) {
        // Energy is slot 0 over capacity slot 1, with capacity floored at 1. The 214-pixel inner
        // bar fills by ratio, so 5000 of 20000 gives 53.5, rounded to 54. The text shows the
        // clamped capacity, so a reported 0 reads as 1.
        int energy = menu.data(0);
        int capacity = Math.max(1, menu.data(1));
        int barX = leftPos + 16;
        int barY = topPos + 68;
        int barWidth = MAIN_WIDTH - 32;
        graphics.fill(barX, barY, barX + barWidth, barY + 10, INSET);
        int fill = (int) Math.round((barWidth - 2) * Math.min(1.0, energy / (double) capacity));
        graphics.fill(barX + 1, barY + 1, barX + 1 + fill, barY + 9, ARCANE);
        graphics.centeredText(font, Component.literal(energy + " / " + capacity + " FE"),
                leftPos + MAIN_WIDTH / 2, barY + 1, TEXT);
        int cycleTicks = menu.data(3);
        // When slot 3 reports no cycle length, the speed shown is computed by ArcaneFurnaceTuning
        // from the overclock flag (slot 6), a 0 argument and the flag in slot 21.
        if (cycleTicks <= 0) {
            cycleTicks = ArcaneFurnaceTuning.processingTicks(
                    menu.data(6) == 1,
                    0,
                    menu.data(
                                    21
                            )
                            == 1
            );
        }
        graphics.text(
                font,
                Component.translatable(
                        "screen.arcane_realms.arcane_furnace.speed",
                        cycleTicks
                ),
                leftPos + 148,
                topPos + 41,
                MUTED
        );
        // The consumption text shows slot 5 and turns to the heat colour when slot 4 equals 1.
        graphics.text(
                font,
                Component.translatable(
                        "screen.arcane_realms.arcane_furnace.consumption",
                        menu.data(
                                5
                        )
                ),
                leftPos + 148,
                topPos + 53,
                menu.data(4) == 1 ? HEAT : MUTED
        );
        drawButton(graphics, leftPos + 16, topPos + OVERCLOCK_BUTTON_Y,
                MACHINE_CONTROL_WIDTH,
                22,
                Component.translatable(menu.data(6) == 1
                        ? "screen.arcane_realms.machine.overclock_on"
                        : "screen.arcane_realms.machine.overclock_off"));
        // Slot 7 holds the cooldown. A positive value is shown as a count, and zero or less shows
        // the ready label.
        int cooldown = menu.data(7);
        Component cooldownLabel = cooldown > 0
                ? Component.translatable(
                        "screen.arcane_realms.machine.cooldown", cooldown)
                : Component.translatable(
                        "screen.arcane_realms.machine.cooldown_ready");
        drawButton(
                graphics,
                leftPos + 16 + MACHINE_CONTROL_WIDTH
                        + MACHINE_CONTROL_GAP,
                topPos + OVERCLOCK_BUTTON_Y,
                MACHINE_CONTROL_WIDTH,
                22,
                cooldownLabel);
    }

    private void drawInventoryFrames(GuiGraphicsExtractor graphics) {
        // The backdrop is 164 by 78 pixels, enough for nine 18-pixel columns (162) and the hotbar
        // ending at 200 + 18 = 218.
        graphics.fill(leftPos + 42, topPos + 142, leftPos + 206, topPos + 220, 0x55212631);
        graphics.outline(leftPos + 42, topPos + 142, 164, 78, 0xFF343A49);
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
        // Only the left button is handled, and only while minecraft and its game mode exist. This
        // check is what lets sendButton use gameMode without a null check.
        if (event.button() == 0 && minecraft != null && minecraft.gameMode != null) {
            // Tabs are tested first, so they win over any other hit.
            if (insideTab(event, MODULE_TAB_Y)) {
                selectPage(ArcaneFurnaceMenu.PAGE_MODULES);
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
            // The overclock button reacts only on page 0 and sends id 3.
            if (page == 0
                    && inside(
                            event.x(),
                            event.y(),
                            leftPos + 16,
                            topPos + OVERCLOCK_BUTTON_Y,
                            MACHINE_CONTROL_WIDTH,
                            22
                    )) {
                sendButton(3);
                return true;
            }
            if (page == 1 || page == 2) {
                // The disable-all area is tested before individual faces. It sends 16 on the
                // energy page and 26 on the item page.
                if (MachineSideConfigWidget.disableAllAt(event.x(), event.y(), leftPos, topPos)) {
                    sendButton(page == 1
                            ? 16
                            : 26);
                    return true;
                }
                int face = MachineSideConfigWidget.faceAt(event.x(), event.y(), leftPos, topPos);
                if (face >= 0) {
                    // A face click sends base plus face index: 10 on the energy page, 20 on the
                    // item page. For example, face 4 on the item page sends 24.
                    sendButton((page == 1
                            ? 10
                            : 20) + face);
                    return true;
                }
            }
            if (menu.configurationPage()
                    == ArcaneFurnaceMenu.PAGE_MODULES) {
                // On the module page the widget is told about the click, and the event still falls
                // through to the superclass so normal slot handling proceeds.
                MachineModuleScreenWidget
                        .noteIncompatiblePlacement(
                                menu,
                                event.x(),
                                event.y(),
                                leftPos,
                                topPos
                        );
            }
            return super.mouseClicked(event, doubleClick);
        }
        return super.mouseClicked(event, doubleClick);
    }

    private void selectPage(int requestedPage) {
        // Clicking the tab of the page already open toggles back to page 0. For example, pressing
        // FE while on page 1 selects 0.
        int page = menu.configurationPage() == requestedPage
                ? 0
                : requestedPage;
        // The page is set on the client right away so the next frame redraws without waiting for
        // the server. The page number itself is then sent as the button id.
        menu.setClientConfigurationPage(page);
        sendButton(page);
    }

    private boolean insideTab(MouseButtonEvent event, int y) {
        return inside(event.x(), event.y(), leftPos + TAB_X, topPos + y, TAB_WIDTH, TAB_HEIGHT);
    }

    private void sendButton(int id) {
        // This requires minecraft.gameMode to be non-null, which mouseClicked checks before any
        // call.
        minecraft.gameMode.handleInventoryButtonClick(menu.containerId, id);
    }

    private static void drawSlotFrame(GuiGraphicsExtractor graphics, int x, int y) {
        graphics.fill(x, y, x + 18, y + 18, SLOT_EDGE);
        graphics.fill(x + 1, y + 1, x + 17, y + 17, SLOT);
    }

    private void drawButton(GuiGraphicsExtractor graphics, int x, int y, int width, int height, Component label) {
        graphics.fill(x, y, x + width, y + height, INSET);
        graphics.outline(x, y, width, height, EDGE);
        graphics.centeredText(font, label, x + width / 2, y + 7, TEXT);
    }

    private static boolean inside(double mouseX, double mouseY, int x, int y, int width, int height) {
        // The range is half-open: the left and top edges count and the right and bottom do not, so
        // a tab covers x 248..279 relative to leftPos.
        return mouseX >= x && mouseX < x + width && mouseY >= y && mouseY < y + height;
    }

}
