/*
 * Draws a container screen for an energy battery as a main panel with two side tabs, and turns
 * left clicks into numbered inventory button clicks sent to the server. The menu's configuration
 * page decides what is drawn and which click regions respond. Page 0 shows stored energy, mastery
 * figures, two toggles and radius buttons. Pages 1 and 2 hand the face grid to
 * MachineSideConfigWidget, which reads side modes from menu data starting at slot 8. Drawing and
 * hit testing repeat the same coordinates, so moving a control means changing both the draw helper
 * and mouseClicked.
 */
package br.com.pritenix.client;

import br.com.pritenix.machine.EnergyBatteryTuning;
import br.com.pritenix.screen.EnergyBatteryScreenHandler;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;

public final class EnergyBatteryScreen extends AbstractContainerScreen<EnergyBatteryScreenHandler> {

    private static final int MAIN_WIDTH = 248;
    /**
     * Tabs start exactly at the panel's right edge, so their 32 px column plus the 248 px panel
     * fits inside the 282 px image width passed to the constructor.
     */
    private static final int TAB_X = 248;
    private static final int TAB_WIDTH = 32;
    private static final int TAB_HEIGHT = 34;
    private static final int ENERGY_TAB_Y = 30;
    private static final int ITEM_TAB_Y = 68;
    private static final int RADIUS_BUTTON_Y = 78;
    /**
     * Used by both drawMachineStatus and mouseClicked, so the drawn button and its click area stay
     * aligned.
     */
    private static final int MAXIMUM_OUTPUT_BUTTON_Y = 134;
    private static final int RADIUS_DOWN_X = 164;
    private static final int RADIUS_UP_X = 204;
    private static final int RADIUS_BUTTON_WIDTH = 32;
    private static final int RADIUS_BUTTON_HEIGHT = 22;

    /**
     * Colours are ARGB ints; the top byte is alpha, so PANEL and INSET are slightly see-through.
     */
    private static final int PANEL = 0xEE171A23;
    private static final int EDGE = 0xFF44495B;
    private static final int INSET = 0xCC242936;
    private static final int ARCANE = 0xFF9A63E8;
    private static final int ENERGY = 0xFF55DCE7;
    private static final int UNAVAILABLE = 0xFF665E5D;
    private static final int TEXT = 0xFFF2F2F2;
    private static final int MUTED = 0xFFABB1C0;

    public EnergyBatteryScreen(
            EnergyBatteryScreenHandler menu,
            Inventory playerInventory,
            Component title
    ) {
        super(menu, playerInventory, title, 282, 178);
        // Pushes the base class's default title and inventory labels far below the panel so they
        // never show; the title is drawn centred over the main panel instead.
        this.inventoryLabelY = 10000;
        this.titleLabelY = 10000;
    }

    @Override
    public void extractContents(
            GuiGraphicsExtractor graphics,
            int mouseX,
            int mouseY,
            float partialTick
    ) {
        // The custom panel is painted before the super call, so whatever the base class draws
        // lands on top of it.
        graphics.fill(leftPos, topPos, leftPos + MAIN_WIDTH, topPos + imageHeight, PANEL);
        graphics.outline(leftPos, topPos, MAIN_WIDTH, imageHeight, EDGE);
        graphics.centeredText(font, title, leftPos + MAIN_WIDTH / 2, topPos + 9, TEXT);
        drawTabs(graphics);
        // Page 0 is the status view; any other page value goes to the configuration view.
        if (menu.configurationPage() == 0) {
            drawMachineStatus(graphics);
        } else {
            drawConfiguration(graphics);
        }
        super.extractContents(graphics, mouseX, mouseY, partialTick);
    }

    private void drawTabs(GuiGraphicsExtractor graphics) {
        drawTab(
                graphics,
                ENERGY_TAB_Y,
                Component.literal("FE"),
                ENERGY,
                menu.configurationPage() == 1
        );
        // The item tab always uses the UNAVAILABLE accent, but it still highlights and can be
        // selected.
        drawTab(
                graphics,
                ITEM_TAB_Y,
                Component.literal("IT"),
                UNAVAILABLE,
                menu.configurationPage() == 2
        );
    }

    private void drawTab(
            GuiGraphicsExtractor graphics,
            int y,
            Component label,
            int accent,
            boolean active
    ) {
        int x = leftPos + TAB_X;
        int absoluteY = topPos + y;
        graphics.fill(
                x,
                absoluteY,
                x + TAB_WIDTH,
                absoluteY + TAB_HEIGHT,
                active ? INSET : PANEL
        );
        graphics.outline(x, absoluteY, TAB_WIDTH, TAB_HEIGHT, accent);
        // The accent stripe on the tab's left side is 2 px wide when inactive (x+1 to x+3) and 4
        // px wide when active (x+1 to x+5).
        graphics.fill(
                x + 1,
                absoluteY + 1,
                x + (active ? 5 : 3),
                absoluteY + TAB_HEIGHT - 1,
                accent
        );
        graphics.centeredText(
                font,
                label,
                x + TAB_WIDTH / 2 + 1,
                absoluteY + 13,
                active ? TEXT : MUTED
        );
    }

    private void drawMachineStatus(GuiGraphicsExtractor graphics) {
        // Energy and capacity arrive split into low and high 16-bit data slots.
        int energy = (menu.data(0) & 0xFFFF) | ((menu.data(15) & 0xFFFF) << 16);
        // Clamped to at least 1, so the ratio below never divides by zero, for instance before any
        // data has arrived.
        int capacity = Math.max(
                1,
                (menu.data(1) & 0xFFFF) | ((menu.data(16) & 0xFFFF) << 16)
        );
        int barX = leftPos + 12;
        int barY = topPos + 31;
        int barWidth = 224;
        graphics.fill(barX, barY, barX + barWidth, barY + 14, 0xFF252936);
        // The inner bar is 222 px wide, and the ratio is capped at 1 so a surplus cannot overrun
        // it; 50000 of 100000 FE gives round(222 × 0.5) = 111 px.
        int fill = (int) Math.round(
                (barWidth - 2) * Math.min(1.0, energy / (double) capacity)
        );
        graphics.fill(barX + 1, barY + 1, barX + 1 + fill, barY + 13, ARCANE);
        graphics.centeredText(
                font,
                Component.literal(energy + " / " + capacity + " FE"),
                leftPos + MAIN_WIDTH / 2,
                barY + 3,
                TEXT
        );

        // The same level drives the mastery text (shown out of 10) and both EnergyBatteryTuning
        // lookups.
        int level = menu.data(2);
        graphics.text(
                font,
                Component.translatable(
                        "screen.arcane_realms.energy_battery.mastery",
                        level,
                        10
                ),
                leftPos + 12,
                topPos + 54,
                TEXT
        );
        graphics.text(
                font,
                Component.translatable(
                        "screen.arcane_realms.energy_battery.efficiency",
                        EnergyBatteryTuning.fePerMana(level)
                ),
                leftPos + 12,
                topPos + 68,
                MUTED
        );
        graphics.text(
                font,
                Component.translatable(
                        "screen.arcane_realms.energy_battery.generation",
                        EnergyBatteryTuning.energyPerTick(level)
                ),
                leftPos + 134,
                topPos + 68,
                MUTED
        );
        graphics.text(
                font,
                Component.translatable(
                        "screen.arcane_realms.energy_battery.radius",
                        menu.data(5),
                        menu.data(6)
                ),
                leftPos + 12,
                topPos + 84,
                MUTED
        );

        // Slot 7 controls the absorption label and slot 14 the maximum output label; only the
        // value 1 shows "on", and any other value shows "off".
        drawButton(
                graphics,
                leftPos + 12,
                topPos + 108,
                224,
                22,
                Component.translatable(menu.data(7) == 1
                        ? "screen.arcane_realms.energy_battery.absorption_on"
                        : "screen.arcane_realms.energy_battery.absorption_off")
        );
        drawButton(
                graphics,
                leftPos + 12,
                topPos + MAXIMUM_OUTPUT_BUTTON_Y,
                224,
                22,
                Component.translatable(menu.data(14) == 1
                        ? "screen.arcane_realms.energy_battery.maximum_output_on"
                        : "screen.arcane_realms.energy_battery.maximum_output_off")
        );
        // These buttons cover y 78 to 100, the same vertical band as the radius line drawn at y
        // 84.
        drawButton(
                graphics,
                leftPos + RADIUS_DOWN_X,
                topPos + RADIUS_BUTTON_Y,
                RADIUS_BUTTON_WIDTH,
                RADIUS_BUTTON_HEIGHT,
                Component.literal("-")
        );
        drawButton(
                graphics,
                leftPos + RADIUS_UP_X,
                topPos + RADIUS_BUTTON_Y,
                RADIUS_BUTTON_WIDTH,
                RADIUS_BUTTON_HEIGHT,
                Component.literal("+")
        );
    }

    private void drawConfiguration(GuiGraphicsExtractor graphics) {
        // Only page 1 is treated as available. Page 2 shows a greyed grid with an unavailable
        // notice, and the widget then reads no side modes and draws no disable-all bar.
        boolean energy = menu.configurationPage() == 1;
        graphics.centeredText(
                font,
                Component.translatable(energy
                        ? "screen.arcane_realms.machine_config.energy_title"
                        : "screen.arcane_realms.machine_config.items_title"),
                leftPos + MAIN_WIDTH / 2,
                topPos + 25,
                energy ? ENERGY : UNAVAILABLE
        );
        if (!energy) {
            graphics.centeredText(
                    font,
                    Component.translatable("screen.arcane_realms.machine_config.items_unavailable"),
                    leftPos + MAIN_WIDTH / 2,
                    topPos + 35,
                    MUTED
            );
        }
        // The menu's data accessor is passed in as the slot reader; face modes sit at slots 8 plus
        // each face's ordinal.
        MachineSideConfigWidget.draw(
                graphics,
                font,
                leftPos,
                topPos,
                menu::data,
                8,
                energy ? ENERGY : UNAVAILABLE,
                energy
        );
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        // Only primary clicks are handled here, and only with a client and game mode present,
        // which sendButton depends on; everything else goes to the base class.
        if (event.button() != 0 || minecraft == null || minecraft.gameMode == null) {
            return super.mouseClicked(event, doubleClick);
        }
        // Tabs are tested before any page controls, so they work from every page.
        if (insideTab(event, ENERGY_TAB_Y)) {
            selectPage(1);
            return true;
        }
        if (insideTab(event, ITEM_TAB_Y)) {
            selectPage(2);
            return true;
        }
        // Button ids: 3 absorption, 6 maximum output, 4 radius down, 5 radius up; ids 0 to 2 are
        // page numbers sent by selectPage.
        if (menu.configurationPage() == 0) {
            if (inside(event.x(), event.y(), leftPos + 12, topPos + 108, 224, 22)) {
                sendButton(3);
                return true;
            }
            if (inside(event.x(), event.y(), leftPos + 12, topPos + MAXIMUM_OUTPUT_BUTTON_Y, 224, 22)) {
                sendButton(6);
                return true;
            }
            if (inside(event.x(), event.y(), leftPos + RADIUS_DOWN_X, topPos + RADIUS_BUTTON_Y, RADIUS_BUTTON_WIDTH, RADIUS_BUTTON_HEIGHT)) {
                sendButton(4);
                return true;
            }
            if (inside(event.x(), event.y(), leftPos + RADIUS_UP_X, topPos + RADIUS_BUTTON_Y, RADIUS_BUTTON_WIDTH, RADIUS_BUTTON_HEIGHT)) {
                sendButton(5);
                return true;
            }
            return super.mouseClicked(event, doubleClick);
        }
        if (menu.configurationPage() == 1) {
            // The face enum has exactly six constants, so face ids 10 to 15 never collide with the
            // disable-all id 16.
            if (MachineSideConfigWidget.disableAllAt(event.x(), event.y(), leftPos, topPos)) {
                sendButton(16);
                return true;
            }
            int face = MachineSideConfigWidget.faceAt(event.x(), event.y(), leftPos, topPos);
            if (face >= 0) {
                sendButton(10 + face);
                return true;
            }
        }
        // Page 2 has no clickable controls of its own, so its clicks reach the base class.
        return super.mouseClicked(event, doubleClick);
    }

    private void selectPage(int requestedPage) {
        // Clicking the tab of the page already shown returns to page 0; on page 1, clicking FE
        // gives 0, while on page 0, clicking IT gives 2. The client page is set at once so the
        // next frame redraws without waiting, and the id sent to the server is the page number
        // itself.
        int page = menu.configurationPage() == requestedPage ? 0 : requestedPage;
        menu.setClientConfigurationPage(page);
        sendButton(page);
    }

    private boolean insideTab(MouseButtonEvent event, int y) {
        return inside(
                event.x(),
                event.y(),
                leftPos + TAB_X,
                topPos + y,
                TAB_WIDTH,
                TAB_HEIGHT
        );
    }

    private void sendButton(int id) {
        // containerId tells the server which open menu the button id belongs to.
        minecraft.gameMode.handleInventoryButtonClick(menu.containerId, id);
    }

    private void drawButton(
            GuiGraphicsExtractor graphics,
            int x,
            int y,
            int width,
            int height,
            Component label
    ) {
        graphics.fill(x, y, x + width, y + height, INSET);
        graphics.outline(x, y, width, height, EDGE);
        graphics.centeredText(font, label, x + width / 2, y + 7, TEXT);
    }

    private static boolean inside(
            double mouseX,
            double mouseY,
            int x,
            int y,
            int width,
            int height
    ) {
        // Ranges include the left and top edges and exclude the right and bottom edges, so a pixel
        // on a shared edge matches only one control.
        return mouseX >= x
                && mouseX < x + width
                && mouseY >= y
                && mouseY < y + height;
    }
}
