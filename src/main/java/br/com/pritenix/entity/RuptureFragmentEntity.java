/*
 * A ground mine for one cast, run on the server. The constructor registers it with
 * RuptureConstellationTracker under the cast id. On the first server tick it drops onto the
 * nearest solid surface below it, and once ARMING_TICKS pass it arms and starts looking for living
 * targets inside its trigger radius. A detonation damages and slows each target in the impact
 * radius that the tracker accepts for this cast, then removes the fragment. A pending linked
 * countdown replaces the proximity check. Both radii scale through SkillModifierService when the
 * owner is a loaded server player.
 */
package br.com.pritenix.entity;

import br.com.pritenix.magic.MagicDamageHelper;
import br.com.pritenix.magic.RuptureConstellationTracker;
import br.com.pritenix.neoforge.registry.NeoForgeEntities;
import br.com.pritenix.skill.MasterySpell;
import br.com.pritenix.skill.SkillModifierService;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.boss.enderdragon.EnderDragon;
import net.minecraft.world.entity.boss.wither.WitherBoss;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.shapes.VoxelShape;

public final class RuptureFragmentEntity extends Entity {
    public static final int ARMING_TICKS = 12;
    public static final int MAX_LIFETIME_TICKS = 100;
    public static final double TRIGGER_RADIUS = 1.5D;
    public static final double IMPACT_RADIUS = 1.8D;
    public static final float DAMAGE = 3.5F;
    public static final int SLOW_TICKS = 30;

    /**
     * ARMED is synced entity data, so isArmed gives the same answer on client and server;
     * FRAGMENT_INDEX is synced the same way.
     */
    private static final EntityDataAccessor<Boolean> ARMED = SynchedEntityData.defineId(RuptureFragmentEntity.class, EntityDataSerializers.BOOLEAN);
    private static final EntityDataAccessor<Integer> FRAGMENT_INDEX = SynchedEntityData.defineId(RuptureFragmentEntity.class, EntityDataSerializers.INT);

    private UUID ownerUuid;
    private UUID castId;
    private boolean surfaceResolved;
    /**
     * -1 means no linked detonation is pending; zero or more is the number of ticks left before it
     * fires.
     */
    private int linkedDetonationTicks = -1;

    public RuptureFragmentEntity(EntityType<? extends RuptureFragmentEntity> type, Level world) {
        super(type, world);
        // With no gravity and no physics, the fragment stays exactly where resolveSurface places
        // it.
        this.setNoGravity(true);
        this.noPhysics = true;
    }

    public RuptureFragmentEntity(LivingEntity owner, UUID castId, int fragmentIndex, ServerLevel world) {
        this(NeoForgeEntities.RUPTURE_FRAGMENT.get(), world);
        this.ownerUuid = owner.getUUID();
        this.castId = castId;
        this.entityData.set(FRAGMENT_INDEX, fragmentIndex);
        // The fragment's own UUID already exists at this point, so the tracker can later find this
        // fragment for linked detonations.
        RuptureConstellationTracker.registerFragment(castId, this.getUUID());
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        builder.define(ARMED, false);
        builder.define(FRAGMENT_INDEX, 0);
    }

    @Override
    public void tick() {
        super.tick();
        if (this.level().isClientSide()) {
            return;
        }

        ServerLevel world = (ServerLevel) this.level();
        // Surface placement runs once, on the first server tick rather than in the constructor,
        // and the flag keeps it from running again.
        if (!this.surfaceResolved) {
            this.resolveSurface(world);
            this.surfaceResolved = true;
        }

        // The equality test makes arming, and its sound, happen exactly once, on the tick that
        // tickCount reaches 12.
        if (this.tickCount == ARMING_TICKS) {
            this.entityData.set(ARMED, true);
            world.playSound(null, this.getX(), this.getY(), this.getZ(), SoundEvents.RESPAWN_ANCHOR_SET_SPAWN,
                    SoundSource.PLAYERS, 0.45F, 1.65F);
        }

        // While a linked countdown is pending, proximity triggering and lifetime expiry are both
        // skipped. Example: a delay of 3 counts to 2, then 1, then 0, and the fragment detonates
        // on the third server tick after scheduling.
        if (this.linkedDetonationTicks >= 0) {
            this.linkedDetonationTicks--;
            if (this.linkedDetonationTicks <= 0) {
                this.detonate(world);
            }
            return;
        }

        if (this.isArmed() && this.findTriggerTarget(world) != null) {
            this.detonate(world);
            return;
        }
        // Expiry is checked after the proximity test, so an armed fragment that finds a target on
        // its last tick still detonates.
        if (this.tickCount >= MAX_LIFETIME_TICKS) {
            this.discard();
        }
    }

    /**
     * Checks the block holding the fragment and then up to 12 blocks below it, 13 positions in
     * all. It stops at the first block that has a collision shape and no fluid, and rests 0.035
     * above the top of that shape. Example: a shape whose top is at 0.5 in the block at y=64 gives
     * y=64.535. If none of the 13 blocks qualifies, the fragment just sinks by 0.35.
     */
    private void resolveSurface(ServerLevel world) {
        BlockPos origin = BlockPos.containing(this.getX(), this.getY(), this.getZ());
        for (int depth = 0; depth <= 12; depth++) {
            BlockPos pos = origin.below(depth);
            BlockState state = world.getBlockState(pos);
            VoxelShape collision = state.getCollisionShape(world, pos);
            if (!collision.isEmpty() && world.getFluidState(pos).isEmpty()) {
                double surfaceY = pos.getY() + collision.max(Direction.Axis.Y) + 0.035D;
                this.setPos(this.getX(), surfaceY, this.getZ());
                return;
            }
        }
        this.setPos(this.getX(), this.getY() - 0.35D, this.getZ());
    }

    /**
     * A box query is refined by an exact distance check, and the first match in query order is
     * returned. The owner is excluded only when its entity is loaded; if it isn't, owner is null
     * and no entity is excluded.
     */
    private LivingEntity findTriggerTarget(ServerLevel world) {
        Entity owner = this.ownerUuid == null ? null : world.getEntity(this.ownerUuid);
        double triggerRadius = this.effectiveRadius(TRIGGER_RADIUS);
        AABB area = this.getBoundingBox().inflate(triggerRadius);
        for (LivingEntity target : world.getEntitiesOfClass(LivingEntity.class, area,
                entity -> entity.isAlive() && entity != owner)) {
            if (target.position().distanceTo(this.position()) <= triggerRadius) {
                return target;
            }
        }
        return null;
    }

    private void detonate(ServerLevel world) {
        Entity rawOwner = this.ownerUuid == null ? null : world.getEntity(this.ownerUuid);
        // If the owner isn't a loaded living entity, or there is no cast id, the fragment
        // disappears with no damage and no effects.
        if (!(rawOwner instanceof LivingEntity caster) || this.castId == null) {
            this.discard();
            return;
        }

        double impactRadius = this.effectiveRadius(IMPACT_RADIUS);
        AABB area = this.getBoundingBox().inflate(impactRadius);
        for (LivingEntity target : world.getEntitiesOfClass(LivingEntity.class, area,
                entity -> entity.isAlive() && entity != caster)) {
            // Targets outside the sphere, or refused by the tracker for this cast id, are skipped
            // before any damage is dealt.
            if (target.position().distanceTo(this.position()) > impactRadius
                    || !RuptureConstellationTracker.tryRegisterHit(this.castId, target)) {
                continue;
            }
            // Player casters go through the mastery overload, with the cast id and a multiplier of
            // 1.0. Any other caster deals plain DAMAGE.
            float actualDamage = caster instanceof ServerPlayer player
                    ? MagicDamageHelper.damage(world, player, target, DAMAGE,
                            MasterySpell.RUPTURE_CONSTELLATION, this.castId, 1.0F, true)
                    : MagicDamageHelper.damage(world, caster, target, DAMAGE, true);
            // The slow and the push are applied only when damage actually landed.
            if (actualDamage <= 0.0F) {
                continue;
            }
            // The slow ends at an absolute game time: the current time plus 30 ticks.
            RuptureConstellationTracker.applySlow(world, target, world.getGameTime() + SLOW_TICKS);
            // The three boss types in isBoss are not pushed. Every other target gets a small
            // downward nudge.
            if (!isBoss(target)) {
                target.push(0.0D, -0.08D, 0.0D);
            }
        }

        // At milestone 10, the tracker triggers the other fragments of this cast and passes this
        // fragment's UUID along. Those fragments react through scheduleLinkedDetonation only if
        // they are armed.
        if (caster instanceof ServerPlayer player
                && SkillModifierService.hasMilestone(player, MasterySpell.RUPTURE_CONSTELLATION, 10)) {
            RuptureConstellationTracker.triggerLinkedFragments(world, this.castId, this.getUUID());
        }

        world.sendParticles(ParticleTypes.ELECTRIC_SPARK, this.getX(), this.getY() + 0.08D, this.getZ(),
                24, 0.65D, 0.22D, 0.65D, 0.15D);
        world.sendParticles(ParticleTypes.WITCH, this.getX(), this.getY() + 0.08D, this.getZ(),
                12, 0.52D, 0.18D, 0.52D, 0.06D);
        world.sendParticles(ParticleTypes.REVERSE_PORTAL, this.getX(), this.getY() + 0.08D, this.getZ(),
                8, 0.38D, 0.16D, 0.38D, 0.04D);
        world.playSound(null, this.getX(), this.getY(), this.getZ(), SoundEvents.RESPAWN_ANCHOR_DEPLETE,
                SoundSource.PLAYERS, 0.75F, 1.35F);
        this.discard();
    }

    /**
     * Falls back to the base radius when there is no owner UUID, the level is client side, or the
     * owner isn't a loaded ServerPlayer.
     */
    private double effectiveRadius(double baseRadius) {
        if (this.ownerUuid == null || !(this.level() instanceof ServerLevel world)) {
            return baseRadius;
        }
        return world.getEntity(this.ownerUuid) instanceof ServerPlayer player
                ? SkillModifierService.radiusValue(player, MasterySpell.RUPTURE_CONSTELLATION, baseRadius)
                : baseRadius;
    }

    /**
     * Ignored unless the fragment is armed and has no countdown already pending, so repeated calls
     * never reset a running timer. The delay is clamped to at least 1, so 0 or a negative value
     * detonates on the next server tick.
     */
    public void scheduleLinkedDetonation(int delayTicks) {
        if (this.isArmed() && this.linkedDetonationTicks < 0) {
            this.linkedDetonationTicks = Math.max(1, delayTicks);
        }
    }

    private static boolean isBoss(LivingEntity entity) {
        return entity instanceof PrismaticGuardianEntity
                || entity instanceof WitherBoss
                || entity instanceof EnderDragon;
    }

    public boolean isArmed() {
        return this.entityData.get(ARMED);
    }

    public int getFragmentIndex() {
        return this.entityData.get(FRAGMENT_INDEX);
    }

    @Override
    protected void readAdditionalSaveData(ValueInput nbt) {
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput nbt) {
    }

    /**
     * The fragment can't be picked or targeted, and hurtServer refuses all damage, so nothing can
     * destroy it early.
     */
    @Override
    public boolean isPickable() {
        return false;
    }

    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float damage) {
        return false;
    }
}
