/*
 * Client screen for an energy battery block: it draws a 248-pixel main panel with two side tabs
 * and shows either a status page or a side-configuration page, depending on
 * menu.configurationPage(). The status page reads synced integers from menu.data (slots 0, 1, 2,
 * 5, 6, 7 and 14). The configuration page hands drawing and hit testing to
 * MachineSideConfigWidget, whose face modes start at slot 8. A left click is matched against the
 * same rectangles used for drawing, and a hit is sent to the server as an inventory button id
 * through gameMode. The coordinates are repeated in the draw and click methods, so a change to one
 * must be made in the other.
 */
package br.com.pritenix.neoforge.client.screen;

import br.com.pritenix.machine.EnergyBatteryTuning;
import br.com.pritenix.neoforge.menu.EnergyBatteryMenu;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;

public final class EnergyBatteryScreen extends AbstractContainerScreen<EnergyBatteryMenu> {
    private static final int MAIN_WIDTH = 248;
    /**
     * The tabs start exactly at the main panel's right edge, so they stick out past the 248-pixel
     * panel into the rest of the 282-pixel image.
     */
    private static final int TAB_X = MAIN_WIDTH;
    private static final int TAB_WIDTH = 32;
    private static final int TAB_HEIGHT = 34;
    /**
     * Tab offsets are relative to topPos: the energy tab covers 30 to 63 and the item tab 68 to
     * 101, leaving a 4-pixel gap between them.
     */
    private static final int ENERGY_TAB_Y = 30;
    private static final int ITEM_TAB_Y = 68;
    /**
     * Shared by drawMachineStatus and mouseClicked, so the radius buttons are drawn and clicked at
     * the same rows.
     */
    private static final int RADIUS_BUTTON_Y = 78;
    private static final int MAXIMUM_OUTPUT_BUTTON_Y = 134;
    private static final int RADIUS_DOWN_X = 164;
    private static final int RADIUS_UP_X = 204;
    private static final int RADIUS_BUTTON_WIDTH = 32;
    private static final int RADIUS_BUTTON_HEIGHT = 22;

    /**
     * ARGB colours, with the high byte as alpha; PANEL is slightly translucent.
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
        final EnergyBatteryMenu menu,
        final Inventory inventory,
        final Component title
    ) {
        super(menu, inventory, title, 282, 178);
        // Pushes the base class's title and inventory labels far below the image so they do not
        // show; the title is drawn centred over the main panel in extractContents instead.
        inventoryLabelY = 10000;
        titleLabelY = 10000;
    }

    @Override
    public void extractContents(
        final GuiGraphicsExtractor graphics,
        final int mouseX,
        final int mouseY,
        final float partialTick
    ) {
        // The custom panel is drawn first and super is called last, so whatever the base class
        // draws is layered on top of it.
        graphics.fill(leftPos, topPos, leftPos + MAIN_WIDTH, topPos + imageHeight, PANEL);
        graphics.outline(leftPos, topPos, MAIN_WIDTH, imageHeight, EDGE);
        graphics.centeredText(font, title, leftPos + MAIN_WIDTH / 2, topPos + 9, TEXT);
        drawTabs(graphics);

        // Every page other than PAGE_MAIN, the unavailable items page included, goes to
        // drawConfiguration.
        if (menu.configurationPage() == EnergyBatteryMenu.PAGE_MAIN) {
            drawMachineStatus(graphics);
        } else {
            drawConfiguration(graphics);
        }
        super.extractContents(graphics, mouseX, mouseY, partialTick);
    }

    private void drawTabs(final GuiGraphicsExtractor graphics) {
        drawTab(graphics, ENERGY_TAB_Y, Component.literal("FE"), ENERGY, menu.configurationPage() == EnergyBatteryMenu.PAGE_ENERGY);
        // The item tab always uses the UNAVAILABLE accent, even when it is the active tab.
        drawTab(graphics, ITEM_TAB_Y, Component.literal("IT"), UNAVAILABLE, menu.configurationPage() == EnergyBatteryMenu.PAGE_ITEMS);
    }

    private void drawTab(
        final GuiGraphicsExtractor graphics,
        final int y,
        final Component label,
        final int accent,
        final boolean active
    ) {
        final int x = leftPos + TAB_X;
        final int absoluteY = topPos + y;
        graphics.fill(x, absoluteY, x + TAB_WIDTH, absoluteY + TAB_HEIGHT, active ? INSET : PANEL);
        graphics.outline(x, absoluteY, TAB_WIDTH, TAB_HEIGHT, accent);
        // The accent strip is 4 pixels wide on the active tab (x+1 to x+5) and 2 pixels wide
        // otherwise.
        graphics.fill(x + 1, absoluteY + 1, x + (active ? 5 : 3), absoluteY + TAB_HEIGHT - 1, accent);
        graphics.centeredText(font, label, x + TAB_WIDTH / 2 + 1, absoluteY + 13, active ? TEXT : MUTED);
    }

    private void drawMachineStatus(final GuiGraphicsExtractor graphics) {
        final int energy = menu.data(0);
        // Clamped to at least 1 so the division below can't be by zero; a capacity of 0 is also
        // shown as 1 FE.
        final int capacity = Math.max(1, menu.data(1));
        final int barX = leftPos + 12;
        final int barY = topPos + 31;
        final int barWidth = 224;
        graphics.fill(barX, barY, barX + barWidth, barY + 14, 0xFF252936);
        // The inner bar is 222 pixels wide. For example, 500 of 1000 FE gives round(222 × 0.5) =
        // 111 pixels, and min() keeps an over-full reading at 222.
        final int fill = (int) Math.round((barWidth - 2) * Math.min(1.0D, energy / (double) capacity));
        graphics.fill(barX + 1, barY + 1, barX + 1 + fill, barY + 13, ARCANE);
        graphics.centeredText(font, Component.literal(energy + " / " + capacity + " FE"), leftPos + 124, barY + 3, TEXT);

        // Mastery is shown out of a fixed maximum of 10. The FE-per-mana and per-tick figures are
        // derived from this level, not read from the menu.
        final int level = menu.data(2);
        graphics.text(font, Component.translatable(
            "screen.arcane_realms.energy_battery.mastery",
            level, 10
        ), leftPos + 12, topPos + 54, TEXT);
        graphics.text(font, Component.translatable(
            "screen.arcane_realms.energy_battery.efficiency",
            EnergyBatteryTuning.fePerMana(level)
        ), leftPos + 12, topPos + 68, MUTED);
        graphics.text(font, Component.translatable(
            "screen.arcane_realms.energy_battery.generation",
            EnergyBatteryTuning.energyPerTick(level)
        ), leftPos + 134, topPos + 68, MUTED);
        graphics.text(font, Component.translatable(
            "screen.arcane_realms.energy_battery.radius",
            menu.data(5), menu.data(6)
        ), leftPos + 12, topPos + 84, MUTED);

        // Slot 7 must be exactly 1 to show "on"; any other value shows "off". The same rule
        // applies to slot 14 below.
        drawButton(graphics, leftPos + 12, topPos + 108, 224, 22,
            Component.translatable(menu.data(7) == 1
                ? "screen.arcane_realms.energy_battery.absorption_on"
                : "screen.arcane_realms.energy_battery.absorption_off"));
        drawButton(graphics, leftPos + 12, topPos + MAXIMUM_OUTPUT_BUTTON_Y, 224, 22,
            Component.translatable(menu.data(14) == 1
                ? "screen.arcane_realms.energy_battery.maximum_output_on"
                : "screen.arcane_realms.energy_battery.maximum_output_off"));
        drawButton(graphics, leftPos + RADIUS_DOWN_X, topPos + RADIUS_BUTTON_Y,
            RADIUS_BUTTON_WIDTH, RADIUS_BUTTON_HEIGHT, Component.literal("-"));
        drawButton(graphics, leftPos + RADIUS_UP_X, topPos + RADIUS_BUTTON_Y,
            RADIUS_BUTTON_WIDTH, RADIUS_BUTTON_HEIGHT, Component.literal("+"));
    }

    private void drawConfiguration(final GuiGraphicsExtractor graphics) {
        // The items page passes available=false, so the widget greys out every tile and leaves out
        // the disable-all bar.
        final boolean energy = menu.configurationPage() == EnergyBatteryMenu.PAGE_ENERGY;
        graphics.centeredText(font, Component.translatable(energy
            ? "screen.arcane_realms.machine_config.energy_title"
            : "screen.arcane_realms.machine_config.items_title"),
            leftPos + 124, topPos + 25, energy ? ENERGY : UNAVAILABLE);
        if (!energy) {
            graphics.centeredText(font,
                Component.translatable("screen.arcane_realms.machine_config.items_unavailable"),
                leftPos + 124, topPos + 35, MUTED);
        }
        // Face modes are read from slots 8 onward, one per relative face, so with six faces they
        // take slots 8 to 13.
        MachineSideConfigWidget.draw(graphics, font, leftPos, topPos, menu::data, 8,
            energy ? ENERGY : UNAVAILABLE, energy);
    }

    @Override
    public boolean mouseClicked(final MouseButtonEvent event, final boolean doubleClick) {
        // Non-left buttons are passed straight to the base class. The null checks here are also
        // what let sendButton use minecraft.gameMode without checking it again.
        if (event.button() != 0 || minecraft == null || minecraft.gameMode == null) {
            return super.mouseClicked(event, doubleClick);
        }
        // Tabs are checked before the page buttons, so they work on every page.
        if (insideTab(event, ENERGY_TAB_Y)) {
            selectPage(EnergyBatteryMenu.PAGE_ENERGY);
            return true;
        }
        if (insideTab(event, ITEM_TAB_Y)) {
            selectPage(EnergyBatteryMenu.PAGE_ITEMS);
            return true;
        }
        if (menu.configurationPage() == EnergyBatteryMenu.PAGE_MAIN) {
            if (inside(event.x(), event.y(), leftPos + 12, topPos + 108, 224, 22)) {
                sendButton(EnergyBatteryMenu.TOGGLE_ABSORPTION);
                return true;
            }
            if (inside(event.x(), event.y(), leftPos + 12, topPos + MAXIMUM_OUTPUT_BUTTON_Y,
                    224, 22)) {
                sendButton(EnergyBatteryMenu.TOGGLE_MAXIMUM_OUTPUT);
                return true;
            }
            if (inside(event.x(), event.y(), leftPos + RADIUS_DOWN_X, topPos + RADIUS_BUTTON_Y,
                    RADIUS_BUTTON_WIDTH, RADIUS_BUTTON_HEIGHT)) {
                sendButton(EnergyBatteryMenu.RADIUS_DOWN);
                return true;
            }
            if (inside(event.x(), event.y(), leftPos + RADIUS_UP_X, topPos + RADIUS_BUTTON_Y,
                    RADIUS_BUTTON_WIDTH, RADIUS_BUTTON_HEIGHT)) {
                sendButton(EnergyBatteryMenu.RADIUS_UP);
                return true;
            }
        } else if (menu.configurationPage() == EnergyBatteryMenu.PAGE_ENERGY) {
            // Only the energy page handles face clicks; on the items page, clicks fall through to
            // the base class.
            if (MachineSideConfigWidget.disableAllAt(event.x(), event.y(), leftPos, topPos)) {
                sendButton(EnergyBatteryMenu.DISABLE_ALL_ENERGY);
                return true;
            }
            final int face = MachineSideConfigWidget.faceAt(event.x(), event.y(), leftPos, topPos);
            // faceAt returns -1 when no tile was hit.
            if (face >= 0) {
                // Face buttons start at id 10, one per relative face
                sendButton(EnergyBatteryMenu.SIDE_BUTTON_START + face);
                return true;
            }
        }
        return super.mouseClicked(event, doubleClick);
    }

    private void selectPage(final int requestedPage) {
        // Clicking the tab that is already active returns to PAGE_MAIN; for example, clicking FE
        // while on the energy page selects the main page.
        final int page = menu.configurationPage() == requestedPage ? EnergyBatteryMenu.PAGE_MAIN : requestedPage;
        menu.setClientConfigurationPage(page);
        // The page number itself is sent as the button id, so page constants double as button ids.
        // The page is also set locally just before.
        sendButton(page);
    }

    private boolean insideTab(final MouseButtonEvent event, final int y) {
        return inside(event.x(), event.y(), leftPos + TAB_X, topPos + y, TAB_WIDTH, TAB_HEIGHT);
    }

    /**
     * Only reached from mouseClicked after its gameMode null check.
     */
    private void sendButton(final int id) {
        minecraft.gameMode.handleInventoryButtonClick(menu.containerId, id);
    }

    private void drawButton(
        final GuiGraphicsExtractor graphics,
        final int x,
        final int y,
        final int width,
        final int height,
        final Component label
    ) {
        graphics.fill(x, y, x + width, y + height, INSET);
        graphics.outline(x, y, width, height, EDGE);
        // The label sits 7 pixels below the top, which is used with the 22-pixel-tall buttons on
        // this screen.
        graphics.centeredText(font, label, x + width / 2, y + 7, TEXT);
    }

    private static boolean inside(
        final double mouseX,
        final double mouseY,
        final int x,
        final int y,
        final int width,
        final int height
    ) {
        // The ranges are half-open, so a rectangle at x=12 with width 224 accepts 12 ≤ mouseX <
        // 236. Two rectangles that touch never both claim the same edge pixel.
        return mouseX >= x && mouseX < x + width && mouseY >= y && mouseY < y + height;
    }
}
