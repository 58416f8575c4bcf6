/*
 * Gives the shared straight-shot base the sonic fist's settings: an amethyst shard as its item, 7
 * damage, and end-rod particles with an amethyst hit sound on impact.
 */
package br.com.pritenix.entity;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;

/**
 * A sonic fist: a short-range shockwave punch. A straight magic shot (see MagicShotEntity).
 */
public final class SonicFistProjectileEntity extends MagicShotEntity {
    public static final float DAMAGE = 7.0F;

    /**
     * This is 30 ticks, a second and a half, the shortest lifetime among these shots, which limits
     * how far the punch travels.
     */
    private static final int MAX_LIFETIME_TICKS = 30;

    public SonicFistProjectileEntity(EntityType<? extends SonicFistProjectileEntity> type, Level world) {
        super(type, world, Items.AMETHYST_SHARD, DAMAGE, MAX_LIFETIME_TICKS, ParticleTypes.END_ROD, SoundEvents.AMETHYST_BLOCK_HIT);
    }
}
