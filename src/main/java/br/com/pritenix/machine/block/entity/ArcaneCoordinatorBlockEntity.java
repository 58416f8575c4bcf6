/*
 * Keeps a list of arcane endpoints found near this block, groups them into numbered energy or item
 * channels, and moves energy every server tick and items every ITEM_TRANSFER_INTERVAL_TICKS ticks
 * from output connections to input connections. serverTick sets the order: drop expired flow
 * visuals, rescan when the refresh tick is due, route energy, route items, update the block's
 * ACTIVE property, then send at most one client update for changed visuals. Player edits go
 * through owner-checked methods that replace whole channel records and then call changedAndSync.
 * Routing serves destinations in priority groups, highest first, and rotating cursors change which
 * destination and source go first. Flow visuals are short-lived records that go only into the
 * client update tag, never into saved data.
 */
package br.com.pritenix.machine.block.entity;

import br.com.pritenix.machine.MachineConnectionMode;
import br.com.pritenix.machine.MachineRelativeFace;
import br.com.pritenix.machine.arcane.ArcaneChannelConnection;
import br.com.pritenix.machine.arcane.ArcaneChannelKind;
import br.com.pritenix.machine.arcane.ArcaneCoordinatorTuning;
import br.com.pritenix.machine.arcane.ArcaneEndpointIndex;
import br.com.pritenix.machine.arcane.ArcaneEndpointType;
import br.com.pritenix.machine.arcane.ArcaneItemFilterMode;
import br.com.pritenix.machine.arcane.ArcaneMachineLink;
import br.com.pritenix.machine.arcane.ArcaneNetworkChannel;
import br.com.pritenix.machine.arcane.NeoForgeArcaneEndpoint;
import br.com.pritenix.machine.block.ArcaneCoordinatorBlock;
import br.com.pritenix.machine.menu.ArcaneCoordinatorMenu;
import br.com.pritenix.machine.registry.TechnologyBlockEntities;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.neoforged.neoforge.transfer.ResourceHandler;
import net.neoforged.neoforge.transfer.energy.EnergyHandler;
import net.neoforged.neoforge.transfer.energy.EnergyHandlerUtil;
import net.neoforged.neoforge.transfer.item.ItemResource;
import net.neoforged.neoforge.transfer.transaction.Transaction;

import org.jetbrains.annotations.Nullable;

public final class ArcaneCoordinatorBlockEntity extends BlockEntity implements MenuProvider {
    /**
     * Keys used by saveAdditional and loadAdditional; only getUpdateTag writes
     * PRESENTATION_FLOWS_KEY, and saveAdditional never does.
     */
    private static final String OWNER_KEY = "Owner";
    private static final String MACHINES_KEY = "MachineLinks";
    private static final String CHANNELS_KEY = "ArcaneChannels";
    private static final String NEXT_CHANNEL_ID_KEY = "NextChannelId";
    private static final String PRESENTATION_FLOWS_KEY = "PresentationFlows";

    /**
     * Flow kinds stored in PresentationFlow.kind; presentFlow refreshes a FLOW_ENERGY visual at
     * most once every 5 ticks, but refreshes a FLOW_ITEM visual on every move.
     */
    public static final int FLOW_NONE = 0;
    public static final int FLOW_ENERGY = 1;
    public static final int FLOW_ITEM = 2;

    /**
     * Item id for flows that carry no item, such as energy flows or a PresentationFlow built with
     * a null id.
     */
    private static final Identifier NO_PRESENTED_ITEM =
            Identifier.fromNamespaceAndPath("minecraft", "air");

    /**
     * Null means unclaimed: canEdit then lets any player edit, and assignOwner only fills it while
     * it is still null.
     */
    @Nullable
    private UUID owner;
    /**
     * Persistent endpoint links, unique by position because rememberDiscoveredMachines checks
     * machineIndex before adding; every lookup is a linear scan.
     */
    private final List<ArcaneMachineLink> knownMachines = new ArrayList<>();
    /**
     * The list order is the index the edit methods take, so deleting a channel shifts the later
     * ones down; ids from nextChannelId stay fixed and break routing ties.
     */
    private final List<ArcaneNetworkChannel> channels = new ArrayList<>();
    /**
     * Only grows, so deleted ids are never reused; the constructor uses id 1 for the default
     * energy channel.
     */
    private int nextChannelId = 1;
    /**
     * Result of the latest scan; never saved, and refreshDiscovery replaces it as a whole.
     */
    private List<DiscoveredMachine> discovered = List.of();
    /**
     * Game time of the next automatic rescan; it is not saved and starts at zero, so the first
     * server tick after creation or load scans at once.
     */
    private long nextDiscoveryTick;
    /**
     * Rotation cursors that move forward on each use; every read goes through Math.floorMod, so an
     * index stays in range even after an int overflow makes a cursor negative.
     */
    private int energySourceCursor;
    private int energyDestinationCursor;
    private int itemSourceCursor;
    private int itemDestinationCursor;
    /**
     * Totals for display; lastItemsMoved changes only on item ticks, so between them it holds the
     * count from the last item cycle.
     */
    private int lastEnergyMoved;
    private int lastItemsMoved;
    /**
     * Each recorded or refreshed flow takes the next value, so a refreshed flow differs from the
     * old one even when its ends and faces are the same.
     */
    private int flowSequence;
    private final List<PresentationFlow> presentationFlows = new ArrayList<>();
    /**
     * Set by presentFlow and cleared by flushPresentationSync, so many flows in one tick cause a
     * single block update.
     */
    private boolean presentationDirty;

    /**
     * Each new coordinator starts with one energy channel that has id 1; loadAdditional replaces
     * this list when saved data exists.
     */
    public ArcaneCoordinatorBlockEntity(BlockPos pos, BlockState state) {
        super(TechnologyBlockEntities.ARCANE_COORDINATOR.get(), pos, state);
        this.channels.add(ArcaneNetworkChannel.createEmpty(this.nextChannelId++, ArcaneChannelKind.ENERGY));
    }

    /**
     * Works only on the server. Energy routes every tick; items route only on game times that are
     * exact multiples of ITEM_TRANSFER_INTERVAL_TICKS.
     */
    public static void serverTick(Level level, BlockPos pos, BlockState state, ArcaneCoordinatorBlockEntity coordinator) {
        if (!(level instanceof ServerLevel serverLevel)) {
            return;
        }
        long gameTick = serverLevel.getGameTime();
        // Expired visuals go first, so flows recorded during this tick's routing start from a
        // current list.
        coordinator.prunePresentationFlows(gameTick);
        // Rescans at most once per DISCOVERY_REFRESH_TICKS, unless the public refreshDiscovery()
        // forces one earlier, which also resets the schedule.
        if (gameTick >= coordinator.nextDiscoveryTick) {
            coordinator.refreshDiscovery(serverLevel);
        }
        coordinator.lastEnergyMoved = coordinator.routeEnergy(serverLevel);
        if (gameTick % ArcaneCoordinatorTuning.ITEM_TRANSFER_INTERVAL_TICKS == 0L) {
            coordinator.lastItemsMoved = coordinator.routeItems(serverLevel);
        }
        // Runs after routing so the ACTIVE property matches the links this tick used; the flush
        // comes last so its update carries every flow recorded this tick.
        coordinator.updateActiveState(serverLevel);
        coordinator.flushPresentationSync(serverLevel);
    }

    /**
     * Only the first claim takes effect; later calls, even by other players, change nothing.
     */
    public void assignOwner(ServerPlayer player) {
        if (this.owner == null) {
            this.owner = player.getUUID();
            this.changedAndSync();
        }
    }

    public boolean canEdit(Player player) {
        return this.owner == null || this.owner.equals(player.getUUID());
    }

    /**
     * Does nothing on the client or before a level is set.
     */
    public void refreshDiscovery() {
        if (this.level instanceof ServerLevel serverLevel) {
            this.refreshDiscovery(serverLevel);
        }
    }

    /**
     * Keeps only NeoForgeArcaneEndpoint results and stores their positions as immutable copies.
     * Pruning runs before remembering: if an endpoint of a different type now sits at a known
     * position, pruning removes the old link and this same pass adds it again with the new type.
     */
    private void refreshDiscovery(ServerLevel level) {
        this.discovered = ArcaneEndpointIndex.discover(level, this.worldPosition, ArcaneCoordinatorTuning.DISCOVERY_RANGE).stream()
                .filter(NeoForgeArcaneEndpoint.class::isInstance)
                .map(NeoForgeArcaneEndpoint.class::cast)
                .map(endpoint -> new DiscoveredMachine(endpoint.arcaneEndpointPosition().immutable(), endpoint.arcaneEndpointType()))
                .toList();
        boolean changed = pruneBrokenMachines(level);
        // The compound |= still calls rememberDiscoveredMachines when pruning already reported a
        // change, so both steps always run.
        changed |= rememberDiscoveredMachines();
        if (changed) {
            this.changedAndSync();
        }
        this.nextDiscoveryTick = level.getGameTime() + ArcaneCoordinatorTuning.DISCOVERY_REFRESH_TICKS;
    }

    /**
     * Only adds; a machine that drops out of later scans stays known until pruneBrokenMachines
     * removes it.
     */
    private boolean rememberDiscoveredMachines() {
        boolean changed = false;
        for (DiscoveredMachine machine : this.discovered) {
            if (this.machineIndex(machine.position()) >= 0) {
                continue;
            }
            this.knownMachines.add(discoveredMachine(machine.position(), machine.type()));
            changed = true;
        }
        return changed;
    }

    /**
     * Positions in unloaded chunks are skipped, so their links survive. A link is removed when its
     * block entity is no longer an endpoint, is not loaded, or has a different type. Distance is
     * not checked here, so a machine out of range stays known, and resolve then reports it
     * offline.
     */
    private boolean pruneBrokenMachines(ServerLevel level) {
        Set<BlockPos> brokenPositions = new HashSet<>();
        for (ArcaneMachineLink machine : this.knownMachines) {
            BlockPos position = machine.position();
            if (!level.hasChunkAt(position)) {
                continue;
            }

            if (level.getBlockEntity(position) instanceof NeoForgeArcaneEndpoint endpoint
                    && endpoint.isArcaneEndpointLoaded()
                    && endpoint.arcaneEndpointType() == machine.type()) {
                continue;
            }

            brokenPositions.add(position);
        }
        return this.removeMachinesAt(brokenPositions);
    }

    /**
     * Returns false when nothing matched, so callers skip the save and sync. It also strips each
     * removed position from every channel's connections and drops any flow visual that starts or
     * ends there.
     */
    private boolean removeMachinesAt(Set<BlockPos> positions) {
        if (positions.isEmpty()) {
            return false;
        }

        boolean removed = this.knownMachines.removeIf(machine -> positions.contains(machine.position()));
        if (!removed) {
            return false;
        }

        // Channel records are replaced rather than changed in place, so each withoutConnection
        // result is stored back at the same index.
        for (int index = 0; index < this.channels.size(); index++) {
            ArcaneNetworkChannel channel = this.channels.get(index);
            for (BlockPos position : positions) {
                channel = channel.withoutConnection(position);
            }
            this.channels.set(index, channel);
        }
        this.presentationFlows.removeIf(flow -> positions.contains(flow.source()) || positions.contains(flow.destination()));
        return true;
    }

    /**
     * Combines known links with discovered positions that are not yet known, so each position
     * appears once. reversed() applies only to the online key, which puts online machines first;
     * ties go to the nearer machine and then to asLong, so the order is the same on every call.
     */
    public List<MachineSnapshot> machineSnapshots() {
        List<MachineSnapshot> result = new ArrayList<>();
        for (ArcaneMachineLink machine : this.knownMachines) {
            result.add(new MachineSnapshot(machine.position(), machine.type(), this.resolve(machine) != null));
        }
        for (DiscoveredMachine machine : this.discovered) {
            if (this.machineIndex(machine.position()) >= 0) {
                continue;
            }
            result.add(new MachineSnapshot(machine.position(), machine.type(), this.resolve(machine.position(), machine.type()) != null));
        }
        result.sort(Comparator
                .comparing(MachineSnapshot::online).reversed()
                .thenComparing(snapshot -> snapshot.position().distSqr(this.worldPosition))
                .thenComparing(snapshot -> snapshot.position().asLong()));
        // The caller gets an unmodifiable list.
        return List.copyOf(result);
    }

    public int identifiedMachineCount() {
        return this.knownMachines.size();
    }

    public int discoveredCount() {
        return this.discovered.size();
    }

    /**
     * Resolves every known link on each call, so the cost grows with the number of known machines.
     */
    public int onlineIdentifiedMachineCount() {
        int count = 0;
        for (ArcaneMachineLink machine : this.knownMachines) {
            if (this.resolve(machine) != null) {
                count++;
            }
        }
        return count;
    }

    public int lastEnergyMoved() {
        return this.lastEnergyMoved;
    }

    public int lastItemsMoved() {
        return this.lastItemsMoved;
    }

    /**
     * Unmodifiable copy; changes have to go through the owner-checked edit methods.
     */
    public List<ArcaneNetworkChannel> channels() {
        return List.copyOf(this.channels);
    }

    /**
     * A null kind is rejected. The new channel takes the next id and goes to the end of the list.
     */
    public boolean createChannel(Player player, ArcaneChannelKind kind) {
        if (!this.canEdit(player) || kind == null) {
            return false;
        }
        this.channels.add(ArcaneNetworkChannel.createEmpty(this.nextChannelId++, kind));
        this.changedAndSync();
        return true;
    }

    /**
     * Later channels shift down one index, so the caller's index has to match the current list.
     * Deleting the last channel leaves none, and routing and hasOperationalLink then find nothing.
     */
    public boolean deleteChannel(Player player, int index) {
        if (!this.validChannelEdit(player, index)) {
            return false;
        }
        this.channels.remove(index);
        this.changedAndSync();
        return true;
    }

    public boolean toggleChannel(Player player, int index) {
        if (!this.validChannelEdit(player, index)) {
            return false;
        }
        ArcaneNetworkChannel channel = this.channels.get(index);
        this.channels.set(index, channel.withActive(!channel.active()));
        this.changedAndSync();
        return true;
    }

    /**
     * Only connections that can receive take a priority, because routing uses priority to order
     * destinations; the new value is the current priority plus delta, so a negative delta lowers
     * it.
     */
    public boolean changeMachinePriority(Player player, int channelIndex, BlockPos position, int delta) {
        if (!this.validChannelEdit(player, channelIndex) || position == null) {
            return false;
        }
        ArcaneNetworkChannel channel = this.channels.get(channelIndex);
        ArcaneMachineLink machine = this.machineAt(position);
        if (machine == null || !channel.kind().supports(machine.type())) {
            return false;
        }
        if (!channel.modeAt(position).allowsInput()) {
            return false;
        }
        this.channels.set(channelIndex, channel.withConnectionPriority(position, channel.priorityAt(position) + delta));
        this.changedAndSync();
        return true;
    }

    /**
     * Slot must be in 0..17; accepted only on item channels and only for a known machine whose
     * type the channel supports. The string is stored in the form itemFilter produces, for example
     * minecraft:stone.
     */
    public boolean setMachineFilter(Player player, int channelIndex, BlockPos position, int slot, String filter) {
        if (!this.validChannelEdit(player, channelIndex) || position == null
                || slot < 0 || slot >= 18) {
            return false;
        }
        ArcaneNetworkChannel channel = this.channels.get(channelIndex);
        ArcaneMachineLink machine = this.machineAt(position);
        if (channel.kind() != ArcaneChannelKind.ITEMS
                || machine == null
                || !channel.kind().supports(machine.type())) {
            return false;
        }
        this.channels.set(channelIndex, channel.withConnectionItemFilter(position, slot, filter));
        this.changedAndSync();
        return true;
    }

    /**
     * Steps the connection's filter mode to the one given by next().
     */
    public boolean toggleMachineFilterMode(Player player, int channelIndex, BlockPos position) {
        if (!this.validChannelEdit(player, channelIndex) || position == null) {
            return false;
        }
        ArcaneNetworkChannel channel = this.channels.get(channelIndex);
        ArcaneMachineLink machine = this.machineAt(position);
        if (channel.kind() != ArcaneChannelKind.ITEMS
                || machine == null
                || !channel.kind().supports(machine.type())) {
            return false;
        }
        this.channels.set(channelIndex, channel.withConnectionItemFilterMode(position, channel.itemFilterModeAt(position).next()));
        this.changedAndSync();
        return true;
    }

    /**
     * A direction of 0 is rejected; the step size comes from
     * ArcaneCoordinatorTuning.stepEnergyTransferLimit.
     */
    public boolean changeChannelEnergyLimit(Player player, int index, int direction) {
        if (!this.validChannelEdit(player, index)
                || this.channels.get(index).kind() != ArcaneChannelKind.ENERGY
                || direction == 0) {
            return false;
        }
        ArcaneNetworkChannel channel = this.channels.get(index);
        int next = ArcaneCoordinatorTuning.stepEnergyTransferLimit(channel.energyTransferLimit(), direction);
        this.channels.set(index, channel.withEnergyTransferLimit(next));
        this.changedAndSync();
        return true;
    }

    /**
     * The limit is clamped first; when the clamped value equals the current one, this reports
     * success without saving or syncing.
     */
    public boolean setChannelEnergyLimit(Player player, int index, int limit) {
        if (!this.validChannelEdit(player, index)
                || this.channels.get(index).kind() != ArcaneChannelKind.ENERGY) {
            return false;
        }
        ArcaneNetworkChannel channel = this.channels.get(index);
        int clamped = ArcaneCoordinatorTuning.clampEnergyTransferLimit(limit);
        if (channel.energyTransferLimit() == clamped) {
            return true;
        }
        this.channels.set(index, channel.withEnergyTransferLimit(clamped));
        this.changedAndSync();
        return true;
    }

    /**
     * The mode's operationLimit caps how many items each source and destination pair may move in
     * one item cycle (see moveOneItem).
     */
    public boolean toggleChannelItemTransferMode(Player player, int index) {
        if (!this.validChannelEdit(player, index)
                || this.channels.get(index).kind() != ArcaneChannelKind.ITEMS) {
            return false;
        }
        ArcaneNetworkChannel channel = this.channels.get(index);
        this.channels.set(index, channel.withItemTransferMode(channel.itemTransferMode().next()));
        this.changedAndSync();
        return true;
    }

    /**
     * A null or unknown position finds no machine, because machineIndex never matches it, so the
     * call is rejected.
     */
    public boolean cycleChannelConnection(Player player, int channelIndex, BlockPos position) {
        if (!this.validChannelEdit(player, channelIndex)) {
            return false;
        }
        ArcaneMachineLink machine = this.machineAt(position);
        ArcaneNetworkChannel channel = this.channels.get(channelIndex);
        if (machine == null || !channel.kind().supports(machine.type())) {
            return false;
        }
        MachineConnectionMode next = channel.modeAt(position).next();
        this.channels.set(channelIndex, channel.withConnection(position, next));
        this.changedAndSync();
        return true;
    }

    /**
     * Universal connectors are excluded, so their face always reads as the channel's stored
     * default.
     */
    public boolean cycleChannelFace(Player player, int channelIndex, BlockPos position) {
        if (!this.validChannelEdit(player, channelIndex)) {
            return false;
        }
        ArcaneMachineLink machine = this.machineAt(position);
        ArcaneNetworkChannel channel = this.channels.get(channelIndex);
        if (machine == null
                || machine.type() == ArcaneEndpointType.UNIVERSAL_ARCANE_CONNECTOR
                || !channel.kind().supports(machine.type())) {
            return false;
        }
        MachineRelativeFace next = channel.faceAt(position).next();
        this.channels.set(channelIndex, channel.withConnectionFace(position, next));
        this.changedAndSync();
        return true;
    }

    /**
     * The read accessors below return fixed defaults for an out-of-range channel index instead of
     * throwing.
     */
    public MachineConnectionMode channelMode(int index, BlockPos position) {
        return index >= 0 && index < this.channels.size()
                ? this.channels.get(index).modeAt(position)
                : MachineConnectionMode.DISABLED;
    }

    public MachineRelativeFace channelFace(int index, BlockPos position) {
        return index >= 0 && index < this.channels.size()
                ? this.channels.get(index).faceAt(position)
                : MachineRelativeFace.FRONT;
    }

    public int channelPriority(int index, BlockPos position) {
        return index >= 0 && index < this.channels.size()
                ? this.channels.get(index).priorityAt(position)
                : 5;
    }

    /**
     * For a bad index, a throwaway disabled connection supplies the default empty filter list.
     */
    public List<String> channelItemFilters(int index, BlockPos position) {
        return index >= 0 && index < this.channels.size()
                ? this.channels.get(index).itemFiltersAt(position)
                : new ArcaneChannelConnection(
                        position,
                        MachineConnectionMode.DISABLED,
                        MachineRelativeFace.FRONT).itemFilters();
    }

    public ArcaneItemFilterMode channelItemFilterMode(int index, BlockPos position) {
        return index >= 0 && index < this.channels.size()
                ? this.channels.get(index).itemFilterModeAt(position)
                : ArcaneItemFilterMode.WHITELIST;
    }

    /**
     * True when the channel is active and at least one non-disabled connection resolves to a
     * loaded endpoint of a supported type; this is the same test hasOperationalLink applies to
     * each channel.
     */
    public boolean channelOnline(ArcaneNetworkChannel channel) {
        if (!channel.active()) {
            return false;
        }
        for (ArcaneChannelConnection connection : channel.connections()) {
            if (connection.mode() == MachineConnectionMode.DISABLED) {
                continue;
            }
            ArcaneMachineLink machine = this.machineAt(connection.position());
            if (machine != null && channel.kind().supports(machine.type()) && this.resolve(machine) != null) {
                return true;
            }
        }
        return false;
    }

    private boolean validChannelEdit(Player player, int index) {
        return this.canEdit(player) && index >= 0 && index < this.channels.size();
    }

    /**
     * An empty stack gives the blank string that the filter code skips; any other stack gives its
     * registry key.
     */
    public static String itemFilter(ItemStack stack) {
        return stack.isEmpty() ? "" : BuiltInRegistries.ITEM.getKey(stack.getItem()).toString();
    }

    /**
     * Walks the whole item registry and compares key strings, so each call is linear in the number
     * of items; a null, blank or unknown filter gives -1.
     */
    public static int rawItemId(String filter) {
        if (filter == null || filter.isBlank()) {
            return -1;
        }

        for (Item item : BuiltInRegistries.ITEM) {
            if (BuiltInRegistries.ITEM.getKey(item).toString().equals(filter)) {
                return BuiltInRegistries.ITEM.getId(item);
            }
        }
        return -1;
    }

    /**
     * Builds one entry for each receiving connection of each active energy channel that has at
     * least one resolvable output. A connection in a mode that allows both ways can be both source
     * and destination, and moveEnergyIntoDestination skips it as its own source. Sorting puts the
     * highest priority first, then the lower channel id, then position. Runs of equal priority
     * form groups that share what is left of ENERGY_THROUGHPUT_PER_TICK; for priorities 8, 8, 5,
     * the first group is entries 0 to 1, and the 5 is served only if the budget is not used up.
     */
    private int routeEnergy(ServerLevel level) {
        List<EnergyDestination> destinations = new ArrayList<>();
        for (ArcaneNetworkChannel channel : this.channels) {
            if (!channel.active() || channel.kind() != ArcaneChannelKind.ENERGY) {
                continue;
            }
            List<ResolvedChannelConnection> sources = this.resolvedChannelConnections(channel, true, false);
            if (sources.isEmpty()) {
                continue;
            }
            for (ResolvedChannelConnection destination : this.resolvedChannelConnections(channel, false, true)) {
                destinations.add(new EnergyDestination(channel, sources, destination));
            }
        }

        destinations.sort(Comparator
                .comparingInt((EnergyDestination value) -> value.destination().connection().priority()).reversed()
                .thenComparingInt(value -> value.channel().id())
                .thenComparingLong(value -> value.destination().machine().position().asLong()));

        // Shared by all priority groups in this tick, so each channel's energyTransferLimit caps
        // what that channel moves per tick in total.
        Map<Integer, Integer> movedByChannel = new HashMap<>();
        int total = 0;
        final int tickLimit = ArcaneCoordinatorTuning.ENERGY_THROUGHPUT_PER_TICK;
        int index = 0;
        while (index < destinations.size() && total < tickLimit) {
            int priority = destinations.get(index).destination().connection().priority();
            int end = index + 1;
            while (end < destinations.size()
                    && destinations.get(end).destination().connection().priority() == priority) {
                end++;
            }
            total += this.routeEnergyPriority(
                    level,
                    destinations.subList(index, end),
                    tickLimit - total,
                    movedByChannel);
            index = end;
        }
        // Moves once per tick, so next tick each group's rotation starts one destination later.
        this.energyDestinationCursor++;
        return total;
    }

    /**
     * Runs rounds over the rotated group. Each round, a channel's share is the ceiling of its
     * available energy divided by its active destinations, and the global share is the ceiling of
     * the remaining budget divided by all active destinations. With a budget of 1000 and 3
     * destinations, the global share is 334; a channel with 2 destinations, 500 of limit left and
     * 300 stored gets ceil(300/2) = 150, so each of its destinations asks for 150.
     */
    private int routeEnergyPriority(
            ServerLevel level,
            List<EnergyDestination> priorityGroup,
            int limit,
            Map<Integer, Integer> movedByChannel) {
        List<EnergyDestination> active = rotated(priorityGroup, this.energyDestinationCursor);
        int total = 0;
        while (total < limit && !active.isEmpty()) {
            Map<Integer, Integer> activeByChannel = new HashMap<>();
            for (EnergyDestination value : active) {
                activeByChannel.merge(value.channel().id(), 1, Integer::sum);
            }

            Map<Integer, Integer> channelShares = new HashMap<>();
            for (EnergyDestination value : active) {
                int channelId = value.channel().id();
                if (channelShares.containsKey(channelId)) {
                    continue;
                }
                // Available energy is the channel's unused per-tick limit, capped by what its
                // sources hold in total.
                int channelRemaining = Math.max(0,
                        value.channel().energyTransferLimit()
                                - movedByChannel.getOrDefault(channelId, 0));
                int available = Math.min(channelRemaining, this.availableEnergy(value.sources()));
                int count = activeByChannel.get(channelId);
                // Ceiling division with a minimum of 1 means a small positive amount, such as 1
                // unit split over 3 destinations, still gets requested.
                channelShares.put(channelId, available <= 0 ? 0 : Math.max(1, (available + count - 1) / count));
            }

            int globalRemaining = limit - total;
            // The loop condition keeps active non-empty, so this division is defined.
            int globalShare = Math.max(1, (globalRemaining + active.size() - 1) / active.size());
            boolean movedAny = false;
            List<EnergyDestination> next = new ArrayList<>();
            for (EnergyDestination value : active) {
                int channelId = value.channel().id();
                int channelRemaining = Math.max(0,
                        value.channel().energyTransferLimit()
                                - movedByChannel.getOrDefault(channelId, 0));
                int request = Math.min(
                        Math.min(globalShare, channelShares.get(channelId)),
                        Math.min(channelRemaining, limit - total));
                if (request <= 0) {
                    continue;
                }

                int moved = this.moveEnergyIntoDestination(level, value, request);
                if (moved > 0) {
                    movedAny = true;
                    total += moved;
                    movedByChannel.merge(channelId, moved, Integer::sum);
                }
                // A destination that took its whole request, while both the budget and its channel
                // limit still have room, goes on to the next round; one that took less drops out.
                if (moved == request
                        && total < limit
                        && movedByChannel.get(channelId) < value.channel().energyTransferLimit()) {
                    next.add(value);
                }
            }
            // A round that moved nothing stops the loop, so destinations that keep refusing cannot
            // spin forever.
            if (!movedAny) {
                break;
            }
            active = next;
        }
        return total;
    }

    /**
     * Adds up stored energy over sources that expose a handler and treats a negative amount as
     * zero. It stops at Integer.MAX_VALUE, so the cast below never overflows.
     */
    private int availableEnergy(List<ResolvedChannelConnection> sources) {
        long total = 0L;
        for (ResolvedChannelConnection source : sources) {
            EnergyHandler handler = source.endpoint().arcaneEnergy(source.connection().face());
            if (handler == null) {
                continue;
            }
            total += Math.max(0L, handler.getAmountAsLong());
            if (total >= Integer.MAX_VALUE) {
                return Integer.MAX_VALUE;
            }
        }
        return (int) total;
    }

    /**
     * Each call moves energySourceCursor forward, so successive destinations start from different
     * sources. Sources are skipped when they are the destination itself, are empty, or fail
     * shouldMoveEnergy. Each source moves inside its own root transaction, and only a positive
     * move is committed and shown as a flow.
     */
    private int moveEnergyIntoDestination(ServerLevel level, EnergyDestination route, int limit) {
        EnergyHandler destinationEnergy = route.destination()
                .endpoint()
                .arcaneEnergy(route.destination().connection().face());
        if (destinationEnergy == null || route.sources().isEmpty()) {
            return 0;
        }

        int total = 0;
        // floorMod keeps the start index valid after the cursor overflows.
        int sourceStart = Math.floorMod(this.energySourceCursor++, route.sources().size());
        for (int offset = 0; offset < route.sources().size() && total < limit; offset++) {
            ResolvedChannelConnection source = route.sources().get((sourceStart + offset) % route.sources().size());
            if (source.machine().position().equals(route.destination().machine().position())) {
                continue;
            }
            EnergyHandler sourceEnergy = source.endpoint().arcaneEnergy(source.connection().face());
            if (sourceEnergy == null || sourceEnergy.getAmountAsLong() <= 0L) {
                continue;
            }
            if (!shouldMoveEnergy(source.connection().mode(), sourceEnergy,
                    route.destination().connection().mode(), destinationEnergy)) {
                continue;
            }
            try (Transaction transaction = Transaction.openRoot()) {
                int moved = EnergyHandlerUtil.move(sourceEnergy, destinationEnergy, limit - total, transaction);
                // Leaving the block without a commit closes the transaction, which rolls it back,
                // so nothing is applied.
                if (moved <= 0) {
                    continue;
                }
                transaction.commit();
                total += moved;
                presentFlow(level,
                        source.machine().position(),
                        route.destination().machine().position(),
                        source.endpoint().arcaneWorldFace(source.connection().face()),
                        route.destination().endpoint().arcaneWorldFace(route.destination().connection().face()),
                        FLOW_ENERGY,
                        NO_PRESENTED_ITEM);
            }
        }
        return total;
    }

    // Between two bidirectional endpoints, energy only flows from the fuller one to balance them.
    private static boolean shouldMoveEnergy(
            MachineConnectionMode sourceMode,
            EnergyHandler sourceEnergy,
            MachineConnectionMode destinationMode,
            EnergyHandler destinationEnergy) {
        // If either end is one-way, energy is always allowed to move.
        if (sourceMode != MachineConnectionMode.BOTH || destinationMode != MachineConnectionMode.BOTH) {
            return true;
        }

        // Capacities below 1 count as 1, which keeps the ratio defined.
        long sourceCapacity = Math.max(1L, sourceEnergy.getCapacityAsLong());
        long destinationCapacity = Math.max(1L, destinationEnergy.getCapacityAsLong());
        double sourceRatio = (double) sourceEnergy.getAmountAsLong() / sourceCapacity;
        double destinationRatio = (double) destinationEnergy.getAmountAsLong() / destinationCapacity;
        // The source must be more than one percentage point fuller. At 600/1000 against 595/1000,
        // 0.6 is not above 0.605, so nothing moves and two almost equal buffers stop trading
        // energy.
        return sourceRatio > destinationRatio + 0.01;
    }

    /**
     * Uses the same grouping and sorting as routeEnergy, with an ITEMS_PER_TRANSFER_CYCLE budget
     * for each item cycle.
     */
    private int routeItems(ServerLevel level) {
        List<ItemDestination> destinations = new ArrayList<>();
        for (ArcaneNetworkChannel channel : this.channels) {
            if (!channel.active() || channel.kind() != ArcaneChannelKind.ITEMS) {
                continue;
            }
            List<ResolvedChannelConnection> sources = this.resolvedChannelConnections(channel, true, false);
            if (sources.isEmpty()) {
                continue;
            }
            for (ResolvedChannelConnection destination : this.resolvedChannelConnections(channel, false, true)) {
                destinations.add(new ItemDestination(channel, sources, destination));
            }
        }
        destinations.sort(Comparator
                .comparingInt((ItemDestination value) -> value.destination().connection().priority()).reversed()
                .thenComparingInt(value -> value.channel().id())
                .thenComparingLong(value -> value.destination().machine().position().asLong()));

        // Both are shared across priority groups for this cycle. movedByPair counts items per
        // channel, source and destination, and blockedPairs holds pairs that failed, so they are
        // not tried again until the next cycle.
        Map<ItemPairKey, Integer> movedByPair = new HashMap<>();
        Set<ItemPairKey> blockedPairs = new HashSet<>();
        int total = 0;
        final int tickLimit = ArcaneCoordinatorTuning.ITEMS_PER_TRANSFER_CYCLE;
        int index = 0;
        while (index < destinations.size() && total < tickLimit) {
            int priority = destinations.get(index).destination().connection().priority();
            int end = index + 1;
            while (end < destinations.size()
                    && destinations.get(end).destination().connection().priority() == priority) {
                end++;
            }
            total += this.routeItemPriority(
                    level,
                    destinations.subList(index, end),
                    tickLimit - total,
                    movedByPair,
                    blockedPairs);
            index = end;
        }
        this.itemDestinationCursor++;
        return total;
    }

    /**
     * Each round gives every active destination at most one item, in rotated order. A destination
     * stays for the next round only while some pair feeding it is neither blocked nor capped.
     */
    private int routeItemPriority(
            ServerLevel level,
            List<ItemDestination> priorityGroup,
            int limit,
            Map<ItemPairKey, Integer> movedByPair,
            Set<ItemPairKey> blockedPairs) {
        List<ItemDestination> active = rotated(priorityGroup, this.itemDestinationCursor);
        int total = 0;
        while (total < limit && !active.isEmpty()) {
            boolean movedAny = false;
            List<ItemDestination> next = new ArrayList<>();
            for (ItemDestination value : active) {
                // Checked inside the loop because a single move can use up the budget in the
                // middle of a round.
                if (total >= limit) {
                    break;
                }
                ResolvedItemTransfer moved = this.moveOneItem(value, movedByPair, blockedPairs);
                if (moved == null) {
                    continue;
                }
                movedAny = true;
                // moveOneItem asks for one item and only returns a transfer when something was
                // inserted, so this adds 1 for each move.
                total += moved.transfer().amount();
                presentFlow(level,
                        moved.source().machine().position(),
                        value.destination().machine().position(),
                        moved.source().endpoint().arcaneWorldFace(moved.source().connection().face()),
                        value.destination().endpoint().arcaneWorldFace(value.destination().connection().face()),
                        FLOW_ITEM,
                        BuiltInRegistries.ITEM.getKey(moved.transfer().resource().getItem()));
                if (hasRemainingItemPair(value, movedByPair, blockedPairs)) {
                    next.add(value);
                }
            }
            if (!movedAny) {
                break;
            }
            active = next;
        }
        return total;
    }

    /**
     * Tries sources in rotated order and returns the first one that moves an item. A source that
     * exposes no output handler, or one that moves nothing, has its pair blocked for the rest of
     * the cycle.
     */
    @Nullable
    private ResolvedItemTransfer moveOneItem(
            ItemDestination route,
            Map<ItemPairKey, Integer> movedByPair,
            Set<ItemPairKey> blockedPairs) {
        ResourceHandler<ItemResource> destinationItems = route.destination()
                .endpoint()
                .arcaneItemInput(route.destination().connection().face());
        if (destinationItems == null || route.sources().isEmpty()) {
            return null;
        }

        int sourceStart = Math.floorMod(this.itemSourceCursor++, route.sources().size());
        for (int offset = 0; offset < route.sources().size(); offset++) {
            ResolvedChannelConnection source = route.sources().get((sourceStart + offset) % route.sources().size());
            if (source.machine().position().equals(route.destination().machine().position())) {
                continue;
            }

            ItemPairKey pair = new ItemPairKey(
                    route.channel().id(),
                    source.machine().position(),
                    route.destination().machine().position());
            if (blockedPairs.contains(pair)
                    || movedByPair.getOrDefault(pair, 0) >= route.channel().itemTransferMode().operationLimit()) {
                continue;
            }

            ResourceHandler<ItemResource> sourceItems = source.endpoint().arcaneItemOutput(source.connection().face());
            if (sourceItems == null) {
                blockedPairs.add(pair);
                continue;
            }

            ItemTransfer transfer = moveMatchingItem(sourceItems, destinationItems,
                    source.connection().itemFilters(),
                    source.connection().itemFilterMode(),
                    route.destination().connection().itemFilters(),
                    route.destination().connection().itemFilterMode(),
                    1);
            if (transfer != null) {
                movedByPair.merge(pair, transfer.amount(), Integer::sum);
                return new ResolvedItemTransfer(source, transfer);
            }
            blockedPairs.add(pair);
        }
        return null;
    }

    /**
     * Uses the same skip rules as moveOneItem without moving anything, so a destination leaves the
     * rotation once no pair could still deliver to it.
     */
    private static boolean hasRemainingItemPair(
            ItemDestination route,
            Map<ItemPairKey, Integer> movedByPair,
            Set<ItemPairKey> blockedPairs) {
        for (ResolvedChannelConnection source : route.sources()) {
            if (source.machine().position().equals(route.destination().machine().position())) {
                continue;
            }
            ItemPairKey pair = new ItemPairKey(
                    route.channel().id(),
                    source.machine().position(),
                    route.destination().machine().position());
            if (!blockedPairs.contains(pair)
                    && movedByPair.getOrDefault(pair, 0) < route.channel().itemTransferMode().operationLimit()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Scans source slots in order and picks the first resource that passes both the source filter
     * and the destination filter. The amount is capped by limit, the slot's amount and the item's
     * max stack size. It inserts first and then extracts the same amount in the same transaction,
     * and commits only when both match; otherwise closing rolls back the insert and the next slot
     * is tried.
     */
    @Nullable
    private static ItemTransfer moveMatchingItem(
            ResourceHandler<ItemResource> source,
            ResourceHandler<ItemResource> destination,
            List<String> sourceFilters,
            ArcaneItemFilterMode sourceFilterMode,
            List<String> destinationFilters,
            ArcaneItemFilterMode destinationFilterMode,
            int limit) {
        for (int index = 0; index < source.size(); index++) {
            ItemResource resource = source.getResource(index);
            if (resource.isEmpty() || source.getAmountAsLong(index) <= 0L) {
                continue;
            }
            if (!matchesFilter(resource, sourceFilters, sourceFilterMode)
                    || !matchesFilter(resource, destinationFilters, destinationFilterMode)) {
                continue;
            }

            int available = Math.min(limit, source.getAmountAsInt(index));
            // A stack is built only to read the item's max stack size.
            available = Math.min(available, new ItemStack(resource.getItem()).getMaxStackSize());
            try (Transaction transaction = Transaction.openRoot()) {
                int inserted = destination.insert(resource, available, transaction);
                if (inserted <= 0) {
                    continue;
                }
                int extracted = source.extract(resource, inserted, transaction);
                if (extracted != inserted) {
                    continue;
                }
                transaction.commit();
                return new ItemTransfer(resource, inserted);
            }
        }
        return null;
    }

    /**
     * Blank entries are ignored; hasFilters becomes true at the first non-blank entry. With the
     * filters "" and minecraft:stone, a stone resource gives hasFilters true and listed true, and
     * ArcaneItemFilterMode.permits decides the result.
     */
    private static boolean matchesFilter(ItemResource resource, List<String> filters, ArcaneItemFilterMode filterMode) {
        String itemId = BuiltInRegistries.ITEM.getKey(resource.getItem()).toString();
        boolean hasFilters = false;
        boolean listed = false;
        for (String filter : filters) {
            if (filter == null || filter.isBlank()) {
                continue;
            }
            hasFilters = true;
            if (itemId.equals(filter)) {
                listed = true;
                break;
            }
        }
        return filterMode.permits(listed, hasFilters);
    }

    /**
     * Returns a new list that starts at the cursor modulo the size. For A, B, C with cursor 4, the
     * start is 1 and the result is B, C, A; with cursor -1, floorMod gives 2 and the result is C,
     * A, B.
     */
    private static <T> List<T> rotated(List<T> values, int cursor) {
        if (values.isEmpty()) {
            return List.of();
        }
        int start = Math.floorMod(cursor, values.size());
        List<T> result = new ArrayList<>(values.size());
        for (int offset = 0; offset < values.size(); offset++) {
            result.add(values.get((start + offset) % values.size()));
        }
        return result;
    }

    /**
     * With output set, only connections whose mode allows output are kept; with input set, only
     * those that allow input. Connections to unknown positions, unsupported types or endpoints
     * that do not resolve are dropped, so the result holds only endpoints that are usable now.
     */
    private List<ResolvedChannelConnection> resolvedChannelConnections(
            ArcaneNetworkChannel channel,
            boolean output,
            boolean input) {
        List<ResolvedChannelConnection> result = new ArrayList<>();
        for (ArcaneChannelConnection connection : channel.connections()) {
            if ((output && !connection.mode().allowsOutput())
                    || (input && !connection.mode().allowsInput())) {
                continue;
            }
            ArcaneMachineLink machine = this.machineAt(connection.position());
            if (machine == null || !channel.kind().supports(machine.type())) {
                continue;
            }
            NeoForgeArcaneEndpoint endpoint = this.resolve(machine);
            if (endpoint != null) {
                result.add(new ResolvedChannelConnection(machine, connection, endpoint));
            }
        }
        return result;
    }

    /**
     * Matches an existing visual on kind, both ends and both faces, but not on item, so an item
     * visual takes on the latest item. An energy visual started at tick 100 ignores moves on ticks
     * 101 to 104 without marking dirty and is refreshed at 105. A refresh takes a new sequence
     * number and new times; a visual with no match is appended.
     */
    private void presentFlow(
            ServerLevel level,
            BlockPos source,
            BlockPos destination,
            Direction sourceFace,
            Direction destinationFace,
            int kind,
            Identifier itemId) {
        long gameTick = level.getGameTime();
        this.prunePresentationFlows(gameTick);
        for (int index = 0; index < this.presentationFlows.size(); index++) {
            PresentationFlow current = this.presentationFlows.get(index);
            if (current.kind() != kind
                    || !current.source().equals(source)
                    || !current.destination().equals(destination)
                    || current.sourceFace() != sourceFace
                    || current.destinationFace() != destinationFace) {
                continue;
            }
            if (kind == FLOW_ENERGY && gameTick < current.startedAt() + 5L) {
                return;
            }
            PresentationFlow updated = new PresentationFlow(
                    source,
                    destination,
                    sourceFace,
                    destinationFace,
                    kind,
                    ++this.flowSequence,
                    itemId,
                    gameTick,
                    gameTick + ArcaneCoordinatorTuning.FLOW_PRESENTATION_TICKS);
            this.presentationFlows.set(index, updated);
            this.presentationDirty = true;
            return;
        }

        this.presentationFlows.add(new PresentationFlow(
                source,
                destination,
                sourceFace,
                destinationFace,
                kind,
                ++this.flowSequence,
                itemId,
                gameTick,
                gameTick + ArcaneCoordinatorTuning.FLOW_PRESENTATION_TICKS));
        this.presentationDirty = true;
    }

    /**
     * Removes only visuals that expired before this tick, so a visual still counts on its
     * expiresAt tick; activePresentationFlows uses the same inclusive bound.
     */
    private void prunePresentationFlows(long gameTick) {
        this.presentationFlows.removeIf(flow -> flow.expiresAt() < gameTick);
    }

    /**
     * Flag 2 tells clients about the block, which sends the packet from getUpdatePacket and so the
     * current visuals.
     */
    private void flushPresentationSync(ServerLevel level) {
        if (!this.presentationDirty) {
            return;
        }
        this.presentationDirty = false;
        BlockState state = this.getBlockState();
        level.sendBlockUpdated(this.worldPosition, state, state, 2);
    }

    /**
     * Filters without changing the stored list; with no level there is no game time, so it returns
     * an empty list.
     */
    private List<PresentationFlow> activePresentationFlows() {
        if (this.level == null) {
            return List.of();
        }
        long gameTick = this.level.getGameTime();
        return this.presentationFlows.stream()
                .filter(flow -> flow.expiresAt() >= gameTick)
                .toList();
    }

    /**
     * Calls setBlock only when the property really changes, so it does not cause a block update
     * every tick; flag 3 updates neighbours and clients.
     */
    private void updateActiveState(ServerLevel level) {
        BlockState state = this.getBlockState();
        boolean active = this.hasOperationalLink();
        if (!state.getValue(ArcaneCoordinatorBlock.ACTIVE).equals(active)) {
            level.setBlock(this.worldPosition, state.setValue(ArcaneCoordinatorBlock.ACTIVE, active), 3);
        }
    }

    private boolean hasOperationalLink() {
        for (ArcaneNetworkChannel channel : this.channels) {
            if (!channel.active()) {
                continue;
            }
            for (ArcaneChannelConnection connection : channel.connections()) {
                if (connection.mode() == MachineConnectionMode.DISABLED) {
                    continue;
                }
                ArcaneMachineLink machine = this.machineAt(connection.position());
                if (machine != null && channel.kind().supports(machine.type()) && this.resolve(machine) != null) {
                    return true;
                }
            }
        }
        return false;
    }

    @Nullable
    private NeoForgeArcaneEndpoint resolve(ArcaneMachineLink machine) {
        return this.resolve(machine.position(), machine.type());
    }

    /**
     * Requires a server level, a squared distance within the squared DISCOVERY_RANGE, a loaded
     * chunk, and a loaded endpoint of the expected type. With a range of 16 the bound is 256, so
     * an offset of (10, 10, 10) gives 300 and is out of range even though each axis is within 16.
     */
    @Nullable
    private NeoForgeArcaneEndpoint resolve(BlockPos position, ArcaneEndpointType expectedType) {
        if (!(this.level instanceof ServerLevel serverLevel)) {
            return null;
        }
        if (position.distSqr(this.worldPosition) > ArcaneCoordinatorTuning.DISCOVERY_RANGE * ArcaneCoordinatorTuning.DISCOVERY_RANGE || !serverLevel.hasChunkAt(position)) {
            return null;
        }
        if (serverLevel.getBlockEntity(position) instanceof NeoForgeArcaneEndpoint endpoint
                && endpoint.isArcaneEndpointLoaded()
                && endpoint.arcaneEndpointType() == expectedType) {
            return endpoint;
        }
        return null;
    }

    private static ArcaneMachineLink discoveredMachine(BlockPos position, ArcaneEndpointType type) {
        return new ArcaneMachineLink(position, type);
    }

    /**
     * Linear search by position; returns -1 when the position is not known.
     */
    private int machineIndex(BlockPos position) {
        for (int index = 0; index < this.knownMachines.size(); index++) {
            if (this.knownMachines.get(index).position().equals(position)) {
                return index;
            }
        }
        return -1;
    }

    @Nullable
    private ArcaneMachineLink machineAt(BlockPos position) {
        int index = this.machineIndex(position);
        return index < 0 ? null : this.knownMachines.get(index);
    }

    /**
     * Marks the block entity for saving and, on the server, sends a block update to clients with
     * flag 2.
     */
    private void changedAndSync() {
        this.setChanged();
        if (this.level != null && !this.level.isClientSide()) {
            BlockState state = this.getBlockState();
            this.level.sendBlockUpdated(this.worldPosition, state, state, 2);
        }
    }

    /**
     * An owner string that is missing or not a valid UUID leaves the block unclaimed. With no
     * saved channels, the default energy channel with id 1 comes back. nextChannelId becomes the
     * larger of the stored counter and the highest id plus one, so for ids 1 and 4 with a stored 3
     * it becomes 5 and a new id never matches an existing one. Flow visuals are read only when the
     * tag has them.
     */
    @Override
    protected void loadAdditional(ValueInput input) {
        super.loadAdditional(input);
        String ownerValue = input.getStringOr(OWNER_KEY, "");
        try {
            this.owner = ownerValue.isBlank() ? null : UUID.fromString(ownerValue);
        } catch (IllegalArgumentException ignored) {
            this.owner = null;
        }
        this.knownMachines.clear();
        this.knownMachines.addAll(input.read(MACHINES_KEY, ArcaneMachineLink.CODEC.listOf()).orElse(List.of()));
        this.channels.clear();
        this.channels.addAll(input.read(CHANNELS_KEY, ArcaneNetworkChannel.CODEC.listOf())
                .orElseGet(() -> List.of(ArcaneNetworkChannel.createEmpty(1, ArcaneChannelKind.ENERGY))));
        int inferredNextId = this.channels.stream().mapToInt(ArcaneNetworkChannel::id).max().orElse(0) + 1;
        this.nextChannelId = Math.max(inferredNextId, input.getIntOr(NEXT_CHANNEL_ID_KEY, inferredNextId));
        this.presentationFlows.clear();
        this.presentationFlows.addAll(input.read(PRESENTATION_FLOWS_KEY, PresentationFlow.CODEC.listOf()).orElse(List.of()));
    }

    @Override
    protected void saveAdditional(ValueOutput output) {
        super.saveAdditional(output);
        output.putString(OWNER_KEY, this.owner == null ? "" : this.owner.toString());
        output.store(MACHINES_KEY, ArcaneMachineLink.CODEC.listOf(), this.knownMachines);
        output.store(CHANNELS_KEY, ArcaneNetworkChannel.CODEC.listOf(), this.channels);
        output.putInt(NEXT_CHANNEL_ID_KEY, this.nextChannelId);
    }

    /**
     * Holds only the active flow visuals; owner, machines and channels are not part of it.
     */
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        CompoundTag tag = new CompoundTag();
        tag.store(PRESENTATION_FLOWS_KEY, PresentationFlow.CODEC.listOf(), this.activePresentationFlows());
        return tag;
    }

    @Nullable
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }

    public List<PresentationFlow> presentationFlows() {
        return this.activePresentationFlows();
    }

    @Override
    public Component getDisplayName() {
        return Component.translatable("block.arcane_realms.arcane_coordinator");
    }

    @Override
    public AbstractContainerMenu createMenu(int containerId, Inventory inventory, Player player) {
        // The menu gets this block entity directly, together with a level access bound to this
        // position.
        return new ArcaneCoordinatorMenu(containerId, inventory, ContainerLevelAccess.create(this.level, this.worldPosition), this);
    }

    /**
     * One recent transfer shown between two endpoint faces. Positions are encoded as longs and
     * directions as ordinals. Decoding wraps any integer through floorMod, so a stored 7 maps to
     * index 1 of the six directions, which is UP.
     */
    public record PresentationFlow(
            BlockPos source,
            BlockPos destination,
            Direction sourceFace,
            Direction destinationFace,
            int kind,
            int sequence,
            Identifier itemId,
            long startedAt,
            long expiresAt) {
        private static final Codec<BlockPos> POSITION_CODEC =
                Codec.LONG.xmap(BlockPos::of, BlockPos::asLong);
        private static final Codec<Direction> DIRECTION_CODEC = Codec.INT.xmap(
                index -> Direction.values()[Math.floorMod(index, Direction.values().length)],
                Direction::ordinal);
        private static final Codec<PresentationFlow> CODEC = RecordCodecBuilder.create(instance -> instance.group(
                POSITION_CODEC.fieldOf("source").forGetter(PresentationFlow::source),
                POSITION_CODEC.fieldOf("destination").forGetter(PresentationFlow::destination),
                DIRECTION_CODEC.fieldOf("source_face").forGetter(PresentationFlow::sourceFace),
                DIRECTION_CODEC.fieldOf("destination_face").forGetter(PresentationFlow::destinationFace),
                Codec.INT.fieldOf("kind").forGetter(PresentationFlow::kind),
                Codec.INT.fieldOf("sequence").forGetter(PresentationFlow::sequence),
                Identifier.CODEC.fieldOf("item_id").forGetter(PresentationFlow::itemId),
                Codec.LONG.fieldOf("started_at").forGetter(PresentationFlow::startedAt),
                Codec.LONG.fieldOf("expires_at").forGetter(PresentationFlow::expiresAt)
        ).apply(instance, PresentationFlow::new));

        /**
         * Positions are stored as immutable copies so a mutable BlockPos passed in cannot change
         * later, and a null item id becomes the placeholder, so encoding always has a value.
         */
        public PresentationFlow {
            source = source.immutable();
            destination = destination.immutable();
            itemId = itemId == null ? NO_PRESENTED_ITEM : itemId;
        }
    }

    /**
     * The resource and the amount actually inserted and extracted in one committed transfer.
     */
    private record ItemTransfer(ItemResource resource, int amount) {
    }

    /**
     * online records whether resolve found a usable endpoint when the snapshot was taken.
     */
    public record MachineSnapshot(BlockPos position, ArcaneEndpointType type, boolean online) {
    }

    private record DiscoveredMachine(BlockPos position, ArcaneEndpointType type) {
    }

    /**
     * A known link together with its connection settings and the endpoint resolved during the
     * current routing pass.
     */
    private record ResolvedChannelConnection(
            ArcaneMachineLink machine,
            ArcaneChannelConnection connection,
            NeoForgeArcaneEndpoint endpoint) {
    }

    /**
     * Every destination of one channel shares the same sources list, which is built once per
     * channel for each pass.
     */
    private record EnergyDestination(
            ArcaneNetworkChannel channel,
            List<ResolvedChannelConnection> sources,
            ResolvedChannelConnection destination) {
    }

    private record ItemDestination(
            ArcaneNetworkChannel channel,
            List<ResolvedChannelConnection> sources,
            ResolvedChannelConnection destination) {
    }

    /**
     * Record equality on channel id and both positions makes this a map and set key for limits
     * that apply per cycle.
     */
    private record ItemPairKey(int channelId, BlockPos source, BlockPos destination) {
    }

    /**
     * Tells routeItemPriority which source delivered, so it can draw the flow from the right
     * position and face.
     */
    private record ResolvedItemTransfer(
            ResolvedChannelConnection source,
            ItemTransfer transfer) {
    }
}
