package br.com.pritenix.entity;

import br.com.pritenix.magic.MagicDamageHelper;
import br.com.pritenix.neoforge.registry.NeoForgeEntities;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.throwableitemprojectile.ThrowableItemProjectile;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;

/**
 * The ice bow's shot. Flies straight, without gravity, and is consumed by the first entity or block it hits; a
 * shot that hits nothing expires after MAX_LIFETIME_TICKS.
 */
public final class IceBowProjectileEntity extends ThrowableItemProjectile {
    public static final float DAMAGE = 6.0F;

    private static final int MAX_LIFETIME_TICKS = 60;

    public IceBowProjectileEntity(EntityType<? extends IceBowProjectileEntity> type, Level world) {
        super(type, world);
        this.setNoGravity(true);
    }

    public IceBowProjectileEntity(LivingEntity owner, Level world) {
        super(NeoForgeEntities.ICE_BOW_PROJECTILE.get(), owner, world, new ItemStack(Items.SNOWBALL));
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
        if (!this.level().isClientSide() && this.tickCount >= MAX_LIFETIME_TICKS) {
            this.discard();
        }
    }

    /**
     * Damage comes from the owner as magic, so a shot with no living owner only breaks on impact.
     */
    @Override
    protected void onHitEntity(EntityHitResult hitResult) {
        super.onHitEntity(hitResult);
        if (!(this.level() instanceof ServerLevel world)) {
            return;
        }
        if (this.getOwner() instanceof LivingEntity caster && hitResult.getEntity() instanceof LivingEntity target) {
            MagicDamageHelper.damage(world, caster, target, DAMAGE);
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
        world.sendParticles(ParticleTypes.SNOWFLAKE, this.getX(), this.getY(), this.getZ(), 12, 0.2D, 0.2D, 0.2D, 0.04D);
        world.playSound(null, this.getX(), this.getY(), this.getZ(), SoundEvents.GLASS_BREAK, SoundSource.HOSTILE, 0.8F, 1.2F);
        this.discard();
    }
}
