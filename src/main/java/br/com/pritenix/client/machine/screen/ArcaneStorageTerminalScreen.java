/*
 * Draws the storage terminal screen and turns clicks into server requests. The screen shows a 5×8
 * storage grid, a 3×3 crafting grid with its output slot, the player inventory and hotbar, and
 * sort, direction, paging, refresh and craft-source buttons. Everything it shows comes from
 * `menu.data` indices: energy 0, capacity 1, active flag 2, container count 3, results 4, page 6,
 * page count 7, sort 9, direction 10 and craft source 11. Each frame draws backgrounds first, then
 * the slots through `super`, then overlays. Button clicks are sent as inventory button ids. Search
 * text is sent as a query payload.
 */
package br.com.pritenix.client.machine.screen;

import br.com.pritenix.machine.arcane.ArcaneStorageTerminalPreferences;
import br.com.pritenix.machine.menu.ArcaneStorageTerminalMenu;
import br.com.pritenix.network.ArcaneStorageTerminalQueryPayload;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.client.network.ClientPacketDistributor;

public final class ArcaneStorageTerminalScreen
		extends AbstractArcaneStorageScreen<ArcaneStorageTerminalMenu> {
	/**
	 * Fixed size of the terminal image, passed to the superclass constructor.
	 */
	private static final int WIDTH = 254;
	private static final int HEIGHT = 244;

	private static final int PANEL = -267381219;
	private static final int FRAME = -12761519;
	private static final int INSET = -300211670;
	private static final int SLOT = -15722979;
	private static final int SLOT_EDGE = -11841189;
	private static final int COPPER = -6793670;
	private static final int AMETHYST = -7453252;
	private static final int ARCANE = -15620172;
	private static final int TEXT = -2567480;
	private static final int MUTED = -5788236;
	private static final int GOOD = -8205940;
	private static final int BAD = -3117201;

	/**
	 * Layout offsets relative to `leftPos`/`topPos`. Drawing, tooltip hit tests and `mouseClicked`
	 * all repeat these rectangles, so a change must be made in every place that uses them.
	 */
	private static final int SEARCH_X = 7;
	private static final int SEARCH_Y = 20;
	private static final int SEARCH_WIDTH = 86;
	private static final int SORT_X = 96;
	private static final int SORT_WIDTH = 47;
	private static final int DIRECTION_X = 145;
	private static final int DIRECTION_WIDTH = 21;
	private static final int NETWORK_Y = 43;
	private static final int PAGE_Y = 148;
	private static final int CRAFT_SOURCE_X = 181;
	private static final int CRAFT_SOURCE_Y = 113;
	private static final int CRAFT_SOURCE_WIDTH = 63;

	/**
	 * Null until the first `init`. Every reader checks for null.
	 */
	private EditBox searchField;

	public ArcaneStorageTerminalScreen(
			final ArcaneStorageTerminalMenu menu,
			final Inventory playerInventory,
			final Component title
	) {
		super(menu, playerInventory, title, WIDTH, HEIGHT);
		// Pushes the default title and inventory labels far off screen, because this screen draws
		// its own title.
		this.titleLabelY = 10_000;
		this.inventoryLabelY = 10_000;
	}

	@Override
	protected void init() {
		// Reads the old box's text before `super.init` rebuilds the widgets, so a typed query
		// survives a resize.
		final String currentQuery = this.searchField == null ? "" : this.searchField.getValue();
		super.init();
		this.searchField = new EditBox(
				this.font,
				this.leftPos + SEARCH_X,
				this.topPos + SEARCH_Y,
				SEARCH_WIDTH,
				18,
				Component.translatable("screen.arcane_realms.arcane_storage_terminal.search")
		);
		this.searchField.setMaxLength(64);
		// The value is set before the responder is attached, so restoring the text does not send
		// another query.
		this.searchField.setValue(currentQuery);
		this.searchField.setResponder(this::searchChanged);
		this.searchField.setTextColor(TEXT);
		this.searchField.setTextColorUneditable(MUTED);
		this.addRenderableWidget(this.searchField);
	}

	@Override
	protected boolean isArcaneStorageSlot(final Slot slot) {
		// Storage slots are the first 40 menu slots. The identity check also requires the slot to
		// sit at the menu position equal to its own index.
		return slot.index >= 0
				&& slot.index < 40
				&& this.menu.slots.get(slot.index) == slot;
	}

	@Override
	protected List<Component> getTooltipFromContainerItem(final ItemStack stack) {
		final List<Component> tooltip = super.getTooltipFromContainerItem(stack);
		// The tooltip is returned unchanged unless the mouse is over a non-empty storage slot.
		if (this.hoveredSlot == null || !this.isArcaneStorageSlot(this.hoveredSlot) || stack.isEmpty()) {
			return tooltip;
		}

		final List<Component> extended = new ArrayList<>(tooltip);
		extended.add(Component.translatable(
				this.menu.isVisibleSlotFavorite(this.hoveredSlot.index)
						? "screen.arcane_realms.arcane_storage_terminal.favorite.remove"
						: "screen.arcane_realms.arcane_storage_terminal.favorite.add"
		).withStyle(ChatFormatting.LIGHT_PURPLE));
		return extended;
	}

	private void searchChanged(final String query) {
		// Sends on every text change. The container id tells the server which open menu to filter.
		ClientPacketDistributor.sendToServer(
				new ArcaneStorageTerminalQueryPayload(this.menu.containerId, query)
		);
	}

	@Override
	public void extractContents(
			final GuiGraphicsExtractor graphics,
			final int mouseX,
			final int mouseY,
			final float partialTick
	) {
		graphics.fill(this.leftPos, this.topPos, this.leftPos + this.imageWidth, this.topPos + this.imageHeight, PANEL);
		graphics.outline(this.leftPos, this.topPos, this.imageWidth, this.imageHeight, FRAME);
		graphics.text(
				this.font,
				Component.translatable("screen.arcane_realms.arcane_storage_terminal.title"),
				this.leftPos + 8,
				this.topPos + 7,
				TEXT
		);
		this.drawStoragePanel(graphics, mouseX, mouseY);
		this.drawCraftingPanel(graphics, mouseX, mouseY);
		this.drawStatus(graphics);
		this.drawPlayerInventory(graphics);

		// Slots and items are drawn after the frames so they appear on top. Favorite markers and
		// hints come after, so they overlay the items.
		super.extractContents(graphics, mouseX, mouseY, partialTick);

		this.drawFavoriteMarkers(graphics);
		this.drawSearchHint(graphics);
		this.drawControlTooltips(graphics, mouseX, mouseY);
	}

	private void drawStatus(final GuiGraphicsExtractor graphics) {
		// No energy takes priority over no containers. The screen shows online only when it is
		// active and at least one container exists.
		final boolean active = this.menu.data(2) == 1;
		final int containers = this.menu.data(3);
		final String stateKey;
		final int color;
		if (!active) {
			stateKey = "screen.arcane_realms.arcane_storage_terminal.no_energy";
			color = BAD;
		} else if (containers <= 0) {
			stateKey = "screen.arcane_realms.arcane_storage_terminal.no_containers";
			color = BAD;
		} else {
			stateKey = "screen.arcane_realms.arcane_storage_terminal.online";
			color = GOOD;
		}
		final Component state = Component.translatable(stateKey);
		// Right-aligned with an 8-pixel margin, using the measured text width.
		graphics.text(
				this.font,
				state,
				this.leftPos + this.imageWidth - this.font.width(state) - 8,
				this.topPos + 7,
				color
		);

		final int energy = this.menu.data(0);
		// Clamped to 1 to avoid dividing by zero. Example: energy 500 and capacity 1000 give 61 ×
		// 0.5 = 30.5, which rounds to 31 filled pixels. `Math.min` stops the bar overflowing when
		// energy exceeds capacity.
		final int capacity = Math.max(1, this.menu.data(1));
		final int barX = this.leftPos + CRAFT_SOURCE_X;
		final int barY = this.topPos + 136;
		final int barWidth = CRAFT_SOURCE_WIDTH;
		graphics.fill(barX, barY, barX + barWidth, barY + 4, INSET);
		graphics.fill(
				barX + 1,
				barY + 1,
				barX + 1 + Math.round((barWidth - 2) * Math.min(1.0F, (float) energy / capacity)),
				barY + 3,
				ARCANE
		);
		graphics.text(
				this.font,
				Component.translatable(
						"screen.arcane_realms.arcane_storage_terminal.containers_short",
						containers
				),
				this.leftPos + 30,
				this.topPos + PAGE_Y + 3,
				containers > 0 ? MUTED : BAD
		);
	}

	private void drawStoragePanel(final GuiGraphicsExtractor graphics, final int mouseX, final int mouseY) {
		graphics.fill(this.leftPos + 5, this.topPos + 18, this.leftPos + 169, this.topPos + 146, INSET);
		graphics.outline(this.leftPos + 5, this.topPos + 18, 164, 128, AMETHYST);

		// Sort mode arrives as an ordinal in `data(9)`, and its serialized name builds the label
		// key.
		final ArcaneStorageTerminalPreferences.SortMode sortMode =
				ArcaneStorageTerminalPreferences.SortMode.fromOrdinal(
						this.menu.data(9)
				);
		drawButton(
				graphics,
				this.leftPos + SORT_X,
				this.topPos + SEARCH_Y,
				SORT_WIDTH,
				18,
				Component.translatable("screen.arcane_realms.arcane_storage_terminal.sort."
						+ sortMode.serializedName()),
				AMETHYST,
				inside(mouseX, mouseY, this.leftPos + SORT_X, this.topPos + SEARCH_Y, SORT_WIDTH, 18)
		);
		drawButton(
				graphics,
				this.leftPos + DIRECTION_X,
				this.topPos + SEARCH_Y,
				DIRECTION_WIDTH,
				18,
				Component.literal(
						this.menu.data(10) == 1
								? "\u2193"
								: "\u2191"
				),
				ARCANE,
				inside(
						mouseX,
						mouseY,
						this.leftPos + DIRECTION_X,
						this.topPos + SEARCH_Y,
						DIRECTION_WIDTH,
						18
				)
		);

		// 8 columns of 20-pixel frames at a 20-pixel pitch. `drawFavoriteMarkers` uses the same
		// geometry.
		for (int row = 0; row < 5; row++) {
			for (int column = 0; column < 8; column++) {
				storageSlotFrame(
						graphics,
						this.leftPos + 7 + column * 20,
						this.topPos + NETWORK_Y + row * 20,
						SLOT_EDGE
				);
			}
		}

		// The overlay appears only while the query has non-whitespace text and the menu reports
		// zero in `data(4)`.
		if (this.searchField != null
				&& !this.searchField.getValue().isBlank()
				&& this.menu.data(4) == 0) {
			graphics.fill(
					this.leftPos + 20,
					this.topPos + 86,
					this.leftPos + 155,
					this.topPos + 99,
					PANEL
			);
			graphics.centeredText(
					this.font,
					Component.translatable("screen.arcane_realms.arcane_storage_terminal.no_results"),
					this.leftPos + 87,
					this.topPos + 89,
					MUTED
			);
		}

		// Previous, refresh and next buttons. Their rectangles are repeated in `mouseClicked`.
		drawButton(
				graphics,
				this.leftPos + 8,
				this.topPos + PAGE_Y,
				18,
				13,
				Component.literal("<"),
				FRAME,
				inside(mouseX, mouseY, this.leftPos + 8, this.topPos + PAGE_Y, 18, 13)
		);
		drawButton(
				graphics,
				this.leftPos + 68,
				this.topPos + PAGE_Y,
				36,
				13,
				Component.translatable("screen.arcane_realms.arcane_storage_terminal.refresh"),
				ARCANE,
				inside(mouseX, mouseY, this.leftPos + 68, this.topPos + PAGE_Y, 36, 13)
		);
		drawButton(
				graphics,
				this.leftPos + 148,
				this.topPos + PAGE_Y,
				18,
				13,
				Component.literal(">"),
				FRAME,
				inside(mouseX, mouseY, this.leftPos + 148, this.topPos + PAGE_Y, 18, 13)
		);
		// `data(6)` is zero-based, so page 0 of 3 displays as "1/3".
		graphics.centeredText(
				this.font,
				Component.literal(
						(this.menu.data(6) + 1)
								+ "/"
								+ this.menu.data(7)
				),
				this.leftPos + 126,
				this.topPos + PAGE_Y + 3,
				MUTED
		);
	}

	private void drawCraftingPanel(final GuiGraphicsExtractor graphics, final int mouseX, final int mouseY) {
		graphics.fill(this.leftPos + 176, this.topPos + 18, this.leftPos + 249, this.topPos + 146, INSET);
		graphics.outline(this.leftPos + 176, this.topPos + 18, 73, 128, COPPER);
		for (int row = 0; row < 3; row++) {
			for (int column = 0; column < 3; column++) {
				// Vanilla-sized 18-pixel frames at an 18-pixel pitch. The output frame below is
				// outlined in `AMETHYST` instead.
				slotFrame(graphics, this.leftPos + 187 + column * 18, this.topPos + 23 + row * 18, SLOT_EDGE);
			}
		}
		graphics.centeredText(
				this.font,
				Component.literal("\u2193"),
				this.leftPos + 215,
				this.topPos + 75,
				AMETHYST
		);
		slotFrame(graphics, this.leftPos + 205, this.topPos + 85, AMETHYST);
		// 1 means network first. Any other value means inventory, and `drawControlTooltips` reads
		// the flag the same way.
		final boolean networkFirst =
				this.menu.data(11) == 1;
		drawButton(
				graphics,
				this.leftPos + CRAFT_SOURCE_X,
				this.topPos + CRAFT_SOURCE_Y,
				CRAFT_SOURCE_WIDTH,
				13,
				Component.translatable(networkFirst
						? "screen.arcane_realms.arcane_storage_terminal.craft_source.network_short"
						: "screen.arcane_realms.arcane_storage_terminal.craft_source.inventory_short"),
				COPPER,
				inside(
						mouseX,
						mouseY,
						this.leftPos + CRAFT_SOURCE_X,
						this.topPos + CRAFT_SOURCE_Y,
						CRAFT_SOURCE_WIDTH,
						13
				)
		);
	}

	private void drawPlayerInventory(final GuiGraphicsExtractor graphics) {
		for (int row = 0; row < 3; row++) {
			for (int column = 0; column < 9; column++) {
				// Three inventory rows, followed by the hotbar at y 220 with copper edges.
				slotFrame(graphics, this.leftPos + 46 + column * 18, this.topPos + 162 + row * 18, SLOT_EDGE);
			}
		}
		for (int column = 0; column < 9; column++) {
			slotFrame(graphics, this.leftPos + 46 + column * 18, this.topPos + 220, COPPER);
		}
	}

	private void drawFavoriteMarkers(final GuiGraphicsExtractor graphics) {
		// Empty slots get no marker even when flagged as favorite.
		for (int slot = 0; slot < 40; slot++) {
			if (!this.menu.isVisibleSlotFavorite(slot)
					|| this.menu.slots.get(slot).getItem().isEmpty()) {
				continue;
			}
			// Example: slot 13 gives column 5 and row 1, so the frame is at `leftPos`+107,
			// `topPos`+63, and the small L-shaped mark sits in its top-right corner.
			final int column = slot % 8;
			final int row = slot / 8;
			final int x = this.leftPos + 7 + column * 20;
			final int y = this.topPos + NETWORK_Y + row * 20;
			graphics.fill(x + 16, y + 1, x + 19, y + 4, AMETHYST);
			graphics.fill(x + 17, y + 4, x + 19, y + 6, AMETHYST);
		}
	}

	private void drawSearchHint(final GuiGraphicsExtractor graphics) {
		// Hidden while focused or holding any text. Whitespace counts as text here, unlike the
		// no-results check, which uses `isBlank`.
		if (this.searchField == null
				|| !this.searchField.getValue().isEmpty()
				|| this.searchField.isFocused()) {
			return;
		}
		graphics.text(
				this.font,
				Component.translatable("screen.arcane_realms.arcane_storage_terminal.search_hint"),
				this.leftPos + SEARCH_X + 4,
				this.topPos + SEARCH_Y + 5,
				MUTED
		);
	}

	private void drawControlTooltips(
			final GuiGraphicsExtractor graphics,
			final int mouseX,
			final int mouseY
	) {
		String key = null;
		// The first matching region wins. The search tooltip is skipped while the field is
		// focused.
		if (this.searchField != null
				&& !this.searchField.isFocused()
				&& inside(mouseX, mouseY, this.leftPos + SEARCH_X, this.topPos + SEARCH_Y, SEARCH_WIDTH, 18)) {
			key = "screen.arcane_realms.arcane_storage_terminal.search_tooltip";
		} else if (inside(mouseX, mouseY, this.leftPos + SORT_X, this.topPos + SEARCH_Y, SORT_WIDTH, 18)) {
			key = "screen.arcane_realms.arcane_storage_terminal.sort_tooltip";
		} else if (inside(mouseX, mouseY, this.leftPos + DIRECTION_X, this.topPos + SEARCH_Y, DIRECTION_WIDTH, 18)) {
			key = "screen.arcane_realms.arcane_storage_terminal.direction_tooltip";
		} else if (inside(
				mouseX,
				mouseY,
				this.leftPos + CRAFT_SOURCE_X,
				this.topPos + CRAFT_SOURCE_Y,
				CRAFT_SOURCE_WIDTH,
				13
		)) {
			key = this.menu.data(11) == 1
					? "screen.arcane_realms.arcane_storage_terminal.craft_source.network_tooltip"
					: "screen.arcane_realms.arcane_storage_terminal.craft_source.inventory_tooltip";
		}
		if (key != null) {
			graphics.setTooltipForNextFrame(
					Component.translatable(key),
					mouseX,
					mouseY
			);
		}
	}

	@Override
	public boolean mouseClicked(final MouseButtonEvent event, final boolean doubleClick) {
		// Without a game mode, `send` could not dispatch, so the click goes to the default
		// handling.
		if (this.minecraft == null || this.minecraft.gameMode == null) {
			return super.mouseClicked(event, doubleClick);
		}

		// Middle click on a stored item toggles it as favorite
		if (event.button() == 2
				&& this.hoveredSlot != null
				&& this.isArcaneStorageSlot(this.hoveredSlot)
				&& this.hoveredSlot.hasItem()) {
			// Encodes the storage index as 100 plus the index, so indices 0–39 become ids 100–139
			// and never collide with button ids 0–5.
			this.send(100 + this.hoveredSlot.index);
			return true;
		}

		// Only left clicks reach the custom buttons. Other buttons go to slot handling.
		if (event.button() != 0) {
			return super.mouseClicked(event, doubleClick);
		}

		final double mouseX = event.x();
		final double mouseY = event.y();
		// Button ids are: previous page 0, next page 1, refresh 2, sort 3, direction 4, craft
		// source 5. The server side must use the same numbering.
		if (inside(mouseX, mouseY, this.leftPos + SORT_X, this.topPos + SEARCH_Y, SORT_WIDTH, 18)) {
			this.send(3);
			return true;
		}
		if (inside(mouseX, mouseY, this.leftPos + DIRECTION_X, this.topPos + SEARCH_Y, DIRECTION_WIDTH, 18)) {
			this.send(4);
			return true;
		}
		if (inside(mouseX, mouseY, this.leftPos + 8, this.topPos + PAGE_Y, 18, 13)) {
			this.send(0);
			return true;
		}
		if (inside(mouseX, mouseY, this.leftPos + 68, this.topPos + PAGE_Y, 36, 13)) {
			this.send(2);
			return true;
		}
		if (inside(mouseX, mouseY, this.leftPos + 148, this.topPos + PAGE_Y, 18, 13)) {
			this.send(1);
			return true;
		}
		if (inside(
				mouseX,
				mouseY,
				this.leftPos + CRAFT_SOURCE_X,
				this.topPos + CRAFT_SOURCE_Y,
				CRAFT_SOURCE_WIDTH,
				13
		)) {
			this.send(5);
			return true;
		}
		return super.mouseClicked(event, doubleClick);
	}

	private void send(final int id) {
		// Assumes `minecraft` and `gameMode` are non-null, which `mouseClicked` checks before any
		// call.
		this.minecraft.gameMode.handleInventoryButtonClick(this.menu.containerId, id);
	}

	private static void drawButton(
			final GuiGraphicsExtractor graphics,
			final int x,
			final int y,
			final int width,
			final int height,
			final Component label,
			final int edge,
			final boolean hovered
	) {
		// When hovered, the button fills with its edge color and the label switches to `PANEL` for
		// contrast.
		graphics.fill(x, y, x + width, y + height, hovered ? edge : INSET);
		graphics.outline(x, y, width, height, edge);
		graphics.centeredText(
				Minecraft.getInstance().font,
				label,
				x + width / 2,
				y + 3,
				hovered ? PANEL : TEXT
		);
	}

	private static void slotFrame(
			final GuiGraphicsExtractor graphics,
			final int x,
			final int y,
			final int edge
	) {
		// A 1-pixel edge around a 16-pixel inner square.
		graphics.fill(x, y, x + 18, y + 18, edge);
		graphics.fill(x + 1, y + 1, x + 17, y + 17, SLOT);
	}

	private static void storageSlotFrame(
			final GuiGraphicsExtractor graphics,
			final int x,
			final int y,
			final int edge
	) {
		// Storage frames are 20 pixels, 2 wider than the 18-pixel crafting and inventory frames.
		graphics.fill(x, y, x + 20, y + 20, edge);
		graphics.fill(x + 1, y + 1, x + 19, y + 19, SLOT);
	}

	private static boolean inside(
			final double mouseX,
			final double mouseY,
			final int x,
			final int y,
			final int width,
			final int height
	) {
		// Half-open bounds: the right and bottom edges are outside, so adjacent rectangles never
		// both match.
		return mouseX >= x
				&& mouseX < x + width
				&& mouseY >= y
				&& mouseY < y + height;
	}
}
