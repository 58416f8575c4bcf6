/*
 * Flies a fire-charge-looking projectile in a straight line with no gravity. It explodes where it
 * first hits an entity or block, on the server only. An entity hit deals 8 base damage to a living
 * target through MagicDamageHelper and ignites it if any damage landed. Every explosion then
 * splashes 4 base damage, scaled down with distance, onto other living entities nearby and knocks
 * all of them back. For player casters it also schedules a remnant through FireballSpell. The
 * mastery cast id set through setMasteryCastId is handed to every damage call and to the remnant,
 * and stays null if it is never set.
 */
package br.com.pritenix.entity;

import br.com.pritenix.magic.FireballSpell;
import br.com.pritenix.magic.MagicDamageHelper;
import br.com.pritenix.neoforge.registry.NeoForgeEntities;
import br.com.pritenix.skill.MasterySpell;
import br.com.pritenix.skill.SkillModifierService;

import java.util.List;
import java.util.UUID;

import net.minecraft.core.particles.ColorParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.throwableitemprojectile.ThrowableItemProjectile;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;

public final class ArcaneFireballProjectileEntity extends ThrowableItemProjectile {
    /**
     * Counted in tickCount. A projectile that hits nothing is discarded once this is reached,
     * without exploding.
     */
    private static final int MAX_LIFETIME_TICKS = 40;
    private static final float DIRECT_FIRE_SECONDS = 4.0f;
    private static final float SPLASH_FIRE_SECONDS = 2.0f;

    /**
     * Links damage and the remnant to one mastery cast. It is null until setMasteryCastId is
     * called.
     */
    private UUID masteryCastId;

    public ArcaneFireballProjectileEntity(EntityType<? extends ArcaneFireballProjectileEntity> entityType, Level level) {
        super(entityType, level);
        // Together with getDefaultGravity returning zero, this keeps the flight path straight in
        // both constructors.
        this.setNoGravity(true);
    }

    public ArcaneFireballProjectileEntity(LivingEntity owner, Level level) {
        // The owner becomes the caster that explode and onHitEntity read back through getOwner.
        super(NeoForgeEntities.ARCANE_FIREBALL_PROJECTILE.get(), owner, level, new ItemStack(Items.FIRE_CHARGE));
        this.setNoGravity(true);
    }

    @Override
    protected Item getDefaultItem() {
        return Items.FIRE_CHARGE;
    }

    @Override
    protected double getDefaultGravity() {
        return 0.0d;
    }

    @Override
    public void tick() {
        super.tick();
        // Clients only draw the trail, while the server alone enforces the lifetime.
        if (this.level().isClientSide()) {
            spawnFlightParticles();
        } else if (this.tickCount >= MAX_LIFETIME_TICKS) {
            this.discard();
        }
    }

    @Override
    protected void onHitEntity(EntityHitResult result) {
        super.onHitEntity(result);
        // Hits seen on the client stop here, so damage, explosions and discard happen once, on the
        // server.
        if (!(this.level() instanceof ServerLevel level)) {
            return;
        }
        Entity owner = this.getOwner();
        // A non-living entity hit leaves this null. No direct damage is dealt, but the explosion
        // below still runs and can splash everyone around it.
        LivingEntity directTarget = result.getEntity() instanceof LivingEntity living ? living : null;
        // Direct damage needs a living owner. If the owner is gone, the hit still explodes but
        // only plays effects.
        if (owner instanceof LivingEntity caster && directTarget != null) {
            float actualDamage = MagicDamageHelper.damage(level, caster, directTarget, 8.0f, MasterySpell.FIREBALL, this.masteryCastId);
            // Ignition depends on the damage helper reporting real damage, so a target it reports
            // as taking none is not set on fire.
            if (actualDamage > 0.0f) {
                directTarget.igniteForSeconds(DIRECT_FIRE_SECONDS);
            }
        }
        // The direct target is passed on so the splash skips its damage, but it still gets knocked
        // back.
        explode(level, directTarget);
        this.discard();
    }

    @Override
    protected void onHitBlock(BlockHitResult result) {
        super.onHitBlock(result);
        if (!(this.level() instanceof ServerLevel level)) {
            return;
        }
        explode(level, null);
        this.discard();
    }

    private void explode(ServerLevel level, LivingEntity directTarget) {
        Entity owner = this.getOwner();
        // Without a living owner, only the particles and sound at the end are produced.
        if (owner instanceof LivingEntity caster) {
            double splashRadius = caster instanceof ServerPlayer player
                    ? SkillModifierService.radiusValue(player, MasterySpell.FIREBALL, 2.5d)
                    : 2.5d;
            // The inflated box is a cube. The distance check in the loop trims it to a sphere
            // around the projectile's position.
            AABB area = this.getBoundingBox().inflate(splashRadius);
            List<LivingEntity> targets = level.getEntitiesOfClass(LivingEntity.class, area,
                    target -> target.isAlive() && target != caster);
            for (LivingEntity target : targets) {
                double distance = target.position().distanceTo(this.position());
                if (distance > splashRadius) {
                    continue;
                }
                // The falloff is floored at a quarter. With radius 2.5, distance 1.0 gives 1 - 0.4
                // = 0.6, and distance 2.0 gives 0.2, which is raised to 0.25.
                float falloff = (float) Math.max(0.25d, 1.0d - distance / splashRadius);
                // The direct target already took the 8-damage hit in onHitEntity, so splash damage
                // would double up on it.
                if (target != directTarget) {
                    float actualDamage = MagicDamageHelper.damage(level, caster, target, 4.0f, MasterySpell.FIREBALL, this.masteryCastId, falloff);
                    if (actualDamage > 0.0f) {
                        target.igniteForSeconds(SPLASH_FIRE_SECONDS);
                    }
                }
                // Knockback runs for every target inside the radius, even when the splash dealt no
                // damage.
                applyExplosionKnockback(caster, target, falloff);
            }
            if (caster instanceof ServerPlayer player) {
                // Only player casters leave a remnant, sized by the same splash radius.
                FireballSpell.scheduleRemnant(level, player, this.position(), this.masteryCastId, splashRadius);
            }
        }
        spawnImpactEffects(level);
    }

    private void applyExplosionKnockback(LivingEntity caster, LivingEntity target, float falloff) {
        // This points from the target toward the blast. LivingEntity.knockback pushes opposite
        // that direction, so the target is thrown away from the explosion.
        double sourceDeltaX = this.getX() - target.getX();
        double sourceDeltaZ = this.getZ() - target.getZ();
        // A target almost exactly under or over the projectile has no usable horizontal direction,
        // so a random one is picked to still push it somewhere.
        if (sourceDeltaX * sourceDeltaX + sourceDeltaZ * sourceDeltaZ < 1.0e-6d) {
            double angle = this.random.nextDouble() * Math.PI * 2.0d;
            sourceDeltaX = Math.cos(angle);
            sourceDeltaZ = Math.sin(angle);
        }
        // The strength is 1.05, or 1.30 with the fifth fireball milestone, times the falloff. For
        // example, 1.05 × 0.6 = 0.63.
        target.knockback(explosionKnockback(caster) * falloff, sourceDeltaX, sourceDeltaZ);
        target.push(0.0d, explosionVerticalBoost(caster) * falloff, 0.0d);
    }

    private static double explosionKnockback(LivingEntity caster) {
        // The fifth fireball mastery milestone adds 0.25 horizontal knockback for player casters.
        return 1.05d + (caster instanceof ServerPlayer player && SkillModifierService.hasMilestone(player, MasterySpell.FIREBALL, 5) ? 0.25d : 0.0d);
    }

    private static double explosionVerticalBoost(LivingEntity caster) {
        // The same milestone adds 0.08 of lift. At the 0.25 falloff floor, that gives 0.26 × 0.25
        // = 0.065 upward.
        return 0.18d + (caster instanceof ServerPlayer player && SkillModifierService.hasMilestone(player, MasterySpell.FIREBALL, 5) ? 0.08d : 0.0d);
    }

    private void spawnFlightParticles() {
        Vec3 velocity = this.getDeltaMovement();
        // A projectile that is nearly still gets a zero direction, so particles spawn at a fixed
        // offset with no drift.
        Vec3 direction = velocity.lengthSqr() > 1.0e-6d ? velocity.normalize() : Vec3.ZERO;
        // The emit point sits 0.22 blocks behind the projectile along its flight, plus a small
        // upward offset.
        double rearX = this.getX() - direction.x * 0.22d;
        double rearY = this.getY() + 0.05d - direction.y * 0.22d;
        double rearZ = this.getZ() - direction.z * 0.22d;
        // Each jitter axis spans ±0.0225 around the rear point.
        double jitterX = (this.random.nextDouble() - 0.5d) * 0.045d;
        double jitterY = (this.random.nextDouble() - 0.5d) * 0.045d;
        double jitterZ = (this.random.nextDouble() - 0.5d) * 0.045d;

        this.level().addParticle(ParticleTypes.SMALL_FLAME,
                rearX + jitterX, rearY + jitterY, rearZ + jitterZ,
                -direction.x * 0.035d, -direction.y * 0.035d, -direction.z * 0.035d);
        // Small flames spawn every tick, flames every 2nd tick, smoke every 3rd and lava every
        // 5th, which thins the heavier particles.
        if (this.tickCount % 2 == 0) {
            this.level().addParticle(ParticleTypes.FLAME,
                    rearX, rearY, rearZ,
                    -direction.x * 0.055d, -direction.y * 0.055d, -direction.z * 0.055d);
        }
        if (this.tickCount % 3 == 0) {
            this.level().addParticle(ParticleTypes.SMOKE,
                    rearX - direction.x * 0.1d, rearY - direction.y * 0.1d, rearZ - direction.z * 0.1d,
                    -direction.x * 0.015d, 0.012d - direction.y * 0.015d, -direction.z * 0.015d);
        }
        if (this.tickCount % 5 == 0) {
            this.level().addParticle(ParticleTypes.LAVA, rearX + jitterX, rearY + jitterY, rearZ + jitterZ, 0.0d, 0.0d, 0.0d);
        }
    }

    private void spawnImpactEffects(ServerLevel level) {
        // sendParticles on the server level broadcasts to nearby clients, unlike addParticle,
        // which the client trail uses.
        level.sendParticles(ColorParticleOption.create(ParticleTypes.FLASH, 1.0f, 0.82f, 0.45f), this.getX(), this.getY(), this.getZ(), 1, 0.0d, 0.0d, 0.0d, 0.0d);
        level.sendParticles(ParticleTypes.EXPLOSION, this.getX(), this.getY(), this.getZ(), 4, 0.18d, 0.18d, 0.18d, 0.0d);
        level.sendParticles(ParticleTypes.FLAME, this.getX(), this.getY(), this.getZ(), 56, 0.58d, 0.58d, 0.58d, 0.11d);
        level.sendParticles(ParticleTypes.LAVA, this.getX(), this.getY(), this.getZ(), 16, 0.30d, 0.30d, 0.30d, 0.025d);
        level.sendParticles(ParticleTypes.LARGE_SMOKE, this.getX(), this.getY(), this.getZ(), 22, 0.45d, 0.45d, 0.45d, 0.04d);
        level.sendParticles(ParticleTypes.SMOKE, this.getX(), this.getY(), this.getZ(), 28, 0.50d, 0.50d, 0.50d, 0.05d);
        // The pitch varies randomly between 0.94 and 1.06 so repeated blasts don't sound
        // identical.
        level.playSound(null, this.getX(), this.getY(), this.getZ(), SoundEvents.GENERIC_EXPLODE, SoundSource.PLAYERS,
                1.15f, 0.94f + this.random.nextFloat() * 0.12f);
    }

    /**
     * This must be called before the projectile hits for its damage and remnant to count toward a
     * mastery cast.
     */
    public void setMasteryCastId(UUID masteryCastId) {
        this.masteryCastId = masteryCastId;
    }
}
