/*
 * Spinning water whip attached to its caster. It grows to its radius over 3 ticks and sweeps one
 * full turn in 16 ticks, or, with reverse tide, turns back over another 16. The server side
 * follows the caster, damages each living entity at most once per pass, and discards itself when
 * the time runs out or the caster is gone. The client side only draws particles. The radius and
 * reverse-tide flag are synced entity data set by setMasteryContext; the caster and the cast id
 * exist only on the server and are never saved.
 */
package br.com.pritenix.entity;

import br.com.pritenix.magic.MagicDamageHelper;
import br.com.pritenix.neoforge.registry.NeoForgeEntities;
import br.com.pritenix.skill.MasterySpell;
import br.com.pritenix.skill.SkillModifierService;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.AABB;

public final class AquaWhipEntity extends Entity {
    private static final double FULL_TURN = Math.PI * 2.0;
    /**
     * Targets inside the ring are hit when their bearing is within 32 degrees on either side of
     * the whip's current angle.
     */
    private static final double HIT_HALF_ANGLE = Math.toRadians(32.0);
    private static final EntityDataAccessor<Float> EFFECTIVE_RADIUS =
        SynchedEntityData.defineId(AquaWhipEntity.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Boolean> REVERSE_TIDE =
        SynchedEntityData.defineId(AquaWhipEntity.class, EntityDataSerializers.BOOLEAN);

    /**
     * UUIDs already struck in the current pass, so no target is hit twice while the tip or the
     * expansion band keeps covering it.
     */
    private final Set<UUID> hitTargets = new HashSet<>();

    /**
     * Set only by the server constructor. An entity built any other way, including one reloaded
     * from save, keeps null here, and tick discards it.
     */
    private LivingEntity caster;
    private UUID masteryCastId;

    public AquaWhipEntity(EntityType<? extends AquaWhipEntity> type, Level world) {
        super(type, world);
        setNoGravity(true);
        noPhysics = true;
    }

    public AquaWhipEntity(LivingEntity caster, ServerLevel world) {
        this(NeoForgeEntities.AQUA_WHIP.get(), world);
        this.caster = caster;
        snapTo(caster.getX(), caster.getY(), caster.getZ(), caster.getYRot(), 0.0f);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        // Defaults used until setMasteryContext overrides them.
        builder.define(EFFECTIVE_RADIUS, 3.2f);
        builder.define(REVERSE_TIDE, false);
    }

    @Override
    public boolean isPickable() {
        return false;
    }

    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float damage) {
        return false;
    }

    @Override
    public void tick() {
        super.tick();
        if (level().isClientSide()) {
            spawnFlightParticles();
            return;
        }
        // Leaving the caster's level also ends the whip, because its position is copied from the
        // caster each tick.
        if (caster == null || caster.isRemoved() || !caster.isAlive() || caster.level() != level() || tickCount >= totalDurationTicks()) {
            discard();
            return;
        }

        setPos(caster.getX(), caster.getY(), caster.getZ());
        // At tick 16 the forward turn is over; clearing the set lets the reverse sweep hit the
        // same targets once more.
        if (hasReverseTide() && tickCount == 16) {
            hitTargets.clear();
        }
        damageTargets((ServerLevel) level());
    }

    /**
     * Returns the turn fraction. For example, with reverse tide at 24 elapsed ticks, the result is
     * 1 − 8/16 = 0.5, so the tip is halfway back.
     */
    public float getSweepProgress(float tickDelta) {
        float elapsed = tickCount + tickDelta;
        return hasReverseTide() && elapsed > 16.0f
            ? 1.0f - Mth.clamp((elapsed - 16.0f) / 16.0f, 0.0f, 1.0f)
            : Mth.clamp(elapsed / 16.0f, 0.0f, 1.0f);
    }

    public float getExpansion(float tickDelta) {
        return Mth.clamp((tickCount + tickDelta) / 3.0f, 0.0f, 1.0f);
    }

    /**
     * Stays fully opaque for the first 88% of the lifetime, then fades linearly. For example, at
     * 15 of 16 ticks the progress is 0.9375 and the fade is 0.0625/0.12 ≈ 0.52.
     */
    public float getFade(float tickDelta) {
        float progress = Mth.clamp((tickCount + tickDelta) / totalDurationTicks(), 0.0f, 1.0f);
        if (progress <= 0.88f) {
            return 1.0f;
        }
        return Mth.clamp((1.0f - progress) / 0.12f, 0.0f, 1.0f);
    }

    public double getBaseAngleRadians() {
        // Turns Minecraft yaw, measured in degrees, into a standard radian angle in the X/Z plane,
        // so that cos gives the X part and sin gives the Z part, as used by the particles and the
        // hit test.
        return Math.toRadians(90.0 - getYRot());
    }

    public double getActiveAngleRadians(float tickDelta) {
        return getBaseAngleRadians() + getSweepProgress(tickDelta) * FULL_TURN;
    }

    private void damageTargets(ServerLevel world) {
        // Two hit shapes apply. While the radius grows, a band from just inside the previous
        // radius to just outside the current one catches everything the ring swept over. In every
        // tick, the ring ±0.55 around the current radius catches targets near the tip's angle.
        double effectiveRadius = getEffectiveRadius();
        double verticalRange = 1.5 + (hasMilestone(5) ? 0.3 : 0.0);
        boolean reverseSweep = hasReverseTide() && tickCount >= 16;
        double currentRadius = effectiveRadius * getExpansion(0.0f);
        // For example, with radius 3.2: at tick 1 the radius grows from 0 to 1.07, so the band is
        // 0–1.62. At tick 3 it grows from 2.13 to 3.2, so the band is 1.58–3.75. From tick 4 the
        // radius stays the same and only the tip can hit.
        double previousExpansion = Mth.clamp((tickCount - 1.0f) / 3.0f, 0.0f, 1.0f);
        double previousRadius = effectiveRadius * previousExpansion;
        boolean isExpanding = currentRadius > previousRadius + 0.0001;
        double activeAngle = getActiveAngleRadians(0.0f);
        double ringMinimumRadius = Math.max(0.0, currentRadius - 0.55);
        double ringMaximumRadius = currentRadius + 0.55;
        double expansionMinimumRadius = Math.max(0.0, previousRadius - 0.55);
        double expansionMaximumRadius = currentRadius + 0.55;
        // A broad box query that covers the full radius plus the ring margin. The exact ring and
        // angle tests follow.
        AABB area = getBoundingBox().inflate(effectiveRadius + 0.55, verticalRange, effectiveRadius + 0.55);
        for (LivingEntity target : world.getEntitiesOfClass(LivingEntity.class, area, entity -> entity.isAlive()
            && entity != caster
            && !hitTargets.contains(entity.getUUID()))) {
            double dx = target.getX() - getX();
            double dz = target.getZ() - getZ();
            double horizontalDistance = Math.sqrt(dx * dx + dz * dz);
            if (Math.abs(target.getY() - getY()) > verticalRange) {
                continue;
            }
            boolean hitByExpansion = isExpanding
                && horizontalDistance >= expansionMinimumRadius
                && horizontalDistance <= expansionMaximumRadius;
            boolean insideCurrentRing = horizontalDistance >= ringMinimumRadius
                && horizontalDistance <= ringMaximumRadius;
            boolean hitBySweepingTip = false;
            if (insideCurrentRing) {
                double targetAngle = Math.atan2(dz, dx);
                // atan2 of sin and cos folds the difference into −π..π, so angles on either side
                // of the wrap point compare correctly.
                double angleDifference = Math.atan2(Math.sin(targetAngle - activeAngle), Math.cos(targetAngle - activeAngle));
                hitBySweepingTip = Math.abs(angleDifference) <= HIT_HALF_ANGLE;
            }
            if (!hitByExpansion && !hitBySweepingTip) {
                continue;
            }

            // The target is recorded before damage is dealt, so even a hit that deals no damage
            // uses up this pass.
            hitTargets.add(target.getUUID());
            float actualDamage = MagicDamageHelper.damage(
                world,
                caster,
                target,
                5.0f,
                MasterySpell.AQUA_WHIP,
                masteryCastId,
                reverseSweep ? 0.50f : 1.0f
            );
            if (actualDamage <= 0.0f) {
                continue;
            }

            target.clearFire();
            if (reverseSweep) {
                // knockback pushes opposite to the vector it is given. The reverse pass therefore
                // pulls targets toward the caster at three quarters strength, and the forward pass
                // pushes them away.
                target.knockback(0.65 * 0.75, target.getX() - caster.getX(), target.getZ() - caster.getZ());
            } else {
                target.knockback(0.65, caster.getX() - target.getX(), caster.getZ() - target.getZ());
            }
            target.push(0.0, 0.08 + (hasMilestone(5) ? 0.14 : 0.0), 0.0);
            spawnHitEffects(world, target);
        }
    }

    private boolean hasMilestone(int level) {
        // Milestones apply only when the caster is a server player. Any other caster gets the base
        // values.
        return caster instanceof ServerPlayer player
            && SkillModifierService.hasMilestone(player, MasterySpell.AQUA_WHIP, level);
    }

    private int totalDurationTicks() {
        return hasReverseTide() ? 32 : 16;
    }

    public boolean hasReverseTide() {
        return entityData.get(REVERSE_TIDE);
    }

    private void spawnFlightParticles() {
        double angle = getActiveAngleRadians(0.0f);
        double radius = getEffectiveRadius() * getExpansion(0.0f);
        double wave = Math.sin(angle * 3.0 - tickCount * 0.72) * 0.12;
        double x = getX() + Math.cos(angle) * radius;
        double y = getY() + 0.82 + wave;
        double z = getZ() + Math.sin(angle) * radius;
        level().addParticle(ParticleTypes.SPLASH, x, y, z, Math.cos(angle) * 0.06, 0.045, Math.sin(angle) * 0.06);
        if (tickCount % 2 == 0) {
            level().addParticle(ParticleTypes.BUBBLE, x, y - 0.05, z, 0.0, 0.035, 0.0);
        }
    }

    private static void spawnHitEffects(ServerLevel world, LivingEntity target) {
        world.sendParticles(
            ParticleTypes.SPLASH,
            target.getX(),
            target.getY(0.55),
            target.getZ(),
            14,
            0.24,
            0.28,
            0.24,
            0.12
        );
        world.sendParticles(
            ParticleTypes.BUBBLE,
            target.getX(),
            target.getY(0.45),
            target.getZ(),
            7,
            0.18,
            0.22,
            0.18,
            0.06
        );
        world.playSound(
            null,
            target.getX(),
            target.getY(),
            target.getZ(),
            SoundEvents.PLAYER_SPLASH,
            SoundSource.PLAYERS,
            0.72f,
            1.28f
        );
    }

    @Override
    protected void readAdditionalSaveData(ValueInput nbt) {
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput nbt) {
    }

    public double getEffectiveRadius() {
        return entityData.get(EFFECTIVE_RADIUS);
    }

    public void setMasteryContext(UUID castId, double effectiveRadius, boolean reverseTide) {
        masteryCastId = castId;
        // The radius is clamped to at least 0.1 and written to synced data so that clients draw
        // the same ring the server hits with.
        entityData.set(EFFECTIVE_RADIUS, (float) Math.max(0.1, effectiveRadius));
        entityData.set(REVERSE_TIDE, reverseTide);
    }
}
