/*
 * Implements a projectile whose settings are fixed by each subclass at construction: display item,
 * damage, lifetime, impact particle and impact sound. Each tick runs the vanilla throwable motion
 * first. Then, on the server only, the shot is discarded once its age reaches the lifetime. Hits
 * on entities and blocks are handled only on the server, through impact, which spawns particles,
 * plays the sound and discards the entity. Entity hits deal magic damage through MagicDamageHelper
 * before that.
 */
package br.com.pritenix.entity;

import br.com.pritenix.magic.MagicDamageHelper;

import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.throwableitemprojectile.ThrowableItemProjectile;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;

/**
 * A shot that flies straight, without gravity, and is consumed by the first entity or block it hits; a shot that
 * hits nothing expires after its lifetime. Damage comes from the owner as magic, so a shot with no living owner
 * only breaks on impact.
 */
abstract class MagicShotEntity extends ThrowableItemProjectile {
    private final Item item;
    private final float damage;
    /**
     * This is compared with tickCount after the base tick has advanced it, so a lifetime of 1 or
     * less ends the shot on its first server tick.
     */
    private final int lifetimeTicks;
    private final SimpleParticleType impactParticle;
    private final SoundEvent impactSound;

    MagicShotEntity(EntityType<? extends MagicShotEntity> type, Level world, Item item, float damage, int lifetimeTicks,
                    SimpleParticleType impactParticle, SoundEvent impactSound) {
        super(type, world);
        this.item = item;
        this.damage = damage;
        this.lifetimeTicks = lifetimeTicks;
        this.impactParticle = impactParticle;
        this.impactSound = impactSound;
        // This flag and getDefaultGravity returning zero together keep the path straight, in both
        // constructors.
        this.setNoGravity(true);
    }

    MagicShotEntity(EntityType<? extends MagicShotEntity> type, LivingEntity owner, Level world, Item item, float damage,
                    int lifetimeTicks, SimpleParticleType impactParticle, SoundEvent impactSound) {
        // The owner constructor gives the base a stack of the same item that getDefaultItem
        // returns.
        super(type, owner, world, new ItemStack(item));
        this.item = item;
        this.damage = damage;
        this.lifetimeTicks = lifetimeTicks;
        this.impactParticle = impactParticle;
        this.impactSound = impactSound;
        this.setNoGravity(true);
    }

    @Override
    protected Item getDefaultItem() {
        return item;
    }

    @Override
    protected double getDefaultGravity() {
        return 0.0D;
    }

    @Override
    public void tick() {
        super.tick();
        // Only the server removes the shot, and the removal then reaches clients. With a lifetime
        // of 60, removal happens on the tick tickCount reaches 60.
        if (!this.level().isClientSide() && this.tickCount >= lifetimeTicks) {
            this.discard();
        }
    }

    @Override
    protected void onHitEntity(EntityHitResult hitResult) {
        super.onHitEntity(hitResult);
        // Clients stop here, so damage, particles and sound happen once, from the server.
        if (!(this.level() instanceof ServerLevel world)) {
            return;
        }
        // A non-living target, such as an item frame, takes no damage, yet the shot still breaks
        // below.
        if (this.getOwner() instanceof LivingEntity caster && hitResult.getEntity() instanceof LivingEntity target) {
            MagicDamageHelper.damage(world, caster, target, damage);
        }
        this.impact(world);
    }

    @Override
    protected void onHitBlock(BlockHitResult hitResult) {
        super.onHitBlock(hitResult);
        if (this.level() instanceof ServerLevel world) {
            this.impact(world);
        }
    }

    private void impact(ServerLevel world) {
        // Sends twelve particles, spread 0.2 blocks on each axis at speed 0.04. The null player
        // means no nearby player is left out of the sound, which plays at volume 0.8 and pitch
        // 1.2.
        world.sendParticles(impactParticle, this.getX(), this.getY(), this.getZ(), 12, 0.2D, 0.2D, 0.2D, 0.04D);
        world.playSound(null, this.getX(), this.getY(), this.getZ(), impactSound, SoundSource.HOSTILE, 0.8F, 1.2F);
        // Discarding on the first impact means the shot never carries on to a second target.
        this.discard();
    }
}
