/*
 * Client screen for an energy battery menu, drawn entirely with filled rectangles and text on a
 * 248-pixel main panel with a column of three tabs to its right. Each frame reads
 * menu.configurationPage() to pick what to draw: page 0 shows machine status and controls from the
 * synced menu.data slots, pages 1 and 2 show side configuration, and PAGE_MODULES shows the module
 * layout with the player inventory frames. Clicks are hit-tested against the same rectangles used
 * for drawing and turned into numbered button ids, which go to the server through
 * handleInventoryButtonClick. The screen keeps no mutable state of its own beyond what the menu
 * holds.
 */
package br.com.pritenix.client.machine.screen;

import br.com.pritenix.machine.menu.EnergyBatteryMenu;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;

@SuppressWarnings("null")
public final class EnergyBatteryScreen extends AbstractContainerScreen<EnergyBatteryMenu> {
    /**
     * Width of the main panel; the tabs start at its right edge (TAB_X), so changing this moves
     * the tabs too.
     */
    private static final int MAIN_WIDTH = 248;
    private static final int TAB_X = MAIN_WIDTH;
    private static final int TAB_WIDTH = 32;
    private static final int TAB_HEIGHT = 34;
    private static final int MODULE_TAB_Y = 30;
    private static final int ENERGY_TAB_Y = 68;
    private static final int ITEM_TAB_Y = 106;
    /**
     * These y offsets and the RADIUS_* x values are shared by the drawing code and by
     * mouseClicked, so a button moved in one place must be moved in the other or its hitbox stops
     * matching what is drawn.
     */
    private static final int RADIUS_BUTTON_Y = 78;
    private static final int ABSORPTION_PARTICLES_BUTTON_Y = 134;
    private static final int OVERCLOCK_BUTTON_Y = 160;
    private static final int MACHINE_CONTROL_GAP = 4;
    private static final int MACHINE_CONTROL_WIDTH = 110;
    private static final int RADIUS_DOWN_X = 164;
    private static final int RADIUS_UP_X = 204;
    private static final int RADIUS_BUTTON_WIDTH = 32;
    private static final int RADIUS_BUTTON_HEIGHT = 22;
    private static final int PANEL = 0xEE171A23;
    private static final int EDGE = 0xFF44495B;
    private static final int INSET = 0xCC242936;
    private static final int SLOT = 0xFF242936;
    private static final int SLOT_EDGE = 0xFF5B6276;
    private static final int ARCANE = 0xFF9A63E8;
    private static final int ENERGY = 0xFF55DCE7;
    private static final int MODULES = 0xFFD8B96E;
    private static final int UNAVAILABLE = 0xFF665E5D;
    private static final int TEXT = 0xFFF2F2F2;
    private static final int MUTED = 0xFFABB1C0;

    public EnergyBatteryScreen(EnergyBatteryMenu menu, Inventory inventory, Component title) {
        // Image width 248 + 34 = 282 leaves room for the 32-pixel tabs beside the panel; the
        // height is 230.
        super(menu, inventory, title, MAIN_WIDTH + 34, 230);
        // Pushing both inherited label positions far below the 230-pixel image keeps the default
        // title and inventory labels out of view, since extractContents draws its own centred
        // title.
        inventoryLabelY = 10000;
        titleLabelY = 10000;
    }

    /**
     * Background, tabs and page content are drawn before super so the slots and items that super
     * draws sit on top; the module conflict overlay comes after super so it covers the installed
     * module items.
     */
    @Override
    public void extractContents(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        graphics.fill(leftPos, topPos, leftPos + MAIN_WIDTH, topPos + imageHeight, PANEL);
        graphics.outline(leftPos, topPos, MAIN_WIDTH, imageHeight, EDGE);
        graphics.centeredText(font, title, leftPos + MAIN_WIDTH / 2, topPos + 9, TEXT);
        drawTabs(graphics);
        // Any page that is neither 0 nor PAGE_MODULES falls through to drawConfiguration, which
        // then tells the energy page 1 apart from the rest.
        if (menu.configurationPage() == 0) drawMachineStatus(graphics);
        else if (menu.configurationPage() == EnergyBatteryMenu.PAGE_MODULES) {
            drawModuleConfiguration(graphics);
            drawInventoryFrames(graphics);
        } else drawConfiguration(graphics);
        super.extractContents(graphics, mouseX, mouseY, partialTick);
        if (menu.configurationPage() == EnergyBatteryMenu.PAGE_MODULES) {
            MachineModuleScreenWidget.drawCompatibilityOverlay(graphics, font, menu, leftPos, topPos, MAIN_WIDTH);
        }
    }

    /**
     * Only the first two tabs get their own accent colour; the item tab is always drawn in the
     * UNAVAILABLE colour.
     */
    private void drawTabs(GuiGraphicsExtractor graphics) {
        drawTab(graphics, MODULE_TAB_Y, Component.literal("MOD"), MODULES,
                menu.configurationPage() == EnergyBatteryMenu.PAGE_MODULES);
        drawTab(graphics, ENERGY_TAB_Y, Component.literal("FE"), ENERGY,
                menu.configurationPage() == 1);
        drawTab(graphics, ITEM_TAB_Y, Component.literal("IT"), UNAVAILABLE,
                menu.configurationPage() == 2);
    }

    /**
     * An active tab gets the inset fill, bright text and a 4-pixel accent stripe (x+1 to x+5)
     * instead of a 2-pixel one.
     */
    private void drawTab(GuiGraphicsExtractor graphics, int y, Component label, int accent, boolean active) {
        int x = leftPos + TAB_X;
        int absoluteY = topPos + y;
        graphics.fill(x, absoluteY, x + TAB_WIDTH, absoluteY + TAB_HEIGHT, active ? INSET : PANEL);
        graphics.outline(x, absoluteY, TAB_WIDTH, TAB_HEIGHT, accent);
        graphics.fill(x + 1, absoluteY + 1, x + (active ? 5 : 3), absoluteY + TAB_HEIGHT - 1, accent);
        graphics.centeredText(font, label, x + TAB_WIDTH / 2 + 1, absoluteY + 13, active ? TEXT : MUTED);
    }

    /**
     * Synced data slots read here: 0 energy, 1 capacity, 2 generation, 3 overclock flag, 4
     * cooldown, 5 and 6 radius values, 7 absorption flag, 14 particle flag, 16 efficiency, 17
     * ambient-mode flag, 18 elapsed ambient overclock ticks.
     */
    private void drawMachineStatus(GuiGraphicsExtractor graphics) {
        int energy = menu.data(0);
        // Clamping to at least 1 keeps the fill ratio finite when the synced capacity is 0; the
        // label then shows a capacity of 1.
        int capacity = Math.max(1, menu.data(1));
        int barX = leftPos + 12;
        int barY = topPos + 31;
        int barWidth = 224;
        graphics.fill(barX, barY, barX + barWidth, barY + 14, 0xFF252936);
        // The fill spans the 222-pixel interior, and Math.min stops it overflowing when energy
        // exceeds capacity; for example 500 of 1000 FE gives round(222 * 0.5) = 111 pixels.
        int fill = (int) Math.round((barWidth - 2) * Math.min(1.0, energy / (double) capacity));
        graphics.fill(barX + 1, barY + 1, barX + 1 + fill, barY + 13, ARCANE);
        graphics.centeredText(font, Component.literal(energy + " / " + capacity + " FE"), leftPos + MAIN_WIDTH / 2, barY + 3, TEXT);
        boolean ambientAbsorption = menu.data(17) == 1;
        boolean absorptionEnabled = menu.data(7) == 1;
        graphics.text(font, Component.translatable("screen.arcane_realms.energy_battery.efficiency",
                menu.data(16)), leftPos + 12, topPos + 54, MUTED);
        graphics.text(font, Component.translatable("screen.arcane_realms.energy_battery.generation", menu.data(2)), leftPos + 12, topPos + 68, MUTED);
        // In ambient mode the radius line is replaced by a mode label, and the +/- radius buttons
        // at the end are skipped as well.
        graphics.text(font, ambientAbsorption ? Component.translatable("screen.arcane_realms.energy_battery.ambient_mode") : Component.translatable(
                "screen.arcane_realms.energy_battery.radius", menu.data(5), menu.data(6)), leftPos + 12, topPos + 84, MUTED);
        // The toggle label has four variants: ambient or radius mode, each on or off.
        drawButton(graphics, leftPos + 12, topPos + 108, 224, 22, Component.translatable(ambientAbsorption
                ? (absorptionEnabled ? "screen.arcane_realms.energy_battery.ambient_absorption_on" : "screen.arcane_realms.energy_battery.ambient_absorption_off")
                : (absorptionEnabled ? "screen.arcane_realms.energy_battery.absorption_on" : "screen.arcane_realms.energy_battery.absorption_off")));
        drawButton(graphics, leftPos + 12, topPos + ABSORPTION_PARTICLES_BUTTON_Y, 224, 22,
                Component.translatable(menu.data(14) == 1
                        ? "screen.arcane_realms.energy_battery.absorption_particles_on"
                        : "screen.arcane_realms.energy_battery.absorption_particles_off"));

        int cooldown = menu.data(4);
        boolean overclocked = menu.data(3) == 1;
        Component overclockLabel = Component.translatable(overclocked
                ? "screen.arcane_realms.machine.overclock_on"
                : "screen.arcane_realms.machine.overclock_off");
        drawButton(graphics, leftPos + 12, topPos + OVERCLOCK_BUTTON_Y, MACHINE_CONTROL_WIDTH, 22, overclockLabel);

        // One label is chosen by priority: ambient rest countdown, ambient overclock countdown,
        // plain cooldown, then ready.
        Component cooldownLabel;
        if (ambientAbsorption && cooldown > 0) {
            // The ambient rest is shown in whole seconds, while the plain cooldown branch below
            // passes the raw data value unconverted.
            cooldownLabel = Component.translatable("screen.arcane_realms.energy_battery.ambient_rest", ticksToSeconds(cooldown));
        } else if (ambientAbsorption && overclocked && absorptionEnabled && energy < capacity) {
            // Ambient overclock runs for 1200 ticks; data slot 18 holds the elapsed ticks.
            int remaining = Math.max(0, 1200 - menu.data(18));
            cooldownLabel = Component.translatable("screen.arcane_realms.energy_battery.ambient_active", ticksToSeconds(remaining));
        } else if (cooldown > 0) {
            cooldownLabel = Component.translatable("screen.arcane_realms.machine.cooldown", cooldown);
        } else {
            cooldownLabel = Component.translatable("screen.arcane_realms.machine.cooldown_ready");
        }
        drawButton(graphics, leftPos + 12 + MACHINE_CONTROL_WIDTH + MACHINE_CONTROL_GAP,
                topPos + OVERCLOCK_BUTTON_Y, MACHINE_CONTROL_WIDTH, 22, cooldownLabel);
        if (!ambientAbsorption) {
            drawButton(graphics, leftPos + RADIUS_DOWN_X, topPos + RADIUS_BUTTON_Y, RADIUS_BUTTON_WIDTH, RADIUS_BUTTON_HEIGHT, Component.literal("-"));
            drawButton(graphics, leftPos + RADIUS_UP_X, topPos + RADIUS_BUTTON_Y, RADIUS_BUTTON_WIDTH, RADIUS_BUTTON_HEIGHT, Component.literal("+"));
        }
    }

    private void drawModuleConfiguration(GuiGraphicsExtractor graphics) {
        MachineModuleScreenWidget.draw(graphics, font, leftPos, topPos, MAIN_WIDTH, MODULES);
    }

    private void drawConfiguration(GuiGraphicsExtractor graphics) {
        boolean energy = menu.configurationPage() == 1;
        graphics.centeredText(font, Component.translatable(energy
                ? "screen.arcane_realms.machine_config.energy_title"
                : "screen.arcane_realms.machine_config.items_title"), leftPos + MAIN_WIDTH / 2, topPos + 25,
                energy ? ENERGY : UNAVAILABLE);
        if (!energy) {
            graphics.centeredText(font, Component.translatable("screen.arcane_realms.machine_config.items_unavailable"),
                    leftPos + MAIN_WIDTH / 2, topPos + 35, MUTED);
        }
        MachineSideConfigWidget.draw(graphics, font, leftPos, topPos, menu::data,
                8, energy ? ENERGY : UNAVAILABLE, energy);
    }

    /**
     * Draws a 3x9 grid of 18-pixel frames from y+142, ending at y+196, and a separate hotbar row
     * at y+200, which leaves a 4-pixel gap between them.
     */
    private void drawInventoryFrames(GuiGraphicsExtractor graphics) {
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

    /**
     * Only left clicks are handled, and only when gameMode exists, because sendButton dereferences
     * minecraft.gameMode directly; other clicks go straight to super. Tabs are checked first on
     * every page, and each matched control returns true so super never sees that click.
     */
    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        if (event.button() == 0 && minecraft != null && minecraft.gameMode != null) {
            if (insideTab(event, MODULE_TAB_Y)) {
                selectPage(EnergyBatteryMenu.PAGE_MODULES);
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
            // Button ids on the status page are 3 for the absorption toggle, 7 for particles, 6
            // for overclock, 4 for radius down and 5 for radius up; the cooldown box beside
            // overclock has no click handling.
            if (menu.configurationPage() == 0) {
                if (inside(event.x(), event.y(), leftPos + 12,
                        topPos + 108, 224, 22)) {
                    sendButton(3);
                    return true;
                }
                if (inside(event.x(), event.y(), leftPos + 12,
                        topPos + ABSORPTION_PARTICLES_BUTTON_Y, 224, 22)) {
                    sendButton(7);
                    return true;
                }
                if (inside(event.x(), event.y(), leftPos + 12,
                        topPos + OVERCLOCK_BUTTON_Y, MACHINE_CONTROL_WIDTH, 22)) {
                    sendButton(6);
                    return true;
                }
                // The radius hitboxes are ignored in ambient mode, matching drawMachineStatus,
                // which does not draw those buttons there.
                boolean ambientAbsorption = menu.data(17) == 1;
                if (!ambientAbsorption && inside(event.x(), event.y(), leftPos + RADIUS_DOWN_X,
                        topPos + RADIUS_BUTTON_Y, RADIUS_BUTTON_WIDTH, RADIUS_BUTTON_HEIGHT)) {
                    sendButton(4);
                    return true;
                }
                if (!ambientAbsorption && inside(event.x(), event.y(), leftPos + RADIUS_UP_X,
                        topPos + RADIUS_BUTTON_Y, RADIUS_BUTTON_WIDTH, RADIUS_BUTTON_HEIGHT)) {
                    sendButton(5);
                    return true;
                }
            } else if (menu.configurationPage() == 1) {
                // On the energy page the disable-all control sends id 16, and a face index sends
                // 10 + face (face 0 sends 10, face 2 sends 12); faceAt returns a negative value
                // when no face is hit.
                if (MachineSideConfigWidget.disableAllAt(event.x(), event.y(),
                        leftPos, topPos)) {
                    sendButton(16);
                    return true;
                }
                int face = MachineSideConfigWidget.faceAt(event.x(), event.y(),
                        leftPos, topPos);
                if (face >= 0) {
                    sendButton(10 + face);
                    return true;
                }
            }
            // The placement note runs before super handles the click, so it sees the stack carried
            // before the click, and the click still reaches super for normal slot handling.
            if (menu.configurationPage() == EnergyBatteryMenu.PAGE_MODULES) {
                MachineModuleScreenWidget.noteIncompatiblePlacement(menu, event.x(), event.y(), leftPos, topPos);
            }
            return super.mouseClicked(event, doubleClick);
        }
        return super.mouseClicked(event, doubleClick);
    }

    // Page 0 is the machine status; clicking the active tab again returns to it.
    private void selectPage(int requestedPage) {
        // For example, on page 1 a second click on the FE tab gives page 0, and a click on IT
        // gives 2. The page is set locally first so the next frame already draws it, and the page
        // number itself is sent as the button id.
        int page = menu.configurationPage() == requestedPage ? 0 : requestedPage;
        menu.setClientConfigurationPage(page);
        sendButton(page);
    }

    private boolean insideTab(MouseButtonEvent event, int y) {
        return inside(event.x(), event.y(), leftPos + TAB_X, topPos + y, TAB_WIDTH, TAB_HEIGHT);
    }

    /**
     * Relies on the null checks in mouseClicked, since it dereferences minecraft.gameMode
     * directly.
     */
    private void sendButton(int id) {
        minecraft.gameMode.handleInventoryButtonClick(menu.containerId, id);
    }

    private static void drawSlotFrame(GuiGraphicsExtractor graphics, int x, int y) {
        graphics.fill(x, y, x + 18, y + 18, SLOT_EDGE);
        graphics.fill(x + 1, y + 1, x + 17, y + 17, SLOT);
    }

    /**
     * The label y is fixed at 7 pixels below the top, which suits the 22-pixel height every caller
     * passes.
     */
    private void drawButton(GuiGraphicsExtractor graphics, int x, int y, int width, int height, Component label) {
        graphics.fill(x, y, x + width, y + height, INSET);
        graphics.outline(x, y, width, height, EDGE);
        graphics.centeredText(font, label, x + width / 2, y + 7, TEXT);
    }

    /**
     * Half-open test: the left and top edges count but the right and bottom edges do not, so
     * adjacent rectangles never both claim a pixel.
     */
    private static boolean inside(double mouseX, double mouseY, int x, int y, int width, int height) {
        return mouseX >= x && mouseX < x + width && mouseY >= y && mouseY < y + height;
    }

    /**
     * Rounds up to whole seconds at 20 ticks each: 0 gives 0, 1 to 20 give 1, and 21 gives 2;
     * negative input ends at 0.
     */
    private static int ticksToSeconds(int ticks) {
        return Math.max(0, (ticks + 19) / 20);
    }
}
