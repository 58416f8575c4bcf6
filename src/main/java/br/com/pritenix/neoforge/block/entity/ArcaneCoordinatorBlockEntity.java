/*
 * Server-side block entity that finds arcane endpoints around itself, remembers them, and moves
 * energy and items between them along user-built channels. Each server tick, serverTick prunes
 * expired presentation flows, rescans when the discovery timer is due, routes energy, routes items
 * on a fixed interval, updates the block's ACTIVE property and then sends at most one client
 * update. Channels refer to machines only by position. A connection takes part only when that
 * position is a remembered machine, the channel kind supports its type, and it resolves to a
 * loaded endpoint of that type in range. All editing methods check ownership, replace the
 * immutable channel at a list index and then save and sync.
 */
package br.com.pritenix.neoforge.block.entity;

import br.com.pritenix.machine.MachineConnectionMode;
import br.com.pritenix.machine.MachineRelativeFace;
import br.com.pritenix.machine.arcane.ArcaneChannelConnection;
import br.com.pritenix.machine.arcane.ArcaneChannelKind;
import br.com.pritenix.machine.arcane.ArcaneCoordinatorTuning;
import br.com.pritenix.machine.arcane.ArcaneEndpointIndex;
import br.com.pritenix.machine.arcane.ArcaneEndpointType;
import br.com.pritenix.machine.arcane.ArcaneItemFilterMode;
import br.com.pritenix.machine.arcane.ArcaneItemRoute;
import br.com.pritenix.machine.arcane.ArcaneItemTransferMode;
import br.com.pritenix.machine.arcane.ArcaneMachineLink;
import br.com.pritenix.machine.arcane.ArcaneNetworkChannel;
import br.com.pritenix.neoforge.block.ArcaneCoordinatorBlock;
import br.com.pritenix.neoforge.machine.NeoForgeArcaneEndpoint;
import br.com.pritenix.neoforge.menu.ArcaneCoordinatorMenu;
import br.com.pritenix.neoforge.registry.NeoForgeBlockEntities;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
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
import net.minecraft.world.level.block.Block;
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
     * Keys for saved data and the client update tag; PRESENTATION_FLOWS_KEY is read on load and
     * written only by getUpdateTag.
     */
    private static final String OWNER_KEY = "Owner";
    private static final String MACHINES_KEY = "MachineLinks";
    private static final String ROUTES_KEY = "ItemRoutes";
    private static final String CHANNELS_KEY = "ArcaneChannels";
    private static final String NEXT_CHANNEL_ID_KEY = "NextChannelId";
    private static final String PRESENTATION_FLOWS_KEY = "PresentationFlows";
    /**
     * Integer codes stored in PresentationFlow.kind; presentFlow uses FLOW_ENERGY for energy moves
     * and FLOW_ITEM for item moves.
     */
    public static final int FLOW_NONE = 0;
    public static final int FLOW_ENERGY = 1;
    public static final int FLOW_ITEM = 2;

    /**
     * A null owner means unclaimed: canEdit then lets any player edit, and assignOwner claims it
     * on its first call.
     */
    @Nullable
    private UUID owner;
    /**
     * Remembered endpoints, at most one per position, because rememberDiscoveredMachines checks
     * machineIndex before adding; channel connections are only honoured for positions found here.
     */
    private final List<ArcaneMachineLink> knownMachines = new ArrayList<>();
    /**
     * Item routes kept only to be saved, pruned and turned into item channels by
     * migrateLegacyChannels; routing itself reads channels alone.
     */
    private final List<ArcaneItemRoute> routes = new ArrayList<>();
    /**
     * The list index is what the editing methods and channelMode/channelFace take; deleting a
     * channel shifts later indices down but leaves their ids unchanged.
     */
    private final List<ArcaneNetworkChannel> channels = new ArrayList<>();
    /**
     * Only ever incremented when a channel is created, so ids of deleted channels are not handed
     * out again by this object.
     */
    private int nextChannelId = 1;
    /**
     * Result of the latest scan, replaced as a whole each time; it can include machines that are
     * not remembered yet.
     */
    private List<DiscoveredMachine> discovered = List.of();
    /**
     * Starts at 0, so the first server tick with any game time at or above it runs a scan.
     */
    private long nextDiscoveryTick;
    /**
     * Round-robin start among energy sources, shared by every energy channel; routeEnergyChannel
     * wraps it with floorMod for each channel's own source count.
     */
    private int energyCursor;
    private int lastEnergyMoved;
    private int lastItemsMoved;
    /**
     * Raised for every recorded or renewed flow, so a renewed flow never carries the same sequence
     * number as the entry it replaces.
     */
    private int flowSequence;
    private final List<PresentationFlow> presentationFlows = new ArrayList<>();
    /**
     * Set by presentFlow and cleared by flushPresentationSync, so many transfers in one tick still
     * cause only one block update.
     */
    private boolean presentationDirty;

    /**
     * Starts with one empty energy channel using id 1, which leaves nextChannelId at 2;
     * loadAdditional clears and replaces this channel when saved data is read.
     */
    public ArcaneCoordinatorBlockEntity(BlockPos pos, BlockState state) {
        super(NeoForgeBlockEntities.ARCANE_COORDINATOR.get(), pos, state);
        this.channels.add(ArcaneNetworkChannel.createEmpty(this.nextChannelId++, ArcaneChannelKind.ENERGY));
    }

    /**
     * The order matters: old flows are pruned before new ones can be added, discovery runs before
     * routing so routing sees fresh machine links, and the sync is sent last so it includes every
     * flow recorded this tick.
     */
    public static void serverTick(Level level, BlockPos pos, BlockState state, ArcaneCoordinatorBlockEntity coordinator) {
        if (!(level instanceof ServerLevel serverLevel)) {
            return;
        }
        long time = serverLevel.getGameTime();
        coordinator.prunePresentationFlows(time);
        if (time >= coordinator.nextDiscoveryTick) {
            coordinator.refreshDiscovery(serverLevel);
        }
        // Energy is routed on every tick and overwrites lastEnergyMoved, while lastItemsMoved
        // keeps its value between item cycles.
        coordinator.lastEnergyMoved = coordinator.routeEnergy(serverLevel);
        // Items move only on ticks whose game time is a multiple of the interval; for example,
        // with an interval of 10, ticks 0, 10 and 20 route items and tick 15 does not.
        if (time % ArcaneCoordinatorTuning.ITEM_TRANSFER_INTERVAL_TICKS == 0L) {
            coordinator.lastItemsMoved = coordinator.routeItems(serverLevel);
        }
        coordinator.updateActiveState(serverLevel);
        coordinator.flushPresentationSync(serverLevel);
    }

    /**
     * Only the first call sets an owner; later calls never transfer ownership.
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
     * Public entry point for a rescan on demand; it does nothing on the client or when the entity
     * has no level.
     */
    public void refreshDiscovery() {
        if (this.level instanceof ServerLevel serverLevel) {
            this.refreshDiscovery(serverLevel);
        }
    }

    /**
     * Keeps only results that are NeoForgeArcaneEndpoint instances and stores an immutable copy of
     * each position together with the endpoint type.
     */
    private void refreshDiscovery(ServerLevel serverLevel) {
        this.discovered = ArcaneEndpointIndex.discover(serverLevel, this.worldPosition, ArcaneCoordinatorTuning.DISCOVERY_RANGE).stream()
                .filter(NeoForgeArcaneEndpoint.class::isInstance)
                .map(NeoForgeArcaneEndpoint.class::cast)
                .map(endpoint -> new DiscoveredMachine(endpoint.arcaneEndpointPosition().immutable(), endpoint.arcaneEndpointType()))
                .toList();
        // Pruning runs before remembering, so an endpoint that changed type at the same position
        // is dropped and then added again with its new type in the same scan.
        boolean changed = this.pruneBrokenMachines(serverLevel);
        changed |= this.rememberDiscoveredMachines();
        if (changed) {
            this.changedAndSync();
        }
        // The timer is pushed forward even when nothing changed, so scans run at most once per
        // refresh period unless refreshDiscovery is called directly.
        this.nextDiscoveryTick = serverLevel.getGameTime() + ArcaneCoordinatorTuning.DISCOVERY_REFRESH_TICKS;
    }

    /**
     * New machines are added with both legacy modes DISABLED, so they join no channel until a
     * player connects them; this method never removes anything.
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
     * In a loaded chunk, a machine counts as broken when no arcane endpoint is there, when the
     * endpoint reports itself not loaded, or when its type differs from the stored type; distance
     * is not checked here.
     */
    private boolean pruneBrokenMachines(ServerLevel serverLevel) {
        Set<BlockPos> brokenPositions = new HashSet<>();
        for (ArcaneMachineLink machine : this.knownMachines) {
            BlockPos position = machine.position();
            // Machines in unloaded chunks are kept; they cannot be checked right now.
            if (!serverLevel.hasChunkAt(position)) {
                continue;
            }
            if (serverLevel.getBlockEntity(position) instanceof NeoForgeArcaneEndpoint endpoint
                    ? !endpoint.isArcaneEndpointLoaded() || endpoint.arcaneEndpointType() != machine.type()
                    : true) {
                brokenPositions.add(position);
            }
        }
        return this.removeMachinesAt(brokenPositions);
    }

    /**
     * Returns false without touching routes, channels or flows when none of the positions belonged
     * to a remembered machine; otherwise it also removes every route, channel connection and flow
     * that used those positions.
     */
    private boolean removeMachinesAt(Set<BlockPos> positions) {
        if (positions.isEmpty()) {
            return false;
        }
        boolean removed = this.knownMachines.removeIf(machine -> positions.contains(machine.position()));
        if (!removed) {
            return false;
        }
        this.routes.removeIf(route -> positions.contains(route.source()) || positions.contains(route.destination()));
        for (int index = 0; index < this.channels.size(); index++) {
            ArcaneNetworkChannel channel = this.channels.get(index);
            for (BlockPos position : positions) {
                // Each broken position is stripped from every channel in turn, so a channel
                // linking two broken machines loses both connections.
                channel = channel.withoutConnection(position);
            }
            this.channels.set(index, channel);
        }
        this.presentationFlows.removeIf(flow -> positions.contains(flow.source()) || positions.contains(flow.destination()));
        return true;
    }

    /**
     * Lists remembered machines first and then discovered machines that are not remembered yet,
     * with online meaning the position resolves to a matching loaded endpoint.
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
        // reversed() applies only to the online key, which puts online machines first; ties are
        // broken by squared distance to this block and then by the packed position, which gives a
        // stable order.
        result.sort(Comparator.comparing(MachineSnapshot::online).reversed()
                .thenComparing(snapshot -> snapshot.position().distSqr(this.worldPosition))
                .thenComparing(snapshot -> snapshot.position().asLong()));
        return List.copyOf(result);
    }

    public int identifiedMachineCount() {
        return this.knownMachines.size();
    }

    public int discoveredCount() {
        return this.discovered.size();
    }

    /**
     * Unlike identifiedMachineCount, this counts only remembered machines that resolve now, so
     * machines out of range or in unloaded chunks are not counted.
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
     * Returns a copy, so callers cannot change the live channel list; edits must go through the
     * owner-checked methods.
     */
    public List<ArcaneNetworkChannel> channels() {
        return List.copyOf(this.channels);
    }

    public boolean createChannel(Player player, ArcaneChannelKind kind) {
        if (!this.canEdit(player) || kind == null) {
            return false;
        }
        this.channels.add(ArcaneNetworkChannel.createEmpty(this.nextChannelId++, kind));
        this.changedAndSync();
        return true;
    }

    /**
     * Removing a channel shifts every later index down by one, so a client that still holds an old
     * index can hit a different channel.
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
     * The delta is added without a bound here; any limit on priority is left to withPriority.
     */
    public boolean changeChannelPriority(Player player, int index, int delta) {
        if (!this.validChannelEdit(player, index)) {
            return false;
        }
        ArcaneNetworkChannel channel = this.channels.get(index);
        this.channels.set(index, channel.withPriority(channel.priority() + delta));
        this.changedAndSync();
        return true;
    }

    public boolean setChannelFilter(Player player, int index, int slot, String filter) {
        // Only item channels take filters, and the slot must be from 0 to 17 inclusive.
        if (!this.validChannelEdit(player, index) || this.channels.get(index).kind() != ArcaneChannelKind.ITEMS || slot < 0 || slot >= 18) {
            return false;
        }
        this.channels.set(index, this.channels.get(index).withItemFilter(slot, filter));
        this.changedAndSync();
        return true;
    }

    public boolean toggleChannelFilterMode(Player player, int index) {
        if (!this.validChannelEdit(player, index) || this.channels.get(index).kind() != ArcaneChannelKind.ITEMS) {
            return false;
        }
        ArcaneNetworkChannel channel = this.channels.get(index);
        this.channels.set(index, channel.withItemFilterMode(channel.itemFilterMode().next()));
        this.changedAndSync();
        return true;
    }

    /**
     * The step direction is passed to stepEnergyTransferLimit; a direction of 0 is refused so that
     * a no-op never triggers a save and sync.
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
     * The limit is clamped first; if the clamped value equals the current one, the call reports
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

    public boolean toggleChannelItemTransferMode(Player player, int index) {
        if (!this.validChannelEdit(player, index) || this.channels.get(index).kind() != ArcaneChannelKind.ITEMS) {
            return false;
        }
        ArcaneNetworkChannel channel = this.channels.get(index);
        this.channels.set(index, channel.withItemTransferMode(channel.itemTransferMode().next()));
        this.changedAndSync();
        return true;
    }

    /**
     * The position must be a remembered machine whose type the channel kind supports; the mode
     * moves to the next one after the current mode at that position.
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
     * Universal arcane connectors are refused here, so their face is never changed through this
     * method.
     */
    public boolean cycleChannelFace(Player player, int channelIndex, BlockPos position) {
        if (!this.validChannelEdit(player, channelIndex)) {
            return false;
        }
        ArcaneMachineLink machine = this.machineAt(position);
        ArcaneNetworkChannel channel = this.channels.get(channelIndex);
        if (machine == null || machine.type() == ArcaneEndpointType.UNIVERSAL_ARCANE_CONNECTOR || !channel.kind().supports(machine.type())) {
            return false;
        }
        MachineRelativeFace next = channel.faceAt(position).next();
        this.channels.set(channelIndex, channel.withConnectionFace(position, next));
        this.changedAndSync();
        return true;
    }

    /**
     * An out-of-range index reads as DISABLED rather than throwing, so callers can query a stale
     * index.
     */
    public MachineConnectionMode channelMode(int index, BlockPos position) {
        return index >= 0 && index < this.channels.size()
                ? this.channels.get(index).modeAt(position)
                : MachineConnectionMode.DISABLED;
    }

    /**
     * An out-of-range index reads as FRONT.
     */
    public MachineRelativeFace channelFace(int index, BlockPos position) {
        return index >= 0 && index < this.channels.size()
                ? this.channels.get(index).faceAt(position)
                : MachineRelativeFace.FRONT;
    }

    /**
     * True when the channel is active and at least one non-disabled connection is a remembered,
     * supported machine that resolves now; hasOperationalLink runs the same test over all
     * channels.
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
     * Gives the registry key as a string, the same form that matchesFilter compares against, or an
     * empty string for an empty stack.
     */
    public static String itemFilter(ItemStack stack) {
        return stack.isEmpty() ? "" : BuiltInRegistries.ITEM.getKey(stack.getItem()).toString();
    }

    /**
     * Scans the whole item registry for a key whose string form equals the filter; a blank, null
     * or unknown filter gives -1.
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
     * Active energy channels run from highest priority to lowest, with lower id first on ties, and
     * all of them share one throughput budget per tick.
     */
    private int routeEnergy(ServerLevel serverLevel) {
        List<ArcaneNetworkChannel> ordered = this.channels.stream()
                .filter(channel -> channel.active() && channel.kind() == ArcaneChannelKind.ENERGY)
                .sorted(Comparator.comparingInt(ArcaneNetworkChannel::priority).reversed()
                        .thenComparingInt(ArcaneNetworkChannel::id))
                .toList();
        int total = 0;
        for (ArcaneNetworkChannel channel : ordered) {
            // Worked example: with a budget of 1000, a first channel that moves 400 leaves 600, so
            // the next channel gets min(600, its own limit); once the budget is used up,
            // lower-priority channels get nothing this tick.
            int remaining = ArcaneCoordinatorTuning.ENERGY_THROUGHPUT_PER_TICK - total;
            if (remaining <= 0) {
                break;
            }
            int channelLimit = Math.min(remaining, channel.energyTransferLimit());
            total += this.routeEnergyChannel(serverLevel, channel, channelLimit);
        }
        return total;
    }

    /**
     * A connection whose mode allows both input and output appears in both lists, so it can send
     * and receive within the same channel.
     */
    private int routeEnergyChannel(ServerLevel serverLevel, ArcaneNetworkChannel channel, int limit) {
        List<ResolvedChannelConnection> sources = this.resolvedChannelConnections(channel, true, false);
        List<ResolvedChannelConnection> destinations = this.resolvedChannelConnections(channel, false, true);
        if (sources.isEmpty() || destinations.isEmpty()) {
            return 0;
        }
        int total = 0;
        // floorMod wraps a cursor that was left by a channel with more sources; for example, a
        // cursor of 3 with 2 sources starts at source 1.
        int sourceStart = Math.floorMod(this.energyCursor, sources.size());
        for (int sourceOffset = 0; sourceOffset < sources.size(); sourceOffset++) {
            ResolvedChannelConnection source = sources.get((sourceStart + sourceOffset) % sources.size());
            EnergyHandler sourceEnergy = source.endpoint().arcaneEnergy(source.connection().face());
            // Sources with no face handler or no stored energy are skipped before any destination
            // is tried.
            if (sourceEnergy == null || sourceEnergy.getAmountAsLong() <= 0L) {
                continue;
            }
            for (ResolvedChannelConnection destination : destinations) {
                // A machine never sends to itself, even when it is both a source and a
                // destination.
                if (source.machine().position().equals(destination.machine().position())) {
                    continue;
                }
                EnergyHandler destinationEnergy = destination.endpoint().arcaneEnergy(destination.connection().face());
                if (destinationEnergy == null || !shouldMoveEnergy(source.connection().mode(), sourceEnergy, destination.connection().mode(), destinationEnergy)) {
                    continue;
                }
                // The budget is checked only after a destination passes its checks; running out
                // ends this source's destinations, and the check after the loop then ends the
                // sources.
                int remaining = limit - total;
                if (remaining <= 0) {
                    break;
                }
                // The transaction is committed only when energy actually moved; closing it without
                // a commit rolls back any partial change.
                try (Transaction transaction = Transaction.openRoot()) {
                    int moved = EnergyHandlerUtil.move(sourceEnergy, destinationEnergy, remaining, transaction);
                    if (moved > 0) {
                        transaction.commit();
                        total += moved;
                        this.presentFlow(serverLevel, source.machine().position(), destination.machine().position(),
                                source.endpoint().arcaneWorldFace(source.connection().face()),
                                destination.endpoint().arcaneWorldFace(destination.connection().face()), FLOW_ENERGY, -1);
                    }
                }
            }
            if (total >= limit) {
                break;
            }
        }
        // The cursor advances one step from where this channel started, whether or not anything
        // moved, so the next tick begins at the following source.
        this.energyCursor = (sourceStart + 1) % sources.size();
        return total;
    }

    // Between two bidirectional endpoints energy only flows toward the emptier one, to avoid ping-ponging.
    private static boolean shouldMoveEnergy(MachineConnectionMode sourceMode, EnergyHandler sourceEnergy, MachineConnectionMode destinationMode, EnergyHandler destinationEnergy) {
        // Worked example: a source at 500 of 1000 (0.5) and a destination at 495 of 1000 (0.495)
        // give 0.5 > 0.505, which is false, so nothing moves; a capacity floor of 1 avoids
        // dividing by zero.
        if (sourceMode != MachineConnectionMode.BOTH || destinationMode != MachineConnectionMode.BOTH) {
            return true;
        }
        long sourceCapacity = Math.max(1L, sourceEnergy.getCapacityAsLong());
        long destinationCapacity = Math.max(1L, destinationEnergy.getCapacityAsLong());
        double sourceRatio = (double) sourceEnergy.getAmountAsLong() / (double) sourceCapacity;
        double destinationRatio = (double) destinationEnergy.getAmountAsLong() / (double) destinationCapacity;
        return sourceRatio > destinationRatio + 0.01;
    }

    /**
     * Unlike energy, items have no cursor: sources and destinations are tried in list order, so
     * earlier pairs take the per-cycle item cap first.
     */
    private int routeItems(ServerLevel serverLevel) {
        List<ArcaneNetworkChannel> ordered = this.channels.stream()
                .filter(channel -> channel.active() && channel.kind() == ArcaneChannelKind.ITEMS)
                .sorted(Comparator.comparingInt(ArcaneNetworkChannel::priority).reversed()
                        .thenComparingInt(ArcaneNetworkChannel::id))
                .toList();
        int total = 0;
        for (ArcaneNetworkChannel channel : ordered) {
            List<ResolvedChannelConnection> sources = this.resolvedChannelConnections(channel, true, false);
            List<ResolvedChannelConnection> destinations = this.resolvedChannelConnections(channel, false, true);
            for (ResolvedChannelConnection source : sources) {
                for (ResolvedChannelConnection destination : destinations) {
                    // The cap is shared by all item channels; reaching it returns at once and
                    // skips the remaining pairs and channels.
                    if (total >= ArcaneCoordinatorTuning.ITEMS_PER_TRANSFER_CYCLE) {
                        return total;
                    }
                    if (source.machine().position().equals(destination.machine().position())) {
                        continue;
                    }
                    ResourceHandler<ItemResource> sourceItems = source.endpoint().arcaneItemOutput(source.connection().face());
                    ResourceHandler<ItemResource> destinationItems = destination.endpoint().arcaneItemInput(destination.connection().face());
                    if (sourceItems == null || destinationItems == null) {
                        continue;
                    }
                    // The per-operation amount depends on the channel's transfer mode and is cut
                    // down to what is left of the cycle cap.
                    int limit = Math.min(channel.itemTransferMode().operationLimit(), ArcaneCoordinatorTuning.ITEMS_PER_TRANSFER_CYCLE - total);
                    // Each pair makes at most one transfer per cycle, because moveMatchingItem
                    // returns after its first successful slot.
                    ItemTransfer transfer = moveMatchingItem(sourceItems, destinationItems, channel.itemFilters(),
                            channel.itemFilterMode(), limit);
                    if (transfer == null) {
                        continue;
                    }
                    total += transfer.amount();
                    // Item flows carry the numeric registry id of the moved item.
                    this.presentFlow(serverLevel, source.machine().position(), destination.machine().position(),
                            source.endpoint().arcaneWorldFace(source.connection().face()),
                            destination.endpoint().arcaneWorldFace(destination.connection().face()), FLOW_ITEM,
                            BuiltInRegistries.ITEM.getId(transfer.resource().getItem()));
                }
            }
        }
        return total;
    }

    /**
     * Scans source slots in order and moves at most one stack's worth from the first slot that
     * passes the filter and that the destination accepts; returns null when no slot moves
     * anything.
     */
    @Nullable
    private static ItemTransfer moveMatchingItem(ResourceHandler<ItemResource> source, ResourceHandler<ItemResource> destination,
            List<String> filters, ArcaneItemFilterMode filterMode, int limit) {
        for (int index = 0; index < source.size(); index++) {
            ItemResource resource = source.getResource(index);
            if (resource.isEmpty() || source.getAmountAsLong(index) <= 0L || !matchesFilter(resource, filters, filterMode)) {
                continue;
            }
            int available = Math.min(limit, source.getAmountAsInt(index));
            // Worked example: a limit of 64 against a slot holding 100 of an item that stacks to
            // 16 gives min(min(64, 100), 16) = 16.
            available = Math.min(available, new ItemStack(resource.getItem()).getMaxStackSize());
            try (Transaction transaction = Transaction.openRoot()) {
                // Inserting before extracting means only what the destination accepts is taken
                // from the source.
                int inserted = destination.insert(resource, available, transaction);
                if (inserted <= 0) {
                    continue;
                }
                int extracted = source.extract(resource, inserted, transaction);
                // When extraction falls short, continue leaves the try block without a commit,
                // which rolls back the insertion and leaves both handlers as they were.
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
     * Blank or null filter entries are ignored, so a list made only of blanks counts as having no
     * filters; the filter mode then decides from whether the item was listed and whether any
     * filter exists.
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
     * The output and input flags require the matching permission on the connection's mode; routing
     * passes one of them as true to collect either sources or destinations.
     */
    private List<ResolvedChannelConnection> resolvedChannelConnections(ArcaneNetworkChannel channel, boolean output, boolean input) {
        List<ResolvedChannelConnection> result = new ArrayList<>();
        for (ArcaneChannelConnection connection : channel.connections()) {
            if ((!output || connection.mode().allowsOutput()) && (!input || connection.mode().allowsInput())) {
                ArcaneMachineLink machine = this.machineAt(connection.position());
                if (machine != null && channel.kind().supports(machine.type())) {
                    NeoForgeArcaneEndpoint endpoint = this.resolve(machine);
                    if (endpoint != null) {
                        result.add(new ResolvedChannelConnection(machine, connection, endpoint));
                    }
                }
            }
        }
        return result;
    }

    /**
     * Flows are matched on kind, both positions and both faces, so each distinct link keeps at
     * most one entry, which is renewed instead of added again.
     */
    private void presentFlow(ServerLevel level, BlockPos source, BlockPos destination, Direction sourceFace, Direction destinationFace, int kind, int itemId) {
        long time = level.getGameTime();
        // Expired entries are dropped first, so a link whose flow has lapsed gets a fresh entry
        // and the list stays bounded.
        this.prunePresentationFlows(time);
        for (int index = 0; index < this.presentationFlows.size(); index++) {
            PresentationFlow current = this.presentationFlows.get(index);
            if (current.kind() != kind || !current.source().equals(source) || !current.destination().equals(destination)
                    || current.sourceFace() != sourceFace || current.destinationFace() != destinationFace) {
                continue;
            }
            // Energy flows are renewed at most every 5 ticks; for example, a flow started at tick
            // 100 is left alone at tick 104 and replaced at tick 105, while item flows are renewed
            // on every move so the item id stays current.
            if (kind == FLOW_ENERGY && time < current.startedAt() + 5L) {
                return;
            }
            PresentationFlow updated = new PresentationFlow(source, destination, sourceFace, destinationFace, kind,
                    ++this.flowSequence, itemId, time, time + ArcaneCoordinatorTuning.FLOW_PRESENTATION_TICKS);
            this.presentationFlows.set(index, updated);
            this.presentationDirty = true;
            return;
        }
        this.presentationFlows.add(new PresentationFlow(source, destination, sourceFace, destinationFace, kind, ++this.flowSequence,
                itemId, time, time + ArcaneCoordinatorTuning.FLOW_PRESENTATION_TICKS));
        this.presentationDirty = true;
    }

    /**
     * A flow stays through its expiresAt tick and is removed from the next tick onward, the same
     * boundary that activePresentationFlows uses.
     */
    private void prunePresentationFlows(long time) {
        this.presentationFlows.removeIf(flow -> flow.expiresAt() < time);
    }

    /**
     * Sends a single client update with the same old and new state, which makes the client receive
     * the update tag with the current flows.
     */
    private void flushPresentationSync(ServerLevel level) {
        if (!this.presentationDirty) {
            return;
        }
        this.presentationDirty = false;
        BlockState state = this.getBlockState();
        level.sendBlockUpdated(this.worldPosition, state, state, Block.UPDATE_CLIENTS);
    }

    /**
     * Filters instead of pruning, so reading the flows never changes the stored list; with no
     * level it returns an empty list.
     */
    private List<PresentationFlow> activePresentationFlows() {
        if (this.level == null) {
            return List.of();
        }
        long time = this.level.getGameTime();
        return this.presentationFlows.stream()
                .filter(flow -> flow.expiresAt() >= time)
                .toList();
    }

    /**
     * setBlock is called only when the ACTIVE value really changes, so an unchanged state causes
     * no block update each tick.
     */
    private void updateActiveState(ServerLevel level) {
        BlockState state = this.getBlockState();
        boolean active = this.hasOperationalLink();
        if (state.getValue(ArcaneCoordinatorBlock.ACTIVE) != active) {
            level.setBlock(this.worldPosition, state.setValue(ArcaneCoordinatorBlock.ACTIVE, active), Block.UPDATE_ALL);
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

    /**
     * Convenience overload that resolves a remembered link by its stored position and type.
     */
    @Nullable
    private NeoForgeArcaneEndpoint resolve(ArcaneMachineLink machine) {
        return this.resolve(machine.position(), machine.type());
    }

    /**
     * Returns null on the client, for positions in unloaded chunks, and when the block entity
     * there is not a loaded endpoint of the expected type; checking the chunk first keeps
     * getBlockEntity to loaded chunks.
     */
    @Nullable
    private NeoForgeArcaneEndpoint resolve(BlockPos position, ArcaneEndpointType expectedType) {
        // Endpoints farther than 32 blocks away are treated as offline.
        if (!(this.level instanceof ServerLevel serverLevel)
                || position.distSqr(this.worldPosition) > 1024.0D
                || !serverLevel.hasChunkAt(position)) {
            return null;
        }
        return serverLevel.getBlockEntity(position) instanceof NeoForgeArcaneEndpoint endpoint
                && endpoint.isArcaneEndpointLoaded()
                && endpoint.arcaneEndpointType() == expectedType
                ? endpoint : null;
    }

    /**
     * Both legacy per-link modes are DISABLED, because connections made by players now live in
     * channels.
     */
    private static ArcaneMachineLink discoveredMachine(BlockPos position, ArcaneEndpointType type) {
        return new ArcaneMachineLink(position, type, MachineConnectionMode.DISABLED, MachineConnectionMode.DISABLED);
    }

    /**
     * Linear search by position, costing the number of remembered machines for every lookup that
     * routing and editing make.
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
     * Runs only when loading finds no saved channels: links with an energy mode become one energy
     * channel at priority 5, each route becomes an item channel that allows only its own filter
     * and runs from its source as OUTPUT to its destination as INPUT, and one empty energy channel
     * is added if nothing else was created.
     */
    private void migrateLegacyChannels() {
        this.channels.clear();
        this.nextChannelId = 1;
        List<ArcaneChannelConnection> energyConnections = new ArrayList<>();
        for (ArcaneMachineLink link : this.knownMachines) {
            if (link.type().supportsEnergy() && link.energyMode() != MachineConnectionMode.DISABLED) {
                energyConnections.add(new ArcaneChannelConnection(link.position(), link.energyMode()));
            }
        }
        if (!energyConnections.isEmpty()) {
            this.channels.add(new ArcaneNetworkChannel(this.nextChannelId++, ArcaneChannelKind.ENERGY, true, 5, List.of(),
                    ArcaneItemFilterMode.WHITELIST, ArcaneCoordinatorTuning.DEFAULT_CHANNEL_ENERGY_LIMIT, ArcaneItemTransferMode.STACK, energyConnections));
        }
        for (ArcaneItemRoute route : this.routes) {
            this.channels.add(new ArcaneNetworkChannel(this.nextChannelId++, ArcaneChannelKind.ITEMS, route.active(),
                    route.priority(), List.of(route.itemFilter()), ArcaneItemFilterMode.WHITELIST, ArcaneCoordinatorTuning.DEFAULT_CHANNEL_ENERGY_LIMIT,
                    ArcaneItemTransferMode.STACK, List.of(
                    new ArcaneChannelConnection(route.source(), MachineConnectionMode.OUTPUT),
                    new ArcaneChannelConnection(route.destination(), MachineConnectionMode.INPUT))));
        }
        if (this.channels.isEmpty()) {
            this.channels.add(ArcaneNetworkChannel.createEmpty(this.nextChannelId++, ArcaneChannelKind.ENERGY));
        }
    }

    /**
     * Marks the entity for saving and, on the server, sends a client update so open menus see the
     * edit.
     */
    private void changedAndSync() {
        this.setChanged();
        if (this.level != null && !this.level.isClientSide()) {
            BlockState state = this.getBlockState();
            this.level.sendBlockUpdated(this.worldPosition, state, state, Block.UPDATE_CLIENTS);
        }
    }

    /**
     * A blank or malformed owner string loads as null, which leaves the block unclaimed rather
     * than failing to load.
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
        this.routes.clear();
        this.routes.addAll(input.read(ROUTES_KEY, ArcaneItemRoute.CODEC.listOf()).orElse(List.of()));
        this.channels.clear();
        // When the channels key yields nothing, the data is treated as the older format and
        // channels are rebuilt from links and routes.
        List<ArcaneNetworkChannel> storedChannels = input.read(CHANNELS_KEY, ArcaneNetworkChannel.CODEC.listOf()).orElse(null);
        if (storedChannels == null) {
            this.migrateLegacyChannels();
        } else {
            this.channels.addAll(storedChannels);
            // The next id is at least one more than the largest stored id, so a lower or missing
            // stored value cannot cause id collisions; for example, ids 1 and 4 with a stored
            // value of 3 give 5.
            int inferredNextId = this.channels.stream().mapToInt(ArcaneNetworkChannel::id).max().orElse(0) + 1;
            this.nextChannelId = Math.max(inferredNextId, input.getIntOr(NEXT_CHANNEL_ID_KEY, inferredNextId));
        }
        this.presentationFlows.clear();
        this.presentationFlows.addAll(input.read(PRESENTATION_FLOWS_KEY, PresentationFlow.CODEC.listOf()).orElse(List.of()));
    }

    /**
     * A null owner is saved as an empty string, which loadAdditional reads back as null;
     * presentation flows are not written to saved data.
     */
    @Override
    protected void saveAdditional(ValueOutput output) {
        super.saveAdditional(output);
        output.putString(OWNER_KEY, this.owner == null ? "" : this.owner.toString());
        output.store(MACHINES_KEY, ArcaneMachineLink.CODEC.listOf(), this.knownMachines);
        output.store(ROUTES_KEY, ArcaneItemRoute.CODEC.listOf(), this.routes);
        output.store(CHANNELS_KEY, ArcaneNetworkChannel.CODEC.listOf(), this.channels);
        output.putInt(NEXT_CHANNEL_ID_KEY, this.nextChannelId);
    }

    /**
     * The update tag carries only the flows that have not expired.
     */
    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        CompoundTag tag = new CompoundTag();
        tag.store(PRESENTATION_FLOWS_KEY, PresentationFlow.CODEC.listOf(), this.activePresentationFlows());
        return tag;
    }

    /**
     * Clients receive this entity's update tag through the standard block entity data packet.
     */
    @Override
    @Nullable
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }

    public List<PresentationFlow> presentationFlows() {
        return this.activePresentationFlows();
    }

    /**
     * Title shown for the menu, taken from a translation key.
     */
    @Override
    public Component getDisplayName() {
        return Component.translatable("block.arcane_realms.arcane_coordinator");
    }

    /**
     * The menu gets this entity directly, along with a level access for this block position.
     */
    @Override
    public AbstractContainerMenu createMenu(int containerId, Inventory inventory, Player player) {
        return new ArcaneCoordinatorMenu(containerId, inventory, ContainerLevelAccess.create(this.level, this.worldPosition), this);
    }

    /**
     * View row for the menu: online reports whether the position resolved to a matching endpoint
     * when the snapshot was built.
     */
    public record MachineSnapshot(BlockPos position, ArcaneEndpointType type, boolean online) {
    }

    /**
     * Short-lived record of one transfer link sent to clients; sequence changes on each renewal,
     * and itemId is -1 for energy flows.
     */
    public record PresentationFlow(BlockPos source, BlockPos destination, Direction sourceFace, Direction destinationFace,
            int kind, int sequence, int itemId, long startedAt, long expiresAt) {
        /**
         * Positions are stored as packed longs.
         */
        private static final Codec<BlockPos> POSITION_CODEC = Codec.LONG.xmap(BlockPos::of, BlockPos::asLong);
        /**
         * Directions are stored by ordinal, and decoding wraps any integer with floorMod; for
         * example, 7 with six directions decodes as ordinal 1.
         */
        private static final Codec<Direction> DIRECTION_CODEC = Codec.INT.xmap(
                index -> Direction.values()[Math.floorMod(index, Direction.values().length)], Direction::ordinal);
        private static final Codec<PresentationFlow> CODEC = RecordCodecBuilder.create(instance -> instance.group(
                POSITION_CODEC.fieldOf("source").forGetter(PresentationFlow::source),
                POSITION_CODEC.fieldOf("destination").forGetter(PresentationFlow::destination),
                DIRECTION_CODEC.fieldOf("source_face").forGetter(PresentationFlow::sourceFace),
                DIRECTION_CODEC.fieldOf("destination_face").forGetter(PresentationFlow::destinationFace),
                Codec.INT.fieldOf("kind").forGetter(PresentationFlow::kind),
                Codec.INT.fieldOf("sequence").forGetter(PresentationFlow::sequence),
                Codec.INT.fieldOf("item_id").forGetter(PresentationFlow::itemId),
                Codec.LONG.fieldOf("started_at").forGetter(PresentationFlow::startedAt),
                Codec.LONG.fieldOf("expires_at").forGetter(PresentationFlow::expiresAt)
        ).apply(instance, PresentationFlow::new));

        /**
         * Both positions are stored as immutable copies, so a mutable position passed in and
         * changed later cannot alter the record.
         */
        public PresentationFlow {
            source = source.immutable();
            destination = destination.immutable();
        }
    }

    /**
     * Position and type captured from one scan, before the machine is remembered.
     */
    private record DiscoveredMachine(BlockPos position, ArcaneEndpointType type) {
    }

    /**
     * A channel connection paired with its remembered link and the endpoint it resolved to in the
     * current pass, so routing resolves each connection only once.
     */
    private record ResolvedChannelConnection(ArcaneMachineLink machine, ArcaneChannelConnection connection,
            NeoForgeArcaneEndpoint endpoint) {
    }

    /**
     * The item resource and count of one committed item move, used for the tick total and the
     * flow's item id.
     */
    private record ItemTransfer(ItemResource resource, int amount) {
    }
}
