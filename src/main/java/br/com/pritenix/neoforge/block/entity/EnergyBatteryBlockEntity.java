/*
 * Stores Forge-style energy for a block that turns its owner's mana into energy, pushes energy to
 * neighbours and charges the owner's held items. The server tick drives everything: each tick it
 * re-registers as an arcane endpoint, pushes energy outward and advances a short particle trail,
 * and every tenth game tick it runs the slower work of mana conversion, hand charging and the
 * active flag. Mastery grows from the mana tenths credited during conversion, and both capacity
 * and maximum radius are derived from that level rather than stored. Neighbours and the arcane
 * network reach the store only through side views that apply the per-face connection modes.
 */
package br.com.pritenix.neoforge.block.entity;

import br.com.pritenix.entity.ArcaneGliderEntity;
import br.com.pritenix.machine.EnergyBatteryTuning;
import br.com.pritenix.machine.MachineConnectionMode;
import br.com.pritenix.machine.MachineManaBudget;
import br.com.pritenix.machine.MachineMastery;
import br.com.pritenix.machine.MachineRelativeFace;
import br.com.pritenix.machine.MachineSideConfiguration;
import br.com.pritenix.machine.arcane.ArcaneEndpointIndex;
import br.com.pritenix.machine.arcane.ArcaneEndpointType;
import br.com.pritenix.magic.ManaManager;
import br.com.pritenix.magic.ManaState;
import br.com.pritenix.neoforge.block.EnergyBatteryBlock;
import br.com.pritenix.neoforge.machine.NeoForgeArcaneEndpoint;
import br.com.pritenix.neoforge.menu.EnergyBatteryMenu;
import br.com.pritenix.neoforge.registry.NeoForgeBlockEntities;

import java.util.EnumMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.transfer.ResourceHandler;
import net.neoforged.neoforge.transfer.access.ItemAccess;
import net.neoforged.neoforge.transfer.energy.EnergyHandler;
import net.neoforged.neoforge.transfer.energy.EnergyHandlerUtil;
import net.neoforged.neoforge.transfer.energy.SimpleEnergyHandler;
import net.neoforged.neoforge.transfer.item.ItemResource;
import net.neoforged.neoforge.transfer.transaction.Transaction;
import net.neoforged.neoforge.transfer.transaction.TransactionContext;

import org.jetbrains.annotations.Nullable;

public final class EnergyBatteryBlockEntity extends BlockEntity implements MenuProvider, NeoForgeArcaneEndpoint {
    /**
     * Must equal the number of slots BatteryData serves, indices 0 through 14.
     */
    public static final int DATA_COUNT = 15;
    private static final String ENERGY_KEY = "Energy";
    private static final String OWNER_KEY = "Owner";
    private static final String ABSORBING_KEY = "AbsorbingMana";
    private static final String MAXIMUM_OUTPUT_KEY = "MaximumOutput";
    private static final String RADIUS_KEY = "Radius";
    /**
     * Saved progress is counted in tenths of mana, so the value is a long of tenths, not whole
     * mana.
     */
    private static final String MASTERY_KEY = "ConvertedManaTenths";
    /**
     * Each face is saved under this prefix plus the relative face's ordinal, so reordering that
     * enum would remap saved side modes.
     */
    private static final String ENERGY_SIDE_PREFIX = "EnergySide";
    private static final int MANA_PARTICLE_DURATION_TICKS = 8;
    private static final DustParticleOptions MANA_PARTICLE_OUTER =
            new DustParticleOptions(0x9E2EEB, 0.82F);
    private static final DustParticleOptions MANA_PARTICLE_CORE =
            new DustParticleOptions(0x33EBF5, 0.58F);

    /**
     * Holds side modes by relative face; sideMode turns a world direction into a relative face
     * using the block's FACING.
     */
    private final MachineSideConfiguration sides = new MachineSideConfiguration();
    /**
     * Caches one view per world direction; each view reads its mode on every call, so later side
     * changes still apply to cached views.
     */
    private final Map<Direction, EnergyHandler> sideViews = new EnumMap<>(Direction.class);
    /**
     * The 300,000 given here is only the starting bound: capacity and insertion are both
     * overridden to follow the mastery-based currentCapacity().
     */
    private final SimpleEnergyHandler energy =
            new SimpleEnergyHandler(300_000, 2_000, 2_000) {
                @Override
                public long getCapacityAsLong() {
                    return currentCapacity();
                }

                @Override
                public int insert(int amount, TransactionContext transaction) {
                    // Clamps the request to the room left under the current capacity before the
                    // base handler applies its own limits, so a lower mastery capacity is
                    // respected.
                    return super.insert(
                            Math.min(amount, Math.max(0, currentCapacity() - getAmountAsInt())),
                            transaction);
                }

                @Override
                protected void onEnergyChanged(int previousAmount) {
                    // Every committed amount change marks the block dirty and resends it to
                    // clients.
                    changedAndSync();
                }
            };
    /**
     * Fixed to OUTPUT with no side, so hand charging can extract even when every face is disabled.
     */
    private final EnergyHandler internalOutput = new SidedView(null, MachineConnectionMode.OUTPUT);
    private final ContainerData data = new BatteryData();
    /**
     * Null means unowned; the first player passed to assignOwner claims it, and until then any
     * player may press buttons.
     */
    @Nullable private UUID owner;
    private boolean absorbingMana;
    private boolean maximumOutput;
    private int radius = 8;
    /**
     * Mastery progress in tenths of mana; masteryLevel, currentCapacity and the maximum radius are
     * all derived from it on demand.
     */
    private long convertedManaTenths;
    @Nullable
    private Vec3 manaParticleSource;
    private int manaParticleAge;
    private double manaParticleStrength;

    public EnergyBatteryBlockEntity(BlockPos pos, BlockState state) {
        super(NeoForgeBlockEntities.ENERGY_BATTERY.get(), pos, state);
    }

    public static void serverTick(
            Level level, BlockPos pos, BlockState state, EnergyBatteryBlockEntity battery) {
        // Client-side calls do nothing; all state changes happen on the server.
        if (!(level instanceof ServerLevel serverLevel)) {
        } else {
            // Registration runs every tick, not once, so the endpoint stays indexed for as long as
            // it ticks.
            ArcaneEndpointIndex.register(serverLevel, battery);
            battery.pushEnergy(serverLevel);
            battery.tickManaAbsorptionParticles(serverLevel);
            // Only every tenth game tick continues, so conversion, charging and the active flag
            // update at that rate while pushing and particles stay per tick.
            if (serverLevel.getGameTime() % 10L != 0L) {
                return;
            }
            // Clamped before conversion so that the range checks below use a radius within the
            // current mastery's limit.
            battery.clampConfiguration();
            if (battery.absorbingMana) {
                battery.convertOwnerMana(serverLevel);
            }
            // Hand charging unlocks only at mastery level 10.
            if (battery.masteryLevel() >= 10) {
                battery.chargeOwnerHands(serverLevel);
            }
            battery.updateActiveState();
        }
    }

    public void assignOwner(ServerPlayer player) {
        // Ownership is set only once; later calls with another player change nothing.
        if (owner == null) {
            owner = player.getUUID();
            changedAndSync();
        }
    }

    @Nullable
    public EnergyHandler energyFor(Direction direction) {
        // A null side yields a fresh, uncached view that allows both directions regardless of side
        // configuration.
        if (direction == null) {
            return new SidedView(null, MachineConnectionMode.BOTH);
        }
        return sideViews.computeIfAbsent(direction, side -> new SidedView(side, null));
    }

    private MachineConnectionMode sideMode(Direction worldSide) {
        Direction front = getBlockState().getValue(EnergyBatteryBlock.FACING);
        return sides.energy(front, worldSide);
    }

    /**
     * The owner must be online, in this level and within radius, compared as squared block
     * distance, and the battery must have room. A player on a glider in free flight gets no
     * conversion. Normal conversion takes at most 2 mana above a 25% reserve: with max 100 and
     * current 60, reserve is 25 and 60 - 25 = 35, capped to 2. Overflow applies only at full mana,
     * mastery 5 or more and maximum output off; it takes min(2, 1% of max) from a shared budget
     * and consumes no mana.
     */
    private void convertOwnerMana(ServerLevel serverLevel) {
        ServerPlayer player =
                owner == null ? null : serverLevel.getServer().getPlayerList().getPlayer(owner);
        if (player == null
                || player.level() != serverLevel
                || player.blockPosition().distSqr(worldPosition) > (double) radius * radius) {
        } else if (storedEnergy() >= currentCapacity()) {
        } else {
            ManaState mana = ManaManager.get(player);
            boolean regenerationEnabled =
                    !(player.getVehicle() instanceof ArcaneGliderEntity glider)
                            || !glider.isFreeFlight();
            if (!regenerationEnabled) {
                return;
            }
            // At full mana, overflow conversion draws from the shared budget without consuming mana.
            boolean overflow =
                    !maximumOutput
                            && regenerationEnabled
                            && masteryLevel() >= 5
                            && mana.mana() >= mana.maxMana() - 1e-9;
            double manaToConvert;
            if (overflow) {
                manaToConvert = Math.min(2.0D, mana.maxMana() * 0.01D);
            } else {
                double reserve = mana.maxMana() * 25.0D / 100.0D;
                manaToConvert = Math.min(2.0D, Math.max(0.0D, mana.mana() - reserve));
            }
            int ratio = EnergyBatteryTuning.fePerMana(masteryLevel());
            // Also caps the mana so that the energy it yields fits in the remaining room at the
            // current energy-per-mana ratio.
            manaToConvert =
                    Math.min(manaToConvert, (double) (currentCapacity() - storedEnergy()) / ratio);
            if (overflow) {
                // The shared budget may grant less than asked, keyed by player and game time.
                manaToConvert =
                        MachineManaBudget.claim(
                                player.getUUID(),
                                serverLevel.getGameTime(),
                                manaToConvert,
                                Math.min(2.0D, mana.maxMana() * 0.01D));
            }
            // Rounds to whole tenths so that the mana consumed and the mastery credit use the same
            // unit; anything under 0.05 mana rounds to zero and stops here.
            long manaTenths = Math.max(0L, Math.round(manaToConvert * 10.0D));
            if (manaTenths <= 0L) {
                return;
            }
            manaToConvert = manaTenths / 10.0D;
            // Example with an assumed ratio of 50: 2.0 mana gives floor(2.0 × 50) = 100 energy.
            int generated = (int) Math.floor(manaToConvert * ratio);
            // Short-circuit order matters: mana is consumed only when some energy would be made,
            // and never in overflow mode.
            if (generated > 0 && (overflow || mana.tryConsume(manaToConvert))) {
                int inserted = insertInternal(generated);
                if (inserted <= 0) {
                    // Refund the consumed mana when nothing could be stored.
                    if (!overflow) {
                        mana.regenerate(manaToConvert);
                    }
                } else {
                    // Credit is scaled by the share actually stored: with 20 tenths, 100 generated
                    // and 60 inserted, the trail gets 1.2 mana and mastery gains round(20 × 60 /
                    // 100) = 12 tenths.
                    beginManaAbsorptionParticles(player, manaToConvert * inserted / generated);
                    convertedManaTenths =
                            MachineMastery.clampManaTenths(
                                    convertedManaTenths
                                            + Math.round((double) (manaTenths * inserted)
                                                    / generated));
                    changedAndSync();
                }
            }
        }
    }

    /**
     * Strength is half the converted mana clamped to 0.25..1, so 1.0 mana gives 0.5 and 2.0 or
     * more gives full strength.
     */
    private void beginManaAbsorptionParticles(ServerPlayer player, double convertedMana) {
        manaParticleSource =
                new Vec3(
                        player.getX(), player.getY() + player.getBbHeight() * 0.62, player.getZ());
        manaParticleAge = 0;
        manaParticleStrength = Math.max(0.25D, Math.min(1.0D, convertedMana / 2.0D));
    }

    /**
     * Runs one step per server tick over eight ticks. Progress runs from 1/8 to 8/8, and envelope
     * = sin(π·progress) lifts the path into an arc and fades the sideways weave at both ends.
     */
    private void tickManaAbsorptionParticles(ServerLevel serverLevel) {
        if (manaParticleSource == null || manaParticleAge >= MANA_PARTICLE_DURATION_TICKS) {
            manaParticleSource = null;
            return;
        }
        Vec3 target = Vec3.atCenterOf(worldPosition).add(0.0D, 0.08D, 0.0D);
        Vec3 path = target.subtract(manaParticleSource);
        double progress = (manaParticleAge + 1.0D) / MANA_PARTICLE_DURATION_TICKS;
        double envelope = Math.sin(Math.PI * progress);
        // A horizontal vector at right angles to the path; it is normalised only when long enough,
        // so a purely vertical path gets no weave instead of dividing by zero.
        Vec3 perpendicular = new Vec3(-path.z, 0.0D, path.x);
        if (perpendicular.lengthSqr() > 1.0E-6D) {
            perpendicular = perpendicular.normalize();
        }
        double weave =
                Math.sin(progress * Math.PI * 3.0D + serverLevel.getGameTime() * 0.42D)
                        * 0.09D
                        * envelope;
        Vec3 particlePosition =
                manaParticleSource
                        .lerp(target, progress)
                        .add(perpendicular.scale(weave))
                        .add(0.0D, envelope * (0.18D + 0.08D * manaParticleStrength), 0.0D);
        serverLevel.sendParticles(
                MANA_PARTICLE_OUTER,
                particlePosition.x,
                particlePosition.y,
                particlePosition.z,
                manaParticleStrength >= 0.65D ? 3 : 2,
                0.025D,
                0.025D,
                0.025D,
                0.0D);
        // Core particles appear only on even ages, four of the eight steps.
        if ((manaParticleAge & 1) == 0) {
            serverLevel.sendParticles(
                    MANA_PARTICLE_CORE,
                    particlePosition.x,
                    particlePosition.y,
                    particlePosition.z,
                    1,
                    0.012D,
                    0.012D,
                    0.012D,
                    0.0D);
        }
        // A one-time burst at the player marks the start of the trail.
        if (manaParticleAge == 0) {
            serverLevel.sendParticles(
                    ParticleTypes.WITCH,
                    manaParticleSource.x,
                    manaParticleSource.y,
                    manaParticleSource.z,
                    4,
                    0.18D,
                    0.28D,
                    0.18D,
                    0.01D);
        }
        manaParticleAge++;
        // The final step sparks at the battery and clears the source, which ends the animation.
        if (manaParticleAge >= MANA_PARTICLE_DURATION_TICKS) {
            serverLevel.sendParticles(
                    ParticleTypes.ELECTRIC_SPARK,
                    target.x,
                    target.y,
                    target.z,
                    5,
                    0.16D,
                    0.16D,
                    0.16D,
                    0.02D);
            manaParticleSource = null;
        }
    }

    /**
     * One budget of min(2,000, stored) per tick is shared by all six directions in
     * Direction.values() order, so earlier faces are served first. Sides that do not allow output,
     * unloaded neighbours and neighbours without an energy capability are skipped.
     */
    private void pushEnergy(ServerLevel serverLevel) {
        int remaining = Math.min(2_000, storedEnergy());
        for (Direction direction : Direction.values()) {
            if (remaining <= 0) {
                return;
            }
            if (!sideMode(direction).allowsOutput()) {
                continue;
            }
            BlockPos targetPos = worldPosition.relative(direction);
            if (!serverLevel.hasChunkAt(targetPos)) {
                continue;
            }
            EnergyHandler target =
                    serverLevel.getCapability(
                            Capabilities.Energy.BLOCK, targetPos, direction.getOpposite());
            if (target == null) {
                continue;
            }
            try (Transaction transaction = Transaction.openRoot()) {
                int moved =
                        EnergyHandlerUtil.move(
                                energyFor(direction), target, remaining, transaction);
                // Only a transfer that moved something is committed; otherwise closing the
                // transaction discards it.
                if (moved > 0) {
                    transaction.commit();
                    remaining -= moved;
                }
            }
        }
    }

    /**
     * Uses the same owner, level and radius checks as conversion; an absent or distant owner gets
     * nothing.
     */
    private void chargeOwnerHands(ServerLevel serverLevel) {
        if (owner == null || storedEnergy() <= 0) {
            return;
        }
        ServerPlayer player = serverLevel.getServer().getPlayerList().getPlayer(owner);
        if (player == null
                || player.level() != serverLevel
                || player.blockPosition().distSqr(worldPosition) > (double) radius * radius) {
            return;
        }
        chargeHand(player, InteractionHand.MAIN_HAND);
        chargeHand(player, InteractionHand.OFF_HAND);
    }

    private void chargeHand(ServerPlayer player, InteractionHand hand) {
        // Accesses the stack in that hand; a hand whose item exposes no energy capability is
        // skipped.
        ItemAccess access = ItemAccess.forPlayerInteraction(player, hand);
        EnergyHandler target = access.getCapability(Capabilities.Energy.ITEM);
        if (target == null) {
            return;
        }
        try (Transaction transaction = Transaction.openRoot()) {
            // Up to 1,000 per hand per call, through the fixed-output view so side settings do not
            // block it.
            int moved = EnergyHandlerUtil.move(internalOutput, target, 1_000, transaction);
            if (moved > 0) {
                transaction.commit();
            }
        }
    }

    /**
     * Bypasses side modes and commits only when something was inserted; returns the amount stored,
     * which may be zero when full.
     */
    private int insertInternal(int amount) {
        try (Transaction transaction = Transaction.openRoot()) {
            int inserted = energy.insert(amount, transaction);
            if (inserted > 0) {
                transaction.commit();
            }
            return inserted;
        }
    }

    private int masteryLevel() {
        return MachineMastery.levelForManaTenths(convertedManaTenths);
    }

    private int currentCapacity() {
        return EnergyBatteryTuning.capacity(masteryLevel());
    }

    private int storedEnergy() {
        return energy.getAmountAsInt();
    }

    /**
     * Guards a zero capacity and clamps to 0..1, since stored energy can exceed capacity, for
     * example after a load clamped only to 300,000.
     */
    public float energyFractionForRender() {
        int capacity = currentCapacity();
        if (capacity <= 0) {
            return 0.0F;
        }
        return Math.max(0.0F, Math.min(1.0F, (float) storedEnergy() / capacity));
    }

    /**
     * The outer max is applied last, so radius stays at least 1 even if the mastery limit were
     * below 1.
     */
    private void clampConfiguration() {
        radius =
                Math.max(
                        1,
                        Math.min(
                                radius, EnergyBatteryTuning.maximumRadius(masteryLevel())));
    }

    private void updateActiveState() {
        BlockState state = getBlockState();
        // Active means absorbing and not yet full; the block state is rewritten only when this
        // differs, which avoids an update every tenth tick.
        boolean active = absorbingMana && storedEnergy() < currentCapacity();
        if (state.getValue(EnergyBatteryBlock.ACTIVE) != active && level != null) {
            level.setBlock(worldPosition, state.setValue(EnergyBatteryBlock.ACTIVE, active), Block.UPDATE_ALL);
        }
    }

    private void cycleSide(int ordinal) {
        // The ordinal indexes the relative faces directly, so an out-of-range value would throw.
        sides.cycleEnergy(MachineRelativeFace.values()[ordinal]);
        changedAndSync();
    }

    /**
     * Marks the block dirty for saving and, only on the server, sends a block update so clients
     * receive the update tag below.
     */
    private void changedAndSync() {
        setChanged();
        if (level == null || level.isClientSide()) {
            return;
        }
        BlockState state = getBlockState();
        level.sendBlockUpdated(worldPosition, state, state, Block.UPDATE_CLIENTS);
    }

    public boolean handleButton(Player player, int buttonId) {
        // Once owned, other players' presses are refused; unowned batteries accept anyone.
        if (owner != null && !owner.equals(player.getUUID())) {
            return false;
        }
        if (buttonId == EnergyBatteryMenu.DISABLE_ALL_ENERGY) {
            sides.disableAllEnergy();
        } else if (buttonId == EnergyBatteryMenu.TOGGLE_ABSORPTION) {
            absorbingMana = !absorbingMana;
        } else if (buttonId == EnergyBatteryMenu.TOGGLE_MAXIMUM_OUTPUT) {
            maximumOutput = !maximumOutput;
        } else if (buttonId == EnergyBatteryMenu.RADIUS_DOWN) {
            radius = Math.max(1, radius - 1);
        } else if (buttonId == EnergyBatteryMenu.RADIUS_UP) {
            radius =
                    Math.min(EnergyBatteryTuning.maximumRadius(masteryLevel()), radius + 1);
        } else if (buttonId >= EnergyBatteryMenu.SIDE_BUTTON_START && buttonId < 16) {
            // Buttons 10..15 cycle the energy mode of one relative face each.
            cycleSide(buttonId - EnergyBatteryMenu.SIDE_BUTTON_START);
            // cycleSide already syncs, so this returns early instead of syncing twice.
            return true;
        } else {
            // Unknown ids return false and leave state untouched.
            return false;
        }
        changedAndSync();
        return true;
    }

    @Override
    protected void loadAdditional(ValueInput input) {
        super.loadAdditional(input);
        // Clamped only to the fixed 300,000 bound, not to the mastery capacity, which the
        // handler's later calls enforce.
        energy.set(Math.max(0, Math.min(300_000, input.getIntOr(ENERGY_KEY, 0))));
        String ownerValue = input.getStringOr(OWNER_KEY, "");
        try {
            // A blank or malformed saved owner loads as unowned instead of failing the load.
            owner = ownerValue.isBlank() ? null : UUID.fromString(ownerValue);
        } catch (IllegalArgumentException ignored) {
            owner = null;
        }
        absorbingMana = input.getBooleanOr(ABSORBING_KEY, false);
        maximumOutput = input.getBooleanOr(MAXIMUM_OUTPUT_KEY, false);
        // The saved radius is not trusted: clampConfiguration at the end brings it within the
        // mastery limit.
        radius = input.getIntOr(RADIUS_KEY, 8);
        convertedManaTenths =
                MachineMastery.clampManaTenths(input.getLongOr(MASTERY_KEY, 0L));
        for (MachineRelativeFace face : MachineRelativeFace.values()) {
            // Missing side entries default to BOTH.
            sides.setEnergy(
                    face,
                    MachineConnectionMode.byOrdinal(
                            input.getIntOr(
                                    ENERGY_SIDE_PREFIX + face.ordinal(),
                                    MachineConnectionMode.BOTH.ordinal())));
        }
        clampConfiguration();
    }

    @Override
    protected void saveAdditional(ValueOutput output) {
        super.saveAdditional(output);
        output.putInt(ENERGY_KEY, storedEnergy());
        // An unowned battery writes an empty string, which loadAdditional reads back as null.
        output.putString(OWNER_KEY, owner == null ? "" : owner.toString());
        output.putBoolean(ABSORBING_KEY, absorbingMana);
        output.putBoolean(MAXIMUM_OUTPUT_KEY, maximumOutput);
        output.putInt(RADIUS_KEY, radius);
        output.putLong(MASTERY_KEY, convertedManaTenths);
        for (MachineRelativeFace face : MachineRelativeFace.values()) {
            output.putInt(ENERGY_SIDE_PREFIX + face.ordinal(), sides.energy(face).ordinal());
        }
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        // Sends the full custom data to clients, so they see owner, sides and mastery as well as
        // energy.
        return saveCustomOnly(registries);
    }

    @Nullable
    @Override
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }

    @Override
    public Component getDisplayName() {
        return Component.translatable("block.arcane_realms.energy_battery");
    }

    @Override
    public AbstractContainerMenu createMenu(int containerId, Inventory playerInventory, Player player) {
        return new EnergyBatteryMenu(
                containerId,
                playerInventory,
                data,
                ContainerLevelAccess.create(level, worldPosition),
                this);
    }

    @Override
    public BlockPos arcaneEndpointPosition() {
        return worldPosition;
    }

    /**
     * Loaded only while in a level, with its chunk loaded and the block entity not removed.
     */
    @Override
    public boolean isArcaneEndpointLoaded() {
        return level != null && level.hasChunkAt(worldPosition) && !isRemoved();
    }

    @Override
    public ArcaneEndpointType arcaneEndpointType() {
        return ArcaneEndpointType.ENERGY_BATTERY;
    }

    @Override
    public Direction arcaneWorldFace(MachineRelativeFace face) {
        // Converts a face relative to the block's front into a world direction using the current
        // FACING.
        return face.toWorld(getBlockState().getValue(EnergyBatteryBlock.FACING));
    }

    @Override
    public EnergyHandler arcaneEnergy(MachineRelativeFace face) {
        // Routes arcane transfers through the cached side views, so the same side modes apply as
        // for neighbours.
        return energyFor(arcaneWorldFace(face));
    }

    @Override
    @Nullable
    public ResourceHandler<ItemResource> arcaneItemInput(MachineRelativeFace face) {
        // The battery offers no item input or output to the arcane network.
        return null;
    }

    @Override
    @Nullable
    public ResourceHandler<ItemResource> arcaneItemOutput(MachineRelativeFace face) {
        return null;
    }

    /**
     * Restricts the shared energy store by a connection mode; amount and capacity are reported
     * whatever the mode, only insert and extract are gated. worldSide is null only when fixedMode
     * is set.
     */
    private final class SidedView implements EnergyHandler {
        @Nullable private final Direction worldSide;
        @Nullable private final MachineConnectionMode fixedMode;

        private SidedView(
                @Nullable Direction worldSide, @Nullable MachineConnectionMode fixedMode) {
            this.worldSide = worldSide;
            this.fixedMode = fixedMode;
        }

        private MachineConnectionMode mode() {
            // A fixed mode wins; otherwise the mode is looked up on each call so side changes
            // apply at once.
            return fixedMode != null ? fixedMode : sideMode(worldSide);
        }

        @Override
        public long getAmountAsLong() {
            return storedEnergy();
        }

        @Override
        public long getCapacityAsLong() {
            return currentCapacity();
        }

        @Override
        public int insert(int amount, TransactionContext transaction) {
            return mode().allowsInput() ? energy.insert(amount, transaction) : 0;
        }

        @Override
        public int extract(int amount, TransactionContext transaction) {
            return mode().allowsOutput() ? energy.extract(amount, transaction) : 0;
        }
    }

    /**
     * Read-only values for the menu, by index: 0 stored, 1 capacity, 2 mastery level, 3 mana
     * tenths, 4 tenths needed for the next level (capped at level 10), 5 radius, 6 maximum radius,
     * 7 absorbing flag, from 8 one side mode per relative face, and 14 maximum output. Other
     * indices read 0.
     */
    private final class BatteryData implements ContainerData {
        @Override
        public int get(int index) {
            if (index == 0) {
                return storedEnergy();
            }
            if (index == 1) {
                return currentCapacity();
            }
            if (index == 2) {
                return masteryLevel();
            }
            if (index == 3) {
                // Narrowed to int for the menu slot; larger tenths values would not fit.
                return (int) convertedManaTenths;
            }
            if (index == 4) {
                return (int)
                        MachineMastery.requiredManaTenths(Math.min(10, masteryLevel() + 1));
            }
            if (index == 5) {
                return radius;
            }
            if (index == 6) {
                return EnergyBatteryTuning.maximumRadius(masteryLevel());
            }
            if (index == 7) {
                return absorbingMana ? 1 : 0;
            }
            if (index >= 8 && index < 8 + MachineRelativeFace.values().length) {
                return sides.energy(MachineRelativeFace.values()[index - 8]).ordinal();
            }
            if (index == 14) {
                return maximumOutput ? 1 : 0;
            }
            return 0;
        }

        /**
         * Intentionally empty: menu sync writes are ignored, and changes go through handleButton.
         */
        @Override
        public void set(int index, int value) {}

        @Override
        public int getCount() {
            return DATA_COUNT;
        }
    }
}
