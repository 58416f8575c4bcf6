/*
 * Turns the Prismatic Golem's smoothed movement into a Motion snapshot and then into per-bone
 * poses. It follows the same sampling and blending rules as the warrior but uses tighter head
 * limits. sample combines MobAnimationSmoother output with PrismaticGolemGroundedGait phase,
 * velocity projected onto the body axes, and clamped head yaw and aim pitch. basePose blends four
 * locomotion clips with idle; airborne chooses a jump or fall frame. attack turns an attack enum
 * value into its clip, or null for NONE.
 */
package br.com.pritenix.client.render.entity;

import br.com.pritenix.entity.PrismaticGolemEntity;

import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

/** Converts Prismatic Golem movement into a smooth, humanoid boss animation blend. */
final class PrismaticGolemAnimations {
    /**
     * Any locomotion speed of 1/3.4 (about 0.294) or more gives full walk weight; 0.1 becomes
     * 0.34, which eases to about 0.268.
     */
    private static final float LOCOMOTION_WEIGHT_GAIN = 3.4F;
    private static final MobAnimationClip IDLE = PrismaticGolemAnimationData.IDLE;
    private static final MobAnimationClip FORWARD = PrismaticGolemAnimationData.FORWARD;
    private static final MobAnimationClip RETREAT = PrismaticGolemAnimationData.RETREAT;
    private static final MobAnimationClip STRAFE_LEFT = PrismaticGolemAnimationData.STRAFE_LEFT;
    private static final MobAnimationClip STRAFE_RIGHT = PrismaticGolemAnimationData.STRAFE_RIGHT;

    static final MobAnimationClip ENERGY_PULSE = PrismaticGolemAnimationData.ENERGY_PULSE;
    static final MobAnimationClip HALBERD_GUARD = PrismaticGolemAnimationData.HALBERD_GUARD;
    static final MobAnimationClip SLAM = PrismaticGolemAnimationData.SLAM;
    static final MobAnimationClip PRISMATIC_DROP = PrismaticGolemAnimationData.PRISMATIC_DROP;
    static final MobAnimationClip ENERGY_REND = PrismaticGolemAnimationData.ENERGY_REND;
    static final MobAnimationClip HALBERD_COMBO = PrismaticGolemAnimationData.HALBERD_COMBO;
    static final MobAnimationClip JUMP = PrismaticGolemAnimationData.JUMP;
    static final MobAnimationClip FALL = PrismaticGolemAnimationData.FALL;
    static final MobAnimationClip LANDING = PrismaticGolemAnimationData.LANDING;
    static final MobAnimationClip HURT = PrismaticGolemAnimationData.HURT;
    static final MobAnimationClip DEATH = PrismaticGolemAnimationData.DEATH;

    private PrismaticGolemAnimations() {}

    static Motion sample(PrismaticGolemEntity entity, float tickDelta) {
        MobAnimationSmoother.Sample smoothed = MobAnimationSmoother.sample(entity, tickDelta);
        float rawSpeed = smoothStep(Mth.clamp(smoothed.locomotionSpeed() * LOCOMOTION_WEIGHT_GAIN, 0.0F, 1.0F));
        // Scaling by gait weight fades the walk blend out when the smoother reports no active
        // gait.
        float speed = rawSpeed * smoothed.gaitWeight();
        // The walk phase follows distance travelled per entity, with the smoother's cycle tick as
        // a fallback.
        float groundedCycleTick = PrismaticGolemGroundedGait.sample(
                entity,
                tickDelta,
                smoothed.cycleTick(),
                smoothed.gaitWeight());

        Vec3 velocity = smoothed.velocity();
        float visualBodyYaw = smoothed.bodyYaw();
        float yawRadians = visualBodyYaw * Mth.DEG_TO_RAD;
        // At yaw 0, forward is +Z and right is -X.
        float forwardX = -Mth.sin(yawRadians);
        float forwardZ = Mth.cos(yawRadians);
        float rightX = -forwardZ;
        float rightZ = forwardX;

        // Velocity along each axis is multiplied by 8, clamped to -1..1 and eased with its sign
        // kept, so 0.05 blocks per tick gives 0.352.
        float forward = smoothSigned(Mth.clamp(
                (float) (velocity.x * forwardX + velocity.z * forwardZ) * 8.0F,
                -1.0F,
                1.0F));
        float strafe = smoothSigned(Mth.clamp(
                (float) (velocity.x * rightX + velocity.z * rightZ) * 8.0F,
                -1.0F,
                1.0F));

        float interpolatedHeadYaw = Mth.rotLerp(tickDelta, entity.yHeadRotO, entity.yHeadRot);
        // Wrapping before the clamp avoids a flip across the 180-degree seam; the head turns at
        // most 44 degrees either side of the body.
        float relativeHeadYaw = Mth.clamp(Mth.wrapDegrees(interpolatedHeadYaw - visualBodyYaw), -44.0F, 44.0F);
        return new Motion(
                speed,
                groundedCycleTick,
                forward,
                strafe,
                entity.tickCount + tickDelta,
                (float) velocity.y,
                visualBodyYaw,
                relativeHeadYaw,
                Mth.clamp(smoothed.aimPitch(), -24.0F, 24.0F),
                smoothed.airborneWeight(),
                (float) entity.fallDistance);
    }

    static BlockbenchMobModelRenderer.Pose basePose(String groupName, Motion motion) {
        float forwardWeight = Math.max(0.0F, motion.forward()) * motion.speed();
        float retreatWeight = Math.max(0.0F, -motion.forward()) * motion.speed();
        float leftWeight = Math.max(0.0F, -motion.strafe()) * motion.speed();
        float rightWeight = Math.max(0.0F, motion.strafe()) * motion.speed();
        float sum = forwardWeight + retreatWeight + leftWeight + rightWeight;
        // If the direction weights add up to more than speed, they are scaled down to sum exactly
        // to speed. With speed 0.8 and full forward plus full strafe, each becomes 0.4.
        if (sum > motion.speed() && sum > 0.00001F) {
            float normalization = motion.speed() / sum;
            forwardWeight *= normalization;
            retreatWeight *= normalization;
            leftWeight *= normalization;
            rightWeight *= normalization;
            sum = motion.speed();
        }
        // Any weight left unclaimed goes to the forward clip, so locomotion weights always total
        // speed.
        forwardWeight += Math.max(0.0F, motion.speed() - sum);

        BlockbenchMobModelRenderer.Pose pose = BlockbenchMobModelRenderer.Pose.IDENTITY;
        pose = HumanoidMobAnimation.compose(pose, MobAnimationClip.scale(FORWARD.sample(groupName, motion.cycleTick()), forwardWeight));
        pose = HumanoidMobAnimation.compose(pose, MobAnimationClip.scale(RETREAT.sample(groupName, motion.cycleTick()), retreatWeight));
        pose = HumanoidMobAnimation.compose(pose, MobAnimationClip.scale(STRAFE_LEFT.sample(groupName, motion.cycleTick()), leftWeight));
        pose = HumanoidMobAnimation.compose(pose, MobAnimationClip.scale(STRAFE_RIGHT.sample(groupName, motion.cycleTick()), rightWeight));
        // Unlike the warrior, idle fades on every group, so idle and locomotion weights add up to
        // 1.
        return HumanoidMobAnimation.compose(pose,
                MobAnimationClip.scale(IDLE.sample(groupName, loopTick(motion.age(), IDLE)), 1.0F - motion.speed()));
    }

    static BlockbenchMobModelRenderer.Pose airborne(String groupName, Motion motion) {
        // Above -0.03 the rising jump clip plays: vertical velocity 0.72 maps to tick 0 and 0.0
        // maps to 6.4. Below it, the fall frame is 2 + 1.8 per block fallen. Both are clamped to
        // the clip length.
        if (motion.verticalVelocity() > -0.03F) {
            float tick = Mth.clamp((0.72F - motion.verticalVelocity()) * 8.0F / 0.90F, 0.0F, JUMP.durationTicks());
            return JUMP.sample(groupName, tick);
        }
        return FALL.sample(groupName, Mth.clamp(2.0F + motion.fallDistance() * 1.8F, 0.0F, FALL.durationTicks()));
    }

    static MobAnimationClip attack(PrismaticGolemEntity.AttackAnimation animation) {
        return switch (animation) {
            case SLAM -> SLAM;
            case PRISMATIC_DROP -> PRISMATIC_DROP;
            case ENERGY_REND -> ENERGY_REND;
            case HALBERD_COMBO -> HALBERD_COMBO;
            // NONE has no clip, so callers get null and must check for it before sampling.
            case NONE -> null;
        };
    }

    /**
     * Package-visible looping helper; it shifts a negative remainder from Java's % into
     * 0..duration.
     */
    static float loopTick(float age, MobAnimationClip clip) {
        float tick = age % clip.durationTicks();
        return tick < 0.0F ? tick + clip.durationTicks() : tick;
    }

    /**
     * Cubic ease 3x² − 2x³ on the clamped input, flat at 0 and 1, with 0.5 mapping to 0.5.
     */
    private static float smoothStep(float value) {
        float clamped = Mth.clamp(value, 0.0F, 1.0F);
        return clamped * clamped * (3.0F - 2.0F * clamped);
    }

    /**
     * Eases the magnitude and keeps the sign, so backward and leftward values mirror forward and
     * rightward ones.
     */
    private static float smoothSigned(float value) {
        return Math.signum(value) * smoothStep(Math.abs(value));
    }

    /**
     * One frame's inputs: speed 0..1 already scaled by gait weight, signed forward and strafe in
     * -1..1, and age in ticks plus the partial tick.
     */
    record Motion(
            float speed,
            float cycleTick,
            float forward,
            float strafe,
            float age,
            float verticalVelocity,
            float visualBodyYaw,
            float relativeHeadYaw,
            float aimPitch,
            float airborneWeight,
            float fallDistance) {}
}
