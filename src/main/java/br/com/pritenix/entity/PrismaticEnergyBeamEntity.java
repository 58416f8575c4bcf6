/*
 * Gives the shared straight-shot base the prismatic bolt's settings: an amethyst shard as its
 * item, 6 damage, and end-rod particles with an amethyst chime on impact.
 */
package br.com.pritenix.entity;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;

/**
 * A bolt of prismatic energy. A straight magic shot (see MagicShotEntity).
 */
public final class PrismaticEnergyBeamEntity extends MagicShotEntity {
    public static final float DAMAGE = 6.0F;

    /**
     * This is 40 ticks, two seconds at 20 ticks a second, which is shorter than the ice bow shot's
     * 60.
     */
    private static final int MAX_LIFETIME_TICKS = 40;

    public PrismaticEnergyBeamEntity(EntityType<? extends PrismaticEnergyBeamEntity> type, Level world) {
        super(type, world, Items.AMETHYST_SHARD, DAMAGE, MAX_LIFETIME_TICKS, ParticleTypes.END_ROD, SoundEvents.AMETHYST_BLOCK_CHIME);
    }
}
