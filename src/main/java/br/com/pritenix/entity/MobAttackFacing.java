package br.com.pritenix.entity;

import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.phys.Vec3;

/**
 * Facing helpers for mobs that aim spells: the yaw and pitch are taken from the mob's eyes to the
 * target's eyes, so casts leave the way the mob is looking.
 */
public final class MobAttackFacing {
    private MobAttackFacing() {
    }

    /**
     * Snaps the mob to face the target at once. Fails, leaving the facing as it was, when the
     * target is dead, in another level, or straight above or below the mob, where no heading can
     * be taken.
     */
    public static boolean lockOnTarget(Mob mob, LivingEntity target) {
        // The vector runs from eye to eye, so the pitch aims the mob's eyes at the target's eyes
        // and not at its feet.
        Vec3 toTarget = target.getEyePosition().subtract(mob.getEyePosition());
        double horizontal = Math.sqrt(toTarget.x * toTarget.x + toTarget.z * toTarget.z);
        // Below 1.0E-6 the horizontal part is too small for atan2 to give a steady heading, so the
        // facing is left alone.
        if (!target.isAlive() || target.level() != mob.level() || horizontal < 1.0E-6D) {
            return false;
        }
        mob.setYRot(yawToward(toTarget));
        mob.setXRot(pitchToward(toTarget, horizontal));
        return true;
    }

    /**
     * Turns the mob toward the target by at most maxYaw and maxPitch degrees per call, the short
     * way round.
     */
    public static void turnToward(Mob mob, LivingEntity target, float maxYaw, float maxPitch) {
        Vec3 toTarget = target.getEyePosition().subtract(mob.getEyePosition());
        double horizontal = Math.sqrt(toTarget.x * toTarget.x + toTarget.z * toTarget.z);
        if (horizontal < 1.0E-6D) {
            return;
        }
        // Wrapping keeps the difference within -180 to 180, so the mob turns the short way. For
        // example, with the mob at 170 and the target at -170, the raw difference is -340, which
        // wraps to 20. That is under the 30 limit, so the new yaw is 190, wrapped to -170.
        float yawStep = Mth.clamp(Mth.wrapDegrees(yawToward(toTarget) - mob.getYRot()), -maxYaw, maxYaw);
        // Pitch needs no wrapping: pitchToward stays within -90 to 90 while horizontal is
        // positive.
        float pitchStep = Mth.clamp(pitchToward(toTarget, horizontal) - mob.getXRot(), -maxPitch, maxPitch);
        mob.setYRot(Mth.wrapDegrees(mob.getYRot() + yawStep));
        mob.setXRot(mob.getXRot() + pitchStep);
    }

    /**
     * The unit vector the mob faces on the horizontal plane; yaw 0 faces +Z and yaw 90 faces -X.
     */
    public static Vec3 horizontalForward(Mob mob) {
        float yaw = mob.getYRot() * Mth.DEG_TO_RAD;
        return new Vec3(-Mth.sin(yaw), 0.0D, Mth.cos(yaw));
    }

    private static float yawToward(Vec3 toTarget) {
        // The arguments (-x, z) give 0 for a target toward +Z and 90 for one toward -X, matching
        // horizontalForward.
        return (float) Math.toDegrees(Math.atan2(-toTarget.x, toTarget.z));
    }

    /**
     * Positive pitch looks down, so a target below the eyes gives a positive angle.
     */
    private static float pitchToward(Vec3 toTarget, double horizontal) {
        // For a target 1 below and 1 away horizontally, atan2(-1, 1) is -45, negated to 45, so the
        // mob looks down.
        return (float) -Math.toDegrees(Math.atan2(toTarget.y, horizontal));
    }
}
