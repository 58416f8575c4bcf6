/*
 * Draws and drives the energizer's client container screen. The screen has a 248-pixel main panel
 * plus a column of three side tabs, and it switches among four pages: machine status (page 0),
 * energy side configuration (page 1), item side configuration (page 2), and modules (page 30, the
 * same value as the module tab's y offset). extractContents paints backgrounds and page content
 * before the inherited slot and item rendering, then adds the module overlay on top. mouseClicked
 * maps clicks on tabs, the overclock button and side faces to numeric button ids, which sendButton
 * forwards to the server. Live machine values come from indexed menu data.
 */
package br.com.pritenix.client.machine.screen;

import br.com.pritenix.machine.EnergizerTuning;
import br.com.pritenix.machine.menu.EnergizerMenu;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;

/** Client UI for the energizer processor. */
public final class EnergizerScreen extends AbstractContainerScreen<EnergizerMenu> {
    /**
     * Width of the main panel only. The side tabs begin at this x offset, so the tabs sit just
     * outside the panel.
     */
    private static final int MAIN_WIDTH = 248;
    private static final int TAB_X = 248;
    private static final int TAB_WIDTH = 32;
    private static final int TAB_HEIGHT = 34;

    /**
     * Besides placing the module tab, this value is the page number for the module page.
     * selectPage, extractContents and mouseClicked all compare configurationPage() against it.
     */
    private static final int MODULE_TAB_Y = 30;
    private static final int ENERGY_TAB_Y = 68;
    private static final int ITEM_TAB_Y = 106;

    private static final int OVERCLOCK_BUTTON_Y = 88;
    private static final int MACHINE_CONTROL_GAP = 4;
    private static final int MACHINE_CONTROL_WIDTH = 106;

    /**
     * Colours are packed ARGB ints. PANEL and INSET carry partial alpha, so whatever was drawn
     * before shows through faintly.
     */
    private static final int PANEL = 0xEE171A23;
    private static final int EDGE = 0xFF44495B;
    private static final int INSET = 0xCC242936;
    private static final int SLOT = 0xFF242936;
    private static final int SLOT_EDGE = 0xFF5B6276;
    private static final int ARCANE = 0xFF55DCE7;
    private static final int AMETHYST = 0xFF9A63E8;
    private static final int COPPER = 0xFFC87449;
    private static final int MODULES = 0xFFD8B96E;
    private static final int ENERGIZE = 0xFFB56DFF;
    private static final int TEXT = 0xFFF2F2F2;
    private static final int MUTED = 0xFFABB1C0;

    public EnergizerScreen(
            final EnergizerMenu menu,
            final Inventory playerInventory,
            final Component title
    ) {
        // The image width of 248 + 34 covers the main panel plus the 32-pixel tabs, with 2 pixels
        // to spare. The height of 226 reaches past the hotbar row, which ends at y 218.
        super(
                menu,
                playerInventory,
                title,
                MAIN_WIDTH + 34,
                226
        );
        this.inventoryLabelX = 43;
        this.inventoryLabelY = 132;
        // Places the inherited title label far outside the 226-pixel image. extractContents draws
        // the title itself, centred over the main panel rather than the full width that includes
        // the tabs.
        this.titleLabelY = 10_000;
    }

    /**
     * Drawing order matters here. Panel, tabs and page frames must come before
     * super.extractContents so that slots and items render over them. The module compatibility
     * overlay comes after, so it stays on top of the items.
     */
    @Override
    public void extractContents(
            final GuiGraphicsExtractor graphics,
            final int mouseX,
            final int mouseY,
            final float partialTick
    ) {
        graphics.fill(
                this.leftPos,
                this.topPos,
                this.leftPos + MAIN_WIDTH,
                this.topPos + this.imageHeight,
                PANEL
        );
        graphics.outline(
                this.leftPos,
                this.topPos,
                MAIN_WIDTH,
                this.imageHeight,
                EDGE
        );
        graphics.centeredText(
                this.font,
                this.title,
                this.leftPos + MAIN_WIDTH / 2,
                this.topPos + 8,
                TEXT
        );

        this.drawTabs(graphics);

        // Page 0 shows four slot frames: three inputs at x 30, 59 and 88 joined by "+" signs, then
        // an output at x 140 to the right of the progress arrow.
        if (this.menu.configurationPage() == 0) {
            this.drawSlotFrame(graphics, this.leftPos + 30, this.topPos + 41);
            this.drawSlotFrame(graphics, this.leftPos + 59, this.topPos + 41);
            this.drawSlotFrame(graphics, this.leftPos + 88, this.topPos + 41);
            this.drawSlotFrame(graphics, this.leftPos + 140, this.topPos + 41);
            graphics.centeredText(
                    this.font,
                    Component.literal("+"),
                    this.leftPos + 54,
                    this.topPos + 47,
                    COPPER
            );
            graphics.centeredText(
                    this.font,
                    Component.literal("+"),
                    this.leftPos + 83,
                    this.topPos + 47,
                    COPPER
            );
            this.drawProcessArrow(graphics);
            this.drawMachineStatus(graphics);
        } else if (this.menu.configurationPage() == MODULE_TAB_Y) {
            this.drawModuleConfiguration(graphics);
        } else {
            this.drawConfiguration(graphics);
        }
        this.drawInventoryFrames(graphics);
        super.extractContents(graphics, mouseX, mouseY, partialTick);
        if (this.menu.configurationPage() == MODULE_TAB_Y) {
            MachineModuleScreenWidget.drawCompatibilityOverlay(
                    graphics,
                    this.font,
                    this.menu,
                    this.leftPos,
                    this.topPos,
                    MAIN_WIDTH
            );
        }
    }

    /**
     * Each tab is marked active when the current page matches it. The module tab compares against
     * its y offset, while the energy and item tabs compare against pages 1 and 2.
     */
    private void drawTabs(final GuiGraphicsExtractor graphics) {
        this.drawTab(
                graphics,
                MODULE_TAB_Y,
                Component.literal("MOD"),
                MODULES,
                this.menu.configurationPage() == MODULE_TAB_Y
        );
        this.drawTab(
                graphics,
                ENERGY_TAB_Y,
                Component.literal("FE"),
                ARCANE,
                this.menu.configurationPage() == 1
        );
        this.drawTab(
                graphics,
                ITEM_TAB_Y,
                Component.literal("IT"),
                AMETHYST,
                this.menu.configurationPage() == 2
        );
    }

    /**
     * The accent stripe on the left edge is 4 pixels wide when the tab is active (x+1 to x+5) and
     * 2 pixels when it is not. The active tab also gets the lighter INSET fill and full-brightness
     * text.
     */
    private void drawTab(
            final GuiGraphicsExtractor graphics,
            final int y,
            final Component label,
            final int accentColor,
            final boolean active
    ) {
        final int x = this.leftPos + TAB_X;
        final int absoluteY = this.topPos + y;
        graphics.fill(
                x,
                absoluteY,
                x + TAB_WIDTH,
                absoluteY + TAB_HEIGHT,
                active ? INSET : PANEL
        );
        graphics.outline(
                x,
                absoluteY,
                TAB_WIDTH,
                TAB_HEIGHT,
                accentColor
        );
        graphics.fill(
                x + 1,
                absoluteY + 1,
                x + (active ? 5 : 3),
                absoluteY + TAB_HEIGHT - 1,
                accentColor
        );
        graphics.centeredText(
                this.font,
                label,
                x + TAB_WIDTH / 2 + 1,
                absoluteY + 13,
                active ? TEXT : MUTED
        );
    }

    private void drawModuleConfiguration(final GuiGraphicsExtractor graphics) {
        MachineModuleScreenWidget.draw(
                graphics,
                this.font,
                this.leftPos,
                this.topPos,
                MAIN_WIDTH,
                MODULES
        );
    }

    /**
     * Shared by pages 1 and 2. The energy flag picks the title key, the accent colour, and the
     * value 9 or 15 handed to the side widget along with the menu's data accessor.
     */
    private void drawConfiguration(final GuiGraphicsExtractor graphics) {
        final boolean energy = this.menu.configurationPage() == 1;
        graphics.centeredText(
                this.font,
                Component.translatable(
                        energy
                                ? "screen.arcane_realms.machine_config.energy_title"
                                : "screen.arcane_realms.machine_config.items_title"
                ),
                this.leftPos + MAIN_WIDTH / 2,
                this.topPos + 29,
                energy ? ARCANE : AMETHYST
        );
        MachineSideConfigWidget.draw(
                graphics,
                this.font,
                this.leftPos,
                this.topPos,
                this.menu::data,
                energy
                        ? 9
                        : 15,
                energy ? ARCANE : AMETHYST,
                true
        );
    }

    /**
     * Data 2 holds progress and data 3 holds the total. The total is clamped to at least 1 so a
     * zero total cannot divide by zero; the ratio is capped at 1 and scaled to the 24-pixel bar.
     * For example, progress 50 of 200 gives round(24 × 0.25) = 6 pixels.
     */
    private void drawProcessArrow(final GuiGraphicsExtractor graphics) {
        final int x = this.leftPos + 111;
        final int y = this.topPos + 48;
        final int progress = this.menu.data(2);
        final int total = Math.max(
                1,
                this.menu.data(3)
        );
        final int completed = (int) Math.round(
                24.0D * Math.min(1.0D, (double) progress / (double) total)
        );
        graphics.fill(x, y, x + 24, y + 4, 0xFF343A49);
        graphics.fill(x, y, x + completed, y + 4, ENERGIZE);
        // The arrow head is a taller 4-pixel block over the last 4 pixels of the bar. Its fill
        // width is min(4, completed), so any completed value of 4 or more fills the head fully.
        graphics.fill(x + 20, y - 3, x + 24, y + 7, 0xFF343A49);
        graphics.fill(
                x + 20,
                y - 2,
                x + 20 + Math.min(4, completed),
                y + 6,
                ENERGIZE
        );
    }

    /**
     * Reads menu data slots 0 and 1 (energy and capacity) for the bar. It also uses 3 (cycle
     * length), 4 and 5 (consumption highlight and value), 6 (overclock flag) and 7 (cooldown).
     */
    private void drawMachineStatus(final GuiGraphicsExtractor graphics) {
        final int energy = this.menu.data(0);
        final int capacity = Math.max(
                1,
                this.menu.data(1)
        );
        final int barX = this.leftPos + 16;
        final int barY = this.topPos + 68;
        final int barWidth = MAIN_WIDTH - 32;
        graphics.fill(
                barX,
                barY,
                barX + barWidth,
                barY + 10,
                INSET
        );
        // The inner width is barWidth − 2 = 214 pixels. For example, 5,000 of 20,000 FE gives 214
        // × 0.25 = 53.5, which rounds to 54. Energy above capacity is capped at a full bar. The
        // printed capacity is the clamped value, so it shows 1 when the machine reports 0.
        final int fill = (int) Math.round(
                (barWidth - 2) * Math.min(1.0D, (double) energy / (double) capacity)
        );
        graphics.fill(
                barX + 1,
                barY + 1,
                barX + 1 + fill,
                barY + 9,
                ARCANE
        );
        graphics.centeredText(
                this.font,
                Component.literal(energy + " / " + capacity + " FE"),
                this.leftPos + MAIN_WIDTH / 2,
                barY + 1,
                TEXT
        );
        // When the synced cycle length is zero or negative, the label falls back to
        // EnergizerTuning's processing time for the current overclock flag (data 6 equal to 1).
        int cycleTicks = this.menu.data(3);
        if (cycleTicks <= 0) {
            cycleTicks = br.com.pritenix.machine.EnergizerTuning.processingTicks(this.menu.data(6) == 1);
        }
        graphics.text(
                this.font,
                Component.translatable(
                        "screen.arcane_realms.energizer.cycle",
                        cycleTicks
                ),
                this.leftPos + 158,
                this.topPos + 35,
                MUTED
        );
        graphics.text(
                this.font,
                Component.translatable(
                        "screen.arcane_realms.energizer.consumption",
                        this.menu.data(5)
                ),
                this.leftPos + 158,
                this.topPos + 49,
                this.menu.data(4) == 1 ? ENERGIZE : MUTED
        );
        this.drawButton(
                graphics,
                this.leftPos + 16,
                this.topPos + OVERCLOCK_BUTTON_Y,
                MACHINE_CONTROL_WIDTH,
                22,
                Component.translatable(
                        this.menu.data(6) == 1
                                ? "screen.arcane_realms.machine.overclock_on"
                                : "screen.arcane_realms.machine.overclock_off"
                )
        );
        // A positive cooldown shows the remaining count. Zero or less shows the ready label
        // instead.
        final int cooldown = this.menu.data(7);
        final Component cooldownLabel = cooldown > 0
                ? Component.translatable(
                "screen.arcane_realms.machine.cooldown",
                cooldown
        )
                : Component.translatable(
                "screen.arcane_realms.machine.cooldown_ready"
        );
        this.drawButton(
                graphics,
                this.leftPos + 16 + MACHINE_CONTROL_WIDTH + MACHINE_CONTROL_GAP,
                this.topPos + OVERCLOCK_BUTTON_Y,
                MACHINE_CONTROL_WIDTH,
                22,
                cooldownLabel
        );
    }

    /**
     * The backdrop is 164 × 78 pixels: 9 columns of 18 pixels plus a 2-pixel margin. Three
     * inventory rows start at y 142 and fill down to 196. The hotbar sits at y 200, leaving a
     * 4-pixel gap, and ends at 218.
     */
    private void drawInventoryFrames(final GuiGraphicsExtractor graphics) {
        graphics.fill(
                this.leftPos + 42,
                this.topPos + 142,
                this.leftPos + 206,
                this.topPos + 220,
                0x55212631
        );
        graphics.outline(
                this.leftPos + 42,
                this.topPos + 142,
                164,
                78,
                0xFF343A49
        );
        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 9; column++) {
                this.drawSlotFrame(
                        graphics,
                        this.leftPos + 42 + column * 18,
                        this.topPos + 142 + row * 18
                );
            }
        }
        for (int column = 0; column < 9; column++) {
            this.drawSlotFrame(
                    graphics,
                    this.leftPos + 42 + column * 18,
                    this.topPos + 200
            );
        }
    }

    @Override
    public boolean mouseClicked(
            final MouseButtonEvent event,
            final boolean doubleClick
    ) {
        // Only the left button is handled here, and only when the client game mode exists, because
        // sendButton dereferences it. Any other click goes straight to the inherited handler.
        if (
                event.button() != 0
                        || this.minecraft == null
                        || this.minecraft.gameMode == null
        ) {
            return super.mouseClicked(event, doubleClick);
        }

        // Tabs are tested before page content, so they work from every page. Each returns true so
        // the click does not also reach the slots.
        if (this.insideTab(event, MODULE_TAB_Y)) {
            this.selectPage(MODULE_TAB_Y);
            return true;
        }
        if (this.insideTab(event, ENERGY_TAB_Y)) {
            this.selectPage(1);
            return true;
        }
        if (this.insideTab(event, ITEM_TAB_Y)) {
            this.selectPage(2);
            return true;
        }

        final int page = this.menu.configurationPage();
        if (
                page == 0
                        && inside(
                        event.x(),
                        event.y(),
                        this.leftPos + 16,
                        this.topPos + OVERCLOCK_BUTTON_Y,
                        MACHINE_CONTROL_WIDTH,
                        22
                )
        ) {
            // Button id 3 goes to the server for the overclock control. It is only sent while page
            // 0 is showing.
            this.sendButton(3);
            return true;
        }
        // On the side-configuration pages, the disable-all control sends 16 (energy) or 26
        // (items). A clicked face sends a base of 10 or 20 plus the face index from the widget.
        // For example, face 2 on the item page sends 22. A negative face index means no face was
        // hit.
        if (
                (page == 1 || page == 2)
        ) {
            if (MachineSideConfigWidget.disableAllAt(
                    event.x(),
                    event.y(),
                    this.leftPos,
                    this.topPos
            )) {
                this.sendButton(
                        page == 1
                                ? 16
                                : 26
                );
                return true;
            }
            final int face = MachineSideConfigWidget.faceAt(
                    event.x(),
                    event.y(),
                    this.leftPos,
                    this.topPos
            );
            if (face >= 0) {
                this.sendButton(
                        (page == 1
                                ? 10
                                : 20)
                                + face
                );
                return true;
            }
        }

        // On the module page, the click is first passed to the widget's incompatible-placement
        // check. Execution then continues to the inherited handler, so normal slot interaction
        // still happens.
        if (this.menu.configurationPage() == MODULE_TAB_Y) {
            MachineModuleScreenWidget.noteIncompatiblePlacement(
                    this.menu,
                    event.x(),
                    event.y(),
                    this.leftPos,
                    this.topPos
            );
        }

        return super.mouseClicked(event, doubleClick);
    }

    /**
     * Clicking the tab of the page already open toggles back to page 0. The new page is set on the
     * client menu right away for immediate redraw, and the same number is also sent as the button
     * id. This means ids 0, 1, 2 and 30 are page switches.
     */
    private void selectPage(final int requestedPage) {
        final int page = this.menu.configurationPage() == requestedPage
                ? 0
                : requestedPage;
        this.menu.setClientConfigurationPage(page);
        this.sendButton(page);
    }

    private boolean insideTab(final MouseButtonEvent event, final int y) {
        return inside(
                event.x(),
                event.y(),
                this.leftPos + TAB_X,
                this.topPos + y,
                TAB_WIDTH,
                TAB_HEIGHT
        );
    }

    /**
     * Requires minecraft and gameMode to be non-null. mouseClicked checks both before any path
     * that reaches this method.
     */
    private void sendButton(final int id) {
        this.minecraft.gameMode.handleInventoryButtonClick(
                this.menu.containerId,
                id
        );
    }

    /**
     * Draws an 18 × 18 slot with a 1-pixel SLOT_EDGE border around a 16 × 16 SLOT interior.
     */
    private static void drawSlotFrame(
            final GuiGraphicsExtractor graphics,
            final int x,
            final int y
    ) {
        graphics.fill(x, y, x + 18, y + 18, SLOT_EDGE);
        graphics.fill(x + 1, y + 1, x + 17, y + 17, SLOT);
    }

    /**
     * The label is placed 7 pixels below the top. With the 22-pixel buttons used here, that
     * roughly centres a line of default-font text.
     */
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
        graphics.centeredText(
                this.font,
                label,
                x + width / 2,
                y + 7,
                TEXT
        );
    }

    /**
     * The bounds are half-open: a point on the left or top edge counts as inside, but one at x +
     * width or y + height does not. Adjacent regions therefore never both claim the same pixel.
     */
    private static boolean inside(
            final double mouseX,
            final double mouseY,
            final int x,
            final int y,
            final int width,
            final int height
    ) {
        return mouseX >= x
                && mouseX < x + width
                && mouseY >= y
                && mouseY < y + height;
    }
}
