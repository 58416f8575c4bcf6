package br.com.pritenix.entity;

import br.com.pritenix.magic.MagicDamageHelper;

import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * Butts targets within reach with its head and strikes farther ones, up to LIGHT_BEAM_RANGE, with
 * a light beam. Each attack plays as a timed animation whose kind and start time are synced, so
 * clients show the same attack tick as the server; the hit lands at the animation's release tick.
 */
public class AmethystCrawlerEntity extends AmethystSummon {
    public static final double HEADBUTT_RANGE = 2.2D;
    public static final double LIGHT_BEAM_RANGE = 10.0D;
    public static final float LIGHT_BEAM_DAMAGE = 4.0F;

    private static final EntityDataAccessor<Integer> ATTACK_ANIMATION =
            SynchedEntityData.defineId(AmethystCrawlerEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Long> ATTACK_START_GAME_TIME =
            SynchedEntityData.defineId(AmethystCrawlerEntity.class, EntityDataSerializers.LONG);

    public AmethystCrawlerEntity(EntityType<? extends AmethystCrawlerEntity> type, Level level) {
        super(type, level);
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, 16.0D)
                .add(Attributes.MOVEMENT_SPEED, 0.28D)
                .add(Attributes.ATTACK_DAMAGE, 3.0D);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        // The kind is synced as its ordinal, so reordering AttackAnimation changes which attack a
        // stored value names.
        builder.define(ATTACK_ANIMATION, AttackAnimation.NONE.ordinal());
        builder.define(ATTACK_START_GAME_TIME, 0L);
    }

    public AttackAnimation getVisualAttackAnimation() {
        // The value indexes values() directly, so it must stay a valid ordinal.
        return AttackAnimation.values()[this.entityData.get(ATTACK_ANIMATION)];
    }

    /**
     * Ticks since the running attack started, plus the partial tick; 0 with no attack.
     */
    public float getVisualAttackTick(float partialTick) {
        if (this.getVisualAttackAnimation() == AttackAnimation.NONE) {
            return 0.0F;
        }
        // Clamped at 0, so a client clock still behind the synced start time shows the first frame
        // instead of a negative tick.
        return Math.max(0L, this.level().getGameTime() - this.entityData.get(ATTACK_START_GAME_TIME)) + partialTick;
    }

    @Override
    protected double attackRange() {
        return LIGHT_BEAM_RANGE;
    }

    @Override
    protected boolean isAttacking() {
        return this.getVisualAttackAnimation() != AttackAnimation.NONE;
    }

    /**
     * The head butt is chosen within its reach, the beam beyond it; the pause counts from the start
     * and covers the animation.
     */
    @Override
    protected int startAttack(ServerLevel level, LivingEntity target) {
        // Distance is measured centre to centre, so half the target's width is added; a 0.6-wide
        // target gives 2.5 blocks.
        double headbuttReach = HEADBUTT_RANGE + target.getBbWidth() / 2.0D;
        AttackAnimation animation = this.distanceToSqr(target) <= headbuttReach * headbuttReach
                ? AttackAnimation.HEADBUTT
                : AttackAnimation.LIGHT_BEAM;
        this.entityData.set(ATTACK_ANIMATION, animation.ordinal());
        this.entityData.set(ATTACK_START_GAME_TIME, level.getGameTime());
        // The goal's cooldown also counts down during the animation, so this leaves 20 idle ticks
        // after it ends: 48 in all for the beam, 34 for the head butt.
        return animation.durationTicks() + 20;
    }

    @Override
    protected void customServerAiStep(ServerLevel level) {
        super.customServerAiStep(level);
        AttackAnimation animation = this.getVisualAttackAnimation();
        if (animation == AttackAnimation.NONE) {
            return;
        }
        long attackTick = level.getGameTime() - this.entityData.get(ATTACK_START_GAME_TIME);
        LivingEntity target = this.getTarget();
        // The hit is tried only on the exact release tick; if the target is gone or dead by then,
        // the animation still plays out with no hit.
        if (attackTick == animation.releaseTick() && target != null && target.isAlive()) {
            MobAttackFacing.lockOnTarget(this, target);
            if (animation == AttackAnimation.HEADBUTT) {
                this.headbutt(level, target);
            } else {
                this.fireLightBeam(level, target);
            }
        }
        // Clearing the kind ends isAttacking, which frees the goal to move and attack again.
        if (attackTick >= animation.durationTicks()) {
            this.entityData.set(ATTACK_ANIMATION, AttackAnimation.NONE.ordinal());
        }
    }

    /**
     * Lands only if the target is still within reach when the head comes down.
     */
    private void headbutt(ServerLevel level, LivingEntity target) {
        // The extra 0.5 blocks over the choosing reach lets a target that stepped back a little
        // still be hit.
        double reach = HEADBUTT_RANGE + target.getBbWidth() / 2.0D + 0.5D;
        if (this.distanceToSqr(target) <= reach * reach && this.doHurtTarget(level, target)) {
            Vec3 push = target.position().subtract(this.position());
            // knockback pushes against the given x and z, so the negated offset drives the target
            // away from the crawler.
            target.knockback(0.4D, -push.x, -push.z);
        }
    }

    /**
     * The beam runs from the crawler's eyes toward the target's and stops at the first block; the
     * target takes the damage only when the beam reaches it. The visual is spawned either way.
     */
    private void fireLightBeam(ServerLevel level, LivingEntity target) {
        Vec3 start = this.getEyePosition();
        Vec3 aim = target.getEyePosition().subtract(start);
        // The ray runs 2 blocks past LIGHT_BEAM_RANGE, so a target at the edge of range plus its
        // half width is still reached.
        Vec3 farEnd = start.add(aim.normalize().scale(LIGHT_BEAM_RANGE + 2.0D));
        HitResult blockHit = level.clip(new ClipContext(start, farEnd, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this));
        Vec3 end = blockHit.getType() == HitResult.Type.MISS ? farEnd : blockHit.getLocation();
        // The target's box is grown by 0.3 so near misses still count.
        if (target.getBoundingBox().inflate(0.3D).clip(start, end).isPresent()) {
            MagicDamageHelper.damage(level, this, target, LIGHT_BEAM_DAMAGE);
            // On a hit the visual ends at the target's eyes rather than at the wall behind it.
            end = start.add(aim);
        }
        level.addFreshEntity(new LightBeamVisualEntity(level, start, end, false));
    }

    /**
     * Durations and release ticks in game ticks; the beam locks its aim from tick 13 and fires at
     * tick 16.
     */
    public enum AttackAnimation {
        NONE(0, 0),
        LIGHT_BEAM(28, 16),
        HEADBUTT(14, 7);

        private final int durationTicks;
        private final int releaseTick;

        AttackAnimation(int durationTicks, int releaseTick) {
            this.durationTicks = durationTicks;
            this.releaseTick = releaseTick;
        }

        public int durationTicks() {
            return this.durationTicks;
        }

        public int releaseTick() {
            return this.releaseTick;
        }
    }
}
