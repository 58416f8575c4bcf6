/*
 * Fixes MagicShotEntity's parameters for the amethyst shard shot: the shard item, DAMAGE, a
 * 40-tick lifetime, end rod particles and the amethyst break sound. The two constructors pass
 * identical values and differ only in whether there is an owner.
 */
package br.com.pritenix.entity;

import br.com.pritenix.neoforge.registry.NeoForgeEntities;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;

/**
 * The Arcane Pillager's crystal shot, an amethyst shard. A straight magic shot (see MagicShotEntity).
 */
public final class ArcaneCrystalProjectileEntity extends MagicShotEntity {
    public static final float DAMAGE = 5.0F;

    private static final int MAX_LIFETIME_TICKS = 40;

    /**
     * Takes the entity type from the caller, as the registered entity type's factory supplies it.
     */
    public ArcaneCrystalProjectileEntity(EntityType<? extends ArcaneCrystalProjectileEntity> type, Level world) {
        super(type, world, Items.AMETHYST_SHARD, DAMAGE, MAX_LIFETIME_TICKS, ParticleTypes.END_ROD, SoundEvents.AMETHYST_CLUSTER_BREAK);
    }

    /**
     * Used for shots fired by a living owner, such as AmethystArcherEntity, with the type taken
     * from the NeoForge registry.
     */
    public ArcaneCrystalProjectileEntity(LivingEntity owner, Level world) {
        super(NeoForgeEntities.ARCANE_CRYSTAL_PROJECTILE.get(), owner, world, Items.AMETHYST_SHARD, DAMAGE, MAX_LIFETIME_TICKS,
                ParticleTypes.END_ROD, SoundEvents.AMETHYST_CLUSTER_BREAK);
    }
}
