/*
 * Draws the Arcane Coordinator's two-panel container screen and turns clicks into numeric button
 * ids for the server. Everything it shows is read from the synchronized menu data slots. Each
 * frame, extractContents first syncs the energy-limit text box, then paints the background,
 * machine list, channel editor and inventory frame. The dropdown comes next, then the vanilla
 * widgets and slots, and last either the creation popup or the tooltips. mouseClicked routes a
 * left click through the popup, the channel dropdown, the header buttons, the machine rows and
 * paging, and finally the editor controls. Each handler sends an id through send. Only the two
 * overlay flags and the energy-field sync state live on the client.
 */
package br.com.pritenix.client.machine.screen;

import br.com.pritenix.client.machine.MachineHighlightManager;
import br.com.pritenix.machine.MachineConnectionMode;
import br.com.pritenix.machine.MachineRelativeFace;
import br.com.pritenix.machine.arcane.ArcaneChannelKind;
import br.com.pritenix.machine.arcane.ArcaneEndpointType;
import br.com.pritenix.machine.arcane.ArcaneItemFilterMode;
import br.com.pritenix.machine.arcane.ArcaneItemTransferMode;
import br.com.pritenix.machine.menu.ArcaneCoordinatorMenu;

import java.util.List;
import java.util.Locale;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/**
 * Screen for the Arcane Coordinator: a machine list on the left and a channel editor on the right.
 *
 * Edits are sent to the server as menu button ids and read back from the synchronized menu data.
 */
public final class ArcaneCoordinatorScreen extends AbstractContainerScreen<ArcaneCoordinatorMenu> {
    /**
     * Colours are ARGB ints. The top byte is alpha, so the 0xEE and 0xF0 values are slightly
     * translucent and the 0xFF values are opaque.
     */
    private static final int PANEL = 0xF0151314;
    private static final int FRAME = 0xFF5A4638;
    private static final int INSET = 0xEE201C1B;
    private static final int INSET_ALT = 0xEE2B2420;
    private static final int SELECTED = 0xEE392B39;
    private static final int COPPER = 0xFFB17A4D;
    private static final int ARCANE = 0xFFA56BE5;
    private static final int ENERGY = 0xFF61C7C9;
    private static final int ITEM = 0xFFD7A95A;
    private static final int TEXT = 0xFFE8DFD0;
    private static final int MUTED = 0xFFA49A8B;
    private static final int GOOD = 0xFF82C98C;
    private static final int BAD = 0xFFD06F6F;

    /**
     * Layout offsets in GUI pixels, relative to leftPos/topPos. The left panel spans x 10..178,
     * the right panel spans x 184..400, and both span y 26..204.
     */
    private static final int LEFT_X = 10;
    private static final int LEFT_WIDTH = 168;
    private static final int RIGHT_X = 184;
    private static final int RIGHT_WIDTH = 216;
    private static final int CONTENT_Y = 26;
    private static final int CONTENT_HEIGHT = 178;

    /**
     * Machine row n starts at topPos + 48 + 19n, so the seven rows end at 48 + 7*19 = 181, inside
     * the content panel. The same arithmetic is repeated in mouseClicked for hit testing.
     */
    private static final int MACHINE_ROW_Y = 48;
    private static final int MACHINE_ROW_HEIGHT = 19;
    /**
     * CHANNEL_X is 184 + 6 = 190 and CHANNEL_Y is 26 + 17 = 43. Both are the channel header's
     * origin and are shared by the drawing, hover and click code.
     */
    private static final int CHANNEL_X = RIGHT_X + 6;
    private static final int CHANNEL_Y = CONTENT_Y + 17;
    private static final int CHANNEL_WIDTH = 111;
    private static final int HEADER_BUTTON_WIDTH = 28;
    private static final int HEADER_BUTTON_HEIGHT = 18;
    private static final int HEADER_BUTTON_GAP = 3;
    /**
     * The three header buttons are chained after the 111-wide channel selector with 3px gaps: add
     * at 304, pause at 335, delete at 366. The delete button ends at 394, just inside the right
     * panel's edge at 400.
     */
    private static final int ADD_CHANNEL_X = CHANNEL_X + CHANNEL_WIDTH + HEADER_BUTTON_GAP;
    private static final int PAUSE_CHANNEL_X = ADD_CHANNEL_X + HEADER_BUTTON_WIDTH + HEADER_BUTTON_GAP;
    private static final int DELETE_CHANNEL_X = PAUSE_CHANNEL_X + HEADER_BUTTON_WIDTH + HEADER_BUTTON_GAP;
    private static final int PRIORITY_BUTTON_Y = CONTENT_Y + 59;
    private static final int FILTER_MODE_Y = CONTENT_Y + 79;
    private static final int FILTER_MODE_WIDTH = 100;
    /**
     * ITEM_TRANSFER_MODE_X, the ENERGY_LIMIT_* x offsets, FILTER_GRID_X and CONNECTION_FACE_X are
     * relative to the editor's inner x (leftPos + RIGHT_X + 6), not to leftPos.
     */
    private static final int ITEM_TRANSFER_MODE_X = 104;
    private static final int ITEM_TRANSFER_MODE_WIDTH = 100;
    /**
     * The energy-limit row reuses the filter-mode row, because only one of the two is shown,
     * depending on the channel kind.
     */
    private static final int ENERGY_LIMIT_Y = FILTER_MODE_Y;
    private static final int ENERGY_LIMIT_FIELD_X = 99;
    private static final int ENERGY_LIMIT_FIELD_WIDTH = 80;
    private static final int ENERGY_LIMIT_FIELD_HEIGHT = 19;
    private static final int ENERGY_LIMIT_SUFFIX_X = 183;
    /**
     * The filter grid is 9 x 2 slots of 18px, 162 x 36 pixels in all. Its 18 slots map to data
     * indices 131..148 and to button ids 60..77.
     */
    private static final int FILTER_GRID_X = 21;
    private static final int FILTER_GRID_Y = CONTENT_Y + 98;
    private static final int FILTER_COLUMNS = 9;
    private static final int FILTER_ROWS = 2;
    private static final int FILTER_SLOT_SIZE = 18;
    private static final int MACHINE_CONTROL_Y = CONTENT_Y + 138;
    private static final int CONNECTION_MODE_WIDTH = 122;
    private static final int CONNECTION_FACE_X = 126;
    private static final int CONNECTION_FACE_WIDTH = 78;

    /**
     * The creation popup sits over the right panel at (201, 66) relative to the screen origin. Its
     * two 80px options are laid out from these constants by both the drawing code and
     * channelCreationClick.
     */
    private static final int CREATE_POPUP_X = RIGHT_X + 17;
    private static final int CREATE_POPUP_Y = CONTENT_Y + 40;
    private static final int CREATE_POPUP_WIDTH = 182;
    private static final int CREATE_POPUP_HEIGHT = 64;
    private static final int CREATE_OPTION_WIDTH = 80;
    private static final int CREATE_OPTION_HEIGHT = 22;

    /**
     * Dropdown rows start at 43 + 20 = 63. Five rows of 19px end at 158, which is exactly
     * DROP_FOOTER_Y, so the paging footer follows the last row directly.
     */
    private static final int DROP_ROW_Y = CHANNEL_Y + 20;
    private static final int DROP_ROW_HEIGHT = 19;
    private static final int DROP_FOOTER_Y = 158;

    /**
     * Client-only overlay flags. The click routing in mouseClicked never leaves both set at once,
     * and either one hides the energy-limit box.
     */
    private boolean dropdownOpen;
    private boolean channelCreationOpen;
    private EditBox energyLimitField;
    /**
     * Raised while syncEnergyLimitField writes the box, so energyLimitChanged ignores that write
     * and doesn't send it back to the server.
     */
    private boolean syncingEnergyLimitField;
    /**
     * Channel id the box was last synced for. Integer.MIN_VALUE makes the first sync behave as a
     * channel change.
     */
    private int energyLimitChannelId = Integer.MIN_VALUE;

    public ArcaneCoordinatorScreen(
        final ArcaneCoordinatorMenu menu,
        final Inventory inventory,
        final Component title
    ) {
        // The screen is 410 x 294 pixels. The vanilla title and inventory labels are moved to y
        // 10000, far below the image, so they aren't visible; the title is drawn by hand in
        // extractContents.
        super(menu, inventory, title, 410, 294);
        this.inventoryLabelY = 10_000;
        this.titleLabelY = 10_000;
    }

    @Override
    protected void init() {
        super.init();
        // The EditBox is a real widget, so it needs absolute coordinates: leftPos + 289 and topPos
        // + 104. That is one pixel above the energy-limit row, so the 19px box frames the 17px
        // row.
        this.energyLimitField = new EditBox(
            this.font,
            this.leftPos + RIGHT_X + 6 + ENERGY_LIMIT_FIELD_X,
            this.topPos + ENERGY_LIMIT_Y - 1,
            ENERGY_LIMIT_FIELD_WIDTH,
            ENERGY_LIMIT_FIELD_HEIGHT,
            Component.translatable("screen.arcane_realms.arcane_coordinator.channel_energy_limit")
        );
        // Six characters is enough for the largest value validEnergyLimitText accepts, 100000.
        this.energyLimitField.setMaxLength(6);
        // The filter rejects any edit that would produce invalid text, and the responder reports
        // accepted edits. Together they make sure energyLimitChanged only ever sees an empty
        // string or a parseable value from 1 to 100000.
        this.energyLimitField.setFilter(this::validEnergyLimitText);
        this.energyLimitField.setResponder(this::energyLimitChanged);
        // The box starts hidden. syncEnergyLimitField decides visibility, editability and text
        // from the menu data.
        this.energyLimitField.setVisible(false);
        this.energyLimitField.setTextColor(TEXT);
        this.energyLimitField.setTextColorUneditable(MUTED);
        this.addRenderableWidget(this.energyLimitField);
        this.syncEnergyLimitField();
    }

    @Override
    public void extractContents(
        final GuiGraphicsExtractor graphics,
        final int mouseX,
        final int mouseY,
        final float partialTick
    ) {
        // Synced every frame before drawing, because the menu data can change between frames and
        // the box must follow the selected channel.
        this.syncEnergyLimitField();
        graphics.fill(this.leftPos, this.topPos, this.leftPos + this.imageWidth, this.topPos + this.imageHeight, PANEL);
        graphics.outline(this.leftPos, this.topPos, this.imageWidth, this.imageHeight, FRAME);
        graphics.text(this.font, this.title, this.leftPos + 10, this.topPos + 8, TEXT);
        this.drawNetworkSummary(graphics);
        this.drawMachines(graphics);
        this.drawChannelEditor(graphics, mouseX, mouseY);
        this.drawInventory(graphics);
        // The dropdown is drawn before super.extractContents, so the widgets it renders would sit
        // on top. syncEnergyLimitField hides the energy box while the dropdown is open so it
        // doesn't show through.
        if (this.dropdownOpen) {
            this.drawChannelDropdown(graphics);
        }
        super.extractContents(graphics, mouseX, mouseY, partialTick);
        // The popup is drawn after super so it covers widgets and slots. Tooltips are suppressed
        // while it is open because every click goes to the popup anyway.
        if (this.channelCreationOpen) {
            this.drawChannelCreationPopup(graphics, mouseX, mouseY);
        } else {
            this.drawHoverTooltips(graphics, mouseX, mouseY);
        }
    }

    /**
     * When data(13) is 0 the network is shown as read-only in red instead of the summary. The same
     * slot gates the energy box's editability and energyLimitChanged.
     */
    private void drawNetworkSummary(final GuiGraphicsExtractor graphics) {
        if (this.menu.data(13) == 0) {
            graphics.text(
                this.font,
                Component.translatable("screen.arcane_realms.arcane_coordinator.read_only"),
                this.leftPos + 330,
                this.topPos + 8,
                BAD
            );
            return;
        }
        graphics.text(
            this.font,
            Component.translatable(
                "screen.arcane_realms.arcane_coordinator.network_summary",
                this.menu.data(18),
                this.menu.data(17),
                this.menu.data(4)
            ),
            this.leftPos + 248,
            this.topPos + 8,
            MUTED
        );
    }

    /**
     * Draws the machine list panel: a header with a refresh button, seven data-driven rows, and a
     * paging footer. Each control's hit box is repeated in mouseClicked with the same offsets.
     */
    private void drawMachines(final GuiGraphicsExtractor graphics) {
        final int x = this.leftPos + LEFT_X;
        final int y = this.topPos + CONTENT_Y;
        this.panel(graphics, x, y, LEFT_WIDTH, CONTENT_HEIGHT);
        graphics.text(
            this.font,
            Component.translatable("screen.arcane_realms.arcane_coordinator.machines"),
            x + 6,
            y + 6,
            TEXT
        );
        // The refresh button sits at panel x + 126, y + 3, size 36x16. mouseClicked sends id 1 for
        // this rectangle.
        this.drawButton(
            graphics,
            x + LEFT_WIDTH - 42,
            y + 3,
            36,
            16,
            Component.translatable("screen.arcane_realms.arcane_coordinator.refresh_short"),
            ARCANE
        );

        for (int row = 0; row < 7; ++row) {
            this.drawMachineRow(graphics, row);
        }

        // The footer sits 20px above the panel's bottom edge: topPos + 184.
        final int footerY = this.topPos + CONTENT_Y + CONTENT_HEIGHT - 20;
        this.drawButton(graphics, x + 5, footerY, 23, 16, Component.literal("<"), FRAME);
        // data(0) is shown one-based over data(1). For example, data(0) = 0 and data(1) = 3
        // displays "1/3".
        graphics.centeredText(
            this.font,
            Component.literal(
                (this.menu.data(0) + 1)
                    + "/"
                    + this.menu.data(1)
            ),
            x + LEFT_WIDTH / 2,
            footerY + 4,
            MUTED
        );
        this.drawButton(graphics, x + LEFT_WIDTH - 28, footerY, 23, 16, Component.literal(">"), FRAME);
    }

    /**
     * Reads one machine row from its data block. base + 1..3 are the block coordinates (also used
     * by highlightMachine), base + 4 is the endpoint-type ordinal, base + 5 and base + 6 are the
     * connected and online flags, and base + 7 is the connection-mode ordinal. For example, row 2
     * reads slots 48..55.
     */
    private void drawMachineRow(final GuiGraphicsExtractor graphics, final int row) {
        // Each machine row occupies 8 data slots starting at index 32.
        final int base = 32
            + row * 8;
        // A zero in the row's first slot marks an unused row, which is skipped entirely, including
        // its background.
        if (this.menu.data(base) == 0) {
            return;
        }
        final int x = this.leftPos + LEFT_X + 4;
        final int y = this.topPos + MACHINE_ROW_Y + row * MACHINE_ROW_HEIGHT;
        final boolean connected = this.menu.data(base + 5) == 1;
        final boolean online = this.menu.data(base + 6) == 1;
        // Selection is matched by position against data(27..29), not by row index. The highlight
        // therefore follows the machine across pages and only appears when data(22) says a machine
        // is selected.
        final boolean selected = this.menu.data(22) == 1
            && this.menu.data(base + 1) == this.menu.data(27)
            && this.menu.data(base + 2) == this.menu.data(28)
            && this.menu.data(base + 3) == this.menu.data(29);

        graphics.fill(x, y, x + LEFT_WIDTH - 8, y + MACHINE_ROW_HEIGHT - 2, selected ? SELECTED : INSET);
        // Outline priority: a selected row gets ARCANE, otherwise a connected row gets COPPER,
        // otherwise FRAME.
        graphics.outline(x, y, LEFT_WIDTH - 8, MACHINE_ROW_HEIGHT - 2, selected ? ARCANE : connected ? COPPER : FRAME);
        final ArcaneEndpointType type = endpointType(this.menu.data(base + 4));
        // The square icon is ITEM-coloured for endpoint types that support items, and
        // ENERGY-coloured otherwise.
        final int iconColor = type.supportsItems() ? ITEM : ENERGY;
        graphics.fill(x + 3, y + 3, x + 13, y + 13, iconColor);
        graphics.text(
            this.font,
            Component.literal(fit(Component.translatable(type.translationKey()).getString(), 94)),
            x + 17,
            y + 5,
            connected ? TEXT : MUTED
        );
        statusDot(graphics, x + 132, y + 4, online ? GOOD : BAD);
        // The mode letter is muted only for DISABLED. Every other mode is drawn in ARCANE using
        // the symbol from modeSymbol.
        final MachineConnectionMode mode = MachineConnectionMode.byOrdinal(this.menu.data(base + 7));
        graphics.centeredText(
            this.font,
            Component.literal(modeSymbol(mode)),
            x + 148,
            y + 5,
            mode == MachineConnectionMode.DISABLED ? MUTED : ARCANE
        );
    }

    /**
     * Draws the right panel. The channel header is always present, so the add button stays usable
     * with no channel. The rest of the editor needs data(6) to report a selected channel.
     */
    private void drawChannelEditor(final GuiGraphicsExtractor graphics, final int mouseX, final int mouseY) {
        final int x = this.leftPos + RIGHT_X;
        final int y = this.topPos + CONTENT_Y;
        this.panel(graphics, x, y, RIGHT_WIDTH, CONTENT_HEIGHT);
        graphics.text(
            this.font,
            Component.translatable("screen.arcane_realms.arcane_coordinator.channels"),
            x + 6,
            y + 6,
            TEXT
        );

        this.drawChannelHeader(graphics, mouseX, mouseY);
        if (this.menu.data(6) == 0) {
            graphics.centeredText(
                this.font,
                Component.translatable("screen.arcane_realms.arcane_coordinator.no_channels"),
                x + RIGHT_WIDTH / 2,
                y + 82,
                MUTED
            );
            return;
        }

        this.drawSelectedChannel(graphics, mouseX, mouseY);
    }

    private void drawChannelHeader(
        final GuiGraphicsExtractor graphics,
        final int mouseX,
        final int mouseY
    ) {
        final int x = this.leftPos + CHANNEL_X;
        final int y = this.topPos + CHANNEL_Y;
        // present comes from data(6). active additionally needs data(9) == 1, so it is false
        // whenever there is no channel.
        final boolean present = this.menu.data(6) == 1;
        final boolean active = present
            && this.menu.data(9) == 1;
        final Component label;
        if (!present) {
            label = Component.translatable("screen.arcane_realms.arcane_coordinator.no_channel");
        } else {
            final ArcaneChannelKind kind = channelKind(
                this.menu.data(8)
            );
            label = channelLabel(this.menu.data(7), kind);
        }
        graphics.fill(x, y, x + CHANNEL_WIDTH, y + 18, INSET_ALT);
        graphics.outline(x, y, CHANNEL_WIDTH, 18, COPPER);
        graphics.text(
            this.font,
            Component.literal(fit(label.getString(), CHANNEL_WIDTH - 20)),
            x + 5,
            y + 5,
            TEXT
        );
        // The arrow flips between "^" and "v" to show whether the dropdown is open.
        graphics.text(this.font, Component.literal(this.dropdownOpen ? "^" : "v"), x + CHANNEL_WIDTH - 13, y + 5, ARCANE);
        this.drawButton(
            graphics,
            this.leftPos + ADD_CHANNEL_X,
            y,
            HEADER_BUTTON_WIDTH,
            HEADER_BUTTON_HEIGHT,
            Component.literal("+"),
            ARCANE,
            this.channelCreationOpen || this.addChannelHovered(mouseX, mouseY)
        );
        this.drawButton(
            graphics,
            this.leftPos + PAUSE_CHANNEL_X,
            y,
            HEADER_BUTTON_WIDTH,
            HEADER_BUTTON_HEIGHT,
            Component.literal(active ? "\u2161" : "\u25b6"),
            present ? active ? GOOD : BAD : FRAME,
            present && this.pauseChannelHovered(mouseX, mouseY)
        );
        this.drawButton(
            graphics,
            this.leftPos + DELETE_CHANNEL_X,
            y,
            HEADER_BUTTON_WIDTH,
            HEADER_BUTTON_HEIGHT,
            Component.literal("\u00d7"),
            present ? BAD : FRAME,
            present && this.deleteChannelHovered(mouseX, mouseY)
        );
    }

    private void drawChannelCreationPopup(
        final GuiGraphicsExtractor graphics,
        final int mouseX,
        final int mouseY
    ) {
        final int attachedListX = this.leftPos + RIGHT_X + 1;
        final int attachedListY = this.topPos + CONTENT_Y + 1;
        // A translucent dark fill covers the right panel behind the popup, dimming the editor
        // while a kind is being chosen.
        graphics.fill(
            attachedListX,
            attachedListY,
            attachedListX + RIGHT_WIDTH - 2,
            attachedListY + CONTENT_HEIGHT - 2,
            0xAA0B090A
        );

        final int x = this.leftPos + CREATE_POPUP_X;
        final int y = this.topPos + CREATE_POPUP_Y;
        graphics.fill(x, y, x + CREATE_POPUP_WIDTH, y + CREATE_POPUP_HEIGHT, PANEL);
        graphics.outline(x, y, CREATE_POPUP_WIDTH, CREATE_POPUP_HEIGHT, ARCANE);
        graphics.text(
            this.font,
            Component.translatable("screen.arcane_realms.arcane_coordinator.add_channel"),
            x + 8,
            y + 8,
            TEXT
        );

        // The energy option sits at x + 8 and the items option at x + 94 (8 + 80 + 6).
        // channelCreationClick repeats these rectangles and sends 50 and 51 respectively.
        final int optionY = y + 31;
        this.drawButton(
            graphics,
            x + 8,
            optionY,
            CREATE_OPTION_WIDTH,
            CREATE_OPTION_HEIGHT,
            Component.translatable(ArcaneChannelKind.ENERGY.translationKey()),
            ENERGY,
            inside(mouseX, mouseY, x + 8, optionY, CREATE_OPTION_WIDTH, CREATE_OPTION_HEIGHT)
        );
        this.drawButton(
            graphics,
            x + 8 + CREATE_OPTION_WIDTH + 6,
            optionY,
            CREATE_OPTION_WIDTH,
            CREATE_OPTION_HEIGHT,
            Component.translatable(ArcaneChannelKind.ITEMS.translationKey()),
            ITEM,
            inside(mouseX, mouseY, x + 8 + CREATE_OPTION_WIDTH + 6, optionY, CREATE_OPTION_WIDTH, CREATE_OPTION_HEIGHT)
        );

        // The close button is a 14x14 square in the popup's top-right corner, 18px from its right
        // edge.
        this.drawButton(
            graphics,
            x + CREATE_POPUP_WIDTH - 18,
            y + 4,
            14,
            14,
            Component.literal("x"),
            BAD,
            inside(mouseX, mouseY, x + CREATE_POPUP_WIDTH - 18, y + 4, 14, 14)
        );
    }

    /**
     * At most one tooltip is chosen per frame, checked in order: add, pause, delete, priority,
     * connection face, energy limit, transfer mode, filter mode, filter slot. Each branch returns
     * once it matches.
     */
    private void drawHoverTooltips(
        final GuiGraphicsExtractor graphics,
        final int mouseX,
        final int mouseY
    ) {
        if (this.addChannelHovered(mouseX, mouseY)) {
            graphics.setTooltipForNextFrame(
                Component.translatable("screen.arcane_realms.arcane_coordinator.add_channel_tooltip"),
                mouseX,
                mouseY
            );
            return;
        }
        // With no channel, only the add-button tooltip can appear.
        if (this.menu.data(6) == 0) {
            return;
        }
        if (this.pauseChannelHovered(mouseX, mouseY)) {
            final boolean active = this.menu.data(9)
                == 1;
            graphics.setTooltipForNextFrame(
                Component.translatable(active
                    ? "screen.arcane_realms.arcane_coordinator.pause_channel_tooltip"
                    : "screen.arcane_realms.arcane_coordinator.resume_channel_tooltip"),
                mouseX,
                mouseY
            );
            return;
        }
        if (this.deleteChannelHovered(mouseX, mouseY)) {
            graphics.setTooltipForNextFrame(
                Component.translatable("screen.arcane_realms.arcane_coordinator.delete_channel_tooltip"),
                mouseX,
                mouseY
            );
            return;
        }

        final ArcaneChannelKind kind = channelKind(
            this.menu.data(8)
        );
        // The priority tooltip's hover area is 144px wide. It covers the priority label and both
        // the - and + buttons at x + 93 and x + 120.
        final boolean machineSupported = this.selectedMachineSupports(kind);
        if (machineSupported && this.priorityHovered(mouseX, mouseY)) {
            graphics.setTooltipForNextFrame(
                Component.translatable("screen.arcane_realms.arcane_coordinator.priority_tooltip"),
                mouseX,
                mouseY
            );
            return;
        }
        if (machineSupported) {
            final ArcaneEndpointType selectedType = endpointType(
                this.menu.data(25)
            );
            // The universal connector has no face button because drawSelectedMachineControls skips
            // it, so its tooltip is skipped too.
            if (
                selectedType != ArcaneEndpointType.UNIVERSAL_ARCANE_CONNECTOR
                    && this.connectionFaceHovered(mouseX, mouseY)
            ) {
                graphics.setTooltipForNextFrame(
                    Component.translatable(
                        "screen.arcane_realms.arcane_coordinator.connection_face_tooltip"
                    ),
                    mouseX,
                    mouseY
                );
                return;
            }
        }
        // For energy channels the method stops here whether or not the box is hovered. The item
        // tooltips below therefore never appear for energy channels.
        if (kind == ArcaneChannelKind.ENERGY) {
            if (this.energyLimitFieldHovered(mouseX, mouseY)) {
                graphics.setTooltipForNextFrame(
                    Component.translatable("screen.arcane_realms.arcane_coordinator.energy_limit_tooltip"),
                    mouseX,
                    mouseY
                );
            }
            return;
        }
        // The transfer-mode tooltip doesn't require a supported machine, matching drawItemFilter,
        // which always draws that button for item channels.
        if (this.itemTransferModeHovered(mouseX, mouseY)) {
            graphics.setTooltipForNextFrame(
                Component.translatable(
                    "screen.arcane_realms.arcane_coordinator.item_transfer_mode_tooltip"
                ),
                mouseX,
                mouseY
            );
            return;
        }
        if (!machineSupported) {
            return;
        }
        if (this.filterModeHovered(mouseX, mouseY)) {
            graphics.setTooltipForNextFrame(
                Component.translatable("screen.arcane_realms.arcane_coordinator.filter_mode_tooltip"),
                mouseX,
                mouseY
            );
            return;
        }
        // filterSlotAt returns -1 outside the grid. Otherwise it returns a slot from 0 to 17, used
        // to read the stored filter item.
        final int slot = this.filterSlotAt(mouseX, mouseY);
        if (slot < 0) {
            return;
        }
        final ItemStack stack = this.filterStack(slot);
        if (stack.isEmpty()) {
            graphics.setTooltipForNextFrame(
                Component.translatable(
                    "screen.arcane_realms.arcane_coordinator.filter_slot_empty_tooltip"
                ),
                mouseX,
                mouseY
            );
        } else {
            // A filled slot shows two lines: the item's hover name above the filled-slot hint.
            graphics.setComponentTooltipForNextFrame(
                this.font,
                List.of(
                    stack.getHoverName(),
                    Component.translatable(
                        "screen.arcane_realms.arcane_coordinator.filter_slot_filled_tooltip"
                    )
                ),
                mouseX,
                mouseY
            );
        }
    }

    /**
     * True only when a machine is selected (data(22) == 1) and the channel kind supports that
     * machine's endpoint type, read from data(25).
     */
    private boolean selectedMachineSupports(final ArcaneChannelKind kind) {
        return this.menu.data(22) == 1
            && kind.supports(
                endpointType(this.menu.data(25))
            );
    }

    private boolean addChannelHovered(final int mouseX, final int mouseY) {
        return this.headerButtonHovered(mouseX, mouseY, ADD_CHANNEL_X);
    }

    private boolean pauseChannelHovered(final int mouseX, final int mouseY) {
        return this.headerButtonHovered(mouseX, mouseY, PAUSE_CHANNEL_X);
    }

    private boolean deleteChannelHovered(final int mouseX, final int mouseY) {
        return this.headerButtonHovered(mouseX, mouseY, DELETE_CHANNEL_X);
    }

    /**
     * All three header buttons share the header row's y and the 28x18 size, so only their x offset
     * differs.
     */
    private boolean headerButtonHovered(
        final int mouseX,
        final int mouseY,
        final int x
    ) {
        return inside(
            mouseX,
            mouseY,
            this.leftPos + x,
            this.topPos + CHANNEL_Y,
            HEADER_BUTTON_WIDTH,
            HEADER_BUTTON_HEIGHT
        );
    }

    private boolean priorityHovered(final int mouseX, final int mouseY) {
        return inside(
            mouseX,
            mouseY,
            this.leftPos + RIGHT_X + 6,
            this.topPos + PRIORITY_BUTTON_Y,
            144,
            17
        );
    }

    private boolean filterModeHovered(final int mouseX, final int mouseY) {
        return inside(
            mouseX,
            mouseY,
            this.leftPos + RIGHT_X + 6,
            this.topPos + FILTER_MODE_Y,
            FILTER_MODE_WIDTH,
            17
        );
    }

    private boolean itemTransferModeHovered(final int mouseX, final int mouseY) {
        return inside(
            mouseX,
            mouseY,
            this.leftPos + RIGHT_X + 6 + ITEM_TRANSFER_MODE_X,
            this.topPos + FILTER_MODE_Y,
            ITEM_TRANSFER_MODE_WIDTH,
            17
        );
    }

    private boolean energyLimitFieldHovered(final int mouseX, final int mouseY) {
        return inside(
            mouseX,
            mouseY,
            this.leftPos + RIGHT_X + 6 + ENERGY_LIMIT_FIELD_X,
            this.topPos + ENERGY_LIMIT_Y - 1,
            ENERGY_LIMIT_FIELD_WIDTH,
            ENERGY_LIMIT_FIELD_HEIGHT
        );
    }

    /**
     * Takes doubles so click coordinates can be passed without casting. For example, with gridX =
     * leftPos + 211 and gridY = topPos + 124, a mouse at (leftPos + 250, topPos + 145) gives
     * column 39 / 18 = 2 and row 21 / 18 = 1, which is slot 11.
     */
    private int filterSlotAt(final double mouseX, final double mouseY) {
        final int gridX = this.leftPos + RIGHT_X + 6 + FILTER_GRID_X;
        final int gridY = this.topPos + FILTER_GRID_Y;
        final int width = FILTER_COLUMNS * FILTER_SLOT_SIZE;
        final int height = FILTER_ROWS * FILTER_SLOT_SIZE;
        if (!inside(mouseX, mouseY, gridX, gridY, width, height)) {
            return -1;
        }
        // The inside check has already made both offsets non-negative, so truncating the int cast
        // and integer division act as floor here.
        final int column = ((int) mouseX - gridX) / FILTER_SLOT_SIZE;
        final int row = ((int) mouseY - gridY) / FILTER_SLOT_SIZE;
        return row * FILTER_COLUMNS + column;
    }

    /**
     * Slot 0..17 reads data(131..148) as a raw item registry id. A negative id means empty, and a
     * null lookup result also falls back to ItemStack.EMPTY. A fresh stack is built each call for
     * drawing and tooltips only.
     */
    private ItemStack filterStack(final int slot) {
        final int rawId = this.menu.data(
            131 + slot
        );
        if (rawId < 0) {
            return ItemStack.EMPTY;
        }
        final Item item = BuiltInRegistries.ITEM.byId(rawId);
        return item == null ? ItemStack.EMPTY : new ItemStack(item);
    }

    private void drawSelectedChannel(
        final GuiGraphicsExtractor graphics,
        final int mouseX,
        final int mouseY
    ) {
        final int x = this.leftPos + RIGHT_X + 6;
        final ArcaneChannelKind kind = channelKind(this.menu.data(8));
        // data(12) drives both the status dot and the online/offline text, which share one colour.
        final boolean online = this.menu.data(12) == 1;

        graphics.text(
            this.font,
            Component.translatable(kind.translationKey()),
            x,
            this.topPos + CONTENT_Y + 44,
            kind == ArcaneChannelKind.ENERGY ? ENERGY : ITEM
        );
        statusDot(
            graphics,
            x + 102,
            this.topPos + CONTENT_Y + 45,
            online ? GOOD : BAD
        );
        graphics.text(
            this.font,
            Component.translatable(online
                ? "screen.arcane_realms.arcane_coordinator.channel_online"
                : "screen.arcane_realms.arcane_coordinator.channel_offline"),
            x + 110,
            this.topPos + CONTENT_Y + 44,
            online ? GOOD : BAD
        );

        // Priority controls need a supported selected machine. drawPriorityControls also hides
        // them unless the connection mode allows input.
        final boolean machineSupported = this.selectedMachineSupports(kind);
        if (machineSupported) {
            this.drawPriorityControls(graphics, x);
        }

        if (kind == ArcaneChannelKind.ENERGY) {
            this.drawEnergyLimitControls(graphics, x);
            // Energy channels show the limit row and a status line built from data(15) and
            // data(20). Item channels show the filter controls instead.
            graphics.text(
                this.font,
                Component.translatable(
                    "screen.arcane_realms.arcane_coordinator.channel_energy",
                    this.menu.data(15),
                    this.menu.data(20)
                ),
                x,
                this.topPos + CONTENT_Y + 104,
                MUTED
            );
        } else {
            this.drawItemFilter(graphics, x, mouseX, mouseY, machineSupported);
        }

        this.drawSelectedMachineControls(graphics, x, kind, mouseX, mouseY);
    }

    /**
     * Only the label and the "FE/t" suffix are drawn here. The editable number is the EditBox
     * widget positioned in init and shown by syncEnergyLimitField. The suffix at x + 183 sits just
     * right of the box, which ends at 99 + 80 = 179.
     */
    private void drawEnergyLimitControls(
        final GuiGraphicsExtractor graphics,
        final int x
    ) {
        graphics.text(
            this.font,
            Component.translatable(
                "screen.arcane_realms.arcane_coordinator.channel_energy_limit"
            ),
            x,
            this.topPos + ENERGY_LIMIT_Y + 5,
            MUTED
        );
        graphics.text(
            this.font,
            Component.literal("FE/t"),
            x + ENERGY_LIMIT_SUFFIX_X,
            this.topPos + ENERGY_LIMIT_Y + 5,
            MUTED
        );
    }

    /**
     * The connection mode comes from data(26). editorClick applies the same allowsInput check
     * before sending the priority ids 55 and 56.
     */
    private void drawPriorityControls(final GuiGraphicsExtractor graphics, final int x) {
        final MachineConnectionMode connection = MachineConnectionMode.byOrdinal(
            this.menu.data(26)
        );
        if (!connection.allowsInput()) {
            return;
        }
        final int priority = this.menu.data(10);
        graphics.text(
            this.font,
            Component.translatable("screen.arcane_realms.arcane_coordinator.priority", priority),
            x,
            this.topPos + PRIORITY_BUTTON_Y + 5,
            MUTED
        );
        // The - button sits at x + 93 and the + button at x + 120, each 24x17. These rectangles
        // must stay in step with editorClick.
        this.drawButton(graphics, x + 93, this.topPos + PRIORITY_BUTTON_Y, 24, 17, Component.literal("-"), COPPER);
        this.drawButton(graphics, x + 120, this.topPos + PRIORITY_BUTTON_Y, 24, 17, Component.literal("+"), COPPER);
    }

    private void drawItemFilter(
        final GuiGraphicsExtractor graphics,
        final int x,
        final int mouseX,
        final int mouseY,
        final boolean machineSupported
    ) {
        // The transfer mode is read from data(31). An out-of-range ordinal falls back to STACK.
        final ArcaneItemTransferMode transferMode = itemTransferMode(
            this.menu.data(31)
        );
        if (machineSupported) {
            final ArcaneItemFilterMode mode = filterMode(
                this.menu.data(11)
            );
            // The filter-mode button is green for WHITELIST and red for any other mode. Its
            // translation key is built from the mode's serialized name.
            this.drawButton(
                graphics,
                x,
                this.topPos + FILTER_MODE_Y,
                FILTER_MODE_WIDTH,
                17,
                Component.translatable(
                    "screen.arcane_realms.arcane_coordinator.filter_mode_short."
                        + mode.serializedName()
                ),
                mode == ArcaneItemFilterMode.WHITELIST ? GOOD : BAD,
                this.filterModeHovered(mouseX, mouseY)
            );
        }
        // The transfer-mode button is drawn even without a supported machine. editorClick likewise
        // handles its id 59 before the support check.
        this.drawButton(
            graphics,
            x + ITEM_TRANSFER_MODE_X,
            this.topPos + FILTER_MODE_Y,
            ITEM_TRANSFER_MODE_WIDTH,
            17,
            Component.translatable(
                "screen.arcane_realms.arcane_coordinator.item_transfer_mode."
                    + transferMode.serializedName()
            ),
            transferMode == ArcaneItemTransferMode.SINGLE ? ITEM : ARCANE,
            this.itemTransferModeHovered(mouseX, mouseY)
        );
        // Without a supported machine the grid is not drawn, and editorClick returns before
        // handling filter clicks.
        if (!machineSupported) {
            return;
        }
        final int gridX = x + FILTER_GRID_X;
        final int gridY = this.topPos + FILTER_GRID_Y;
        final int hoveredSlot = this.filterSlotAt(mouseX, mouseY);
        // Slots are laid out row-major. For example, slot 10 is column 10 % 9 = 1 and row 10 / 9 =
        // 1.
        for (int slot = 0; slot < FILTER_COLUMNS * FILTER_ROWS; ++slot) {
            final int column = slot % FILTER_COLUMNS;
            final int row = slot / FILTER_COLUMNS;
            final int slotX = gridX + column * FILTER_SLOT_SIZE;
            final int slotY = gridY + row * FILTER_SLOT_SIZE;
            slotFrame(graphics, slotX, slotY);
            if (hoveredSlot == slot) {
                graphics.outline(slotX, slotY, FILTER_SLOT_SIZE, FILTER_SLOT_SIZE, ARCANE);
            }
            final ItemStack stack = this.filterStack(slot);
            if (!stack.isEmpty()) {
                // The 1px inset places the 16px item icon inside the 18px slot frame.
                graphics.item(stack, slotX + 1, slotY + 1);
            }
        }
    }

    /**
     * Draws the selected-machine footer under a 1px divider: the machine name and locate hint,
     * then either an unsupported notice or the connection mode and face buttons.
     */
    private void drawSelectedMachineControls(
        final GuiGraphicsExtractor graphics,
        final int x,
        final ArcaneChannelKind kind,
        final int mouseX,
        final int mouseY
    ) {
        final int y = this.topPos + MACHINE_CONTROL_Y;
        graphics.fill(x, y, x + RIGHT_WIDTH - 12, y + 1, FRAME);
        // data(22) == 0 means no machine is selected. Only the prompt is shown, and editorClick
        // also ignores this area in that case.
        if (this.menu.data(22) == 0) {
            graphics.text(
                this.font,
                Component.translatable("screen.arcane_realms.arcane_coordinator.select_machine"),
                x,
                y + 8,
                MUTED
            );
            return;
        }

        final ArcaneEndpointType type = endpointType(
            this.menu.data(25)
        );
        final boolean supported = kind.supports(type);
        graphics.text(
            this.font,
            Component.literal(fit(Component.translatable(type.translationKey()).getString(), 120)),
            x,
            y + 6,
            TEXT
        );
        graphics.text(
            this.font,
            Component.translatable("screen.arcane_realms.arcane_coordinator.locate_hint"),
            x + 125,
            y + 6,
            ARCANE
        );
        // Unsupported machines get only the red notice and no mode or face buttons. This matches
        // selectedMachineSupports gating those clicks in editorClick.
        if (!supported) {
            graphics.text(
                this.font,
                Component.literal(fit(
                    Component.translatable("screen.arcane_realms.arcane_coordinator.unsupported").getString(),
                    196
                )),
                x,
                y + 26,
                BAD
            );
            return;
        }
        final MachineConnectionMode mode = MachineConnectionMode.byOrdinal(
            this.menu.data(26)
        );
        // The universal connector has no face setting. Its mode button widens to 204px, the full
        // inner width (216 - 12), and editorClick uses the same width.
        final boolean configurableFace = type != ArcaneEndpointType.UNIVERSAL_ARCANE_CONNECTOR;
        final int modeWidth = configurableFace ? CONNECTION_MODE_WIDTH : 204;
        this.drawButton(
            graphics,
            x,
            y + 21,
            modeWidth,
            18,
            Component.translatable(
                "screen.arcane_realms.arcane_coordinator.connection",
                Component.translatable(
                    "screen.arcane_realms.arcane_coordinator.connection_mode."
                        + mode.name().toLowerCase(Locale.ROOT)
                )
            ),
            kind == ArcaneChannelKind.ENERGY ? ENERGY : ITEM,
            inside(mouseX, mouseY, x, y + 21, modeWidth, 18)
        );
        if (!configurableFace) {
            return;
        }
        // The face ordinal comes from data(149), the slot right after the filter block. An
        // out-of-range value falls back to FRONT.
        final MachineRelativeFace face = relativeFace(
            this.menu.data(149)
        );
        this.drawButton(
            graphics,
            x + CONNECTION_FACE_X,
            y + 21,
            CONNECTION_FACE_WIDTH,
            18,
            Component.literal(fit(
                Component.translatable(
                    "screen.arcane_realms.arcane_coordinator.connection_face",
                    Component.translatable(
                        "machine.arcane_realms.face." + face.serializedName()
                    )
                ).getString(),
                CONNECTION_FACE_WIDTH - 6
            )),
            ARCANE,
            this.connectionFaceHovered(mouseX, mouseY)
        );
    }

    /**
     * Draws the channel dropdown over the editor. The backdrop runs from one pixel above the first
     * row to 18px below the footer. Its outline is 206 x 114, because (158 + 18) - (63 - 1) = 114.
     */
    private void drawChannelDropdown(final GuiGraphicsExtractor graphics) {
        final int x = this.leftPos + CHANNEL_X;
        final int y = this.topPos + DROP_ROW_Y;
        final int footerY = this.topPos + DROP_FOOTER_Y;
        graphics.fill(
            x - 1,
            y - 1,
            x + 205,
            footerY + 18,
            PANEL
        );
        graphics.outline(
            x - 1,
            y - 1,
            206,
            114,
            COPPER
        );

        // Five channel entries per page. Empty entries are skipped, so a short last page leaves
        // gaps instead of shifting rows.
        for (int row = 0; row < 5; ++row) {
            // Each channel option occupies 7 data slots starting at index 96.
            final int base = 96
                + row * 7;
            if (this.menu.data(base) == 0) {
                continue;
            }
            final int rowY = y + row * DROP_ROW_HEIGHT;
            // absoluteIndex is page * 5 + row. For example, data(2) = 1 and row 2 gives 7, which
            // is marked as selected when it equals data(5).
            final int absoluteIndex = this.menu.data(2)
                * 5
                + row;
            final boolean selected = absoluteIndex == this.menu.data(5);
            final ArcaneChannelKind kind = channelKind(this.menu.data(base + 2));
            final boolean active = this.menu.data(base + 3) == 1;
            final boolean online = this.menu.data(base + 6) == 1;
            graphics.fill(x, rowY, x + 204, rowY + DROP_ROW_HEIGHT - 1, selected ? SELECTED : INSET_ALT);
            graphics.outline(x, rowY, 204, DROP_ROW_HEIGHT - 1, selected ? ARCANE : FRAME);
            statusDot(graphics, x + 6, rowY + 6, online ? GOOD : BAD);
            graphics.text(
                this.font,
                channelLabel(this.menu.data(base + 1), kind),
                x + 15,
                rowY + 5,
                active ? TEXT : MUTED
            );
        }

        // Footer paging shows data(2) + 1 over data(3). dropdownClick sends 30 for "<" and 31 for
        // ">".
        this.drawButton(graphics, x, footerY, 24, 17, Component.literal("<"), FRAME);
        graphics.centeredText(
            this.font,
            Component.literal(
                (this.menu.data(2) + 1)
                    + "/"
                    + this.menu.data(3)
            ),
            x + 102,
            footerY + 4,
            MUTED
        );
        this.drawButton(
            graphics,
            x + 180,
            footerY,
            24,
            17,
            Component.literal(">"),
            FRAME
        );
    }

    /**
     * Draws frames for the player inventory: three 9-slot rows at 18px spacing, then the hotbar at
     * y + 58, which leaves a 4px gap after the 54px main grid.
     */
    private void drawInventory(final GuiGraphicsExtractor graphics) {
        final int x = this.leftPos + 123;
        final int y = this.topPos + 209;
        graphics.fill(x, y, x + 164, y + 79, 0x661C1817);
        graphics.outline(x, y, 164, 79, FRAME);
        for (int row = 0; row < 3; ++row) {
            for (int column = 0; column < 9; ++column) {
                slotFrame(graphics, x + column * 18, y + row * 18);
            }
        }
        for (int column = 0; column < 9; ++column) {
            slotFrame(graphics, x + column * 18, y + 58);
        }
    }

    @Override
    public boolean mouseClicked(final MouseButtonEvent event, final boolean doubleClick) {
        // Only left clicks with a live game mode are handled here. Other buttons, and clicks
        // before gameMode exists, go straight to the default container handling. send also relies
        // on gameMode being present.
        if (event.button() != 0 || this.minecraft == null || this.minecraft.gameMode == null) {
            return super.mouseClicked(event, doubleClick);
        }
        final double mouseX = event.x();
        final double mouseY = event.y();
        final int channelX = this.leftPos + CHANNEL_X;
        final int channelY = this.topPos + CHANNEL_Y;

        // While the popup is open it takes every left click, because channelCreationClick always
        // returns true. Nothing behind it can be triggered.
        if (this.channelCreationOpen) {
            return this.channelCreationClick(mouseX, mouseY);
        }

        // Clicking the channel selector toggles the dropdown. This is checked first so the click
        // that opens the list isn't treated as a click outside it.
        if (inside(mouseX, mouseY, channelX, channelY, CHANNEL_WIDTH, 18)) {
            this.dropdownOpen = !this.dropdownOpen;
            return true;
        }
        // dropdownClick returns true for any click inside the list area. A click elsewhere closes
        // the dropdown below and continues, so the same click can still hit what lies behind it.
        if (this.dropdownOpen && this.dropdownClick(mouseX, mouseY)) {
            return true;
        }
        this.dropdownOpen = false;

        if (inside(
            mouseX,
            mouseY,
            this.leftPos + ADD_CHANNEL_X,
            channelY,
            HEADER_BUTTON_WIDTH,
            HEADER_BUTTON_HEIGHT
        )) {
            // Opening the popup only sets the flag. Nothing is sent until a kind is picked.
            this.channelCreationOpen = true;
            return true;
        }

        // Pause (53) and delete (52) only react when data(6) reports a channel. The casts are fine
        // because the hover helpers take ints.
        final boolean channelPresent = this.menu.data(6) == 1;
        if (channelPresent && this.pauseChannelHovered((int) mouseX, (int) mouseY)) {
            this.send(53);
            return true;
        }
        if (channelPresent && this.deleteChannelHovered((int) mouseX, (int) mouseY)) {
            this.send(52);
            return true;
        }

        for (int row = 0; row < 7; ++row) {
            if (inside(
                mouseX,
                mouseY,
                this.leftPos + LEFT_X + 4,
                this.topPos + MACHINE_ROW_Y + row * MACHINE_ROW_HEIGHT,
                LEFT_WIDTH - 8,
                MACHINE_ROW_HEIGHT - 2
            )) {
                // A double click on a populated row highlights that machine in the world and
                // closes the screen. A single click, or a double click on an empty row, sends 10 +
                // row (ids 10..16).
                if (doubleClick && this.highlightMachine(row)) {
                    this.onClose();
                } else {
                    this.send(10 + row);
                }
                return true;
            }
        }

        final int left = this.leftPos + LEFT_X;
        // Refresh sends 1, previous page sends 2 and next page sends 3. The rectangles match the
        // buttons drawn in drawMachines.
        if (inside(mouseX, mouseY, left + LEFT_WIDTH - 42, this.topPos + CONTENT_Y + 3, 36, 16)) {
            this.send(1);
            return true;
        }
        if (inside(mouseX, mouseY, left + 5, this.topPos + CONTENT_Y + CONTENT_HEIGHT - 20, 23, 16)) {
            this.send(2);
            return true;
        }
        if (inside(mouseX, mouseY, left + LEFT_WIDTH - 28, this.topPos + CONTENT_Y + CONTENT_HEIGHT - 20, 23, 16)) {
            this.send(3);
            return true;
        }

        // Editor controls come last. Anything they don't claim goes to the default handling, so
        // inventory slot clicks keep working.
        return this.editorClick(mouseX, mouseY) || super.mouseClicked(event, doubleClick);
    }

    /**
     * Sends 50 for an energy channel or 51 for an items channel and closes the popup. The close
     * button or a click outside the popup also closes it. A click elsewhere inside the popup does
     * nothing but is still consumed.
     */
    private boolean channelCreationClick(final double mouseX, final double mouseY) {
        final int x = this.leftPos + CREATE_POPUP_X;
        final int y = this.topPos + CREATE_POPUP_Y;
        final int optionY = y + 31;
        if (inside(mouseX, mouseY, x + 8, optionY, CREATE_OPTION_WIDTH, CREATE_OPTION_HEIGHT)) {
            this.send(50);
            this.channelCreationOpen = false;
            return true;
        }
        if (inside(
            mouseX,
            mouseY,
            x + 8 + CREATE_OPTION_WIDTH + 6,
            optionY,
            CREATE_OPTION_WIDTH,
            CREATE_OPTION_HEIGHT
        )) {
            this.send(51);
            this.channelCreationOpen = false;
            return true;
        }
        if (inside(mouseX, mouseY, x + CREATE_POPUP_WIDTH - 18, y + 4, 14, 14)) {
            this.channelCreationOpen = false;
            return true;
        }
        if (!inside(mouseX, mouseY, x, y, CREATE_POPUP_WIDTH, CREATE_POPUP_HEIGHT)) {
            this.channelCreationOpen = false;
        }
        return true;
    }

    /**
     * A channel row sends 40 + row (40..44) and closes the list. The paging buttons send 30 and 31
     * and keep it open. Any other click within the list's 204 x 112 area (rows 63..158 plus the
     * 17px footer to 175) is consumed without effect.
     */
    private boolean dropdownClick(final double mouseX, final double mouseY) {
        final int x = this.leftPos + CHANNEL_X;
        final int y = this.topPos + DROP_ROW_Y;
        for (int row = 0; row < 5; ++row) {
            if (inside(mouseX, mouseY, x, y + row * DROP_ROW_HEIGHT, 204, 18)) {
                this.send(40 + row);
                this.dropdownOpen = false;
                return true;
            }
        }
        final int footerY = this.topPos + DROP_FOOTER_Y;
        if (inside(mouseX, mouseY, x, footerY, 24, 17)) {
            this.send(30);
            return true;
        }
        if (inside(mouseX, mouseY, x + 180, footerY, 24, 17)) {
            this.send(31);
            return true;
        }
        return inside(
            mouseX,
            mouseY,
            x,
            y,
            204,
            112
        );
    }

    /**
     * Editor click order: transfer mode (59), then the support check, priority - and + (55, 56),
     * filter mode (54), filter slots (60 + slot), connection mode (21) and face (22). Returns
     * false when nothing matched, so mouseClicked can fall back to the default handling.
     */
    private boolean editorClick(final double mouseX, final double mouseY) {
        if (this.menu.data(6) == 0) {
            return false;
        }
        final int x = this.leftPos + RIGHT_X + 6;
        final ArcaneChannelKind kind = channelKind(
            this.menu.data(8)
        );
        // The transfer-mode toggle is checked before the support test, matching drawItemFilter,
        // which draws it for every item channel.
        if (kind == ArcaneChannelKind.ITEMS && this.itemTransferModeHovered((int) mouseX, (int) mouseY)) {
            this.send(59);
            return true;
        }
        if (!this.selectedMachineSupports(kind)) {
            return false;
        }
        final boolean priorityEditable = MachineConnectionMode.byOrdinal(
            this.menu.data(26)
        ).allowsInput();
        if (
            priorityEditable
                && inside(mouseX, mouseY, x + 93, this.topPos + PRIORITY_BUTTON_Y, 24, 17)
        ) {
            this.send(55);
            return true;
        }
        if (
            priorityEditable
                && inside(mouseX, mouseY, x + 120, this.topPos + PRIORITY_BUTTON_Y, 24, 17)
        ) {
            this.send(56);
            return true;
        }
        if (kind == ArcaneChannelKind.ITEMS) {
            if (this.filterModeHovered((int) mouseX, (int) mouseY)) {
                this.send(54);
                return true;
            }
            // Slots 0..17 map to ids 60..77. This range stays clear of the other ids used here and
            // of the energy-limit ids above 1000.
            final int slot = this.filterSlotAt(mouseX, mouseY);
            if (slot >= 0) {
                this.send(60 + slot);
                return true;
            }
        }
        final ArcaneEndpointType type = endpointType(
            this.menu.data(25)
        );
        // The connection controls row sits at topPos + 185 (164 + 21), the same row
        // drawSelectedMachineControls uses.
        final int controlY = this.topPos + MACHINE_CONTROL_Y + 21;
        final boolean configurableFace = type != ArcaneEndpointType.UNIVERSAL_ARCANE_CONNECTOR;
        final int modeWidth = configurableFace ? CONNECTION_MODE_WIDTH : 204;
        if (inside(mouseX, mouseY, x, controlY, modeWidth, 18)) {
            this.send(21);
            return true;
        }
        if (configurableFace && this.connectionFaceHovered((int) mouseX, (int) mouseY)) {
            this.send(22);
            return true;
        }
        return false;
    }

    private boolean connectionFaceHovered(final int mouseX, final int mouseY) {
        return inside(
            mouseX,
            mouseY,
            this.leftPos + RIGHT_X + 6 + CONNECTION_FACE_X,
            this.topPos + MACHINE_CONTROL_Y + 21,
            CONNECTION_FACE_WIDTH,
            18
        );
    }

    /**
     * Keeps the EditBox in step with the menu data. It is visible only for an energy channel with
     * no overlay open, and it loses focus whenever hidden. Editability follows data(13).
     */
    private void syncEnergyLimitField() {
        final boolean energyChannel = this.menu.data(6)
            == 1
            && channelKind(this.menu.data(8))
                == ArcaneChannelKind.ENERGY;
        final boolean visible = energyChannel && !this.dropdownOpen && !this.channelCreationOpen;
        this.energyLimitField.setVisible(visible);
        if (!visible) {
            this.energyLimitField.setFocused(false);
            return;
        }
        this.energyLimitField.setEditable(
            this.menu.data(13) == 1
        );
        final int channelId = this.menu.data(7);
        final int limit = this.menu.data(30);
        // The text is only overwritten when the channel changed or the box isn't focused, so
        // server updates don't clobber what the player is typing. Switching channels also drops
        // focus, so the new channel's value always loads.
        if (channelId != this.energyLimitChannelId || !this.energyLimitField.isFocused()) {
            if (channelId != this.energyLimitChannelId) {
                this.energyLimitField.setFocused(false);
            }
            final String expected = Integer.toString(limit);
            // The write is skipped when the text already matches. When it does happen, it runs
            // with the guard flag set so the responder ignores it, and the finally block clears
            // the flag even if setValue throws.
            if (!expected.equals(this.energyLimitField.getValue())) {
                this.syncingEnergyLimitField = true;
                try {
                    this.energyLimitField.setValue(expected);
                } finally {
                    this.syncingEnergyLimitField = false;
                }
            }
        }
        this.energyLimitChannelId = channelId;
    }

    /**
     * Accepts the empty string so the player can clear the box while typing. Otherwise it accepts
     * at most six ASCII digits with a value from 1 to 100000. For example, "0" and "100001" are
     * rejected while "05" parses to 5 and is accepted. A rejected edit leaves the previous text in
     * place.
     */
    private boolean validEnergyLimitText(final String value) {
        if (value.isEmpty()) {
            return true;
        }
        if (value.length() > 6) {
            return false;
        }
        if (value.chars().anyMatch(character -> character < '0' || character > '9')) {
            return false;
        }
        // The digit and length checks already rule out bad input, so the catch only covers a parse
        // failure and still returns false.
        try {
            final int limit = Integer.parseInt(value);
            return limit >= 1
                && limit <= 100000;
        } catch (final NumberFormatException ignored) {
            return false;
        }
    }

    /**
     * Ignores the sync's own writes, empty text, read-only networks and non-energy or missing
     * channels. It also sends nothing when the value equals data(30). Each accepted keystroke is
     * sent, so typing "250" over "10" can send 1002, 1025 and then 1250.
     */
    private void energyLimitChanged(final String value) {
        if (
            this.syncingEnergyLimitField
                || value.isEmpty()
                || this.menu.data(13) == 0
                || this.menu.data(6) == 0
                || channelKind(this.menu.data(8))
                    != ArcaneChannelKind.ENERGY
        ) {
            return;
        }
        // Parsing can't fail here, because the filter only lets digit strings in the range
        // 1..100000 through.
        final int limit = Integer.parseInt(value);
        if (limit == this.menu.data(30)) {
            return;
        }
        // The new limit is encoded in the button id, offset by 1000.
        this.send(1000 + limit);
    }

    /**
     * Forwards the id with this menu's containerId, so the server applies it to the open
     * container.
     */
    private void send(final int id) {
        this.minecraft.gameMode.handleInventoryButtonClick(this.menu.containerId, id);
    }

    /**
     * Reads the same row block as drawMachineRow, where base + 1..3 are x, y and z. Returns false
     * for an empty row, or without a client, so the caller falls back to a normal select.
     */
    private boolean highlightMachine(final int row) {
        final int base = 32
            + row * 8;
        if (this.menu.data(base) == 0 || this.minecraft == null) {
            return false;
        }
        MachineHighlightManager.highlight(
            this.minecraft,
            new BlockPos(
                this.menu.data(base + 1),
                this.menu.data(base + 2),
                this.menu.data(base + 3)
            )
        );
        return true;
    }

    /**
     * Draws a recessed panel: an INSET fill with a FRAME outline.
     */
    private void panel(
        final GuiGraphicsExtractor graphics,
        final int x,
        final int y,
        final int width,
        final int height
    ) {
        graphics.fill(x, y, x + width, y + height, INSET);
        graphics.outline(x, y, width, height, FRAME);
    }

    private void drawButton(
        final GuiGraphicsExtractor graphics,
        final int x,
        final int y,
        final int width,
        final int height,
        final Component label,
        final int accent
    ) {
        this.drawButton(graphics, x, y, width, height, label, accent, false);
    }

    /**
     * A hovered button swaps to the SELECTED fill and an ARCANE outline, and draws its label in
     * the accent colour. Otherwise the outline carries the accent and the label uses TEXT. Labels
     * are centred horizontally with a fixed 5px top offset.
     */
    private void drawButton(
        final GuiGraphicsExtractor graphics,
        final int x,
        final int y,
        final int width,
        final int height,
        final Component label,
        final int accent,
        final boolean hovered
    ) {
        graphics.fill(x, y, x + width, y + height, hovered ? SELECTED : INSET_ALT);
        graphics.outline(x, y, width, height, hovered ? ARCANE : accent);
        graphics.centeredText(this.font, label, x + width / 2, y + 5, hovered ? accent : TEXT);
    }

    /**
     * A 5x5 filled square used as an online/offline marker.
     */
    private static void statusDot(
        final GuiGraphicsExtractor graphics,
        final int x,
        final int y,
        final int color
    ) {
        graphics.fill(x, y, x + 5, y + 5, color);
    }

    /**
     * An 18px slot drawn as a FRAME square with a 16px INSET interior, leaving a 1px border.
     */
    private static void slotFrame(
        final GuiGraphicsExtractor graphics,
        final int x,
        final int y
    ) {
        graphics.fill(x, y, x + 18, y + 18, FRAME);
        graphics.fill(x + 1, y + 1, x + 17, y + 17, INSET);
    }

    /**
     * Formats a channel as its id plus the translated kind name, using the shared label key for
     * both the header and the dropdown rows.
     */
    private Component channelLabel(
        final int id,
        final ArcaneChannelKind kind
    ) {
        return Component.translatable(
            "screen.arcane_realms.arcane_coordinator.channel_label",
            id,
            Component.translatable(kind.translationKey())
        );
    }

    /**
     * Returns the text unchanged when it fits. Otherwise it drops trailing characters until the
     * text plus "." fits in the given pixel width. It stops at one character, so a very narrow
     * width still yields one character plus "." even if that overflows. Empty text has width 0 and
     * is returned as is.
     */
    private String fit(final String value, final int width) {
        if (this.font.width(value) <= width) {
            return value;
        }
        String result = value;
        while (result.length() > 1 && this.font.width(result + ".") > width) {
            result = result.substring(0, result.length() - 1);
        }
        return result + ".";
    }

    /**
     * The one- or two-letter tag shown at the end of each machine row. DISABLED and any mode not
     * listed show "-".
     */
    private static String modeSymbol(final MachineConnectionMode mode) {
        return switch (mode) {
            case INPUT -> "I";
            case OUTPUT -> "O";
            case BOTH -> "IO";
            default -> "-";
        };
    }

    /**
     * Each ordinal helper maps a synced int to its enum constant and falls back to a fixed default
     * when the value is out of range. Bad or not-yet-synced data therefore never throws from the
     * array index.
     */
    private static ArcaneItemFilterMode filterMode(final int ordinal) {
        final ArcaneItemFilterMode[] values = ArcaneItemFilterMode.values();
        return ordinal >= 0 && ordinal < values.length
            ? values[ordinal]
            : ArcaneItemFilterMode.WHITELIST;
    }

    private static ArcaneItemTransferMode itemTransferMode(final int ordinal) {
        final ArcaneItemTransferMode[] values = ArcaneItemTransferMode.values();
        return ordinal >= 0 && ordinal < values.length
            ? values[ordinal]
            : ArcaneItemTransferMode.STACK;
    }

    private static MachineRelativeFace relativeFace(final int ordinal) {
        final MachineRelativeFace[] values = MachineRelativeFace.values();
        return ordinal >= 0 && ordinal < values.length
            ? values[ordinal]
            : MachineRelativeFace.FRONT;
    }

    private static ArcaneEndpointType endpointType(final int ordinal) {
        final ArcaneEndpointType[] values = ArcaneEndpointType.values();
        return ordinal >= 0 && ordinal < values.length
            ? values[ordinal]
            : ArcaneEndpointType.ARCANE_FURNACE;
    }

    private static ArcaneChannelKind channelKind(final int ordinal) {
        final ArcaneChannelKind[] values = ArcaneChannelKind.values();
        return ordinal >= 0 && ordinal < values.length
            ? values[ordinal]
            : ArcaneChannelKind.ENERGY;
    }

    /**
     * Half-open hit test: the left and top edges are inside, the right and bottom are not. For
     * example, x = 10 with width 5 accepts 10 <= mouseX < 15, so neighbouring controls that share
     * an edge never both match.
     */
    private static boolean inside(
        final double mouseX,
        final double mouseY,
        final int x,
        final int y,
        final int width,
        final int height
    ) {
        return mouseX >= x && mouseX < x + width && mouseY >= y && mouseY < y + height;
    }
}
