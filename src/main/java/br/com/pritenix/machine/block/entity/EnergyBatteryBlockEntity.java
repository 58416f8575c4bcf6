/*
 * Runs a battery block that turns mana into FE and hands it to neighbours. Each server tick it
 * registers as an arcane endpoint, pushes stored FE out through its output sides, advances a short
 * particle thread, and counts down any overclock cooldown. On ticks that fall on the mana interval
 * it converts mana to FE. That mana comes from the online owner, or is created internally when the
 * ambient absorption specialization is installed. It also records overclock work, which later
 * becomes a cooldown. One energy store holds the charge: per-side views filter it by connection
 * mode, while conversion inserts into it directly. Menu buttons edit the configuration, and a
 * read-only ContainerData mirrors the state to the menu.
 */
package br.com.pritenix.machine.block.entity;

import br.com.pritenix.machine.EnergyBatteryTuning;
import br.com.pritenix.machine.MachineConnectionMode;
import br.com.pritenix.machine.MachineOverclockTuning;
import br.com.pritenix.machine.MachineRelativeFace;
import br.com.pritenix.machine.MachineSideConfiguration;
import br.com.pritenix.machine.arcane.ArcaneEndpointIndex;
import br.com.pritenix.machine.arcane.ArcaneEndpointType;
import br.com.pritenix.machine.arcane.NeoForgeArcaneEndpoint;
import br.com.pritenix.machine.block.EnergyBatteryBlock;
import br.com.pritenix.machine.menu.EnergyBatteryMenu;
import br.com.pritenix.machine.module.MachineModuleInventoryRules;
import br.com.pritenix.machine.module.MachineModuleItem;
import br.com.pritenix.machine.module.MachineModuleTarget;
import br.com.pritenix.machine.module.MachineModuleType;
import br.com.pritenix.machine.registry.TechnologyBlockEntities;
import br.com.pritenix.magic.ManaManager;
import br.com.pritenix.magic.ManaState;

import java.util.EnumMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.NonNullList;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.ContainerHelper;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.transfer.ResourceHandler;
import net.neoforged.neoforge.transfer.energy.EnergyHandler;
import net.neoforged.neoforge.transfer.energy.EnergyHandlerUtil;
import net.neoforged.neoforge.transfer.energy.SimpleEnergyHandler;
import net.neoforged.neoforge.transfer.item.ItemResource;
import net.neoforged.neoforge.transfer.transaction.Transaction;
import net.neoforged.neoforge.transfer.transaction.TransactionContext;

import org.jetbrains.annotations.Nullable;

/**
 * Keeps the module slots, the charge, the owner, the toggles, the overclock counters and the side
 * modes in saved state; the particle-thread fields live only in memory.
 */
public final class EnergyBatteryBlockEntity extends BlockEntity implements Container, MenuProvider,
        NeoForgeArcaneEndpoint {
    /**
     * Slot layout: slots 0 and 1 hold generic modules and are the only ones counted by
     * installedModuleCount; slot 2 holds the specialization that selects ambient absorption.
     */
    public static final int SLOT_GENERIC_MODULE_ONE = 0; public static final int SLOT_GENERIC_MODULE_TWO = 1; public static final int SLOT_SPECIALIZATION = 2; public static final int SLOT_COUNT = 3;
    /**
     * Indices into BatteryData.get. The side modes take the block starting at
     * DATA_ENERGY_SIDE_START, and DATA_PARTICLES at 14 leaves six indices for them, one per
     * relative face.
     */
    public static final int DATA_ENERGY = 0; public static final int DATA_CAPACITY = 1; public static final int DATA_ABSORPTION_RATE = 2; public static final int DATA_OVERCLOCK = 3; public static final int DATA_COOLDOWN = 4;
    public static final int DATA_RADIUS = 5; public static final int DATA_MAX_RADIUS = 6; public static final int DATA_ABSORBING = 7; public static final int DATA_ENERGY_SIDE_START = 8; public static final int DATA_PARTICLES = 14;
    public static final int DATA_COOLDOWN_TOTAL = 15; public static final int DATA_FE_PER_MANA = 16; public static final int DATA_AMBIENT_ABSORPTION = 17; public static final int DATA_OVERCLOCK_WORK = 18; public static final int DATA_COUNT = 19;
    /**
     * Save keys shared by saveAdditional and loadAdditional; renaming one makes older saves load
     * that field's default.
     */
    private static final String ENERGY_KEY = "Energy"; private static final String OWNER_KEY = "Owner"; private static final String ABSORBING_KEY = "AbsorbingMana";
    private static final String ABSORPTION_PARTICLES_KEY = "ManaAbsorptionParticles"; private static final String RADIUS_KEY = "Radius"; private static final String OVERCLOCK_KEY = "OverclockEnabled";
    private static final String OVERCLOCK_WORK_TICKS_KEY = "OverclockWorkTicks"; private static final String AMBIENT_OVERCLOCK_WORK_KEY = "AmbientOverclockWork";
    private static final String COOLDOWN_TICKS_KEY = "CooldownTicks"; private static final String COOLDOWN_TOTAL_KEY = "CooldownTotal"; private static final String ENERGY_SIDE_PREFIX = "EnergySide";
    private static final int MANA_PARTICLE_DURATION_TICKS = 8;
    /**
     * Outer and core layers of the particle thread drawn by tickManaAbsorptionParticles; the core
     * is smaller and emitted only on even ages.
     */
    private static final DustParticleOptions MANA_PARTICLE_OUTER = new DustParticleOptions(0x9E2EEB, 0.82F);
    private static final DustParticleOptions MANA_PARTICLE_CORE = new DustParticleOptions(0x33EBF5, 0.58F);

    private final NonNullList<ItemStack> items = NonNullList.withSize(SLOT_COUNT, ItemStack.EMPTY);
    private final MachineSideConfiguration sides = new MachineSideConfiguration();
    /**
     * Caches one SidedView per world direction; each view reads its mode on every call, so cycling
     * a side takes effect without rebuilding the cache.
     */
    private final Map<Direction, EnergyHandler> sideViews = new EnumMap<>(Direction.class);
    /**
     * Reports capacity through currentCapacity() and trims each insert to the free space, so a
     * request larger than the room left yields a partial insert rather than overfill. Every change
     * marks the block dirty and syncs clients.
     */
    private final SimpleEnergyHandler energy = new SimpleEnergyHandler(EnergyBatteryTuning.CAPACITY, EnergyBatteryTuning.MAX_EXTERNAL_TRANSFER, EnergyBatteryTuning.MAX_EXTERNAL_TRANSFER) {
        @Override public long getCapacityAsLong() { return currentCapacity(); }
        @Override public int insert(int amount, TransactionContext transaction) {
            return super.insert(Math.min(amount, Math.max(0, currentCapacity() - getAmountAsInt())), transaction);
        }
        @Override protected void onEnergyChanged(int previousAmount) { changedAndSync(); }
    };
    private final ContainerData data = new BatteryData();
    /**
     * Null until assignOwner runs. While it is null, every player passes the check in handleButton
     * and convertOwnerMana finds no player, so only ambient conversion can produce energy.
     */
    private @Nullable UUID owner;
    private boolean absorbingMana = false;
    private boolean manaAbsorptionParticles = true;
    private boolean overclockEnabled = false;
    /**
     * Grows by MANA_INTERVAL_TICKS for each interval that converted while overclocked;
     * startOverclockCooldown turns it into a cooldown and resets it to zero.
     */
    private int overclockWorkTicks = 0;
    /**
     * Remembers that part of the current work period was ambient, so the fixed ambient rest still
     * applies if the specialization is removed before the cooldown starts.
     */
    private boolean ambientOverclockWork = false;
    /**
     * cooldownTicks counts down once per server tick; cooldownTotal keeps the starting length so
     * the menu can show progress, and is cleared when the countdown reaches zero.
     */
    private int cooldownTicks = 0;
    private int cooldownTotal = 0;
    private int radius = EnergyBatteryTuning.BASE_RADIUS;
    /**
     * Transient state of the particle thread: where it starts, how many of its ticks have passed,
     * and a 0.25 to 1.0 strength that sets its height and density.
     */
    private @Nullable Vec3 manaParticleSource;
    private int manaParticleAge;
    private double manaParticleStrength;

    public EnergyBatteryBlockEntity(BlockPos pos, BlockState state) {
        super(TechnologyBlockEntities.ENERGY_BATTERY.get(), pos, state);
    }

    /**
     * Pushing and particles run every tick, even during a cooldown. The cooldown branch returns
     * early, so no conversion and no overclock bookkeeping happen until it ends.
     */
    public static void serverTick(Level level, BlockPos pos, BlockState state, EnergyBatteryBlockEntity battery) {
        if (!(level instanceof ServerLevel serverLevel)) return;
        // Registers again on every tick, keeping the battery in the endpoint index while it is
        // ticking.
        ArcaneEndpointIndex.register(serverLevel, battery);
        battery.pushEnergy(serverLevel);
        battery.tickManaAbsorptionParticles(serverLevel);
        if (battery.cooldownTicks > 0) {
            battery.cooldownTicks--;
            // Clearing the total once the countdown ends tells the menu that no cooldown is in
            // progress.
            if (battery.cooldownTicks == 0) battery.cooldownTotal = 0;
            battery.setChanged();
            battery.updateActiveState();
            return;
        }
        // Uses absolute game time, so every battery converts on the same ticks, and a newly placed
        // one waits until the next multiple.
        if (serverLevel.getGameTime() % EnergyBatteryTuning.MANA_INTERVAL_TICKS != 0L) return;
        battery.clampConfiguration();
        boolean ambientAbsorption = battery.hasAmbientAbsorptionSpecialization();
        // When absorption is off, the short-circuit skips conversion and counts the interval as
        // unconverted. With overclock on, that calls startOverclockCooldown, which only resets
        // counters if no work had accumulated.
        boolean converted = battery.absorbingMana && (ambientAbsorption
                ? battery.convertAmbientMana(serverLevel)
                : battery.convertOwnerMana(serverLevel));
        if (battery.overclockEnabled) {
            if (converted) {
                battery.overclockWorkTicks += EnergyBatteryTuning.MANA_INTERVAL_TICKS;
                if (ambientAbsorption) {
                    battery.ambientOverclockWork = true;
                }
                // Ambient overclock runs for a limited stretch: once the accumulated work reaches
                // the active limit, the fixed rest begins even though conversion succeeded.
                if (ambientAbsorption && battery.overclockWorkTicks >= EnergyBatteryTuning.AMBIENT_OVERCLOCK_ACTIVE_TICKS) {
                    battery.startOverclockCooldown(true);
                }
            } else {
                // An interval without conversion ends the overclock work period and starts its cooldown.
                battery.startOverclockCooldown(ambientAbsorption);
            }
        }
        battery.updateActiveState();
    }

    /**
     * Only the first call sets the owner; later calls leave the existing owner unchanged.
     */
    public void assignOwner(ServerPlayer player) {
        if (owner == null) { owner = player.getUUID(); changedAndSync(); }
    }

    /**
     * A null direction gets a new view fixed to BOTH, giving unrestricted access. A real direction
     * reuses its cached view, whose mode follows the side configuration relative to the block's
     * facing.
     */
    public @Nullable EnergyHandler energyFor(@Nullable Direction direction) {
        if (direction == null) return new SidedView(null, MachineConnectionMode.BOTH);
        return sideViews.computeIfAbsent(direction, side -> new SidedView(side, null));
    }
    private MachineConnectionMode sideMode(Direction worldSide) {
        var front = getBlockState().getValue(EnergyBatteryBlock.FACING);
        return sides.energy(front, worldSide);
    }

    /**
     * Returns true only when mana was debited and at least some FE was stored. The owner must be
     * online, in this level, and within radius blocks (compared as squared distances), and the
     * battery must not be full.
     */
    private boolean convertOwnerMana(ServerLevel serverLevel) {
        ServerPlayer player = owner == null ? null : serverLevel.getServer().getPlayerList().getPlayer(owner);
        if (player == null || player.level() != serverLevel || player.blockPosition().distSqr(worldPosition) > (double) radius * radius
                || storedEnergy() >= currentCapacity()) return false;
        ManaState mana = ManaManager.get(player);
        int accelerationModules = installedModuleCount(MachineModuleType.ACCELERATION);
        int efficiencyModules = installedModuleCount(MachineModuleType.EFFICIENCY);
        double maximumMana = EnergyBatteryTuning.maximumManaPerInterval(
                overclockEnabled,
                accelerationModules);
        // The reserve is a percentage of maximum mana that is never drawn, so the amount available
        // is the current mana minus that share, floored at zero.
        double reserve = mana.maxMana() * EnergyBatteryTuning.DEFAULT_RESERVE_PERCENT / 100.0;
        double manaToConvert = Math.min(maximumMana, Math.max(0.0, mana.mana() - reserve));
        int ratio = EnergyBatteryTuning.fePerMana(efficiencyModules);
        // Limits the draw to what the free space can absorb at this ratio. For example, 25 FE free
        // at 10 FE per mana caps the draw at 2.5 mana, even if 4 mana were allowed.
        manaToConvert = Math.min(manaToConvert, (double) (currentCapacity() - storedEnergy()) / ratio);
        // Round to tenths of mana before debiting the player, so the debit and the generated energy use one value.
        long manaTenths = Math.max(0L, Math.round(manaToConvert * 10.0));
        if (manaTenths <= 0L) return false;
        manaToConvert = manaTenths / 10.0;
        int generated = (int) Math.floor(manaToConvert * ratio);
        // Debit happens before insertion; tryConsume failing leaves both the player and the
        // battery untouched.
        if (generated <= 0 || !mana.tryConsume(manaToConvert)) return false;
        int inserted = insertInternal(generated);
        if (inserted <= 0) {
            mana.regenerate(manaToConvert); // Refund the debit when no energy was accepted.
            return false;
        }
        // The particle strength follows only the energy actually accepted.
        beginManaAbsorptionParticles(new Vec3(player.getX(), player.getY() + player.getBbHeight() * 0.62, player.getZ()),
                manaToConvert * inserted / generated, maximumMana);
        changedAndSync();
        return true;
    }

    /**
     * Ambient absorption has no player to debit. It creates an abstract internal mana debit,
     * limited by configured Acceleration and remaining FE capacity, then converts through Efficiency.
     */
    private boolean convertAmbientMana(ServerLevel serverLevel) {
        // Same rounding and capacity limit as owner conversion, but with no reserve, no radius and
        // no refund: the mana is created internally, so a failed insert only returns false.
        if (storedEnergy() >= currentCapacity()) return false;
        int accelerationModules = installedModuleCount(MachineModuleType.ACCELERATION);
        int efficiencyModules = installedModuleCount(MachineModuleType.EFFICIENCY);
        double maximumMana = EnergyBatteryTuning.ambientMaximumManaPerInterval(overclockEnabled, accelerationModules);
        int ratio = EnergyBatteryTuning.fePerMana(efficiencyModules);
        double manaToConvert = Math.min(maximumMana, (double) (currentCapacity() - storedEnergy()) / ratio);
        long manaTenths = Math.max(0L, Math.round(manaToConvert * 10.0));
        if (manaTenths <= 0L) return false;
        manaToConvert = manaTenths / 10.0;
        int generated = (int) Math.floor(manaToConvert * ratio);
        if (generated <= 0) return false;
        int inserted = insertInternal(generated);
        if (inserted <= 0) return false;
        beginAmbientManaAbsorptionParticles(serverLevel, manaToConvert * inserted / generated, maximumMana);
        changedAndSync();
        return true;
    }

    /**
     * Picks a random point on a ring 1.45 to 2.8 blocks from the block centre, at 0.15 to 1.9
     * blocks above it, as the apparent source of the ambient mana.
     */
    private void beginAmbientManaAbsorptionParticles(ServerLevel serverLevel, double convertedMana, double maximumMana) {
        double angle = serverLevel.getRandom().nextDouble() * Math.PI * 2.0;
        double distance = 1.45 + serverLevel.getRandom().nextDouble() * 1.35;
        double height = 0.15 + serverLevel.getRandom().nextDouble() * 1.75;
        Vec3 source = Vec3.atCenterOf(worldPosition).add(Math.cos(angle) * distance, height, Math.sin(angle) * distance);
        beginManaAbsorptionParticles(source, convertedMana, maximumMana);
    }

    /**
     * Restarts the thread from age 0, so a conversion overrides any thread still in flight. With
     * particles disabled it clears the state instead.
     */
    private void beginManaAbsorptionParticles(Vec3 source, double convertedMana, double maximumMana) {
        if (!manaAbsorptionParticles) {
            manaParticleSource = null;
            manaParticleAge = 0;
            manaParticleStrength = 0.0;
            return;
        }
        manaParticleSource = source;
        manaParticleAge = 0;
        // The ratio of converted mana to the interval maximum, clamped to 0.25 to 1.0. Converting
        // 0.5 of a possible 4 gives 0.125, which is raised to 0.25; the 0.1 floor on the divisor
        // avoids dividing by zero.
        manaParticleStrength = Math.max(0.25, Math.min(1.0, convertedMana / Math.max(0.1, maximumMana)));
    }

    /**
     * Renders a brief server-side two-layer mana thread from a currently accepted energy conversion.
     * The effect owns no game state and is not saved with the block entity.
     */
    private void tickManaAbsorptionParticles(ServerLevel serverLevel) {
        if (!manaAbsorptionParticles) {
            manaParticleSource = null;
            manaParticleAge = 0;
            manaParticleStrength = 0.0;
            return;
        }
        if (manaParticleSource == null || manaParticleAge >= MANA_PARTICLE_DURATION_TICKS) {
            manaParticleSource = null;
            return;
        }
        Vec3 target = Vec3.atCenterOf(worldPosition).add(0.0, 0.08, 0.0);
        Vec3 path = target.subtract(manaParticleSource);
        // Age 0 to 7 gives progress 0.125 to 1.0, so the first particle is already one step along
        // the path and the last sits at the target.
        double progress = (manaParticleAge + 1.0) / MANA_PARTICLE_DURATION_TICKS;
        // The envelope is zero at both ends and peaks mid-path, at age 3 where progress is 0.5. It
        // scales both the sideways weave and the upward arc.
        double envelope = Math.sin(Math.PI * progress);
        // A horizontal vector at right angles to the path. For a purely vertical path it is near
        // zero and stays unnormalized, so the weave vanishes instead of producing NaN.
        Vec3 perpendicular = new Vec3(-path.z, 0.0, path.x);
        if (perpendicular.lengthSqr() > 1.0E-6) perpendicular = perpendicular.normalize();
        double weave = Math.sin(progress * Math.PI * 3.0 + serverLevel.getGameTime() * 0.42) * 0.09 * envelope;
        Vec3 particlePosition = manaParticleSource.lerp(target, progress)
                .add(perpendicular.scale(weave))
                .add(0.0, envelope * (0.18 + 0.08 * manaParticleStrength), 0.0);
        serverLevel.sendParticles(MANA_PARTICLE_OUTER,
                particlePosition.x, particlePosition.y, particlePosition.z,
                manaParticleStrength >= 0.65 ? 3 : 2, 0.025, 0.025, 0.025, 0.0);
        if ((manaParticleAge & 1) == 0) {
            serverLevel.sendParticles(MANA_PARTICLE_CORE,
                    particlePosition.x, particlePosition.y, particlePosition.z,
                    1, 0.012, 0.012, 0.012, 0.0);
        }
        // A one-off witch puff marks the source on the first tick, and a spark burst marks the
        // arrival on the last.
        if (manaParticleAge == 0) {
            serverLevel.sendParticles(ParticleTypes.WITCH,
                    manaParticleSource.x, manaParticleSource.y, manaParticleSource.z,
                    4, 0.18, 0.28, 0.18, 0.01);
        }
        manaParticleAge++;
        if (manaParticleAge >= MANA_PARTICLE_DURATION_TICKS) {
            serverLevel.sendParticles(ParticleTypes.ELECTRIC_SPARK,
                    target.x, target.y, target.z, 5, 0.16, 0.16, 0.16, 0.02);
            manaParticleSource = null;
        }
    }

    /**
     * Spends one shared budget per tick, the smaller of the transfer cap and the stored charge,
     * across the directions in Direction.values() order. Earlier faces are served first, and the
     * loop stops once the budget is used.
     */
    private void pushEnergy(ServerLevel serverLevel) {
        int remaining = Math.min(EnergyBatteryTuning.MAX_EXTERNAL_TRANSFER, storedEnergy());
        for (Direction direction : Direction.values()) {
            if (remaining <= 0) return;
            if (!sideMode(direction).allowsOutput()) continue;
            BlockPos targetPos = worldPosition.relative(direction);
            // Skips unloaded neighbours so pushing never forces a chunk to load.
            if (!serverLevel.hasChunkAt(targetPos)) continue;
            EnergyHandler target = serverLevel.getCapability(Capabilities.Energy.BLOCK, targetPos, direction.getOpposite());
            // Each neighbour gets its own root transaction, committed only when something moved; a
            // neighbour that accepts nothing leaves no trace. Extraction goes through energyFor,
            // so the side mode is checked again inside the move.
            if (target != null) try (Transaction transaction = Transaction.openRoot()) {
                int moved = EnergyHandlerUtil.move(energyFor(direction), target, remaining, transaction);
                if (moved > 0) { transaction.commit(); remaining -= moved; }
            }
        }
    }

    /**
     * Inserts straight into the store, bypassing the side views, so conversion works even when
     * every side is disabled.
     */
    private int insertInternal(int amount) {
        try (Transaction transaction = Transaction.openRoot()) {
            int inserted = energy.insert(amount, transaction);
            if (inserted > 0) transaction.commit();
            return inserted;
        }
    }
    private int currentCapacity() { return EnergyBatteryTuning.CAPACITY; }
    private int storedEnergy() { return energy.getAmountAsInt(); }

    private int installedModuleCount(MachineModuleType type) {
        // Only the two generic module slots are counted.
        return MachineModuleInventoryRules.installedCount(this, SLOT_GENERIC_MODULE_ONE, SLOT_GENERIC_MODULE_TWO, type);
    }

    private boolean hasAmbientAbsorptionSpecialization() {
        ItemStack specialization = items.get(SLOT_SPECIALIZATION);
        return specialization.getItem() instanceof MachineModuleItem module
                && module.type() == MachineModuleType.AMBIENT_ABSORPTION;
    }

    /**
     * Fill fraction for rendering, kept within 0 to 1; it returns 0 if capacity is ever zero or
     * negative.
     */
    public float energyFractionForRender() { int capacity = currentCapacity(); return capacity <= 0 ? 0.0f : Math.max(0.0f, Math.min(1.0f, (float) storedEnergy() / capacity)); }
    /**
     * Holds the radius between 1 and 8, the same limits as the radius buttons and the
     * DATA_MAX_RADIUS value; it runs after load and before every conversion.
     */
    private void clampConfiguration() { radius = Math.max(1, Math.min(radius, 8)); }
    /**
     * ACTIVE means absorbing, not cooling down and not full. The block state is rewritten, with
     * flag 3 to update neighbours and clients, only when the value actually changes.
     */
    private void updateActiveState() { BlockState state = getBlockState(); boolean active = absorbingMana && cooldownTicks <= 0 && storedEnergy() < currentCapacity(); if (state.getValue(EnergyBatteryBlock.ACTIVE) != active && level != null) level.setBlock(worldPosition, state.setValue(EnergyBatteryBlock.ACTIVE, active), 3); }
    private void cycleSide(int ordinal) { sides.cycleEnergy(MachineRelativeFace.values()[ordinal]); changedAndSync(); }
    /**
     * On the server, flag 2 sends the block to clients, which then receive the update packet built
     * from getUpdateTag.
     */
    private void changedAndSync() { setChanged(); if (level != null && !level.isClientSide()) { BlockState state = getBlockState(); level.sendBlockUpdated(worldPosition, state, state, 2); } }

    /**
     * Chooses the ambient or standard cooldown from the specialization currently installed.
     */
    private void startOverclockCooldown() {
        startOverclockCooldown(hasAmbientAbsorptionSpecialization());
    }

    /**
     * Must run while overclockEnabled is still true, or it discards the work instead of cooling
     * down. Callers that switch overclock off therefore call it before flipping the flag.
     */
    private void startOverclockCooldown(boolean ambientAbsorption) {
        if (!overclockEnabled || overclockWorkTicks <= 0) {
            // No overclock work to cool down; discard any partial work period.
            overclockWorkTicks = 0;
            ambientOverclockWork = false;
            return;
        }
        // Standard absorption derives the cooldown from the work done; ambient absorption always
        // uses a fixed 60 second cooldown.
        cooldownTotal = !ambientAbsorption
                && !ambientOverclockWork
                ? MachineOverclockTuning.cooldownTicks(overclockWorkTicks)
                : EnergyBatteryTuning.AMBIENT_OVERCLOCK_REST_TICKS;
        cooldownTicks = cooldownTotal;
        overclockWorkTicks = 0;
        ambientOverclockWork = false;
        setChanged();
    }
    /**
     * Rejects any player other than the owner, but an unowned battery accepts everyone. Unknown
     * IDs return false without syncing; handled buttons fall through to one shared changedAndSync.
     */
    public boolean handleButton(Player player, int buttonId) {
        if (owner != null && !owner.equals(player.getUUID())) return false;
        if (buttonId == EnergyBatteryMenu.DISABLE_ALL_ENERGY) sides.disableAllEnergy();
        else if (buttonId == EnergyBatteryMenu.TOGGLE_ABSORPTION) { absorbingMana = !absorbingMana; if (!absorbingMana) startOverclockCooldown(); }
        else if (buttonId == EnergyBatteryMenu.TOGGLE_ABSORPTION_PARTICLES) {
            manaAbsorptionParticles = !manaAbsorptionParticles;
            if (!manaAbsorptionParticles) {
                manaParticleSource = null;
                manaParticleAge = 0;
                manaParticleStrength = 0.0;
            }
        }
        else if (buttonId == EnergyBatteryMenu.TOGGLE_OVERCLOCK) {
            // Overclock cannot be switched on during a cooldown, but it can be switched off;
            // switching off starts a cooldown from the work accumulated so far.
            if (cooldownTicks > 0 && !overclockEnabled) return false;
            if (overclockEnabled) startOverclockCooldown();
            overclockEnabled = !overclockEnabled;
        } else if (buttonId == EnergyBatteryMenu.RADIUS_DOWN) {
            // Ambient absorption uses no radius, so the radius buttons are refused while that
            // specialization is installed.
            if (hasAmbientAbsorptionSpecialization()) return false;
            radius = Math.max(1, radius - 1);
        } else if (buttonId == EnergyBatteryMenu.RADIUS_UP) {
            if (hasAmbientAbsorptionSpecialization()) return false;
            radius = Math.min(8, radius + 1);
        } else if (buttonId >= EnergyBatteryMenu.SIDE_BUTTON_START && buttonId < 16) {
            cycleSide(buttonId - EnergyBatteryMenu.SIDE_BUTTON_START); return true;
        } else return false;
        changedAndSync();
        return true;
    }

    @Override protected void loadAdditional(ValueInput input) {
        // The loaded charge is clamped to 0 to capacity, so a tampered or oversized value cannot
        // overfill the store.
        super.loadAdditional(input); ContainerHelper.loadAllItems(input, items); energy.set(Math.max(0, Math.min(currentCapacity(), input.getIntOr(ENERGY_KEY, 0))));
        // A blank or malformed owner string leaves the battery unowned instead of failing the
        // load.
        String ownerValue = input.getStringOr(OWNER_KEY, ""); owner = null; try { owner = ownerValue.isBlank() ? null : UUID.fromString(ownerValue); } catch (IllegalArgumentException ignored) {}
        absorbingMana = input.getBooleanOr(ABSORBING_KEY, false); manaAbsorptionParticles = input.getBooleanOr(ABSORPTION_PARTICLES_KEY, true); radius = input.getIntOr(RADIUS_KEY, EnergyBatteryTuning.BASE_RADIUS); overclockEnabled = input.getBooleanOr(OVERCLOCK_KEY, false);
        overclockWorkTicks = Math.max(0, input.getIntOr(OVERCLOCK_WORK_TICKS_KEY, 0));
        ambientOverclockWork = input.getBooleanOr(AMBIENT_OVERCLOCK_WORK_KEY, false);
        // cooldownTotal is raised to at least cooldownTicks, so remaining over total never exceeds
        // 1. Missing side entries default to BOTH, and clampConfiguration then repairs an
        // out-of-range radius.
        cooldownTicks = Math.max(0, input.getIntOr(COOLDOWN_TICKS_KEY, 0)); cooldownTotal = Math.max(cooldownTicks, input.getIntOr(COOLDOWN_TOTAL_KEY, cooldownTicks)); for (MachineRelativeFace face : MachineRelativeFace.values()) sides.setEnergy(face, MachineConnectionMode.byOrdinal(input.getIntOr(ENERGY_SIDE_PREFIX + face.ordinal(), MachineConnectionMode.BOTH.ordinal()))); clampConfiguration();
    }
    @Override protected void saveAdditional(ValueOutput output) {
        // Writes every key read by loadAdditional; the side modes are stored by relative-face
        // ordinal under the EnergySide prefix.
        super.saveAdditional(output); ContainerHelper.saveAllItems(output, items); output.putInt(ENERGY_KEY, storedEnergy()); output.putString(OWNER_KEY, owner == null ? "" : owner.toString()); output.putBoolean(ABSORBING_KEY, absorbingMana); output.putBoolean(ABSORPTION_PARTICLES_KEY, manaAbsorptionParticles); output.putInt(RADIUS_KEY, radius); output.putBoolean(OVERCLOCK_KEY, overclockEnabled); output.putInt(OVERCLOCK_WORK_TICKS_KEY, overclockWorkTicks); output.putBoolean(AMBIENT_OVERCLOCK_WORK_KEY, ambientOverclockWork); output.putInt(COOLDOWN_TICKS_KEY, cooldownTicks); output.putInt(COOLDOWN_TOTAL_KEY, cooldownTotal); for (MachineRelativeFace face : MachineRelativeFace.values()) output.putInt(ENERGY_SIDE_PREFIX + face.ordinal(), sides.energy(face).ordinal());
    }
    /**
     * Clients receive the full saved state, the charge included, which lets the renderer read
     * energyFractionForRender.
     */
    @Override public CompoundTag getUpdateTag(HolderLookup.Provider registries) { return saveCustomOnly(registries); }
    @Override public @Nullable Packet<ClientGamePacketListener> getUpdatePacket() { return ClientboundBlockEntityDataPacket.create(this); }

    @Override public int getContainerSize() { return SLOT_COUNT; }
    @Override public boolean isEmpty() { for (ItemStack stack : items) if (!stack.isEmpty()) return false; return true; }
    @Override public ItemStack getItem(int slot) { return items.get(slot); }
    @Override public ItemStack removeItem(int slot, int amount) { ItemStack removed = items.get(slot).split(amount); if (!removed.isEmpty()) changedAndSync(); return removed; }
    @Override public ItemStack removeItemNoUpdate(int slot) { ItemStack removed = items.get(slot); items.set(slot, ItemStack.EMPTY); if (!removed.isEmpty()) changedAndSync(); return removed; }
    /**
     * A non-empty stack that fails canPlaceItem is dropped silently with no sync; empty stacks are
     * always accepted so a slot can be cleared.
     */
    @Override public void setItem(int slot, ItemStack stack) { if (!stack.isEmpty() && !canPlaceItem(slot, stack)) return; items.set(slot, stack); stack.limitSize(getMaxStackSize(stack)); changedAndSync(); }
    @Override public boolean canPlaceItem(int slot, ItemStack stack) { return MachineModuleInventoryRules.canPlace(this, slot, SLOT_GENERIC_MODULE_ONE, SLOT_GENERIC_MODULE_TWO, SLOT_SPECIALIZATION, MachineModuleTarget.ENERGY_BATTERY, stack); }
    @Override public boolean stillValid(Player player) { return Container.stillValidBlockEntity(this, player); }
    @Override public void clearContent() { items.clear(); changedAndSync(); }
    @Override public Component getDisplayName() { return Component.translatable("block.arcane_realms.energy_battery"); }
    /**
     * Hands the menu this container and the read-only BatteryData, which the menu reads for
     * display.
     */
    @Override public AbstractContainerMenu createMenu(int containerId, Inventory playerInventory, Player player) { return new EnergyBatteryMenu(containerId, playerInventory, this, data, ContainerLevelAccess.create(level, worldPosition)); }

    @Override public BlockPos arcaneEndpointPosition() { return worldPosition; }
    @Override public boolean isArcaneEndpointLoaded() { return level != null && level.hasChunkAt(worldPosition) && !isRemoved(); }
    @Override public ArcaneEndpointType arcaneEndpointType() { return ArcaneEndpointType.ENERGY_BATTERY; }
    @Override public Direction arcaneWorldFace(MachineRelativeFace face) { return face.toWorld(getBlockState().getValue(EnergyBatteryBlock.FACING)); }
    /**
     * Resolves the relative face to a world side through the block's facing and reuses the cached
     * side view, so arcane transfers obey the same side modes as neighbours.
     */
    @Override public EnergyHandler arcaneEnergy(MachineRelativeFace face) { return energyFor(arcaneWorldFace(face)); }
    /** A battery owns no item resource and therefore has no item-side handler. */
    @Override public @Nullable ResourceHandler<ItemResource> arcaneItemInput(MachineRelativeFace face) { return null; }
    @Override public @Nullable ResourceHandler<ItemResource> arcaneItemOutput(MachineRelativeFace face) { return null; }

    /**
     * A filtered view of the shared store. Amount and capacity are always reported, but insert and
     * extract return 0 when the current mode blocks that direction.
     */
    private final class SidedView implements EnergyHandler {
        private final @Nullable Direction worldSide; private final @Nullable MachineConnectionMode fixedMode;
        private SidedView(@Nullable Direction worldSide, @Nullable MachineConnectionMode fixedMode) { this.worldSide = worldSide; this.fixedMode = fixedMode; }
        private MachineConnectionMode mode() { return fixedMode != null ? fixedMode : sideMode(worldSide); }
        @Override public long getAmountAsLong() { return storedEnergy(); }
        @Override public long getCapacityAsLong() { return currentCapacity(); }
        @Override public int insert(int amount, TransactionContext transaction) { return mode().allowsInput() ? energy.insert(amount, transaction) : 0; }
        @Override public int extract(int amount, TransactionContext transaction) { return mode().allowsOutput() ? energy.extract(amount, transaction) : 0; }
    }

    /**
     * Values are recomputed on every read, so the absorption rate and the FE per mana follow the
     * installed modules at once. Writes from the menu are ignored.
     */
    private final class BatteryData implements ContainerData {
        @Override public int get(int index) {
            if (index == DATA_ENERGY) return storedEnergy();
            if (index == DATA_CAPACITY) return currentCapacity();
            if (index == DATA_ABSORPTION_RATE) {
                int acceleration = installedModuleCount(MachineModuleType.ACCELERATION);
                int efficiency = installedModuleCount(MachineModuleType.EFFICIENCY);
                return hasAmbientAbsorptionSpecialization()
                        ? EnergyBatteryTuning.ambientEnergyPerTick(overclockEnabled, acceleration, efficiency)
                        : EnergyBatteryTuning.energyPerTick(overclockEnabled, acceleration, efficiency);
            }
            if (index == DATA_OVERCLOCK) return overclockEnabled ? 1 : 0;
            if (index == DATA_COOLDOWN) return cooldownTicks;
            if (index == DATA_RADIUS) return radius;
            if (index == DATA_MAX_RADIUS) return 8;
            if (index == DATA_ABSORBING) return absorbingMana ? 1 : 0;
            // Maps each index in the side block to the mode ordinal of one relative face, in
            // face-ordinal order.
            if (index >= DATA_ENERGY_SIDE_START && index < DATA_ENERGY_SIDE_START + MachineRelativeFace.values().length) return sides.energy(MachineRelativeFace.values()[index - DATA_ENERGY_SIDE_START]).ordinal();
            if (index == DATA_PARTICLES) return manaAbsorptionParticles ? 1 : 0;
            if (index == DATA_COOLDOWN_TOTAL) return cooldownTotal;
            if (index == DATA_FE_PER_MANA) return EnergyBatteryTuning.fePerMana(installedModuleCount(MachineModuleType.EFFICIENCY));
            if (index == DATA_AMBIENT_ABSORPTION) return hasAmbientAbsorptionSpecialization() ? 1 : 0;
            if (index == DATA_OVERCLOCK_WORK) return overclockWorkTicks;
            return 0;
        }
        @Override public void set(int index, int value) {}
        @Override public int getCount() { return DATA_COUNT; }
    }
}
