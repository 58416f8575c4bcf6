/*
 * Gives the shared straight-shot base the ice bow shot's fixed settings: a snowball as its item, 6
 * damage, a 60-tick lifetime, and snowflake particles with a glass-break sound on impact.
 */
package br.com.pritenix.entity;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;

/**
 * The ice bow's shot. A straight magic shot (see MagicShotEntity).
 */
public final class IceBowProjectileEntity extends MagicShotEntity {
    public static final float DAMAGE = 6.0F;

    /**
     * At 20 ticks a second this is three seconds before the base class discards a shot that hit
     * nothing.
     */
    private static final int MAX_LIFETIME_TICKS = 60;

    public IceBowProjectileEntity(EntityType<? extends IceBowProjectileEntity> type, Level world) {
        super(type, world, Items.SNOWBALL, DAMAGE, MAX_LIFETIME_TICKS, ParticleTypes.SNOWFLAKE, SoundEvents.GLASS_BREAK);
    }
}
