/*
 * Serves the arcane coordinator's screen by packing machine and channel lists, paging state and
 * the current selection into a fixed array of 150 integer data slots, and by taking player actions
 * as numeric button ids. When a block entity is present, clickMenuButton sends each id to a
 * coordinator operation, then re-reads the lists and clamps paging and selection. CoordinatorData
 * computes each slot on demand from snapshots cached for one game tick. The two-argument
 * constructor has no block entity, so its data is a plain SimpleContainerData filled by slot sync,
 * and its button clicks return false. Player inventory slots are added, but shift-clicking moves
 * nothing.
 */
package br.com.pritenix.machine.menu;

import br.com.pritenix.machine.MachineConnectionMode;
import br.com.pritenix.machine.MachineRelativeFace;
import br.com.pritenix.machine.arcane.ArcaneChannelKind;
import br.com.pritenix.machine.arcane.ArcaneNetworkChannel;
import br.com.pritenix.machine.block.entity.ArcaneCoordinatorBlockEntity;
import br.com.pritenix.machine.registry.TechnologyBlocks;
import br.com.pritenix.machine.registry.TechnologyMenuTypes;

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

import org.jetbrains.annotations.Nullable;

public final class ArcaneCoordinatorMenu extends AbstractContainerMenu {
    /**
     * Button ids sent by the screen. Ranged ids are 10 to 16 for machine rows, 40 to 44 for
     * channel rows, 60 to 77 for the 18 filter slots, and 1001 to 101000 for setting the energy
     * limit directly to id minus 1000.
     */
    public static final int REFRESH = 1;
    public static final int MACHINE_PREVIOUS = 2;
    public static final int MACHINE_NEXT = 3;
    public static final int MACHINE_ROW_START = 10;
    public static final int CYCLE_CONNECTION = 21;
    public static final int CYCLE_CONNECTION_FACE = 22;
    public static final int CHANNEL_PREVIOUS = 30;
    public static final int CHANNEL_NEXT = 31;
    public static final int CHANNEL_ROW_START = 40;
    public static final int CREATE_ENERGY_CHANNEL = 50;
    public static final int CREATE_ITEM_CHANNEL = 51;
    public static final int DELETE_CHANNEL = 52;
    public static final int TOGGLE_CHANNEL = 53;
    public static final int MACHINE_FILTER_MODE = 54;
    public static final int MACHINE_PRIORITY_DOWN = 55;
    public static final int MACHINE_PRIORITY_UP = 56;
    public static final int CHANNEL_ENERGY_LIMIT_DOWN = 57;
    public static final int CHANNEL_ENERGY_LIMIT_UP = 58;
    public static final int CHANNEL_ITEM_TRANSFER_MODE = 59;
    public static final int MACHINE_FILTER_SLOT_START = 60;
    public static final int CHANNEL_ENERGY_LIMIT_SET_BASE = 1_000;

    /**
     * Rows shown per page; page counts and row-to-index mapping use these.
     */
    public static final int MACHINE_ROWS = 7;
    public static final int CHANNEL_ROWS = 5;

    /**
     * Data slot layout. Machine rows take 32 to 87 (7 rows of 8 fields), channel rows take 96 to
     * 130 (5 rows of 7 fields), filters take 131 to 148, and the selected machine's face is at
     * 149, within DATA_COUNT of 150.
     */
    public static final int DATA_MACHINE_PAGE = 0;
    public static final int DATA_MACHINE_PAGES = 1;
    public static final int DATA_CHANNEL_PAGE = 2;
    public static final int DATA_CHANNEL_PAGES = 3;
    public static final int DATA_CHANNEL_COUNT = 4;
    public static final int DATA_SELECTED_CHANNEL = 5;
    public static final int DATA_SELECTED_CHANNEL_PRESENT = 6;
    public static final int DATA_SELECTED_CHANNEL_ID = 7;
    public static final int DATA_SELECTED_CHANNEL_KIND = 8;
    public static final int DATA_SELECTED_CHANNEL_ACTIVE = 9;
    public static final int DATA_SELECTED_MACHINE_PRIORITY = 10;
    public static final int DATA_SELECTED_MACHINE_FILTER_MODE = 11;
    public static final int DATA_SELECTED_CHANNEL_ONLINE = 12;
    public static final int DATA_CAN_EDIT = 13;
    public static final int DATA_RANGE = 14;
    public static final int DATA_THROUGHPUT = 15;
    public static final int DATA_ITEM_INTERVAL = 16;
    public static final int DATA_IDENTIFIED = 17;
    public static final int DATA_ONLINE = 18;
    public static final int DATA_DISCOVERED = 19;
    public static final int DATA_ENERGY_MOVED = 20;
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
    public static final int MACHINE_DATA_START = 32;
    public static final int MACHINE_DATA_STRIDE = 8;
    public static final int CHANNEL_DATA_START = 96;
    public static final int CHANNEL_DATA_STRIDE = 7;
    public static final int FILTER_DATA_START = 131;
    public static final int DATA_SELECTED_MACHINE_FACE = 149;
    public static final int DATA_COUNT = 150;

    /**
     * Live CoordinatorData when a block entity is present, otherwise SimpleContainerData that only
     * holds synced values.
     */
    private final ContainerData data;
    private final ContainerLevelAccess access;
    @Nullable
    private final ArcaneCoordinatorBlockEntity coordinator;
    private final Player viewer;
    /**
     * Paging and selection are held per menu instance, so each viewer browses on their own.
     */
    private int machinePage;
    private int channelPage;
    /**
     * Index into the channel snapshot, or -1 once clampState finds no channels.
     */
    private int selectedChannel;
    @Nullable
    private BlockPos selectedMachine;
    /**
     * Long.MIN_VALUE marks the snapshots as never taken, so the first refresh always reads them.
     */
    private long snapshotTick = Long.MIN_VALUE;
    private List<ArcaneCoordinatorBlockEntity.MachineSnapshot> machineSnapshot = List.of();
    private List<ArcaneNetworkChannel> channelSnapshot = List.of();

    /**
     * Builds the menu with no level access and no block entity; every slot value then comes from
     * sync.
     */
    public ArcaneCoordinatorMenu(int containerId, Inventory inventory) {
        this(containerId, inventory, ContainerLevelAccess.NULL, null);
    }

    public ArcaneCoordinatorMenu(int containerId, Inventory inventory, ContainerLevelAccess access,
            @Nullable ArcaneCoordinatorBlockEntity coordinator) {
        super(TechnologyMenuTypes.ARCANE_COORDINATOR.get(), containerId);
        this.access = access;
        this.coordinator = coordinator;
        this.viewer = inventory.player;
        // The count check right below needs the data to report exactly DATA_COUNT slots;
        // CoordinatorData.getCount returns that constant.
        this.data = coordinator == null ? new SimpleContainerData(DATA_COUNT) : new CoordinatorData();
        addPlayerInventory(inventory);
        checkContainerDataCount(data, DATA_COUNT);
        addDataSlots(data);
        // Runs a discovery pass on open, so the first lists include machines found since the last
        // refresh.
        if (coordinator != null) coordinator.refreshDiscovery();
    }

    /**
     * Main inventory indices 9 to 35 in three rows, then hotbar indices 0 to 8 at y 268, each 18
     * pixels apart from x 124; column 8 lands at x 268.
     */
    private void addPlayerInventory(Inventory inventory) {
        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 9; column++) {
                addSlot(new Slot(inventory, column + row * 9 + 9, 124 + column * 18, 210 + row * 18));
            }
        }
        for (int column = 0; column < 9; column++) {
            addSlot(new Slot(inventory, column, 124 + column * 18, 268));
        }
    }

    /**
     * Gives the screen indexed access to synced slot values, using the DATA_ layout constants.
     */
    public int data(int index) { return data.get(index); }

    @Override
    public boolean clickMenuButton(Player player, int id) {
        if (coordinator == null) return false;
        refreshSnapshots();
        boolean handled = true;
        if (id == REFRESH) {
            coordinator.refreshDiscovery();
        } else if (id == MACHINE_PREVIOUS) {
            machinePage = Math.max(0, machinePage - 1);
        } else if (id == MACHINE_NEXT) {
            // machinePages() is at least 1, so this never goes below page 0.
            machinePage = Math.min(machinePages() - 1, machinePage + 1);
        } else if (id >= MACHINE_ROW_START && id < MACHINE_ROW_START + MACHINE_ROWS) {
            var row = machineAtRow(id - MACHINE_ROW_START);
            // Clicking an empty row clears the machine selection.
            selectedMachine = row == null ? null : row.position();
        } else if (id == CYCLE_CONNECTION) {
            handled = selectedMachine != null && coordinator.cycleChannelConnection(player, selectedChannel, selectedMachine);
        } else if (id == CYCLE_CONNECTION_FACE) {
            handled = selectedMachine != null && coordinator.cycleChannelFace(player, selectedChannel, selectedMachine);
        } else if (id == CHANNEL_PREVIOUS) {
            channelPage = Math.max(0, channelPage - 1);
        } else if (id == CHANNEL_NEXT) {
            channelPage = Math.min(channelPages() - 1, channelPage + 1);
        } else if (id >= CHANNEL_ROW_START && id < CHANNEL_ROW_START + CHANNEL_ROWS) {
            // On page 2, id 43 gives index 2 * 5 + 3 = 13. An index past the list end leaves the
            // selection unchanged.
            int index = channelPage * CHANNEL_ROWS + id - CHANNEL_ROW_START;
            if (index < channelSnapshot.size()) selectedChannel = index;
        } else if (id == CREATE_ENERGY_CHANNEL) {
            handled = coordinator.createChannel(player, ArcaneChannelKind.ENERGY);
            if (handled) selectNewestChannel();
        } else if (id == CREATE_ITEM_CHANNEL) {
            handled = coordinator.createChannel(player, ArcaneChannelKind.ITEMS);
            if (handled) selectNewestChannel();
        } else if (id == DELETE_CHANNEL) {
            handled = coordinator.deleteChannel(player, selectedChannel);
            if (handled) {
                int remaining = coordinator.channels().size();
                // The new channel count is read from the coordinator, not the stale snapshot.
                // Deleting index 4 of 5 leaves 4 channels and selects index 3, while deleting the
                // last channel gives -1.
                selectedChannel = Math.min(selectedChannel, remaining - 1);
            }
        } else if (id == TOGGLE_CHANNEL) {
            handled = coordinator.toggleChannel(player, selectedChannel);
        } else if (id == MACHINE_FILTER_MODE) {
            handled = selectedMachine != null && coordinator.toggleMachineFilterMode(
                    player, selectedChannel, selectedMachine);
        } else if (id >= MACHINE_FILTER_SLOT_START && id < MACHINE_FILTER_SLOT_START + 18) {
            // Id 60 maps to filter slot 0 and id 77 to slot 17, and the filter is built from the
            // stack held on the cursor.
            handled = selectedMachine != null && coordinator.setMachineFilter(player, selectedChannel,
                    selectedMachine, id - MACHINE_FILTER_SLOT_START,
                    ArcaneCoordinatorBlockEntity.itemFilter(getCarried()));
        } else if (id == MACHINE_PRIORITY_DOWN) {
            handled = selectedMachine != null && coordinator.changeMachinePriority(player, selectedChannel, selectedMachine, -1);
        } else if (id == MACHINE_PRIORITY_UP) {
            handled = selectedMachine != null && coordinator.changeMachinePriority(player, selectedChannel, selectedMachine, 1);
        } else if (id == CHANNEL_ENERGY_LIMIT_DOWN) {
            handled = coordinator.changeChannelEnergyLimit(player, selectedChannel, -1);
        } else if (id == CHANNEL_ENERGY_LIMIT_UP) {
            handled = coordinator.changeChannelEnergyLimit(player, selectedChannel, 1);
        } else if (id == CHANNEL_ITEM_TRANSFER_MODE) {
            handled = coordinator.toggleChannelItemTransferMode(player, selectedChannel);
        } else if (id >= CHANNEL_ENERGY_LIMIT_SET_BASE + 1
                && id <= CHANNEL_ENERGY_LIMIT_SET_BASE + 100_000) {
            // Id 5000 sets the limit to 4000; the range check keeps values between 1 and 100000.
            handled = coordinator.setChannelEnergyLimit(
                    player, selectedChannel, id - CHANNEL_ENERGY_LIMIT_SET_BASE);
        } else {
            handled = false;
        }
        // Resetting the tick forces a reload even within the same game tick, so the results of the
        // action are visible at once.
        invalidateSnapshots();
        clampState();
        return handled;
    }

    /**
     * Selects the last channel and the page that holds it; with 7 channels that is index 6 on page
     * 1. With no channels it selects index 0, which clampState later turns into -1.
     */
    private void selectNewestChannel() {
        selectedChannel = Math.max(0, coordinator.channels().size() - 1);
        channelPage = selectedChannel / CHANNEL_ROWS;
    }

    private int machinePages() {
        // Ceiling division with a floor of one page: 15 machines give (15 + 6) / 7 = 3 pages, and
        // 0 machines give 1.
        return Math.max(1, (machineSnapshot.size() + MACHINE_ROWS - 1) / MACHINE_ROWS);
    }

    private int channelPages() {
        return Math.max(1, (channelSnapshot.size() + CHANNEL_ROWS - 1) / CHANNEL_ROWS);
    }

    /**
     * Keeps both pages within their page counts and keeps selectedChannel a valid index, or -1
     * when there are no channels, after a list shrinks.
     */
    private void clampState() {
        machinePage = Math.max(0, Math.min(machinePage, machinePages() - 1));
        channelPage = Math.max(0, Math.min(channelPage, channelPages() - 1));
        selectedChannel = channelSnapshot.isEmpty() ? -1
                : Math.max(0, Math.min(selectedChannel, channelSnapshot.size() - 1));
    }

    @Nullable
    private ArcaneCoordinatorBlockEntity.MachineSnapshot machineAtRow(int row) {
        int index = machinePage * MACHINE_ROWS + row;
        return index >= 0 && index < machineSnapshot.size() ? machineSnapshot.get(index) : null;
    }

    @Nullable
    private ArcaneNetworkChannel channelAtRow(int row) {
        int index = channelPage * CHANNEL_ROWS + row;
        return index >= 0 && index < channelSnapshot.size() ? channelSnapshot.get(index) : null;
    }

    @Nullable
    private ArcaneCoordinatorBlockEntity.MachineSnapshot selectedMachine() {
        if (selectedMachine == null) return null;
        return machineSnapshot.stream()
                .filter(snapshot -> snapshot.position().equals(selectedMachine))
                .findFirst().orElse(null);
    }

    @Nullable
    private ArcaneNetworkChannel selectedChannel() {
        // Returns null for -1 or an index beyond the snapshot.
        return selectedChannel >= 0 && selectedChannel < channelSnapshot.size()
                ? channelSnapshot.get(selectedChannel) : null;
    }

    private void refreshSnapshots() {
        if (coordinator == null) return;
        // A block entity with no level uses tick 0, so the snapshots are read once and kept until
        // invalidated.
        long tick = coordinator.getLevel() == null ? 0L : coordinator.getLevel().getGameTime();
        // Caches per game tick because CoordinatorData.get calls this for every one of the 150
        // slot reads.
        if (snapshotTick == tick) return;
        machineSnapshot = coordinator.machineSnapshots();
        channelSnapshot = coordinator.channels();
        snapshotTick = tick;
        // Clamps on every reload, so paging and selection follow list changes made outside this
        // menu.
        clampState();
    }

    private void invalidateSnapshots() {
        // Reloads right away rather than waiting for the next tick.
        snapshotTick = Long.MIN_VALUE;
        refreshSnapshots();
    }

    @Override
    public boolean stillValid(Player player) {
        // Checks the viewer against the coordinator block through the level access; with
        // ContainerLevelAccess.NULL this falls back to its default of true.
        return stillValid(access, player, TechnologyBlocks.ARCANE_COORDINATOR.get());
    }

    @Override
    public ItemStack quickMoveStack(Player player, int slotIndex) { return ItemStack.EMPTY; }

    /**
     * Computes each slot from the current snapshots and selection when it is read. Every read
     * first refreshes the snapshots, which is cheap after the first read in a tick, and resolves
     * the selected machine and channel.
     */
    private final class CoordinatorData implements ContainerData {
        @Override
        public int get(int index) {
            refreshSnapshots();
            var machine = selectedMachine();
            var channel = selectedChannel();
            return switch (index) {
                case DATA_MACHINE_PAGE -> machinePage;
                case DATA_MACHINE_PAGES -> machinePages();
                case DATA_CHANNEL_PAGE -> channelPage;
                case DATA_CHANNEL_PAGES -> channelPages();
                case DATA_CHANNEL_COUNT -> channelSnapshot.size();
                case DATA_SELECTED_CHANNEL -> selectedChannel;
                case DATA_SELECTED_CHANNEL_PRESENT -> channel == null ? 0 : 1;
                case DATA_SELECTED_CHANNEL_ID -> channel == null ? 0 : channel.id();
                case DATA_SELECTED_CHANNEL_KIND -> channel == null ? -1 : channel.kind().ordinal();
                case DATA_SELECTED_CHANNEL_ACTIVE -> channel != null && channel.active() ? 1 : 0;
                // Reports 5 when no machine is selected; otherwise reads the machine's priority on
                // the selected channel.
                case DATA_SELECTED_MACHINE_PRIORITY -> machine == null ? 5 : coordinator.channelPriority(
                        selectedChannel, machine.position());
                case DATA_SELECTED_MACHINE_FILTER_MODE -> machine == null ? 0 : coordinator
                        .channelItemFilterMode(selectedChannel, machine.position()).ordinal();
                case DATA_SELECTED_CHANNEL_ONLINE -> channel != null && coordinator.channelOnline(channel) ? 1 : 0;
                case DATA_CAN_EDIT -> coordinator.canEdit(viewer) ? 1 : 0;
                // Fixed values reported whatever the coordinator's state.
                case DATA_RANGE -> 32;
                case DATA_THROUGHPUT -> 100_000;
                case DATA_ITEM_INTERVAL -> 5;
                case DATA_IDENTIFIED -> coordinator.identifiedMachineCount();
                case DATA_ONLINE -> coordinator.onlineIdentifiedMachineCount();
                case DATA_DISCOVERED -> coordinator.discoveredCount();
                case DATA_ENERGY_MOVED -> coordinator.lastEnergyMoved();
                case DATA_ITEMS_MOVED -> coordinator.lastItemsMoved();
                case DATA_SELECTED_MACHINE_PRESENT -> machine == null ? 0 : 1;
                // A machine counts as connected when its mode on the selected channel is anything
                // other than DISABLED.
                case DATA_SELECTED_MACHINE_CONNECTED -> machine != null && coordinator.channelMode(
                        selectedChannel, machine.position()) != MachineConnectionMode.DISABLED ? 1 : 0;
                case DATA_SELECTED_MACHINE_ONLINE -> machine != null && machine.online() ? 1 : 0;
                case DATA_SELECTED_MACHINE_TYPE -> machine == null ? -1 : machine.type().ordinal();
                case DATA_SELECTED_MACHINE_CONNECTION -> machine == null ? 0 : coordinator
                        .channelMode(selectedChannel, machine.position()).ordinal();
                case DATA_SELECTED_MACHINE_X -> machine == null ? 0 : machine.position().getX();
                case DATA_SELECTED_MACHINE_Y -> machine == null ? 0 : machine.position().getY();
                case DATA_SELECTED_MACHINE_Z -> machine == null ? 0 : machine.position().getZ();
                // Reports 4000 when no channel is selected.
                case DATA_SELECTED_CHANNEL_ENERGY_LIMIT -> channel == null ? 4_000 : channel.energyTransferLimit();
                case DATA_SELECTED_CHANNEL_ITEM_TRANSFER_MODE -> channel == null ? 0 : channel.itemTransferMode().ordinal();
                default -> {
                    // Index 50 gives offset 18, which is row 2 and field 2, the Y coordinate. Rows
                    // on the current machine page that are empty report 0 in every field.
                    if (index >= MACHINE_DATA_START && index < MACHINE_DATA_START + MACHINE_ROWS * MACHINE_DATA_STRIDE) {
                        int offset = index - MACHINE_DATA_START;
                        var row = machineAtRow(offset / MACHINE_DATA_STRIDE);
                        yield row == null ? 0 : machineValue(row, offset % MACHINE_DATA_STRIDE);
                    }
                    // Index 110 gives offset 14, which is row 2 and field 0, the presence flag.
                    if (index >= CHANNEL_DATA_START && index < CHANNEL_DATA_START + CHANNEL_ROWS * CHANNEL_DATA_STRIDE) {
                        int offset = index - CHANNEL_DATA_START;
                        var row = channelAtRow(offset / CHANNEL_DATA_STRIDE);
                        yield row == null ? 0 : channelValue(row, offset % CHANNEL_DATA_STRIDE);
                    }
                    if (index >= FILTER_DATA_START && index < DATA_SELECTED_MACHINE_FACE) {
                        int slot = index - FILTER_DATA_START;
                        // Filter slots 131 to 148 map to slots 0 to 17 and read -1 when no machine
                        // is selected; otherwise each reads the raw item id of that filter entry.
                        yield machine == null ? -1
                                : ArcaneCoordinatorBlockEntity.rawItemId(coordinator.channelItemFilters(
                                        selectedChannel, machine.position()).get(slot));
                    }
                    if (index == DATA_SELECTED_MACHINE_FACE) {
                        // Reports FRONT when no machine is selected.
                        yield machine == null ? MachineRelativeFace.FRONT.ordinal()
                                : coordinator.channelFace(selectedChannel, machine.position()).ordinal();
                    }
                    // Indices not covered above, such as 88 to 95, read as 0.
                    yield 0;
                }
            };
        }

        /**
         * Field 0 is always 1, so the screen can tell a filled row from an empty one, which reads
         * all zeros. Fields 5 and 7 depend on the currently selected channel.
         */
        private int machineValue(ArcaneCoordinatorBlockEntity.MachineSnapshot row, int field) {
            return switch (field) {
                case 0 -> 1;
                case 1 -> row.position().getX();
                case 2 -> row.position().getY();
                case 3 -> row.position().getZ();
                case 4 -> row.type().ordinal();
                case 5 -> coordinator.channelMode(selectedChannel, row.position()) != MachineConnectionMode.DISABLED ? 1 : 0;
                case 6 -> row.online() ? 1 : 0;
                case 7 -> coordinator.channelMode(selectedChannel, row.position()).ordinal();
                default -> 0;
            };
        }

        private int channelValue(ArcaneNetworkChannel row, int field) {
            // Field 0 marks a filled row, and fields 4 and 5 are always 0.
            return switch (field) {
                case 0 -> 1;
                case 1 -> row.id();
                case 2 -> row.kind().ordinal();
                case 3 -> row.active() ? 1 : 0;
                case 4, 5 -> 0;
                case 6 -> coordinator.channelOnline(row) ? 1 : 0;
                default -> 0;
            };
        }

        @Override
        public void set(int index, int value) {}

        @Override
        public int getCount() { return DATA_COUNT; }
    }
}
