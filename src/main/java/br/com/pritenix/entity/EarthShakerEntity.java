/*
 * Runs a ground shockwave centred where the caster stood when it was created, ticking only on the
 * server. It charges up, releases a burst, then grows a ring from INNER_RADIUS to the synced
 * effective radius. Each grounded living entity the ring front passes is damaged once per wave. An
 * optional aftershock ring follows later. The entity ends at a fixed lifetime, or at once if its
 * caster dies, leaves or changes level, and ending always cancels the mastery cast through
 * SpellMasteryTracker. The radius and aftershock flag are synced so client code can draw the rings
 * with the public radius and fade getters, and setMasteryContext is expected to supply them before
 * the wave starts.
 */
package br.com.pritenix.entity;

import br.com.pritenix.magic.EarthShakerSpell;
import br.com.pritenix.magic.MagicDamageHelper;
import br.com.pritenix.neoforge.registry.NeoForgeEntities;
import br.com.pritenix.skill.MasterySpell;
import br.com.pritenix.skill.SpellMasteryTracker;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.AABB;

public final class EarthShakerEntity extends Entity {
    public static final int RELEASE_TICK = 6;
    public static final int MAIN_WAVE_END_TICK = 14;
    /**
     * 21 ticks: seven ticks after the main wave for the visual fade to finish.
     */
    public static final int BASE_LIFETIME_TICKS = MAIN_WAVE_END_TICK + 7;
    /**
     * The aftershock runs from tick 18 to 26 and the entity lives to 29. This window starts after
     * the main wave ends, so the two never advance in the same tick.
     */
    public static final int AFTERSHOCK_START_TICK = MAIN_WAVE_END_TICK + 4;
    public static final int AFTERSHOCK_END_TICK = MAIN_WAVE_END_TICK + 12;
    public static final int AFTERSHOCK_LIFETIME_TICKS = AFTERSHOCK_END_TICK + 3;
    /**
     * Every ring starts at this radius, and setMasteryContext never lets the effective radius drop
     * below it.
     */
    public static final double INNER_RADIUS = 0.5d;
    /**
     * These are synced so client-side rendering sees the same ring size and aftershock state as
     * the server.
     */
    private static final EntityDataAccessor<Float> EFFECTIVE_RADIUS =
            SynchedEntityData.defineId(EarthShakerEntity.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Boolean> AFTERSHOCK =
            SynchedEntityData.defineId(EarthShakerEntity.class, EntityDataSerializers.BOOLEAN);

    /**
     * Per-wave UUID sets ensure each target is damaged at most once by each ring.
     */
    private final Set<UUID> mainWaveTargets = new HashSet<>();
    private final Set<UUID> aftershockTargets = new HashSet<>();

    /**
     * The caster is set only by the caster constructor and is not saved. An instance built any
     * other way finishes on its first server tick.
     */
    private LivingEntity caster;
    private UUID masteryCastId;
    /**
     * When false, the aftershock skips anyone the main wave already hit.
     */
    private boolean resonantAftershock;
    /**
     * Falls back to stone for block particles until the caster constructor reads the ground under
     * the caster.
     */
    private BlockState originGroundState = Blocks.STONE.defaultBlockState();

    public EarthShakerEntity(EntityType<? extends EarthShakerEntity> entityType, Level level) {
        super(entityType, level);
        this.setNoGravity(true);
        this.noPhysics = true;
    }

    public EarthShakerEntity(LivingEntity caster, ServerLevel level) {
        this(NeoForgeEntities.EARTH_SHAKER.get(), level);
        this.caster = caster;
        this.originGroundState = EarthShakerSpell.supportState(caster);
        // The shockwave stays at this spot because it has no gravity and no physics.
        this.snapTo(caster.getX(), caster.getY(), caster.getZ(), 0.0f, 0.0f);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        // 4.5 is used only until setMasteryContext overrides it.
        builder.define(EFFECTIVE_RADIUS, 4.5f);
        builder.define(AFTERSHOCK, false);
    }

    @Override
    public boolean isPickable() {
        return false;
    }

    @Override
    public boolean hurtServer(ServerLevel level, DamageSource damageSource, float amount) {
        return false;
    }

    @Override
    public void tick() {
        super.tick();
        if (this.level().isClientSide()) {
            return;
        }
        // A caster in another level also ends the shockwave, and finish always cancels the mastery
        // cast first.
        if (this.caster == null || this.caster.isRemoved() || !this.caster.isAlive() || this.caster.level() != this.level()) {
            finish();
            return;
        }

        ServerLevel level = (ServerLevel) this.level();
        if (this.tickCount <= RELEASE_TICK) {
            spawnChargeParticles(level);
        }
        if (this.tickCount == RELEASE_TICK) {
            spawnReleaseEffects(level);
        }
        // On RELEASE_TICK itself, the release burst and the first ring step happen in the same
        // tick.
        if (this.tickCount >= RELEASE_TICK && this.tickCount <= MAIN_WAVE_END_TICK) {
            advanceWave(level, RELEASE_TICK, MAIN_WAVE_END_TICK, false);
        }
        if (hasAftershock() && this.tickCount >= AFTERSHOCK_START_TICK && this.tickCount <= AFTERSHOCK_END_TICK) {
            advanceWave(level, AFTERSHOCK_START_TICK, AFTERSHOCK_END_TICK, true);
        }

        // The end tick depends on whether an aftershock is scheduled, which keeps it in step with
        // getVisualFade.
        int lifetime = hasAftershock() ? AFTERSHOCK_LIFETIME_TICKS : BASE_LIFETIME_TICKS;
        if (this.tickCount >= lifetime) {
            finish();
        }
    }

    private void finish() {
        SpellMasteryTracker.cancelCast(masteryCastId);
        this.discard();
    }

    private void advanceWave(ServerLevel level, int startTick, int endTick, boolean aftershockWave) {
        // Only the band between last tick's radius and this tick's radius is checked, so each
        // target is caught as the ring front crosses it. On the start tick the band begins at
        // zero. With radius 4.5 over ticks 6 to 14, tick 10 gives 2.5 and tick 9 gives 2.0.
        double currentRadius = waveRadius(this.tickCount, startTick, endTick);
        double previousRadius = this.tickCount <= startTick
                ? 0.0d
                : waveRadius(this.tickCount - 1.0f, startTick, endTick);
        damageTargets(level, previousRadius, currentRadius, aftershockWave);
        spawnWaveParticles(level, currentRadius);
    }

    private void damageTargets(ServerLevel level, double previousRadius, double currentRadius, boolean aftershockWave) {
        double maximumRadius = this.getEffectiveRadius();
        // The search box uses the full radius plus 0.75 sideways and 1.5 vertically. The band test
        // below does the precise filtering.
        AABB area = this.getBoundingBox().inflate(maximumRadius + 0.75d, 1.5d, maximumRadius + 0.75d);
        List<LivingEntity> targets = level.getEntitiesOfClass(LivingEntity.class, area,
                target -> target.isAlive() && target != this.caster);

        for (LivingEntity target : targets) {
            Set<UUID> waveTargets = aftershockWave ? aftershockTargets : mainWaveTargets;
            if (waveTargets.contains(target.getUUID())) {
                continue;
            }
            // A non-resonant aftershock ignores main-wave victims completely.
            if (aftershockWave && !resonantAftershock && mainWaveTargets.contains(target.getUUID())) {
                continue;
            }
            // Airborne targets, or those more than 1.5 blocks above or below the centre, are
            // skipped by the ground wave.
            if (!EarthShakerSpell.hasSolidGround(target) || Math.abs(target.getY() - this.getY()) > 1.5d) {
                continue;
            }

            double dx = target.getX() - this.getX();
            double dz = target.getZ() - this.getZ();
            double horizontalDistance = Math.sqrt(dx * dx + dz * dz);
            // The margin widens the band by half the target's width plus 0.35. A 0.6-wide target
            // at distance 3.0 is hit while previous ≤ 3.65 and current ≥ 2.35.
            double collisionMargin = target.getBbWidth() * 0.5d + 0.35d;
            if (horizontalDistance + collisionMargin < previousRadius || horizontalDistance - collisionMargin > currentRadius) {
                continue;
            }

            // A resonant aftershock still halves damage on targets the main wave already hit.
            float modifier = aftershockWave && mainWaveTargets.contains(target.getUUID()) ? 0.50f : 1.0f;
            float damage = MagicDamageHelper.damage(level, caster, target, 6.0f,
                    MasterySpell.EARTH_SHAKER, masteryCastId, modifier);
            // A target that took no damage is not recorded, so a later tick of the same wave can
            // still hit it if it is in the band.
            if (damage <= 0.0f) {
                continue;
            }
            waveTargets.add(target.getUUID());
            // Passing centre minus target pushes the target outward from the shockwave, with a
            // small lift.
            target.knockback(0.25d, this.getX() - target.getX(), this.getZ() - target.getZ());
            target.push(0.0d, 0.08d, 0.0d);
            spawnTargetImpact(level, target);
        }
    }

    private void spawnChargeParticles(ServerLevel level) {
        level.sendParticles(ParticleTypes.ENCHANT, this.getX(), this.getY() + 0.12d, this.getZ(),
                4, 0.24d, 0.08d, 0.24d, 0.01d);
        if (this.tickCount % 2 == 0) {
            level.sendParticles(ParticleTypes.ELECTRIC_SPARK, this.getX(), this.getY() + 0.08d, this.getZ(),
                    3, 0.12d, 0.04d, 0.12d, 0.025d);
        }
    }

    private void spawnReleaseEffects(ServerLevel level) {
        level.sendParticles(new BlockParticleOption(ParticleTypes.BLOCK, originGroundState),
                this.getX(), this.getY() + 0.08d, this.getZ(), 28, 0.48d, 0.10d, 0.48d, 0.18d);
        level.sendParticles(ParticleTypes.POOF, this.getX(), this.getY() + 0.06d, this.getZ(),
                14, 0.42d, 0.06d, 0.42d, 0.06d);
        level.playSound(null, this.getX(), this.getY(), this.getZ(),
                SoundEvents.IRON_GOLEM_ATTACK, SoundSource.PLAYERS, 0.92f, 0.72f);
        level.playSound(null, this.getX(), this.getY(), this.getZ(),
                SoundEvents.STONE_BREAK, SoundSource.PLAYERS, 1.0f, 0.68f);
    }

    private void spawnWaveParticles(ServerLevel level, double radius) {
        for (int index = 0; index < 6; index++) {
            double angle = this.random.nextDouble() * Math.PI * 2.0d;
            double x = this.getX() + Math.cos(angle) * radius;
            double z = this.getZ() + Math.sin(angle) * radius;
            level.sendParticles(new BlockParticleOption(ParticleTypes.BLOCK, originGroundState),
                    x, this.getY() + 0.06d, z, 1, 0.08d, 0.03d, 0.08d, 0.04d);
        }
    }

    private static void spawnTargetImpact(ServerLevel level, LivingEntity target) {
        BlockState ground = EarthShakerSpell.supportState(target);
        level.sendParticles(new BlockParticleOption(ParticleTypes.BLOCK, ground),
                target.getX(), target.getY() + 0.10d, target.getZ(),
                10, 0.24d, 0.10d, 0.24d, 0.10d);
        level.sendParticles(ParticleTypes.ELECTRIC_SPARK, target.getX(), target.getY() + 0.08d, target.getZ(),
                4, 0.14d, 0.06d, 0.14d, 0.035d);
    }

    /**
     * 0 at spawn rising to 1 at RELEASE_TICK, using tickDelta for smooth interpolation between
     * ticks.
     */
    public float getChargeProgress(float tickDelta) {
        return Mth.clamp((this.tickCount + tickDelta) / RELEASE_TICK, 0.0f, 1.0f);
    }

    public double getMainWaveRadius(float tickDelta) {
        float time = this.tickCount + tickDelta;
        // The extra tick past the wave end lets partial-tick times right after the last server
        // step still draw the full ring.
        if (time < RELEASE_TICK || time > MAIN_WAVE_END_TICK + 1) {
            return 0.0d;
        }
        return waveRadius(time, RELEASE_TICK, MAIN_WAVE_END_TICK);
    }

    public double getAftershockWaveRadius(float tickDelta) {
        float time = this.tickCount + tickDelta;
        if (!hasAftershock() || time < AFTERSHOCK_START_TICK || time > AFTERSHOCK_END_TICK + 1) {
            return 0.0d;
        }
        return waveRadius(time, AFTERSHOCK_START_TICK, AFTERSHOCK_END_TICK);
    }

    /**
     * Stays at 1 until four ticks remain, then falls linearly. With a lifetime of 21 at time 19,
     * it gives 2 / 4 = 0.5.
     */
    public float getVisualFade(float tickDelta) {
        int lifetime = hasAftershock() ? AFTERSHOCK_LIFETIME_TICKS : BASE_LIFETIME_TICKS;
        float remaining = lifetime - (this.tickCount + tickDelta);
        return Mth.clamp(remaining / 4.0f, 0.0f, 1.0f);
    }

    private double waveRadius(float time, int startTick, int endTick) {
        // The float numerator keeps the division fractional. Both waves span 8 ticks, so the
        // divisor is never zero.
        float progress = Mth.clamp((time - startTick) / (endTick - startTick), 0.0f, 1.0f);
        return Mth.lerp(progress, INNER_RADIUS, getEffectiveRadius());
    }

    public double getEffectiveRadius() {
        return this.entityData.get(EFFECTIVE_RADIUS);
    }

    public boolean hasAftershock() {
        return this.entityData.get(AFTERSHOCK);
    }

    public void setMasteryContext(UUID castId, double effectiveRadius, boolean aftershock, boolean resonantAftershock) {
        this.masteryCastId = castId;
        this.resonantAftershock = resonantAftershock;
        // Clamping to INNER_RADIUS keeps the ring from shrinking as it grows.
        this.entityData.set(EFFECTIVE_RADIUS, (float) Math.max(INNER_RADIUS, effectiveRadius));
        this.entityData.set(AFTERSHOCK, aftershock);
    }

    /**
     * Nothing is saved, so a reloaded shockwave has no caster and finishes on its first server
     * tick.
     */
    @Override
    protected void readAdditionalSaveData(ValueInput input) {
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
    }
}
