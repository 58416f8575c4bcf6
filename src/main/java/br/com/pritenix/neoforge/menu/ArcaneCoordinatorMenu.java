/*
 * Server-side menu for the arcane coordinator block that turns numbered button clicks into
 * coordinator edits and publishes the coordinator's state to the client as a flat array of integer
 * data slots. A server instance wraps a live block entity and computes each slot on demand, while
 * the client instance has no coordinator and only holds the synced values in a plain array.
 * Machine and channel lists are cached per game tick, and every button press first refreshes them,
 * applies its action, then forces a reload and clamps paging and selection so later slot reads see
 * the change.
 */
package br.com.pritenix.neoforge.menu;

import br.com.pritenix.machine.MachineConnectionMode;
import br.com.pritenix.machine.MachineRelativeFace;
import br.com.pritenix.machine.arcane.ArcaneChannelKind;
import br.com.pritenix.machine.arcane.ArcaneNetworkChannel;
import br.com.pritenix.neoforge.block.entity.ArcaneCoordinatorBlockEntity;
import br.com.pritenix.neoforge.registry.NeoForgeBlocks;
import br.com.pritenix.neoforge.registry.NeoForgeMenuTypes;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.inventory.SimpleContainerData;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;

import org.jetbrains.annotations.Nullable;

public final class ArcaneCoordinatorMenu extends AbstractContainerMenu {
    /**
     * Button ids form one shared space: single ids for actions plus ranges for row picks (10 to 16
     * for machines, 40 to 44 for channels), filter slots (60 to 77) and direct energy-limit values
     * (1001 to 101000), so new ids must not fall inside an existing range.
     */
    public static final int REFRESH = 1, MACHINE_PREVIOUS = 2, MACHINE_NEXT = 3, MACHINE_ROW_START = 10;
    public static final int CYCLE_CONNECTION = 21;
    public static final int CYCLE_CONNECTION_FACE = 22;
    public static final int CHANNEL_PREVIOUS = 30, CHANNEL_NEXT = 31, CHANNEL_ROW_START = 40;
    public static final int CREATE_ENERGY_CHANNEL = 50, CREATE_ITEM_CHANNEL = 51, DELETE_CHANNEL = 52;
    public static final int TOGGLE_CHANNEL = 53, CHANNEL_FILTER_MODE = 54, CHANNEL_PRIORITY_DOWN = 55;
    public static final int CHANNEL_PRIORITY_UP = 56, CHANNEL_ENERGY_LIMIT_DOWN = 57;
    public static final int CHANNEL_ENERGY_LIMIT_UP = 58, CHANNEL_ITEM_TRANSFER_MODE = 59;
    public static final int CHANNEL_FILTER_SLOT_START = 60;
    public static final int CHANNEL_ENERGY_LIMIT_SET_BASE = 1000;

    /**
     * Data slot layout: indices 0 to 31 are single values, 32 to 87 hold seven machine rows of
     * eight fields, 96 to 130 hold five channel rows of seven fields, 131 to 148 hold the selected
     * channel's eighteen filter ids, and 149 holds the selected machine's face; DATA_COUNT must
     * stay one past the highest index.
     */
    public static final int MACHINE_ROWS = 7, CHANNEL_ROWS = 5;
    public static final int DATA_MACHINE_PAGE = 0, DATA_MACHINE_PAGES = 1, DATA_CHANNEL_PAGE = 2;
    public static final int DATA_CHANNEL_PAGES = 3, DATA_CHANNEL_COUNT = 4, DATA_SELECTED_CHANNEL = 5;
    public static final int DATA_SELECTED_CHANNEL_PRESENT = 6, DATA_SELECTED_CHANNEL_ID = 7;
    public static final int DATA_SELECTED_CHANNEL_KIND = 8, DATA_SELECTED_CHANNEL_ACTIVE = 9;
    public static final int DATA_SELECTED_CHANNEL_PRIORITY = 10, DATA_SELECTED_CHANNEL_FILTER_MODE = 11;
    public static final int DATA_SELECTED_CHANNEL_ONLINE = 12, DATA_CAN_EDIT = 13, DATA_RANGE = 14;
    public static final int DATA_THROUGHPUT = 15, DATA_ITEM_INTERVAL = 16, DATA_IDENTIFIED = 17;
    public static final int DATA_ONLINE = 18, DATA_DISCOVERED = 19, DATA_ENERGY_MOVED = 20;
    public static final int DATA_ITEMS_MOVED = 21;
    public static final int DATA_SELECTED_MACHINE_PRESENT = 22;
    public static final int DATA_SELECTED_MACHINE_CONNECTED = 23;
    public static final int DATA_SELECTED_MACHINE_ONLINE = 24;
    public static final int DATA_SELECTED_MACHINE_TYPE = 25;
    public static final int DATA_SELECTED_MACHINE_CONNECTION = 26;
    public static final int DATA_SELECTED_MACHINE_X = 27;
    public static final int DATA_SELECTED_MACHINE_Y = 28;
    public static final int DATA_SELECTED_MACHINE_Z = 29;
    public static final int DATA_SELECTED_CHANNEL_ENERGY_LIMIT = 30;
    public static final int DATA_SELECTED_CHANNEL_ITEM_TRANSFER_MODE = 31;
    public static final int MACHINE_DATA_START = 32, MACHINE_DATA_STRIDE = 8;
    public static final int CHANNEL_DATA_START = 96, CHANNEL_DATA_STRIDE = 7;
    public static final int FILTER_DATA_START = 131;
    public static final int DATA_SELECTED_MACHINE_FACE = 149;
    public static final int DATA_COUNT = 150;

    private final ContainerData data;
    private final ContainerLevelAccess access;
    /**
     * Null on the client, where the menu is built from the network constructor; every action and
     * computed slot depends on it being present.
     */
    private final @Nullable ArcaneCoordinatorBlockEntity coordinator;
    private final Player viewer;
    /**
     * Paging and selection state lives only in this menu instance, so each viewer has an
     * independent view; selectedChannel is -1 when no channels exist.
     */
    private int machinePage, channelPage, selectedChannel;
    private @Nullable BlockPos selectedMachine;
    /**
     * Long.MIN_VALUE guarantees the first refreshSnapshots call loads the lists, since no real
     * game time equals it.
     */
    private long snapshotTick = Long.MIN_VALUE;
    private List<ArcaneCoordinatorBlockEntity.MachineSnapshot> machineSnapshot = List.of();
    private List<ArcaneNetworkChannel> channelSnapshot = List.of();

    /**
     * Client-side constructor: with no level access or coordinator, data slots fall back to a
     * plain array that synced values are written into.
     */
    public ArcaneCoordinatorMenu(final int id, final Inventory inventory) {
        this(id, inventory, ContainerLevelAccess.NULL, null);
    }

    public ArcaneCoordinatorMenu(final int id, final Inventory inventory,
        final ContainerLevelAccess access, final @Nullable ArcaneCoordinatorBlockEntity coordinator) {
        super(NeoForgeMenuTypes.ARCANE_COORDINATOR.get(), id);
        this.access = access;
        this.coordinator = coordinator;
        viewer = inventory.player;
        // The server uses the computing CoordinatorData so each sync reads live coordinator state
        // instead of stored copies.
        data = coordinator == null ? new SimpleContainerData(DATA_COUNT) : new CoordinatorData();
        addPlayerInventory(inventory);
        checkContainerDataCount(data, DATA_COUNT);
        addDataSlots(data);
        // Discovery is refreshed as the menu opens, so the first data sync reflects the machines
        // currently in range.
        if (coordinator != null) coordinator.refreshDiscovery();
    }

    /**
     * Adds the 27 main inventory slots (inventory indices 9 to 35) in a 3 by 9 grid and the 9
     * hotbar slots (indices 0 to 8) in a row beneath them.
     */
    private void addPlayerInventory(final Inventory inventory) {
        for (int row = 0; row < 3; ++row) for (int col = 0; col < 9; ++col)
            addSlot(new Slot(inventory, col + row * 9 + 9, 124 + col * 18, 210 + row * 18));
        for (int col = 0; col < 9; ++col) addSlot(new Slot(inventory, col, 124 + col * 18, 268));
    }

    public int data(final int index) { return data.get(index); }

    @Override
    public boolean clickMenuButton(final Player player, final int id) {
        // Returns false on the client, so clicks do nothing there and all actions are applied only
        // on the server.
        if (coordinator == null) return false;
        // Loads this tick's lists before acting so page limits and row indices are based on
        // current sizes.
        refreshSnapshots();
        boolean ok = true;
        if (id == REFRESH) coordinator.refreshDiscovery();
        else if (id == MACHINE_PREVIOUS) machinePage = Math.max(0, machinePage - 1);
        else if (id == MACHINE_NEXT) machinePage = Math.min(machinePages() - 1, machinePage + 1);
        else if (id >= MACHINE_ROW_START && id < MACHINE_ROW_START + MACHINE_ROWS) {
            // Row ids are relative to the visible page; with machinePage 2, id 13 picks list index
            // 2 * 7 + 3 = 17, and a click on an empty row clears the selection.
            final ArcaneCoordinatorBlockEntity.MachineSnapshot row = machineAtRow(id - MACHINE_ROW_START);
            selectedMachine = row == null ? null : row.position();
        }
        else if (id == CYCLE_CONNECTION) ok = selectedMachine != null
            && coordinator.cycleChannelConnection(player, selectedChannel, selectedMachine);
        else if (id == CYCLE_CONNECTION_FACE) ok = selectedMachine != null
            && coordinator.cycleChannelFace(player, selectedChannel, selectedMachine);
        else if (id == CHANNEL_PREVIOUS) channelPage = Math.max(0, channelPage - 1);
        else if (id == CHANNEL_NEXT) channelPage = Math.min(channelPages() - 1, channelPage + 1);
        else if (id >= CHANNEL_ROW_START && id < CHANNEL_ROW_START + CHANNEL_ROWS) {
            // For example, channelPage 1 and id 42 give index 1 * 5 + 2 = 7; an index past the
            // list end leaves the selection unchanged.
            final int index = channelPage * CHANNEL_ROWS + id - CHANNEL_ROW_START;
            if (index < channelSnapshot.size()) selectedChannel = index;
        } else if (id == CREATE_ENERGY_CHANNEL) {
            ok = coordinator.createChannel(player, ArcaneChannelKind.ENERGY);
            if (ok) selectNewestChannel();
        } else if (id == CREATE_ITEM_CHANNEL) {
            ok = coordinator.createChannel(player, ArcaneChannelKind.ITEMS);
            if (ok) selectNewestChannel();
        } else if (id == DELETE_CHANNEL) {
            ok = coordinator.deleteChannel(player, selectedChannel);
            // After a deletion the selection stays at the same index unless that was the last
            // channel, in which case it moves to the new last one, or to -1 when none remain.
            if (ok) selectedChannel = Math.min(selectedChannel, coordinator.channels().size() - 1);
        }
        else if (id == TOGGLE_CHANNEL) ok = coordinator.toggleChannel(player, selectedChannel);
        else if (id == CHANNEL_FILTER_MODE)
            ok = coordinator.toggleChannelFilterMode(player, selectedChannel);
        else if (id >= CHANNEL_FILTER_SLOT_START && id
            < CHANNEL_FILTER_SLOT_START + 18) {
            // The filter slot is set from the item held on the cursor, so the player picks a
            // filter by clicking with an item.
            ok = coordinator.setChannelFilter(player, selectedChannel, id - CHANNEL_FILTER_SLOT_START,
                ArcaneCoordinatorBlockEntity.itemFilter(getCarried()));
        } else if (id == CHANNEL_PRIORITY_DOWN)
            ok = coordinator.changeChannelPriority(player, selectedChannel, -1);
        else if (id == CHANNEL_PRIORITY_UP)
            ok = coordinator.changeChannelPriority(player, selectedChannel, 1);
        else if (id == CHANNEL_ENERGY_LIMIT_DOWN)
            ok = coordinator.changeChannelEnergyLimit(player, selectedChannel, -1);
        else if (id == CHANNEL_ENERGY_LIMIT_UP)
            ok = coordinator.changeChannelEnergyLimit(player, selectedChannel, 1);
        else if (id == CHANNEL_ITEM_TRANSFER_MODE)
            ok = coordinator.toggleChannelItemTransferMode(player, selectedChannel);
        else if (id >= CHANNEL_ENERGY_LIMIT_SET_BASE + 1
            && id <= CHANNEL_ENERGY_LIMIT_SET_BASE + 100000)
            ok = coordinator.setChannelEnergyLimit(player, selectedChannel,
                id - CHANNEL_ENERGY_LIMIT_SET_BASE);
        else ok = false;
        // The action may have changed the coordinator within the same tick, so the cache is
        // discarded and reloaded before clamping.
        invalidateSnapshots();
        clampState();
        return ok;
    }

    /**
     * Selects the last channel and jumps to its page; with six channels the index is 5 and the
     * page is 5 / 5 = 1.
     */
    private void selectNewestChannel() {
        selectedChannel = Math.max(0, coordinator.channels().size() - 1);
        channelPage = selectedChannel / CHANNEL_ROWS;
    }

    /**
     * Shift-clicking moves nothing, since the menu has only player inventory slots and no
     * destination for them.
     */
    @Override public ItemStack quickMoveStack(final Player player, final int slot) {
        return ItemStack.EMPTY;
    }

    /**
     * Ceiling division with at least one page: 15 machines give (15 + 6) / 7 = 3 pages, and an
     * empty list still reports 1.
     */
    private int machinePages() {
        return Math.max(1, (machineSnapshot.size() + MACHINE_ROWS - 1) / MACHINE_ROWS);
    }

    private int channelPages() {
        return Math.max(1, (channelSnapshot.size() + CHANNEL_ROWS - 1) / CHANNEL_ROWS);
    }

    /**
     * Keeps pages inside 0 to pages - 1 and the selected channel inside the list, or -1 when the
     * list is empty, after the lists grow or shrink.
     */
    private void clampState() {
        machinePage = Math.max(0, Math.min(machinePage, machinePages() - 1));
        channelPage = Math.max(0, Math.min(channelPage, channelPages() - 1));
        selectedChannel = channelSnapshot.isEmpty() ? -1
            : Math.max(0, Math.min(selectedChannel, channelSnapshot.size() - 1));
    }

    private @Nullable ArcaneCoordinatorBlockEntity.MachineSnapshot machineAtRow(final int row) {
        final int index = machinePage * MACHINE_ROWS + row;
        return index >= 0 && index < machineSnapshot.size() ? machineSnapshot.get(index) : null;
    }

    private @Nullable ArcaneNetworkChannel channelAtRow(final int row) {
        final int index = channelPage * CHANNEL_ROWS + row;
        return index >= 0 && index < channelSnapshot.size() ? channelSnapshot.get(index) : null;
    }

    /**
     * Machine selection is kept by position rather than index, so it survives reordering; it
     * yields null while that machine is absent from the snapshot, but the stored position is kept.
     */
    private @Nullable ArcaneCoordinatorBlockEntity.MachineSnapshot selectedMachine() {
        if (selectedMachine == null) return null;
        return machineSnapshot.stream().filter(m -> m.position().equals(selectedMachine)).findFirst()
            .orElse(null);
    }

    private @Nullable ArcaneNetworkChannel selectedChannel() {
        return selectedChannel >= 0 && selectedChannel < channelSnapshot.size()
            ? channelSnapshot.get(selectedChannel) : null;
    }

    @Override public boolean stillValid(final Player player) {
        return stillValid(access, player, NeoForgeBlocks.ARCANE_COORDINATOR.get());
    }

    /**
     * Reloads at most once per game tick, since CoordinatorData.get calls this for every slot read
     * during a sync; a missing level counts as tick 0.
     */
    private void refreshSnapshots() {
        if (coordinator == null) return;
        final long tick = coordinator.getLevel() == null ? 0 : coordinator.getLevel().getGameTime();
        if (snapshotTick == tick) return;
        machineSnapshot = coordinator.machineSnapshots();
        channelSnapshot = coordinator.channels();
        snapshotTick = tick;
        clampState();
    }

    private void invalidateSnapshots() {
        snapshotTick = Long.MIN_VALUE;
        refreshSnapshots();
    }

    /**
     * Computes each slot value when it is read rather than storing it; set is a no-op because the
     * server never receives slot values back.
     */
    private final class CoordinatorData implements ContainerData {
        @Override public int getCount() { return DATA_COUNT; }
        @Override public void set(final int index, final int value) { }

        @Override public int get(final int index) {
            refreshSnapshots();
            final ArcaneCoordinatorBlockEntity.MachineSnapshot machine = selectedMachine();
            final ArcaneNetworkChannel channel = selectedChannel();
            if (index == DATA_MACHINE_PAGE) return machinePage;
            if (index == DATA_MACHINE_PAGES) return machinePages();
            if (index == DATA_CHANNEL_PAGE) return channelPage;
            if (index == DATA_CHANNEL_PAGES) return channelPages();
            if (index == DATA_CHANNEL_COUNT) return channelSnapshot.size();
            if (index == DATA_SELECTED_CHANNEL) return selectedChannel;
            if (index == DATA_SELECTED_CHANNEL_PRESENT) return channel == null ? 0 : 1;
            if (index == DATA_SELECTED_CHANNEL_ID) return channel == null ? 0 : channel.id();
            // Absent values use sentinels the client can tell apart from real ones, such as -1 for
            // kind and type, because ordinal 0 is a valid value.
            if (index == DATA_SELECTED_CHANNEL_KIND) return channel == null ? -1 : channel.kind().ordinal();
            if (index == DATA_SELECTED_CHANNEL_ACTIVE) return channel != null && channel.active() ? 1 : 0;
            if (index == DATA_SELECTED_CHANNEL_PRIORITY) return channel == null ? 0 : channel.priority();
            if (index == DATA_SELECTED_CHANNEL_FILTER_MODE) return channel == null ? 0
                : channel.itemFilterMode().ordinal();
            if (index == DATA_SELECTED_CHANNEL_ONLINE) return channel != null
                && coordinator.channelOnline(channel) ? 1 : 0;
            // When no channel is selected this reports 4000 rather than 0.
            if (index == DATA_SELECTED_CHANNEL_ENERGY_LIMIT) return channel == null
                ? 4000 : channel.energyTransferLimit();
            if (index == DATA_SELECTED_CHANNEL_ITEM_TRANSFER_MODE) return channel == null ? 0
                : channel.itemTransferMode().ordinal();
            if (index == DATA_CAN_EDIT) return coordinator.canEdit(viewer) ? 1 : 0;
            // These three slots return fixed constants and are not read from the coordinator.
            if (index == DATA_RANGE) return 32;
            if (index == DATA_THROUGHPUT) return 100000;
            if (index == DATA_ITEM_INTERVAL) return 5;
            if (index == DATA_IDENTIFIED) return coordinator.identifiedMachineCount();
            if (index == DATA_ONLINE) return coordinator.onlineIdentifiedMachineCount();
            if (index == DATA_DISCOVERED) return coordinator.discoveredCount();
            if (index == DATA_ENERGY_MOVED) return coordinator.lastEnergyMoved();
            if (index == DATA_ITEMS_MOVED) return coordinator.lastItemsMoved();
            if (index == DATA_SELECTED_MACHINE_PRESENT) return machine == null ? 0 : 1;
            // A machine counts as connected to the selected channel when its mode on that channel
            // is anything other than DISABLED.
            if (index == DATA_SELECTED_MACHINE_CONNECTED) return machine == null ? 0
                : coordinator.channelMode(selectedChannel, machine.position())
                    == MachineConnectionMode.DISABLED ? 0 : 1;
            if (index == DATA_SELECTED_MACHINE_ONLINE) return machine != null && machine.online() ? 1 : 0;
            if (index == DATA_SELECTED_MACHINE_TYPE) return machine == null ? -1 : machine.type().ordinal();
            if (index == DATA_SELECTED_MACHINE_CONNECTION) return machine == null
                ? 0
                : coordinator.channelMode(selectedChannel, machine.position()).ordinal();
            if (index == DATA_SELECTED_MACHINE_FACE) return machine == null ? MachineRelativeFace.FRONT.ordinal()
                : coordinator.channelFace(selectedChannel, machine.position()).ordinal();
            if (index == DATA_SELECTED_MACHINE_X) return machine == null ? 0 : machine.position().getX();
            if (index == DATA_SELECTED_MACHINE_Y) return machine == null ? 0 : machine.position().getY();
            if (index == DATA_SELECTED_MACHINE_Z) return machine == null ? 0 : machine.position().getZ();
            // The row is index offset divided by the stride and the field is the remainder; index
            // 50 gives offset 18, row 2 and field 2, the Y coordinate of that visible machine.
            if (index >= MACHINE_DATA_START && index < MACHINE_DATA_START + MACHINE_ROWS
                * MACHINE_DATA_STRIDE) {
                final int offset = index - MACHINE_DATA_START;
                final ArcaneCoordinatorBlockEntity.MachineSnapshot row =
                    machineAtRow(offset / MACHINE_DATA_STRIDE);
                return row == null ? 0 : machineValue(row, offset % MACHINE_DATA_STRIDE);
            }
            if (index >= CHANNEL_DATA_START && index < CHANNEL_DATA_START + CHANNEL_ROWS
                * CHANNEL_DATA_STRIDE) {
                final int offset = index - CHANNEL_DATA_START;
                final ArcaneNetworkChannel row = channelAtRow(offset / CHANNEL_DATA_STRIDE);
                return row == null ? 0 : channelValue(row, offset % CHANNEL_DATA_STRIDE);
            }
            if (index >= FILTER_DATA_START
                && index < FILTER_DATA_START + 18) {
                final int slot = index - FILTER_DATA_START;
                // Reports -1 for every filter slot when no channel is selected; otherwise each
                // slot maps to the channel's filter entry of the same number.
                return channel == null ? -1
                    : ArcaneCoordinatorBlockEntity.rawItemId(channel.itemFilters().get(slot));
            }
            return 0;
        }

        /**
         * Field 0 is always 1 for a filled row, letting the client tell it apart from an empty
         * row, which reads all zeros.
         */
        private int machineValue(final ArcaneCoordinatorBlockEntity.MachineSnapshot row, final int field) {
            return switch (field) {
                case 0 -> 1;
                case 1 -> row.position().getX();
                case 2 -> row.position().getY();
                case 3 -> row.position().getZ();
                case 4 -> row.type().ordinal();
                // Fields 5 and 7 depend on the selected channel as well as the row, so changing
                // the channel selection changes every visible machine row.
                case 5 -> coordinator.channelMode(selectedChannel, row.position())
                    == MachineConnectionMode.DISABLED ? 0 : 1;
                case 6 -> row.online() ? 1 : 0;
                case 7 -> coordinator.channelMode(selectedChannel, row.position()).ordinal();
                default -> 0;
            };
        }

        private int channelValue(final ArcaneNetworkChannel row, final int field) {
            return switch (field) {
                case 0 -> 1;
                case 1 -> row.id();
                case 2 -> row.kind().ordinal();
                case 3 -> row.active() ? 1 : 0;
                case 4 -> row.priority();
                // A channel row shows only its first filter entry; the full list of eighteen is
                // sent only for the selected channel.
                case 5 -> ArcaneCoordinatorBlockEntity
                    .rawItemId(row.itemFilters().get(0));
                case 6 -> coordinator.channelOnline(row) ? 1 : 0;
                default -> 0;
            };
        }
    }
}
