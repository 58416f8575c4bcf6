/*
 * Drives the guardian's ritual with one custom goal, gated by health, target and a cooldown field
 * the entity owns. customServerAiStep lowers ritualCooldown by one each server AI step, never
 * below zero. The goal checks the cooldown in canUse, runs for the fixed cast length and fires the
 * spell once at the release tick. When it stops it refills the cooldown. The other goals handle
 * swimming, looking around, and choosing attackers or players as targets.
 */
package br.com.pritenix.entity;

import br.com.pritenix.magic.SummonCrystalsSpell;

import java.util.EnumSet;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

/**
 * The prismatic guardian boss. Summon Crystals runs its summoning ritual and Rupture Constellation
 * spares it the downward push. Once its health falls to GUARDIAN_HEALTH_THRESHOLD it casts the
 * ritual against its target, again after each GUARDIAN_COOLDOWN_TICKS.
 */
public class PrismaticGuardianEntity extends Monster {
    /**
     * Holds the ticks left before the ritual may start again. It is zero at spawn, so the first
     * cast waits only on health and target.
     */
    private int ritualCooldown;

    public PrismaticGuardianEntity(EntityType<? extends PrismaticGuardianEntity> type, Level level) {
        super(type, level);
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, 300.0D)
                .add(Attributes.MOVEMENT_SPEED, 0.25D)
                .add(Attributes.FOLLOW_RANGE, 32.0D)
                .add(Attributes.KNOCKBACK_RESISTANCE, 0.8D);
    }

    @Override
    protected void registerGoals() {
        this.goalSelector.addGoal(0, new FloatGoal(this));
        // Priority 2 outranks the look goals at 8 and 9. Because it claims LOOK, those goals are
        // held off while the ritual runs.
        this.goalSelector.addGoal(2, new SummonRitualGoal(this));
        this.goalSelector.addGoal(8, new LookAtPlayerGoal(this, Player.class, 16.0F));
        this.goalSelector.addGoal(9, new RandomLookAroundGoal(this));
        this.targetSelector.addGoal(1, new HurtByTargetGoal(this));
        // With the lower priority number, whoever hurt the guardian is chosen as target ahead of
        // the nearest player.
        this.targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, Player.class, true));
    }

    @Override
    protected void customServerAiStep(ServerLevel level) {
        super.customServerAiStep(level);
        // The clamp keeps the counter at zero while idle instead of drifting negative.
        this.ritualCooldown = Math.max(0, this.ritualCooldown - 1);
    }

    /**
     * Casts for GUARDIAN_CAST_DURATION_TICKS, standing still and facing the target, and begins
     * the ritual at GUARDIAN_RELEASE_TICK. The cooldown starts when the cast ends.
     */
    private static final class SummonRitualGoal extends Goal {
        private final PrismaticGuardianEntity guardian;
        /**
         * Holds ticks since start. tick increments it first, so the first tick counts as 1.
         */
        private int castTicks;

        private SummonRitualGoal(PrismaticGuardianEntity guardian) {
            this.guardian = guardian;
            this.setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK));
        }

        @Override
        public boolean canUse() {
            LivingEntity target = this.guardian.getTarget();
            // Refuses to start while hasActiveRitual reports one for this guardian's UUID, so
            // casts do not overlap an earlier ritual.
            return target != null && target.isAlive() && this.guardian.ritualCooldown <= 0
                    && this.guardian.getHealth() <= this.guardian.getMaxHealth() * SummonCrystalsSpell.GUARDIAN_HEALTH_THRESHOLD
                    && !SummonCrystalsSpell.hasActiveRitual(this.guardian.getUUID());
        }

        @Override
        public boolean canContinueToUse() {
            // The cast ends only on elapsed time. A lost target does not cut it short; it only
            // skips facing and release in tick.
            return this.castTicks < SummonCrystalsSpell.GUARDIAN_CAST_DURATION_TICKS;
        }

        @Override
        public boolean isInterruptable() {
            // Because the goal is not interruptable, the goal selector cannot swap it out for
            // another goal claiming MOVE or LOOK mid-cast.
            return false;
        }

        @Override
        public boolean requiresUpdateEveryTick() {
            // Ticking every game tick makes castTicks count real ticks, so the cast length and
            // release tick match the spell's constants.
            return true;
        }

        @Override
        public void start() {
            this.castTicks = 0;
            // Clears any current path so the guardian stands still. The MOVE flag keeps other
            // movement goals from starting during the cast.
            this.guardian.getNavigation().stop();
        }

        @Override
        public void stop() {
            // This runs whenever the goal ends, even if no release happened, so every cast that
            // started uses up a full cooldown.
            this.guardian.ritualCooldown = SummonCrystalsSpell.GUARDIAN_COOLDOWN_TICKS;
        }

        @Override
        public void tick() {
            LivingEntity target = this.guardian.getTarget();
            this.castTicks++;
            if (target == null || !target.isAlive()) {
                return;
            }
            MobAttackFacing.turnToward(this.guardian, target, 30.0F, 30.0F);
            // The equality fires the spell once per cast. If the target is missing or dead on
            // exactly this tick, this cast releases nothing.
            if (this.castTicks == SummonCrystalsSpell.GUARDIAN_RELEASE_TICK) {
                SummonCrystalsSpell.beginGuardianRitual(this.guardian, target);
            }
        }
    }
}
