/*
 * Runs the storage terminal screen on both sides: 40 display slots show a paged, searched and
 * sorted view of networked storage, beside a 3x3 crafting grid, its result slot and the player
 * inventory. On the server, refreshSnapshot rebuilds the filtered entry list at most once per game
 * tick, and TerminalData streams energy, counts, paging, preferences and favorite bitmasks to the
 * client through data slots. The client instance has no terminal and only reads those synced
 * values. Button presses, search updates and recipe transfers come from the server player, change
 * page, preferences or query, then force a new snapshot. Search text is queued and only takes
 * effect on the next broadcastChanges.
 */
package br.com.pritenix.machine.menu;

import br.com.pritenix.machine.ArcaneStorageTerminalTuning;
import br.com.pritenix.machine.arcane.ArcaneCraftingTransferPlanner;
import br.com.pritenix.machine.arcane.ArcaneStorageOperations;
import br.com.pritenix.machine.arcane.ArcaneStorageTerminalPreferences;
import br.com.pritenix.machine.arcane.ArcaneStorageTerminalView;
import br.com.pritenix.machine.block.entity.ArcaneStorageTerminalBlockEntity;
import br.com.pritenix.machine.registry.TechnologyBlocks;
import br.com.pritenix.machine.registry.TechnologyMenuTypes;
import br.com.pritenix.neoforge.registry.NeoForgeAttachments;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.protocol.game.ClientboundContainerSetSlotPacket;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.ContainerInput;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.inventory.CraftingContainer;
import net.minecraft.world.inventory.ResultContainer;
import net.minecraft.world.inventory.ResultSlot;
import net.minecraft.world.inventory.SimpleContainerData;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.inventory.TransientCraftingContainer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.CraftingInput;
import net.minecraft.world.item.crafting.CraftingRecipe;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.RecipeType;

import org.jetbrains.annotations.Nullable;

public final class ArcaneStorageTerminalMenu extends AbstractContainerMenu {
    /**
     * Button ids handled by clickMenuButton; favorite toggles use FAVORITE_SLOT_BASE plus the
     * visible slot, so ids 100 to 139 cover the 40 display slots.
     */
    public static final int PREVIOUS_PAGE = 0;
    public static final int NEXT_PAGE = 1;
    public static final int REFRESH = 2;
    public static final int CYCLE_SORT = 3;
    public static final int TOGGLE_DIRECTION = 4;
    public static final int TOGGLE_CRAFT_SOURCE = 5;
    public static final int FAVORITE_SLOT_BASE = 100;
    /**
     * Indices into the synced data slots; TerminalData.get computes each one and the client reads
     * them back through data(index).
     */
    public static final int DATA_ENERGY = 0;
    public static final int DATA_CAPACITY = 1;
    public static final int DATA_ACTIVE = 2;
    public static final int DATA_CONTAINERS = 3;
    public static final int DATA_ITEM_TYPES = 4;
    public static final int DATA_TOTAL_ITEMS = 5;
    public static final int DATA_PAGE = 6;
    public static final int DATA_PAGES = 7;
    public static final int DATA_RANGE = 8;
    public static final int DATA_SORT_MODE = 9;
    public static final int DATA_DESCENDING = 10;
    public static final int DATA_NETWORK_FIRST = 11;
    /**
     * Two 32-bit masks marking which visible slots hold favorites: slots 0 to 31 in the low word,
     * 32 to 39 in the high word.
     */
    public static final int DATA_FAVORITES_LOW = 12;
    public static final int DATA_FAVORITES_HIGH = 13;
    public static final int DATA_COUNT = 14;
    public static final int NETWORK_SLOT_COUNT = 40;

    /**
     * Menu slot layout, which must match the addSlot order in the constructor: 0-39 display, 40
     * result, 41-49 grid, 50-85 player inventory, with the 27 main slots before the 9 hotbar
     * slots.
     */
    private static final int NETWORK_START = 0;
    private static final int NETWORK_END = NETWORK_START + NETWORK_SLOT_COUNT;
    private static final int RESULT_SLOT = NETWORK_END;
    private static final int CRAFT_START = RESULT_SLOT + 1;
    private static final int CRAFT_END = CRAFT_START + 9;
    private static final int PLAYER_START = CRAFT_END;
    private static final int PLAYER_END = PLAYER_START + 36;

    @Nullable
    private final ArcaneStorageTerminalBlockEntity terminal;
    private final ContainerLevelAccess access;
    private final Player player;
    /**
     * Holds display copies only; real items stay in storage and are moved through terminal extract
     * and insert calls.
     */
    private final NetworkDisplayContainer networkDisplay = new NetworkDisplayContainer();
    /**
     * Built with this menu as owner so grid edits reach slotsChanged, which recomputes the result.
     */
    private final CraftingContainer craftSlots = new TransientCraftingContainer(this, 3, 3);
    private final ResultContainer resultSlots = new ResultContainer();
    private final ContainerData data;

    /**
     * allEntries is the unfiltered storage listing, used for the item total; entries is the
     * filtered and sorted view that paging, display slots and favorites index into.
     */
    private List<ArcaneStorageOperations.StackEntry> allEntries = List.of();
    private List<ArcaneStorageOperations.StackEntry> entries = List.of();
    private ArcaneStorageTerminalPreferences preferences;
    private String searchQuery = "";
    /**
     * Search text accepted from the client but not yet applied; null means nothing is waiting.
     */
    @Nullable
    private String pendingSearchQuery;
    private long totalItems;
    /**
     * Game tick of the last rebuild; Long.MIN_VALUE marks the snapshot stale so the next
     * refreshSnapshot always rebuilds.
     */
    private long snapshotTick = Long.MIN_VALUE;
    private int page;
    /**
     * Power state seen at the last broadcast, so a change of power can recompute the crafting
     * result.
     */
    private boolean lastOperational;
    /**
     * Set while a recipe transfer fills the grid so each slot write does not trigger its own
     * result lookup.
     */
    private boolean transferringRecipe;
    @Nullable
    private ResourceKey<Recipe<?>> recipeHint;

    /**
     * Client-side constructor: no terminal, no level access and a plain data array that the server
     * fills through sync.
     */
    public ArcaneStorageTerminalMenu(int containerId, Inventory inventory) {
        this(containerId, inventory, null, ContainerLevelAccess.NULL, new SimpleContainerData(DATA_COUNT));
    }

    public ArcaneStorageTerminalMenu(
            int containerId,
            Inventory inventory,
            ArcaneStorageTerminalBlockEntity terminal,
            ContainerLevelAccess access
    ) {
        // Passing null data makes the private constructor build a TerminalData backed by the
        // terminal.
        this(containerId, inventory, terminal, access, null);
    }

    private ArcaneStorageTerminalMenu(
            int containerId,
            Inventory inventory,
            @Nullable ArcaneStorageTerminalBlockEntity terminal,
            ContainerLevelAccess access,
            @Nullable ContainerData clientData
    ) {
        super(TechnologyMenuTypes.ARCANE_STORAGE_TERMINAL.get(), containerId);
        this.terminal = terminal;
        this.access = access;
        this.player = inventory.player;
        this.data = clientData == null ? new TerminalData() : clientData;
        // The server reads saved preferences from the player attachment; the client keeps DEFAULT
        // and sees the server's choices only through data slots.
        this.preferences = terminal == null
                ? ArcaneStorageTerminalPreferences.DEFAULT
                : inventory.player.getData(NeoForgeAttachments.ARCANE_STORAGE_TERMINAL_PREFERENCES);

        for (int row = 0; row < ArcaneStorageTerminalTuning.VISIBLE_ROWS; row++) {
            for (int column = 0; column < ArcaneStorageTerminalTuning.VISIBLE_COLUMNS; column++) {
                // Display slot index runs row by row, e.g. row 1, column 3 gives 3 + 1 *
                // VISIBLE_COLUMNS, laid out on a 20-pixel grid.
                int slot = column + row * ArcaneStorageTerminalTuning.VISIBLE_COLUMNS;
                addSlot(new NetworkSlot(networkDisplay, slot, 9 + column * 20, 45 + row * 20));
            }
        }

        addSlot(new PoweredResultSlot(inventory.player, craftSlots, resultSlots, 0, 206, 86));
        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 3; column++) {
                addSlot(new Slot(craftSlots, column + row * 3, 188 + column * 18, 24 + row * 18));
            }
        }

        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 9; column++) {
                // Inventory indices 9 to 35 are the main rows; the hotbar (0 to 8) is added after
                // them.
                addSlot(new Slot(inventory, column + row * 9 + 9, 47 + column * 18, 163 + row * 18));
            }
        }
        for (int column = 0; column < 9; column++) {
            addSlot(new Slot(inventory, column, 47 + column * 18, 221));
        }

        // Registers the data slots after all item slots; on the server every value is read through
        // TerminalData.get.
        addDataSlots(data);
        this.lastOperational = operational();
        // Fills the display slots before the first sync so the client opens on real contents.
        refreshSnapshot();
    }

    public int data(int index) {
        return data.get(index);
    }

    private boolean operational() {
        // The client has no terminal and falls back to the synced DATA_ACTIVE flag.
        return terminal != null ? terminal.isOperational() : data.get(DATA_ACTIVE) == 1;
    }

    public boolean canTransferRecipes() {
        return operational();
    }

    /**
     * Rebuilds the view from storage: lists entries, totals their amounts, filters and sorts with
     * the current preferences and query, clamps the page to the new entry count, then copies that
     * page into the display slots. Page 2, for example, shows entries 80 to 119, with empty stacks
     * past the end of the list.
     */
    private void refreshSnapshot() {
        if (terminal == null) {
            return;
        }

        // A terminal with no level uses tick 0, so it rebuilds once and then stays cached until
        // invalidated.
        long tick = terminal.getLevel() == null ? 0L : terminal.getLevel().getGameTime();
        if (snapshotTick == tick) {
            return;
        }

        allEntries = terminal.storageEntries();
        // Saturating sum so a huge storage caps at Long.MAX_VALUE instead of wrapping negative.
        totalItems = allEntries.stream().mapToLong(ArcaneStorageOperations.StackEntry::amount)
                .reduce(0L, ArcaneStorageTerminalMenu::saturatedAdd);
        entries = ArcaneStorageTerminalView.apply(allEntries, preferences, searchQuery);
        page = ArcaneStorageTerminalTuning.clampPage(page, entries.size());
        int offset = page * NETWORK_SLOT_COUNT;
        for (int slot = 0; slot < NETWORK_SLOT_COUNT; slot++) {
            int entryIndex = offset + slot;
            networkDisplay.setItem(
                    slot,
                    entryIndex < entries.size() ? entries.get(entryIndex).displayStack() : ItemStack.EMPTY
            );
        }
        snapshotTick = tick;
    }

    /**
     * Forces an immediate rebuild after an action changed storage or preferences in the current
     * tick, which the tick check alone would miss.
     */
    private void invalidateSnapshot() {
        snapshotTick = Long.MIN_VALUE;
        refreshSnapshot();
    }

    /**
     * Only positive addends are checked: Long.MAX_VALUE - 5 plus 10 returns Long.MAX_VALUE rather
     * than overflowing.
     */
    private static long saturatedAdd(long left, long right) {
        if (right > 0L && left > Long.MAX_VALUE - right) {
            return Long.MAX_VALUE;
        }
        return left + right;
    }

    @Override
    public void broadcastChanges() {
        // The queued query is applied first, so the snapshot built next in this call already uses
        // it.
        applyPendingSearchQuery();
        refreshSnapshot();
        boolean currentOperational = operational();
        // When power is lost or regained the result slot is recomputed; the grid itself did not
        // change, so slotsChanged would not fire.
        if (currentOperational != lastOperational) {
            lastOperational = currentOperational;
            updateCraftingResult();
        }
        super.broadcastChanges();
    }

    @Override
    public void slotsChanged(Container inventory) {
        // Only grid changes matter here, and they are skipped while a transfer rewrites the grid.
        if (inventory == craftSlots && !transferringRecipe) {
            updateCraftingResult();
        }
    }

    /**
     * Server-only lookup of the crafting result. It finds a recipe for the grid using recipeHint,
     * lets the result container decide via setRecipeUsed whether this player may use it, assembles
     * it and drops it if its item is disabled by feature flags. Without power the result is empty.
     * The new stack is stored, recorded as the remote value so the next broadcast does not resend
     * it, and sent to the client directly with a fresh state id.
     */
    private void updateCraftingResult() {
        if (player.level().isClientSide() || !(player instanceof ServerPlayer serverPlayer)) {
            return;
        }

        ItemStack result = ItemStack.EMPTY;
        if (operational()) {
            CraftingInput input = craftSlots.asCraftInput();
            Optional<RecipeHolder<CraftingRecipe>> recipe = player.level().getServer().getRecipeManager()
                    .getRecipeFor(RecipeType.CRAFTING, input, player.level(), recipeHint);
            if (recipe.isPresent()) {
                RecipeHolder<CraftingRecipe> holder = recipe.get();
                recipeHint = holder.id();
                if (resultSlots.setRecipeUsed(serverPlayer, holder)) {
                    ItemStack assembled = holder.value().assemble(input);
                    if (assembled.isItemEnabled(player.level().enabledFeatures())) {
                        result = assembled;
                    }
                }
            } else {
                recipeHint = null;
            }
        } else {
            recipeHint = null;
        }

        resultSlots.setItem(0, result);
        setRemoteSlot(RESULT_SLOT, result);
        serverPlayer.connection.send(new ClientboundContainerSetSlotPacket(
                containerId,
                incrementStateId(),
                RESULT_SLOT,
                result
        ));
    }

    /**
     * Fills the grid for a recipe requested by the client and returns whether it did. After
     * checking the caller and power, it builds a list of available stacks in priority order, asks
     * the planner for a plan and applies it, then refreshes the view, result and client.
     */
    public boolean transferRecipeFromNetwork(
            ServerPlayer requester,
            ResourceKey<Recipe<?>> recipeId,
            boolean maxTransfer
    ) {
        if (terminal == null
                || requester != player
                || requester.containerMenu != this
                || requester.isSpectator()
                || !terminal.isOperational()
                || !stillValid(requester)) {
            return false;
        }
        // Rescans storage nodes so the availability below reflects the current network.
        terminal.refreshStorageNodes();

        Optional<RecipeHolder<?>> selected = requester.level().getServer()
                .getRecipeManager()
                .byKey(recipeId);
        if (selected.isEmpty()) {
            return false;
        }
        // Only plain crafting-type recipes can go into a 3x3 grid; anything else is refused.
        if (!(selected.get().value() instanceof CraftingRecipe recipe)
                || recipe.getType() != RecipeType.CRAFTING) {
            return false;
        }

        // Grid contents come first, empty slots included with count 0, so the planner can count
        // items already placed.
        List<ArcaneCraftingTransferPlanner.AvailableStack> available = new ArrayList<>();
        for (int slot = 0; slot < craftSlots.getContainerSize(); slot++) {
            ItemStack stack = craftSlots.getItem(slot);
            available.add(new ArcaneCraftingTransferPlanner.AvailableStack(stack, stack.getCount()));
        }
        // The crafting source preference decides whether network or player inventory is listed
        // first in the availability order.
        if (preferences.networkFirst()) {
            addNetworkAvailability(available);
            addPlayerAvailability(available, requester.getInventory());
        } else {
            addPlayerAvailability(available, requester.getInventory());
            addNetworkAvailability(available);
        }

        Optional<ArcaneCraftingTransferPlanner.Plan> plan = ArcaneCraftingTransferPlanner.plan(
                recipe,
                available,
                maxTransfer,
                nextTransferCrafts(recipe, requester)
        );
        if (plan.isEmpty()) {
            return false;
        }

        // The flag is reset in finally so a failure during apply cannot leave result updates
        // switched off.
        transferringRecipe = true;
        boolean applied;
        try {
            applied = ArcaneStorageTerminalRecipeTransfer.apply(
                    terminal,
                    requester.getInventory(),
                    craftSlots,
                    recipe,
                    requester.level(),
                    plan.get(),
                    preferences.networkFirst()
            );
        } finally {
            transferringRecipe = false;
        }
        if (!applied) {
            return false;
        }

        // The transferred recipe becomes the hint so the following result lookup finds it first.
        recipeHint = recipeId;
        invalidateSnapshot();
        updateCraftingResult();
        broadcastChanges();
        return true;
    }

    /**
     * Queues a search query from the client after the same caller checks as a transfer. The text
     * is stripped and cut to MAX_SEARCH_LENGTH; a null request counts as empty.
     */
    public void updateSearchQuery(ServerPlayer requester, String requestedQuery) {
        if (terminal == null
                || requester != player
                || requester.containerMenu != this
                || requester.isSpectator()
                || !stillValid(requester)) {
            return;
        }

        String sanitized = requestedQuery == null ? "" : requestedQuery.strip();
        if (sanitized.length() > ArcaneStorageTerminalTuning.MAX_SEARCH_LENGTH) {
            sanitized = sanitized.substring(0, ArcaneStorageTerminalTuning.MAX_SEARCH_LENGTH);
        }
        // Skips a query that is already queued, or, with nothing queued, one equal to the active
        // query, so repeated packets cause no extra rebuilds.
        if (sanitized.equals(pendingSearchQuery)
                || pendingSearchQuery == null && sanitized.equals(searchQuery)) {
            return;
        }
        pendingSearchQuery = sanitized;
    }

    /**
     * Makes the queued query active, returns to the first page and marks the snapshot stale;
     * broadcastChanges rebuilds right after this call.
     */
    private void applyPendingSearchQuery() {
        if (pendingSearchQuery == null) {
            return;
        }
        searchQuery = pendingSearchQuery;
        pendingSearchQuery = null;
        page = 0;
        snapshotTick = Long.MIN_VALUE;
    }

    private void addPlayerAvailability(
            List<ArcaneCraftingTransferPlanner.AvailableStack> available,
            Inventory inventory
    ) {
        // Every main and hotbar stack is listed, empty ones included, each with its own count.
        for (ItemStack stack : inventory.getNonEquipmentItems()) {
            available.add(new ArcaneCraftingTransferPlanner.AvailableStack(stack, stack.getCount()));
        }
    }

    private void addNetworkAvailability(List<ArcaneCraftingTransferPlanner.AvailableStack> available) {
        // Only called from transferRecipeFromNetwork after its terminal check, so terminal is set
        // here.
        for (ArcaneStorageOperations.StackEntry entry : terminal.storageEntries()) {
            available.add(new ArcaneCraftingTransferPlanner.AvailableStack(
                    entry.prototype(),
                    entry.amount()
            ));
        }
    }

    /**
     * Crafts count passed to the planner. If the grid already matches the recipe it is the
     * smallest non-empty stack plus one, e.g. a grid holding 3 of each ingredient gives 4;
     * otherwise it is 1.
     */
    private int nextTransferCrafts(CraftingRecipe recipe, ServerPlayer requester) {
        if (!recipe.matches(craftSlots.asCraftInput(), requester.level())) {
            return 1;
        }
        int smallest = Integer.MAX_VALUE;
        for (int slot = 0; slot < craftSlots.getContainerSize(); slot++) {
            ItemStack stack = craftSlots.getItem(slot);
            if (!stack.isEmpty()) {
                smallest = Math.min(smallest, stack.getCount());
            }
        }
        return smallest == Integer.MAX_VALUE ? 1 : smallest + 1;
    }

    @Override
    public boolean clickMenuButton(Player player, int id) {
        if (terminal == null
                || player != this.player
                || player.isSpectator()
                || !stillValid(player)) {
            return false;
        }

        // Brings entries up to date before paging so NEXT_PAGE clamps against the current entry
        // count.
        refreshSnapshot();
        if (id == PREVIOUS_PAGE) {
            page = Math.max(0, page - 1);
        } else if (id == NEXT_PAGE) {
            page = Math.min(ArcaneStorageTerminalTuning.pageCount(entries.size()) - 1, page + 1);
        } else if (id == REFRESH) {
            terminal.refreshStorageNodes();
        } else if (id == CYCLE_SORT) {
            updatePreferences(preferences.cycleSortMode(), true);
        } else if (id == TOGGLE_DIRECTION) {
            updatePreferences(preferences.toggleDirection(), true);
        } else if (id == TOGGLE_CRAFT_SOURCE) {
            // Changing the crafting source keeps the current page, unlike the sort and favorite
            // changes.
            updatePreferences(preferences.toggleCraftingSource(), false);
        } else if (id >= FAVORITE_SLOT_BASE
                && id < FAVORITE_SLOT_BASE + NETWORK_SLOT_COUNT) {
            // Maps the button id to a slot on the current page, e.g. id 107 is visible slot 7; an
            // empty slot rejects the click.
            ArcaneStorageOperations.StackEntry entry = visibleEntry(id - FAVORITE_SLOT_BASE);
            if (entry == null) {
                return false;
            }
            updatePreferences(
                    preferences.toggleFavorite(BuiltInRegistries.ITEM.getKey(entry.prototype().getItem())),
                    true
            );
        } else {
            return false;
        }

        // Every accepted button rebuilds the view at once so the following broadcast carries the
        // change.
        invalidateSnapshot();
        return true;
    }

    /**
     * Stores the new preferences, optionally returns to page 0, and saves them to the player
     * attachment so they persist between sessions.
     */
    private void updatePreferences(ArcaneStorageTerminalPreferences updated, boolean resetPage) {
        preferences = updated;
        if (resetPage) {
            page = 0;
        }
        player.setData(NeoForgeAttachments.ARCANE_STORAGE_TERMINAL_PREFERENCES, preferences);
    }

    @Nullable
    private ArcaneStorageOperations.StackEntry visibleEntry(int visibleSlot) {
        if (visibleSlot < 0 || visibleSlot >= NETWORK_SLOT_COUNT) {
            return null;
        }
        // Visible slot 5 on page 3 reads entry 3 * 40 + 5 = 125; positions past the list end
        // return null.
        int entryIndex = page * NETWORK_SLOT_COUNT + visibleSlot;
        return entryIndex >= 0 && entryIndex < entries.size() ? entries.get(entryIndex) : null;
    }

    public boolean isVisibleSlotFavorite(int visibleSlot) {
        if (visibleSlot < 0 || visibleSlot >= NETWORK_SLOT_COUNT) {
            return false;
        }
        // Slots 0-31 are packed into the low favorites word, the rest into the high one.
        int dataIndex = visibleSlot < 32 ? DATA_FAVORITES_LOW : DATA_FAVORITES_HIGH;
        // Slot 37, for example, reads bit 5 of the high word.
        int bit = visibleSlot % 32;
        return (data.get(dataIndex) & 1 << bit) != 0;
    }

    @Override
    public boolean stillValid(Player player) {
        return stillValid(access, player, TechnologyBlocks.ARCANE_STORAGE_TERMINAL.get());
    }

    @Override
    public void removed(Player player) {
        super.removed(player);
        // Returns grid items to the player; on the client the access is NULL, so nothing is run
        // there.
        access.execute((level, pos) -> clearContainer(player, craftSlots));
    }

    @Override
    public void clicked(int slotIndex, int button, ContainerInput input, Player player) {
        // Swap, clone and throw are ignored on display slots, since those stacks are display
        // copies; plain clicks go through the slot's remove, which extracts from storage.
        if (slotIndex >= NETWORK_START && slotIndex < NETWORK_END) {
            if (input == ContainerInput.SWAP
                    || input == ContainerInput.CLONE
                    || input == ContainerInput.THROW) {
                return;
            }
        }
        super.clicked(slotIndex, button, input, player);
    }

    @Override
    public ItemStack quickMoveStack(Player player, int slotIndex) {
        if (slotIndex < 0 || slotIndex >= slots.size()) {
            return ItemStack.EMPTY;
        }
        Slot slot = slots.get(slotIndex);
        if (!slot.hasItem()) {
            return ItemStack.EMPTY;
        }

        if (slotIndex >= NETWORK_START && slotIndex < NETWORK_END) {
            return quickExtractToPlayer(player, slot);
        }

        ItemStack source = slot.getItem();
        ItemStack original = source.copy();
        if (slotIndex == RESULT_SLOT) {
            if (!operational()) {
                return ItemStack.EMPTY;
            }
            // Gives the item its crafted-by callback before the stack moves; this only runs when
            // the access has a level.
            access.execute((level, pos) -> source.getItem().onCraftedBy(source, player));
            // Filling from the end of the range puts crafted items into the hotbar first, since
            // the hotbar slots come last.
            if (!moveItemStackTo(source, PLAYER_START, PLAYER_END, true)) {
                return ItemStack.EMPTY;
            }
            slot.onQuickCraft(source, original);
        } else if (slotIndex >= CRAFT_START && slotIndex < CRAFT_END) {
            if (!moveItemStackTo(source, PLAYER_START, PLAYER_END, false)) {
                return ItemStack.EMPTY;
            }
        } else if (slotIndex >= PLAYER_START && slotIndex < PLAYER_END) {
            // Player items go straight into storage rather than into another menu slot; the
            // display refreshes to show them.
            if (terminal == null || !terminal.isOperational()) {
                return ItemStack.EMPTY;
            }
            int inserted = terminal.insertIntoStorage(source, source.getCount());
            if (inserted <= 0) {
                return ItemStack.EMPTY;
            }
            source.shrink(inserted);
            invalidateSnapshot();
        } else {
            return ItemStack.EMPTY;
        }

        if (source.isEmpty()) {
            slot.setByPlayer(ItemStack.EMPTY);
        } else {
            slot.setChanged();
        }
        // Nothing moved, so the empty return stops the game from repeating the quick move.
        if (source.getCount() == original.getCount()) {
            return ItemStack.EMPTY;
        }
        slot.onTake(player, source);
        if (slotIndex == RESULT_SLOT) {
            // Whatever remains of the crafted stack after the move is dropped at the player.
            player.drop(source, false);
        }
        return original;
    }

    /**
     * Extracts up to one normal stack of the shown item, e.g. a display count of 500 cobblestone
     * asks for 64. If nothing fits in the inventory the whole extraction goes back to storage; a
     * partial fit returns the rest to storage and drops anything storage refuses.
     */
    private ItemStack quickExtractToPlayer(Player player, Slot slot) {
        if (terminal == null || !terminal.isOperational()) {
            return ItemStack.EMPTY;
        }
        ItemStack shown = slot.getItem();
        int amount = Math.min(shown.getCount(), shown.getMaxStackSize());
        ItemStack extracted = terminal.extractFromStorage(shown, amount);
        if (extracted.isEmpty()) {
            return ItemStack.EMPTY;
        }

        ItemStack moving = extracted.copy();
        if (!moveItemStackTo(moving, PLAYER_START, PLAYER_END, true)) {
            terminal.insertIntoStorage(extracted, extracted.getCount());
            invalidateSnapshot();
            return ItemStack.EMPTY;
        }

        if (!moving.isEmpty()) {
            int restored = terminal.insertIntoStorage(moving, moving.getCount());
            moving.shrink(restored);
            if (!moving.isEmpty()) {
                player.drop(moving, false);
            }
        }
        invalidateSnapshot();
        // The game repeats a quick move while the slot still shows the same item and the move
        // returned a stack; returning none keeps it to the one stack.
        return ItemStack.EMPTY;
    }

    @Override
    public boolean canTakeItemForPickAll(ItemStack stack, Slot slot) {
        return slot.container != networkDisplay
                && slot.container != resultSlots
                && super.canTakeItemForPickAll(stack, slot);
    }

    /**
     * Display slot that takes nothing and, when clicked, takes items from storage rather than from
     * its display copy.
     */
    private final class NetworkSlot extends Slot {
        private NetworkSlot(Container container, int slot, int x, int y) {
            super(container, slot, x, y);
        }

        @Override
        public boolean mayPlace(ItemStack stack) {
            return false;
        }

        @Override
        public boolean mayPickup(Player player) {
            return operational() && hasItem();
        }

        @Override
        public boolean allowModification(Player player) {
            return mayPickup(player);
        }

        /**
         * Caps the request to one normal stack of the shown item, e.g. 100 of an item that stacks
         * to 64 becomes 64, and a negative or zero amount returns empty. The client takes from its
         * display copy; the server extracts from storage and rebuilds the view.
         */
        @Override
        public ItemStack remove(int amount) {
            ItemStack shown = getItem();
            int safeAmount = shown.isEmpty() ? 0 : Math.min(Math.max(0, amount), shown.getMaxStackSize());
            if (safeAmount <= 0) {
                return ItemStack.EMPTY;
            }
            if (terminal == null) {
                return super.remove(safeAmount);
            }
            ItemStack extracted = terminal.extractFromStorage(shown, safeAmount);
            invalidateSnapshot();
            return extracted;
        }
    }

    /**
     * Result slot that refuses pickup while the terminal is unpowered, on either side.
     */
    private final class PoweredResultSlot extends ResultSlot {
        private PoweredResultSlot(
                Player player,
                CraftingContainer craftSlots,
                Container resultSlots,
                int slot,
                int x,
                int y
        ) {
            super(player, craftSlots, resultSlots, slot, x, y);
        }

        @Override
        public boolean mayPickup(Player player) {
            return operational() && super.mayPickup(player);
        }
    }

    /**
     * Display container whose stack limit is Integer.MAX_VALUE, so a displayed stack can carry a
     * count above the normal limit.
     */
    private static final class NetworkDisplayContainer extends SimpleContainer {
        private NetworkDisplayContainer() {
            super(NETWORK_SLOT_COUNT);
        }

        @Override
        public int getMaxStackSize() {
            return Integer.MAX_VALUE;
        }

        @Override
        public int getMaxStackSize(ItemStack stack) {
            return Integer.MAX_VALUE;
        }
    }

    /**
     * Builds a bitmask of favorites over visible slots, bit n for the slot at firstVisibleSlot +
     * n; slots past the list end stay 0. The high word uses only 8 bits, for slots 32 to 39.
     */
    private int favoriteMask(int firstVisibleSlot, int slotCount) {
        int mask = 0;
        for (int offset = 0; offset < slotCount; offset++) {
            ArcaneStorageOperations.StackEntry entry = visibleEntry(firstVisibleSlot + offset);
            if (entry != null
                    && preferences.isFavorite(BuiltInRegistries.ITEM.getKey(entry.prototype().getItem()))) {
                mask |= 1 << offset;
            }
        }
        return mask;
    }

    /**
     * Server-side data source computing each synced value when read. Each read calls
     * refreshSnapshot, which the tick check limits to one rebuild per tick.
     */
    private final class TerminalData implements ContainerData {
        @Override
        public int get(int index) {
            refreshSnapshot();
            return switch (index) {
                case DATA_ENERGY -> terminal.storedEnergy();
                case DATA_CAPACITY -> ArcaneStorageTerminalTuning.ENERGY_CAPACITY;
                case DATA_ACTIVE -> terminal.isOperational() ? 1 : 0;
                case DATA_CONTAINERS -> terminal.connectedContainerCount();
                case DATA_ITEM_TYPES -> entries.size();
                // Capped at Integer.MAX_VALUE because a data slot carries only an int.
                case DATA_TOTAL_ITEMS -> (int) Math.min(Integer.MAX_VALUE, totalItems);
                case DATA_PAGE -> page;
                case DATA_PAGES -> ArcaneStorageTerminalTuning.pageCount(entries.size());
                case DATA_RANGE -> ArcaneStorageTerminalTuning.DISCOVERY_RANGE;
                case DATA_SORT_MODE -> preferences.sortMode().ordinal();
                case DATA_DESCENDING -> preferences.descending() ? 1 : 0;
                case DATA_NETWORK_FIRST -> preferences.networkFirst() ? 1 : 0;
                case DATA_FAVORITES_LOW -> favoriteMask(0, 32);
                case DATA_FAVORITES_HIGH -> favoriteMask(32, 8);
                default -> 0;
            };
        }

        /**
         * Writes are ignored; every value is derived from terminal and menu state on each read.
         */
        @Override
        public void set(int index, int value) {
        }

        @Override
        public int getCount() {
            return DATA_COUNT;
        }
    }
}
