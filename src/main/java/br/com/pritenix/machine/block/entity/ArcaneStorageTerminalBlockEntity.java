/*
 * A block entity for a terminal that gathers nearby arcane storage nodes and lets its menu list,
 * insert and extract items across them, but only while it is powered. On each server tick it
 * registers in the endpoint index, rediscovers nodes no more than once every 20 game ticks, and
 * pays an upkeep of 8 energy. setOperational stores whether that payment succeeded and mirrors it
 * into the ACTIVE property. Energy arrives through an insert-only handler that the endpoint
 * exposes for every face. The buffer is saved, but operational is reset on load and recomputed on
 * the next tick.
 */
package br.com.pritenix.machine.block.entity;

import br.com.pritenix.machine.MachineRelativeFace;
import br.com.pritenix.machine.arcane.ArcaneEndpointIndex;
import br.com.pritenix.machine.arcane.ArcaneEndpointType;
import br.com.pritenix.machine.arcane.ArcaneStorageNode;
import br.com.pritenix.machine.arcane.ArcaneStorageNodeIndex;
import br.com.pritenix.machine.arcane.ArcaneStorageOperations;
import br.com.pritenix.machine.arcane.NeoForgeArcaneEndpoint;
import br.com.pritenix.machine.block.ArcaneStorageTerminalBlock;
import br.com.pritenix.machine.menu.ArcaneStorageTerminalMenu;
import br.com.pritenix.machine.registry.TechnologyBlockEntities;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.neoforged.neoforge.transfer.ResourceHandler;
import net.neoforged.neoforge.transfer.energy.EnergyHandler;
import net.neoforged.neoforge.transfer.energy.SimpleEnergyHandler;
import net.neoforged.neoforge.transfer.item.ItemResource;
import net.neoforged.neoforge.transfer.transaction.Transaction;
import net.neoforged.neoforge.transfer.transaction.TransactionContext;

import org.jetbrains.annotations.Nullable;

public final class ArcaneStorageTerminalBlockEntity extends BlockEntity implements MenuProvider, NeoForgeArcaneEndpoint {
    private static final String ENERGY_KEY = "Energy";

    /**
     * Every change to the energy amount marks the entity dirty, so the buffer gets saved.
     */
    private final SimpleEnergyHandler energy = new SimpleEnergyHandler(
            32000,
            4000,
            8) {
        @Override
        protected void onEnergyChanged(int previousAmount) {
            setChanged();
        }
    };
    private final EnergyHandler coordinatorEnergyInput = new CoordinatorEnergyInput();
    /**
     * Starts empty and is replaced by each discovery, so storage calls see no nodes until the
     * first one runs.
     */
    private List<ArcaneStorageNode> storageNodes = List.of();
    /**
     * Starts at 0, so the first server tick always runs discovery.
     */
    private long nextDiscoveryTick;
    private boolean operational;

    public ArcaneStorageTerminalBlockEntity(BlockPos pos, BlockState blockState) {
        super(TechnologyBlockEntities.ARCANE_STORAGE_TERMINAL.get(), pos, blockState);
    }

    public static void serverTick(Level level, BlockPos pos, BlockState state,
            ArcaneStorageTerminalBlockEntity terminal) {
        if (!(level instanceof ServerLevel serverLevel)) {
            return;
        }
        // Registration is repeated on every server tick.
        ArcaneEndpointIndex.register(serverLevel, terminal);
        terminal.refreshStorageNodes(serverLevel, false);
        // The terminal only works on ticks where it can pay its full upkeep.
        boolean paid = terminal.storedEnergy() >= 8
                && terminal.extractInternal(8) == 8;
        // An unpaid tick turns the terminal off right away, and storage calls are refused until a
        // later tick pays again.
        terminal.setOperational(serverLevel, paid);
    }

    /**
     * Forces discovery whatever the throttle says. It is a no-op outside a server level, and
     * createMenu calls it so a freshly opened menu sees the current nodes.
     */
    public void refreshStorageNodes() {
        if (level instanceof ServerLevel serverLevel) {
            refreshStorageNodes(serverLevel, true);
        }
    }

    /**
     * Discovery at game time 100 sets the next one to 120. Ticks 101 to 119 skip it, unless
     * forced, and tick 120 runs it again.
     */
    private void refreshStorageNodes(ServerLevel serverLevel, boolean force) {
        long time = serverLevel.getGameTime();
        if (!force && time < nextDiscoveryTick) {
            return;
        }
        storageNodes = ArcaneStorageNodeIndex.discover(serverLevel, worldPosition, 16);
        nextDiscoveryTick = time + 20L;
    }

    /**
     * Listing entries is not gated on operational, unlike insert and extract.
     */
    public List<ArcaneStorageOperations.StackEntry> storageEntries() {
        return ArcaneStorageOperations.aggregate(storageNodes);
    }

    /**
     * Returns 0 without touching storage when offline, when the stack is empty or when the amount
     * is not positive. Otherwise it returns what ArcaneStorageOperations.insert reports.
     */
    public int insertIntoStorage(ItemStack stack, int amount) {
        if (!operational || stack.isEmpty() || amount <= 0) {
            return 0;
        }
        return ArcaneStorageOperations.insert(storageNodes, stack, amount);
    }

    public ItemStack extractFromStorage(ItemStack prototype, int amount) {
        if (!operational || prototype.isEmpty() || amount <= 0) {
            return ItemStack.EMPTY;
        }
        return ArcaneStorageOperations.extract(storageNodes, prototype, amount);
    }

    public boolean isOperational() {
        return operational;
    }

    public int storedEnergy() {
        return energy.getAmountAsInt();
    }

    /**
     * Only nodes that are loaded right now are counted, so unloaded chunks lower the count even
     * before the next rediscovery.
     */
    public int connectedContainerCount() {
        int loaded = 0;
        for (ArcaneStorageNode node : storageNodes) {
            if (node.isArcaneStorageLoaded()) {
                loaded++;
            }
        }
        return loaded;
    }

    private int extractInternal(int amount) {
        // The root transaction is committed only when some energy came out. If none did, closing
        // it commits nothing.
        try (Transaction transaction = Transaction.openRoot()) {
            int extracted = energy.extract(amount, transaction);
            if (extracted > 0) {
                transaction.commit();
            }
            return extracted;
        }
    }

    /**
     * The field is written on every call, but the block state changes only when ACTIVE differs,
     * which avoids a block update each tick.
     */
    private void setOperational(ServerLevel level, boolean value) {
        operational = value;
        BlockState state = getBlockState();
        if (state.hasProperty(ArcaneStorageTerminalBlock.ACTIVE)
                && state.getValue(ArcaneStorageTerminalBlock.ACTIVE) != value) {
            level.setBlock(worldPosition, state.setValue(ArcaneStorageTerminalBlock.ACTIVE, value), 3);
        }
    }

    private Direction front() {
        BlockState state = getBlockState();
        // A state without FACING falls back to NORTH for mapping relative faces.
        return state.hasProperty(ArcaneStorageTerminalBlock.FACING)
                ? state.getValue(ArcaneStorageTerminalBlock.FACING)
                : Direction.NORTH;
    }

    @Override
    protected void loadAdditional(ValueInput input) {
        super.loadAdditional(input);
        // A missing key loads as 0, and saved values are clamped to the range 0 to 32000.
        energy.set(Math.max(0, Math.min(32000,
                input.getIntOr(ENERGY_KEY, 0))));
        // The terminal stays offline after load until a server tick pays the upkeep.
        operational = false;
    }

    @Override
    protected void saveAdditional(ValueOutput output) {
        super.saveAdditional(output);
        output.putInt(ENERGY_KEY, storedEnergy());
    }

    @Override
    public Component getDisplayName() {
        return Component.translatable("block.arcane_realms.arcane_storage_terminal");
    }

    @Override
    public AbstractContainerMenu createMenu(int containerId, Inventory inventory, Player player) {
        refreshStorageNodes();
        return new ArcaneStorageTerminalMenu(containerId, inventory, this,
                ContainerLevelAccess.create(level, worldPosition));
    }

    @Override
    public BlockPos arcaneEndpointPosition() {
        return worldPosition;
    }

    @Override
    public boolean isArcaneEndpointLoaded() {
        return level != null && level.hasChunkAt(worldPosition) && !isRemoved();
    }

    @Override
    public ArcaneEndpointType arcaneEndpointType() {
        return ArcaneEndpointType.ARCANE_STORAGE_TERMINAL;
    }

    @Override
    public Direction arcaneWorldFace(MachineRelativeFace face) {
        // Relative machine faces are turned into world directions from the terminal's front.
        return face.toWorld(front());
    }

    @Override
    public EnergyHandler arcaneEnergy(MachineRelativeFace face) {
        // Every face gets the same insert-only handler.
        return coordinatorEnergyInput;
    }

    @Override
    public @Nullable ResourceHandler<ItemResource> arcaneItemInput(MachineRelativeFace face) {
        return null;
    }

    @Override
    public @Nullable ResourceHandler<ItemResource> arcaneItemOutput(MachineRelativeFace face) {
        return null;
    }

    // Insert-only view of the terminal's energy buffer.
    private final class CoordinatorEnergyInput implements EnergyHandler {
        @Override
        public long getAmountAsLong() {
            return storedEnergy();
        }

        @Override
        public long getCapacityAsLong() {
            // Matches the buffer size used by the energy handler and by loadAdditional.
            return 32000L;
        }

        @Override
        public int insert(int amount, TransactionContext transaction) {
            // Delegates to the buffer, so the buffer's own insert limits and its change callback
            // apply.
            return energy.insert(amount, transaction);
        }

        @Override
        public int extract(int amount, TransactionContext transaction) {
            // Always reports nothing extracted, which keeps the upkeep energy inside the terminal.
            return 0;
        }
    }
}
