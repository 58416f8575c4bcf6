package br.com.pritenix.entity;

import java.util.EnumSet;
import java.util.UUID;

import net.minecraft.core.UUIDUtil;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

import org.jetbrains.annotations.Nullable;

/**
 * An amethyst creature that a Summon Crystals ritual can bind to its caster. A bound summon lives
 * for the lifetime it was given and then shatters; an unbound one (a crawler met in the wild)
 * lives like any monster.
 *
 * A summon fights on its summoner's side: it never turns on its summoner or on the summoner's
 * other summons, and a player-allied summon spares players and hunts monsters instead, while any
 * other summon hunts players.
 */
public abstract class AmethystSummon extends Monster {
    @Nullable
    private UUID summonerUuid;
    private boolean playerAllied;
    /**
     * Ticks left before a bound summon expires; -1 while unbound.
     */
    private int remainingLifetimeTicks = -1;

    protected AmethystSummon(EntityType<? extends AmethystSummon> type, Level level) {
        super(type, level);
    }

    public void bindToSummoner(UUID summonerUuid, boolean playerAllied, int lifetimeTicks) {
        this.summonerUuid = summonerUuid;
        this.playerAllied = playerAllied;
        // At least 1, since tick counts down only positive values; 0 or less here would leave a
        // bound summon that never expires.
        this.remainingLifetimeTicks = Math.max(1, lifetimeTicks);
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        super.addAdditionalSaveData(output);
        // Nothing is stored when unbound; on load, missing keys fall back to null, false and -1,
        // which is the unbound state.
        output.storeNullable("Summoner", UUIDUtil.CODEC, this.summonerUuid);
        output.putBoolean("PlayerAllied", this.playerAllied);
        output.putInt("RemainingLifetime", this.remainingLifetimeTicks);
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        super.readAdditionalSaveData(input);
        this.summonerUuid = input.read("Summoner", UUIDUtil.CODEC).orElse(null);
        this.playerAllied = input.getBooleanOr("PlayerAllied", false);
        this.remainingLifetimeTicks = input.getIntOr("RemainingLifetime", -1);
    }

    @Override
    protected void registerGoals() {
        this.goalSelector.addGoal(0, new FloatGoal(this));
        this.goalSelector.addGoal(2, new SummonCombatGoal(this));
        this.goalSelector.addGoal(7, new WaterAvoidingRandomStrollGoal(this, 0.8D));
        this.goalSelector.addGoal(8, new LookAtPlayerGoal(this, Player.class, 8.0F));
        this.targetSelector.addGoal(1, new HurtByTargetGoal(this));
        // The target search runs on about one tick in ten, needs sight of the target and not a
        // path to it.
        this.targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, LivingEntity.class, 10, true, false,
                (target, level) -> this.playerAllied ? target instanceof Monster : target instanceof Player));
    }

    @Override
    public boolean isAlliedTo(Entity other) {
        // An unbound summon keeps the default team alliance.
        if (this.summonerUuid == null) {
            return super.isAlliedTo(other);
        }
        return this.summonerUuid.equals(other.getUUID())
                || other instanceof AmethystSummon summon && this.summonerUuid.equals(summon.summonerUuid)
                || this.playerAllied && other instanceof Player;
    }

    @Override
    public void tick() {
        super.tick();
        // Only the server counts the lifetime down; removal reaches clients from there.
        if (!level().isClientSide() && remainingLifetimeTicks > 0 && --remainingLifetimeTicks == 0) {
            discard();
        }
    }

    /**
     * How close the target must be, with a clear line of sight, before the summon stops and
     * attacks; farther targets are walked toward.
     */
    protected abstract double attackRange();

    /**
     * Starts an attack on the target in range; returns the ticks before the next attack may
     * start, or 0 when none started.
     */
    protected abstract int startAttack(ServerLevel level, LivingEntity target);

    /**
     * A summon that is still playing an attack neither moves nor starts another.
     */
    protected boolean isAttacking() {
        return false;
    }

    /**
     * Walks toward the target until it is in range and in sight, then faces it and attacks
     * whenever the last attack's pause has run out. The walk is re-aimed every 10 ticks.
     */
    private static final class SummonCombatGoal extends Goal {
        private final AmethystSummon summon;
        private int attackCooldown;
        private int repathCountdown;

        private SummonCombatGoal(AmethystSummon summon) {
            this.summon = summon;
            this.setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK));
        }

        @Override
        public boolean canUse() {
            LivingEntity target = this.summon.getTarget();
            return target != null && target.isAlive();
        }

        @Override
        public boolean canContinueToUse() {
            // Kept running while an attack plays even after the target is lost, so the summon
            // stays still until the animation ends.
            return this.canUse() || this.summon.isAttacking();
        }

        @Override
        public void stop() {
            this.summon.getNavigation().stop();
        }

        @Override
        public boolean requiresUpdateEveryTick() {
            return true;
        }

        @Override
        public void tick() {
            LivingEntity target = this.summon.getTarget();
            // The cooldown falls on every tick, also while walking or animating, so time spent
            // closing in counts toward the pause.
            this.attackCooldown = Math.max(0, this.attackCooldown - 1);
            // Non-server levels only stop the navigation; attacks start only with a ServerLevel.
            if (this.summon.isAttacking() || target == null || !(this.summon.level() instanceof ServerLevel world)) {
                this.summon.getNavigation().stop();
                return;
            }
            MobAttackFacing.turnToward(this.summon, target, 30.0F, 30.0F);
            double range = this.summon.attackRange() + target.getBbWidth() / 2.0D;
            if (this.summon.distanceToSqr(target) > range * range || !this.summon.getSensing().hasLineOfSight(target)) {
                // The countdown is 0 on arrival and after each reset, so the first tick out of
                // range re-aims at once.
                if (--this.repathCountdown <= 0) {
                    this.repathCountdown = 10;
                    this.summon.getNavigation().moveTo(target, 1.0D);
                }
                return;
            }
            this.summon.getNavigation().stop();
            this.repathCountdown = 0;
            // A startAttack result of 0 leaves the cooldown at 0, so the attack is tried again
            // next tick.
            if (this.attackCooldown == 0) {
                this.attackCooldown = this.summon.startAttack(world, target);
            }
        }
    }
}
