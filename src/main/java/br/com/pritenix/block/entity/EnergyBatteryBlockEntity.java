/*
 * Stores Reborn Energy in a block that turns its owner's mana into energy, pushes that energy into
 * neighbouring blocks and, at full mastery, charges items in the owner's hands. serverTick drives
 * everything: on every tick it registers the battery with the arcane endpoint index, pushes energy
 * out and advances the absorption particle trail, and every tenth game tick it clamps the radius,
 * converts mana, charges hands and refreshes the ACTIVE block state. The mastery level, taken from
 * the total mana converted, sets the capacity, the FE-per-mana ratio and the largest radius.
 * Outside access goes through SidedView, which checks each side's mode against the block's facing
 * on every call. Every change goes through changedAndSync, which marks the block for saving and
 * resends its data to clients.
 */
package br.com.pritenix.block.entity;

import br.com.pritenix.block.EnergyBatteryBlock;
import br.com.pritenix.entity.ArcaneGliderEntity;
import br.com.pritenix.fabric.machine.FabricArcaneEndpoint;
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
import br.com.pritenix.registry.ModBlockEntities;
import br.com.pritenix.screen.EnergyBatteryScreenHandler;

import java.util.EnumMap;
import java.util.Map;
import java.util.UUID;

import net.fabricmc.fabric.api.transfer.v1.context.ContainerItemContext;
import net.fabricmc.fabric.api.transfer.v1.transaction.Transaction;
import net.fabricmc.fabric.api.transfer.v1.transaction.TransactionContext;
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

import org.jetbrains.annotations.Nullable;

import team.reborn.energy.api.EnergyStorage;
import team.reborn.energy.api.EnergyStorageUtil;
import team.reborn.energy.api.base.SimpleEnergyStorage;

public final class EnergyBatteryBlockEntity extends BlockEntity implements MenuProvider,
        FabricArcaneEndpoint {
    /**
     * Index 0 carries the low 16 bits of stored energy and index 15 the high bits, and likewise 1
     * and 16 for capacity, so a 32-bit value travels as two parts; 70,000 FE gives low 4,464 and
     * high 1.
     */
    public static final int DATA_ENERGY = 0;
    public static final int DATA_CAPACITY = 1;
    public static final int DATA_ENERGY_HIGH = 15;
    public static final int DATA_CAPACITY_HIGH = 16;
    public static final int DATA_COUNT = 17;

    /**
     * NBT keys; MASTERY_KEY stores convertedManaTenths, and each side is saved as the prefix plus
     * the relative face ordinal, such as "EnergySide0".
     */
    private static final String ENERGY_KEY = "Energy";
    private static final String OWNER_KEY = "Owner";
    private static final String ABSORBING_KEY = "AbsorbingMana";
    private static final String MAXIMUM_OUTPUT_KEY = "MaximumOutput";
    private static final String RADIUS_KEY = "Radius";
    private static final String MASTERY_KEY = "ConvertedManaTenths";
    private static final String ENERGY_SIDE_PREFIX = "EnergySide";
    private static final int MANA_PARTICLE_DURATION_TICKS = 8;
    private static final DustParticleOptions MANA_PARTICLE_OUTER =
            new DustParticleOptions(0x9E2EEB, 0.82f);
    private static final DustParticleOptions MANA_PARTICLE_CORE =
            new DustParticleOptions(0x33EBF5, 0.58f);

    /**
     * Modes are kept per face relative to the block's front and only become world directions in
     * sideMode.
     */
    private final MachineSideConfiguration sides = new MachineSideConfiguration();
    /**
     * Views are created lazily and keep only their side, so a cached view still sees configuration
     * changes because it reads the mode on every call.
     */
    private final Map<Direction, EnergyStorage> sideViews = new EnumMap<>(Direction.class);
    /**
     * 300,000 is the hard storage limit, with at most 2,000 per insert or extract; the capacity
     * that actually applies comes from the mastery level and is enforced in SidedView.insert and
     * insertInternal. onFinalCommit syncs once the outermost transaction commits.
     */
    private final SimpleEnergyStorage energy = new SimpleEnergyStorage(300_000L, 2_000L, 2_000L) {
        @Override
        protected void onFinalCommit() {
            changedAndSync();
        }
    };
    /**
     * Fixed OUTPUT view that ignores side configuration, used only for charging held items.
     */
    private final EnergyStorage internalOutput = new SidedView(null, MachineConnectionMode.OUTPUT);
    private final ContainerData data = new BatteryData();

    /**
     * Set once by assignOwner; while null, any player can press buttons and no mana is converted
     * or items charged.
     */
    @Nullable
    private UUID owner;
    private boolean absorbingMana;
    private boolean maximumOutput;
    /**
     * Non-null only while the eight-tick absorption trail is running.
     */
    @Nullable
    private Vec3 manaParticleSource;
    private int manaParticleAge;
    private double manaParticleStrength;
    private int radius = 8;
    /**
     * Total mana converted, in tenths; the mastery level and everything that depends on it come
     * from this value.
     */
    private long convertedManaTenths;

    public EnergyBatteryBlockEntity(BlockPos position, BlockState state) {
        super(ModBlockEntities.ENERGY_BATTERY, position, state);
    }

    /**
     * The ten-tick gate uses the level's game time, so every battery in a level runs its slow work
     * on the same ticks.
     */
    public static void serverTick(Level level, BlockPos position, BlockState state,
                                  EnergyBatteryBlockEntity battery) {
        if (!(level instanceof ServerLevel serverLevel)) {
            return;
        }
        ArcaneEndpointIndex.register(serverLevel, battery);
        battery.pushEnergy(serverLevel);
        battery.tickManaAbsorptionParticles(serverLevel);
        if (serverLevel.getGameTime() % 10L != 0L) {
            return;
        }
        battery.clampConfiguration();
        if (battery.absorbingMana) {
            battery.convertOwnerMana(serverLevel);
        }
        if (battery.masteryLevel() >= 10) {
            battery.chargeOwnerHands(serverLevel);
        }
        battery.updateActiveState();
    }

    /**
     * Only the first caller becomes owner; later calls change nothing.
     */
    public void assignOwner(ServerPlayer player) {
        if (owner == null) {
            owner = player.getUUID();
            changedAndSync();
        }
    }

    /**
     * A null direction gets a fresh view that allows both ways with no side check; a real side
     * gets its cached view.
     */
    @Nullable
    public EnergyStorage energyFor(@Nullable Direction direction) {
        if (direction == null) {
            return new SidedView(null, MachineConnectionMode.BOTH);
        }
        return sideViews.computeIfAbsent(direction, side -> new SidedView(side, null));
    }

    private MachineConnectionMode sideMode(@Nullable Direction worldSide) {
        Direction front = getBlockState().getValue(EnergyBatteryBlock.FACING);
        return sides.energy(front, worldSide);
    }

    /**
     * Converts only when the owner is online in this level, within radius (squared block distance
     * against radius squared), the battery is below its current capacity, and the owner is not
     * riding a glider in free flight.
     */
    private void convertOwnerMana(ServerLevel serverLevel) {
        ServerPlayer player = owner == null
                ? null
                : serverLevel.getServer().getPlayerList().getPlayer(owner);
        if (player == null || player.level() != serverLevel) {
            return;
        }
        if (player.blockPosition().distSqr(worldPosition) > (double) radius * radius) {
            return;
        }
        if (storedEnergy() >= currentCapacity()) {
            return;
        }
        ManaState mana = ManaManager.get(player);
        boolean regenerationEnabled = !(player.getVehicle() instanceof ArcaneGliderEntity glider
                && glider.isFreeFlight());
        if (!regenerationEnabled) {
            return;
        }
        // Overflow applies only with maximum output off, mastery 5 or more and the mana pool full,
        // with a 1e-9 tolerance; it converts without draining the player's pool.
        boolean overflow = !maximumOutput
                && regenerationEnabled
                && masteryLevel() >= 5
                && mana.mana() >= mana.maxMana() - 1.0e-9;
        double manaToConvert;
        if (overflow) {
            manaToConvert = Math.min(2.0, mana.maxMana() * 0.01);
        } else {
            // Normal mode keeps a quarter of max mana in reserve: with 100 max and 40 current, the
            // reserve is 25 and min(2, 15) gives 2 mana.
            double reserve = mana.maxMana() * 25.0 / 100.0;
            manaToConvert = Math.min(2.0, Math.max(0.0, mana.mana() - reserve));
        }
        int ratio = EnergyBatteryTuning.fePerMana(masteryLevel());
        // Caps by free room; with 150 FE free and a ratio of 100 FE per mana, at most 1.5 mana is
        // converted.
        manaToConvert = Math.min(manaToConvert, (double) (currentCapacity() - storedEnergy()) / ratio);
        if (overflow) {
            // Overflow amounts pass through a shared per-player budget keyed by game time, and
            // only the amount it grants is used.
            manaToConvert = MachineManaBudget.claim(
                    player.getUUID(), serverLevel.getGameTime(), manaToConvert,
                    Math.min(2.0, mana.maxMana() * 0.01));
        }
        // Rounds to tenths so mana spent and mastery credit agree; anything under 0.05 rounds to
        // zero and stops here.
        long manaTenths = Math.max(0L, Math.round(manaToConvert * 10.0));
        if (manaTenths <= 0L) {
            return;
        }
        manaToConvert = manaTenths / 10.0;
        int generated = (int) Math.floor(manaToConvert * ratio);
        // Overflow takes nothing from the pool; normal mode goes on only if tryConsume succeeds.
        if (generated <= 0 || (!overflow && !mana.tryConsume(manaToConvert))) {
            return;
        }
        long inserted = insertInternal(generated);
        // If nothing fit, the consumed mana is given back so the player loses nothing.
        if (inserted <= 0L) {
            if (!overflow) {
                mana.regenerate(manaToConvert);
            }
            return;
        }
        // Particles and mastery credit are scaled by the share actually inserted: 20 tenths
        // generating 200 FE with 100 inserted credits 10 tenths.
        beginManaAbsorptionParticles(player, manaToConvert * inserted / generated);
        convertedManaTenths = MachineMastery.clampManaTenths(convertedManaTenths
                + Math.round((double) (manaTenths * inserted) / generated));
        changedAndSync();
    }

    /**
     * The trail starts at 62% of the player's height; strength is the converted mana divided by 2,
     * held to 0.25–1.0, so 2 mana gives 1.0 and 0.2 gives 0.25.
     */
    private void beginManaAbsorptionParticles(ServerPlayer player, double convertedMana) {
        manaParticleSource = new Vec3(
                player.getX(), player.getY() + player.getBbHeight() * 0.62, player.getZ());
        manaParticleAge = 0;
        manaParticleStrength = Math.max(0.25, Math.min(1.0, convertedMana / 2.0));
    }

    /**
     * Moves one cluster per tick along a straight line from the player to just above the block's
     * centre. A sine envelope lifts the cluster into an arc and sways it sideways; both peak
     * halfway. Progress (age+1)/8 runs from 0.125 to 1.0, so the last tick lands on the target.
     */
    private void tickManaAbsorptionParticles(ServerLevel serverLevel) {
        if (manaParticleSource == null || manaParticleAge >= MANA_PARTICLE_DURATION_TICKS) {
            manaParticleSource = null;
            return;
        }
        Vec3 target = Vec3.atCenterOf(worldPosition).add(0.0, 0.08, 0.0);
        Vec3 path = target.subtract(manaParticleSource);
        double progress = (manaParticleAge + 1.0) / MANA_PARTICLE_DURATION_TICKS;
        double envelope = Math.sin(progress * Math.PI);
        Vec3 perpendicular = new Vec3(-path.z, 0.0, path.x);
        // The horizontal perpendicular has zero length when the player is straight above the
        // block, so it is normalised only when non-zero.
        if (perpendicular.lengthSqr() > 1.0e-6) {
            perpendicular = perpendicular.normalize();
        }
        double weave = Math.sin(progress * Math.PI * 3.0 + serverLevel.getGameTime() * 0.42)
                * 0.09 * envelope;
        Vec3 particlePosition = manaParticleSource.lerp(target, progress)
                .add(perpendicular.scale(weave))
                .add(0.0, envelope * (0.18 + 0.08 * manaParticleStrength), 0.0);
        serverLevel.sendParticles(MANA_PARTICLE_OUTER,
                particlePosition.x, particlePosition.y, particlePosition.z,
                manaParticleStrength >= 0.65 ? 3 : 2, 0.025, 0.025, 0.025, 0.0);
        // Core particles appear on even ages only; a witch burst marks the start and sparks mark
        // the arrival.
        if ((manaParticleAge & 1) == 0) {
            serverLevel.sendParticles(MANA_PARTICLE_CORE,
                    particlePosition.x, particlePosition.y, particlePosition.z, 1,
                    0.012, 0.012, 0.012, 0.0);
        }
        if (manaParticleAge == 0) {
            serverLevel.sendParticles(ParticleTypes.WITCH,
                    manaParticleSource.x, manaParticleSource.y, manaParticleSource.z, 4,
                    0.18, 0.28, 0.18, 0.01);
        }
        manaParticleAge++;
        if (manaParticleAge >= MANA_PARTICLE_DURATION_TICKS) {
            serverLevel.sendParticles(ParticleTypes.ELECTRIC_SPARK,
                    target.x, target.y, target.z, 5, 0.16, 0.16, 0.16, 0.02);
            manaParticleSource = null;
        }
    }

    /**
     * One budget of min(2,000, stored) per tick is shared by all sides in Direction.values()
     * order, so earlier sides are served first. Unloaded neighbours are skipped, and each move
     * goes through that side's view, so output-disabled sides never leak energy.
     */
    private void pushEnergy(ServerLevel serverLevel) {
        int remaining = Math.min(2_000, (int) storedEnergy());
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
            EnergyStorage target = EnergyStorage.SIDED.find(
                    serverLevel, targetPos, direction.getOpposite());
            if (target != null) {
                remaining -= EnergyStorageUtil.move(energyFor(direction), target, remaining, null);
            }
        }
    }

    /**
     * Runs every tenth tick, and only at mastery 10; each hand can take up to 1,000 FE per call if
     * the owner is online in this level and within radius.
     */
    private void chargeOwnerHands(ServerLevel serverLevel) {
        if (owner == null || storedEnergy() <= 0L) {
            return;
        }
        ServerPlayer player = serverLevel.getServer().getPlayerList().getPlayer(owner);
        if (player == null || player.level() != serverLevel) {
            return;
        }
        if (player.blockPosition().distSqr(worldPosition) > (double) radius * radius) {
            return;
        }
        chargeHand(player, InteractionHand.MAIN_HAND);
        chargeHand(player, InteractionHand.OFF_HAND);
    }

    private void chargeHand(ServerPlayer player, InteractionHand hand) {
        ContainerItemContext context = ContainerItemContext.ofPlayerHand(player, hand);
        EnergyStorage target = context.find(EnergyStorage.ITEM);
        if (target != null) {
            EnergyStorageUtil.move(internalOutput, target, 1_000L, null);
        }
    }

    /**
     * Opens its own outer transaction; committing it triggers onFinalCommit and so a client sync.
     * The amount is clamped to room under the mastery capacity, not the 300,000 limit.
     */
    private long insertInternal(long amount) {
        try (Transaction transaction = Transaction.openOuter()) {
            long inserted = energy.insert(
                    Math.min(amount, currentCapacity() - storedEnergy()), transaction);
            transaction.commit();
            return inserted;
        }
    }

    private int masteryLevel() {
        return MachineMastery.levelForManaTenths(convertedManaTenths);
    }

    private int currentCapacity() {
        return EnergyBatteryTuning.capacity(masteryLevel());
    }

    private long storedEnergy() {
        return energy.amount;
    }

    /**
     * Keeps the radius in [1, largest radius for the current mastery]; runs after loading and
     * every tenth tick.
     */
    private void clampConfiguration() {
        radius = Math.max(1, Math.min(radius, EnergyBatteryTuning.maximumRadius(masteryLevel())));
    }

    /**
     * Flag 3 updates neighbours and clients; the block is only rewritten when the value changes.
     */
    private void updateActiveState() {
        BlockState state = getBlockState();
        boolean active = absorbingMana && storedEnergy() < currentCapacity();
        if (state.getValue(EnergyBatteryBlock.ACTIVE) != active && level != null) {
            level.setBlock(worldPosition, state.setValue(EnergyBatteryBlock.ACTIVE, active), 3);
        }
    }

    /**
     * The ordinal indexes MachineRelativeFace; handleButton only passes 0–5.
     */
    private void cycleSide(int ordinal) {
        sides.cycleEnergy(MachineRelativeFace.values()[ordinal]);
        changedAndSync();
    }

    /**
     * On the server, sendBlockUpdated lets clients receive the getUpdatePacket data; on the client
     * only setChanged runs.
     */
    private void changedAndSync() {
        setChanged();
        if (level != null && !level.isClientSide()) {
            BlockState state = getBlockState();
            level.sendBlockUpdated(worldPosition, state, state, Block.UPDATE_CLIENTS);
        }
    }

    /**
     * Buttons: 3 toggles absorption, 4 and 5 move the radius down or up within bounds, 6 toggles
     * maximum output, 10–15 cycle one relative face, 16 disables every face. Non-owners and
     * unknown ids get false; an ownerless battery accepts anyone.
     */
    public boolean handleButton(Player player, int buttonId) {
        if (owner != null && !owner.equals(player.getUUID())) {
            return false;
        }
        if (buttonId == 16) {
            sides.disableAllEnergy();
        } else if (buttonId == 3) {
            absorbingMana = !absorbingMana;
        } else if (buttonId == 6) {
            maximumOutput = !maximumOutput;
        } else if (buttonId == 4) {
            radius = Math.max(1, radius - 1);
        } else if (buttonId == 5) {
            radius = Math.min(EnergyBatteryTuning.maximumRadius(masteryLevel()), radius + 1);
        } else if (buttonId >= 10 && buttonId < 16) {
            cycleSide(buttonId - 10);
            return true;
        } else {
            return false;
        }
        changedAndSync();
        return true;
    }

    @Override
    protected void loadAdditional(ValueInput input) {
        super.loadAdditional(input);
        // Stored energy is clamped to 0–300,000; a blank or malformed owner string becomes null.
        energy.amount = Math.max(0L, Math.min(300_000L, input.getLongOr(ENERGY_KEY, 0L)));
        String ownerValue = input.getStringOr(OWNER_KEY, "");
        try {
            owner = ownerValue.isBlank() ? null : UUID.fromString(ownerValue);
        } catch (IllegalArgumentException ignored) {
            owner = null;
        }
        absorbingMana = input.getBooleanOr(ABSORBING_KEY, false);
        maximumOutput = input.getBooleanOr(MAXIMUM_OUTPUT_KEY, false);
        radius = input.getIntOr(RADIUS_KEY, 8);
        // Mastery must be loaded before clampConfiguration below, because the radius limit depends
        // on it.
        convertedManaTenths = MachineMastery.clampManaTenths(input.getLongOr(MASTERY_KEY, 0L));
        // Faces missing from the data default to BOTH.
        for (MachineRelativeFace face : MachineRelativeFace.values()) {
            sides.setEnergy(face, MachineConnectionMode.byOrdinal(
                    input.getIntOr(ENERGY_SIDE_PREFIX + face.ordinal(), MachineConnectionMode.BOTH.ordinal())));
        }
        clampConfiguration();
    }

    @Override
    protected void saveAdditional(ValueOutput output) {
        super.saveAdditional(output);
        output.putLong(ENERGY_KEY, storedEnergy());
        // A null owner is saved as an empty string, which loadAdditional reads back as null.
        output.putString(OWNER_KEY, owner == null ? "" : owner.toString());
        output.putBoolean(ABSORBING_KEY, absorbingMana);
        output.putBoolean(MAXIMUM_OUTPUT_KEY, maximumOutput);
        output.putInt(RADIUS_KEY, radius);
        output.putLong(MASTERY_KEY, convertedManaTenths);
        for (MachineRelativeFace face : MachineRelativeFace.values()) {
            output.putInt(ENERGY_SIDE_PREFIX + face.ordinal(), sides.energy(face).ordinal());
        }
    }

    /**
     * Sends all custom data, owner and settings included, to clients.
     */
    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        return saveCustomOnly(registries);
    }

    @Nullable
    @Override
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }

    public Component getDisplayName() {
        return Component.translatable("block.arcane_realms.energy_battery");
    }

    /**
     * The menu receives the read-only data view and this entity itself.
     */
    @Override
    public AbstractContainerMenu createMenu(
            int containerId, Inventory playerInventory, Player player) {
        return new EnergyBatteryScreenHandler(
                containerId, playerInventory, data,
                ContainerLevelAccess.create(level, worldPosition), this);
    }

    @Override
    public ArcaneEndpointType arcaneEndpointType() {
        return ArcaneEndpointType.ENERGY_BATTERY;
    }

    @Override
    public Direction arcaneWorldFace(MachineRelativeFace face) {
        Direction front = getBlockState().getValue(EnergyBatteryBlock.FACING);
        return face.toWorld(front);
    }

    /**
     * Arcane links use the same cached side views, so side configuration applies to them too.
     */
    @Override
    public EnergyStorage arcaneEnergy(MachineRelativeFace face) {
        return energyFor(arcaneWorldFace(face));
    }

    @Override
    public BlockPos arcaneEndpointPosition() {
        return worldPosition;
    }

    /**
     * Counts as loaded only while in a level, in a loaded chunk and not removed.
     */
    @Override
    public boolean isArcaneEndpointLoaded() {
        return level != null && level.hasChunkAt(worldPosition) && !isRemoved();
    }

    /**
     * Read-only view for the menu: 2 mastery level, 3 converted tenths, 4 tenths needed for the
     * next level (capped at level 10), 5 radius, 6 largest radius, 7 absorbing flag, 8–13 face
     * modes, 14 maximum output flag; other indices read 0 and set does nothing.
     */
    private final class BatteryData implements ContainerData {
        @Override
        public int get(int index) {
            // Energy and capacity are split into low and high 16-bit halves.
            if (index == DATA_ENERGY) {
                return (int) storedEnergy() & 0xFFFF;
            }
            if (index == DATA_CAPACITY) {
                return currentCapacity() & 0xFFFF;
            }
            if (index == 2) {
                return masteryLevel();
            }
            if (index == 3) {
                return (int) convertedManaTenths;
            }
            if (index == 4) {
                return (int) MachineMastery.requiredManaTenths(Math.min(10, masteryLevel() + 1));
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
            if (index >= 8 && index < 14) {
                return sides.energy(MachineRelativeFace.values()[index - 8]).ordinal();
            }
            if (index == 14) {
                return maximumOutput ? 1 : 0;
            }
            if (index == DATA_ENERGY_HIGH) {
                return ((int) storedEnergy() >>> 16) & 0xFFFF;
            }
            if (index == DATA_CAPACITY_HIGH) {
                return (currentCapacity() >>> 16) & 0xFFFF;
            }
            return 0;
        }

        @Override
        public void set(int index, int value) {
        }

        @Override
        public int getCount() {
            return DATA_COUNT;
        }
    }

    /**
     * With a fixed mode it ignores sides; otherwise it looks up its world side's mode on each
     * call.
     */
    private final class SidedView implements EnergyStorage {
        @Nullable
        private final Direction worldSide;
        @Nullable
        private final MachineConnectionMode fixedMode;

        private SidedView(@Nullable Direction worldSide, @Nullable MachineConnectionMode fixedMode) {
            this.worldSide = worldSide;
            this.fixedMode = fixedMode;
        }

        private MachineConnectionMode mode() {
            return fixedMode != null ? fixedMode : sideMode(worldSide);
        }

        @Override
        public boolean supportsInsertion() {
            return mode().allowsInput();
        }

        /**
         * Free room is floored at zero so an over-full battery accepts nothing.
         */
        @Override
        public long insert(long maxAmount, TransactionContext transaction) {
            if (!mode().allowsInput()) {
                return 0L;
            }
            return energy.insert(
                    Math.min(maxAmount, Math.max(0L, currentCapacity() - storedEnergy())),
                    transaction);
        }

        @Override
        public boolean supportsExtraction() {
            return mode().allowsOutput();
        }

        @Override
        public long extract(long maxAmount, TransactionContext transaction) {
            // No capacity check is needed here; each call is limited only by the storage's 2,000
            // per extract.
            return mode().allowsOutput() ? energy.extract(maxAmount, transaction) : 0L;
        }

        @Override
        public long getAmount() {
            return storedEnergy();
        }

        /**
         * Reports the mastery capacity, not the 300,000 limit.
         */
        @Override
        public long getCapacity() {
            return currentCapacity();
        }
    }
}
