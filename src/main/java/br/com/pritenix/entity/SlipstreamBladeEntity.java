/*
 * A gravity-free thrown blade that passes through up to two or three living targets, with damage
 * falling off after each hit. For a player owner with milestone 10, the blade flies back to the
 * owner instead of vanishing when it times out, reaches its hit cap, or strikes a block. Starting
 * the return clears hitTargets and successfulHits, so the return leg can strike the same targets
 * again at half damage. A player owner's hits go through mastery damage only after
 * setMasteryContext has supplied a cast id.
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
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;

public final class SlipstreamBladeEntity extends ThrowableItemProjectile {
    public static final float DAMAGE = 5.5F;
    public static final double SPEED = 1.55D;
    public static final int MAX_LIFETIME_TICKS = 16;
    private static final int RETURN_LIFETIME_TICKS = 32;

    /**
     * Holds the UUIDs of targets hit on the current leg; a failed add marks a repeat hit, which is
     * ignored.
     */
    private final Set<UUID> hitTargets = new HashSet<>();
    private UUID masteryCastId;
    private int successfulHits;
    /**
     * Becomes true in beginReturn. Every path into beginReturn first checks that it is still
     * false, so the blade returns at most once.
     */
    private boolean returning;

    public SlipstreamBladeEntity(EntityType<? extends SlipstreamBladeEntity> type, Level world) {
        super(type, world);
        this.setNoGravity(true);
    }

    public SlipstreamBladeEntity(LivingEntity owner, Level world) {
        super(NeoForgeEntities.SLIPSTREAM_BLADE.get(), owner, world, new ItemStack(Items.AMETHYST_SHARD));
        this.setNoGravity(true);
    }

    @Override
    protected Item getDefaultItem() {
        return Items.AMETHYST_SHARD;
    }

    @Override
    protected double getDefaultGravity() {
        return 0.0D;
    }

    @Override
    public void tick() {
        super.tick();
        if (this.level().isClientSide()) {
            if (this.tickCount % 2 == 0) {
                this.level().addParticle(ParticleTypes.END_ROD, this.getX(), this.getY(), this.getZ(), 0.0D, 0.0D, 0.0D);
            }
            return;
        }
        // The outbound leg ends at tick 16. It turns into a return only at milestone 10.
        if (!this.returning && this.tickCount >= MAX_LIFETIME_TICKS) {
            if (this.hasMilestone(10)) {
                this.beginReturn();
                return;
            }
            this.discard();
            return;
        }
        // The return leg re-aims every tick. Both limits read the same tickCount from spawn, so a
        // return begun at tick 16 has until tick 32.
        if (this.returning) {
            this.updateReturnFlight();
            if (this.tickCount >= RETURN_LIFETIME_TICKS) {
                this.discard();
            }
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
        // A hit that doesn't count (no living owner, a non-living entity, the caster, or a repeat
        // target) doesn't end the flight. The blade steps forward to clear that hitbox.
        if (!(owner instanceof LivingEntity caster)
                || !(hit instanceof LivingEntity target)
                || target == caster
                || !this.hitTargets.add(target.getUUID())) {
            this.advancePastCollision();
            return;
        }

        // The multiplier is 1.0 for the first hit, 0.70 for the second and 0.50 after that, and
        // always 0.5 on the return leg. With 5.5 base damage, that gives 5.5, 3.85 and 2.75.
        float multiplier = this.returning ? 0.5F
                : this.successfulHits == 0 ? 1.0F
                : this.successfulHits == 1 ? 0.70F
                : 0.50F;
        // The mastery path takes base DAMAGE and the multiplier separately; the plain path gets
        // the damage already multiplied.
        if (caster instanceof ServerPlayer player && this.masteryCastId != null) {
            MagicDamageHelper.damage(world, player, target, DAMAGE,
                    MasterySpell.SLIPSTREAM_BLADE, this.masteryCastId, multiplier, true);
        } else {
            MagicDamageHelper.damage(world, caster, target, DAMAGE * multiplier, true);
        }
        // The damage result is ignored, so every accepted hit counts toward the cap, even one that
        // dealt nothing.
        this.successfulHits++;
        this.spawnImpact(world, target);

        // The cap is 3 at milestone 5 and 2 otherwise. The counter restarts on return, so the
        // return leg has the same cap and is discarded when it reaches it.
        int maximumHits = this.hasMilestone(5) ? 3 : 2;
        if (this.successfulHits >= maximumHits) {
            if (!this.returning && this.hasMilestone(10)) {
                this.beginReturn();
            } else {
                this.discard();
            }
            return;
        }
        this.advancePastCollision();
    }

    private boolean hasMilestone(int level) {
        return this.getOwner() instanceof ServerPlayer player
                && SkillModifierService.hasMilestone(player, MasterySpell.SLIPSTREAM_BLADE, level);
    }

    private void beginReturn() {
        // The blade can't return to an owner that is missing or dead, so it disappears instead.
        if (!(this.getOwner() instanceof LivingEntity owner) || !owner.isAlive()) {
            this.discard();
            return;
        }
        this.returning = true;
        this.successfulHits = 0;
        this.hitTargets.clear();
        this.updateReturnFlight();
    }

    private void updateReturnFlight() {
        if (!(this.getOwner() instanceof LivingEntity owner) || !owner.isAlive()) {
            this.discard();
            return;
        }
        Vec3 destination = owner.position().add(0.0D, owner.getBbHeight() * 0.55D, 0.0D);
        Vec3 offset = destination.subtract(this.position());
        // The blade disappears once it is within 1 block (squared distance 1.0) of a point at 55%
        // of the owner's height.
        if (offset.lengthSqr() <= 1.0D) {
            this.discard();
            return;
        }
        // The blade flies straight toward that point at a steady 1.55 blocks per tick.
        this.setDeltaMovement(offset.normalize().scale(SPEED));
    }

    /**
     * Moves the blade 0.45 along its current heading so it can leave the hit entity's box. A
     * near-zero velocity is skipped, since it can't be normalized.
     */
    private void advancePastCollision() {
        Vec3 velocity = this.getDeltaMovement();
        if (velocity.lengthSqr() > 1.0E-6D) {
            this.setPos(this.position().add(velocity.normalize().scale(0.45D)));
        }
    }

    @Override
    protected void onHitBlock(BlockHitResult hitResult) {
        super.onHitBlock(hitResult);
        if (this.level() instanceof ServerLevel world) {
            world.sendParticles(ParticleTypes.ELECTRIC_SPARK, this.getX(), this.getY(), this.getZ(), 14, 0.35D, 0.18D, 0.35D, 0.12D);
            world.playSound(null, this.getX(), this.getY(), this.getZ(), SoundEvents.AMETHYST_CLUSTER_BREAK,
                    SoundSource.PLAYERS, 0.75F, 1.35F);
            // An outbound blade at milestone 10 turns back on hitting a block. Otherwise, or if it
            // is already returning, it is removed.
            if (!this.returning && this.hasMilestone(10)) {
                this.beginReturn();
            } else {
                this.discard();
            }
        }
    }

    public void setMasteryContext(UUID castId) {
        this.masteryCastId = castId;
    }

    private void spawnImpact(ServerLevel world, LivingEntity target) {
        world.sendParticles(ParticleTypes.ELECTRIC_SPARK, target.getX(), target.getY(0.55D), target.getZ(), 12, 0.28D, 0.32D, 0.28D, 0.10D);
        world.sendParticles(ParticleTypes.WITCH, target.getX(), target.getY(0.55D), target.getZ(), 5, 0.20D, 0.24D, 0.20D, 0.03D);
    }
}
