/*
 * A gravity-free frost projectile that lives at most 80 ticks. Clients draw its trail each tick.
 * Hitting any entity or block on the server plays the impact effects and removes the bolt. A
 * living target hit by a living owner also takes damage, and if that damage lands, it gets
 * slowness and freezing.
 */
package br.com.pritenix.entity;

import br.com.pritenix.magic.MagicDamageHelper;
import br.com.pritenix.neoforge.registry.NeoForgeEntities;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.throwableitemprojectile.ThrowableItemProjectile;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;

public final class SnowWitchFrostBoltEntity extends ThrowableItemProjectile {
    public static final float DAMAGE = 6.0F;
    public static final int SLOWNESS_TICKS = 80;
    public static final int FREEZE_TICKS = 100;

    private static final int MAX_LIFETIME_TICKS = 80;

    public SnowWitchFrostBoltEntity(EntityType<? extends SnowWitchFrostBoltEntity> type, Level world) {
        super(type, world);
        this.setNoGravity(true);
    }

    public SnowWitchFrostBoltEntity(LivingEntity owner, Level world) {
        super(NeoForgeEntities.SNOW_WITCH_FROST_BOLT.get(), owner, world, new ItemStack(Items.SNOWBALL));
        this.setNoGravity(true);
    }

    @Override
    protected Item getDefaultItem() {
        return Items.SNOWBALL;
    }

    @Override
    protected double getDefaultGravity() {
        return 0.0D;
    }

    @Override
    public void tick() {
        super.tick();
        if (this.level().isClientSide()) {
            this.spawnFlightParticles();
        } else if (this.tickCount >= MAX_LIFETIME_TICKS) {
            this.discard();
        }
    }

    @Override
    protected void onHitEntity(EntityHitResult hitResult) {
        super.onHitEntity(hitResult);
        if (!(this.level() instanceof ServerLevel world)) {
            return;
        }

        Entity owner = this.getOwner();
        Entity hit = hitResult.getEntity();
        // If the owner is missing or the entity hit isn't living, the bolt still bursts and
        // disappears, but deals no damage.
        if (owner instanceof LivingEntity caster && hit instanceof LivingEntity target) {
            float actualDamage = MagicDamageHelper.damage(world, caster, target, DAMAGE);
            if (actualDamage > 0.0F) {
                // Slowness at amplifier 0, that is level I, for 80 ticks, with the caster recorded
                // as the source.
                target.addEffect(new MobEffectInstance(MobEffects.SLOWNESS, SLOWNESS_TICKS, 0), caster);
                // Taking the max keeps a longer freeze the target already has and only raises a
                // shorter one to 100 ticks.
                target.setTicksFrozen(Math.max(target.getTicksFrozen(), FREEZE_TICKS));
            }
        }

        this.spawnImpactEffects(world);
        this.discard();
    }

    @Override
    protected void onHitBlock(BlockHitResult hitResult) {
        super.onHitBlock(hitResult);
        if (this.level() instanceof ServerLevel world) {
            this.spawnImpactEffects(world);
            this.discard();
        }
    }

    private void spawnFlightParticles() {
        Vec3 velocity = this.getDeltaMovement();
        // A near-zero velocity gives a zero direction, so a stationary bolt draws its particles at
        // its center with no drift.
        Vec3 direction = velocity.lengthSqr() > 0.000001D ? velocity.normalize() : Vec3.ZERO;
        // Alternates snowflake and end rod particles by tick, placing each one 0.16 behind the
        // bolt and drifting it backward at 0.02 per tick.
        this.level().addParticle(this.tickCount % 2 == 0 ? ParticleTypes.SNOWFLAKE : ParticleTypes.END_ROD,
                this.getX() - direction.x * 0.16D,
                this.getY() - direction.y * 0.16D,
                this.getZ() - direction.z * 0.16D,
                -direction.x * 0.02D,
                -direction.y * 0.02D,
                -direction.z * 0.02D);
    }

    private void spawnImpactEffects(ServerLevel world) {
        world.sendParticles(ParticleTypes.SNOWFLAKE, this.getX(), this.getY(), this.getZ(),
                24, 0.28D, 0.28D, 0.28D, 0.06D);
        world.sendParticles(ParticleTypes.END_ROD, this.getX(), this.getY(), this.getZ(),
                8, 0.18D, 0.18D, 0.18D, 0.025D);
        // The pitch varies randomly between 1.55 and 1.70.
        world.playSound(null, this.getX(), this.getY(), this.getZ(), SoundEvents.GLASS_BREAK,
                SoundSource.HOSTILE, 0.7F, 1.55F + this.random.nextFloat() * 0.15F);
    }
}
