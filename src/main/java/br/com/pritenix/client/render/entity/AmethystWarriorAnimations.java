/*
 * Turns the warrior's smoothed movement into a Motion snapshot, then turns that snapshot into a
 * pose for each bone group. sample reads MobAnimationSmoother and AmethystWarriorGroundedGait,
 * projects horizontal velocity onto the body's forward and right axes, and clamps head yaw and aim
 * pitch before packing everything into a Motion. basePose blends four locomotion clips and an idle
 * clip from that Motion, and airborne picks a jump or fall frame from vertical velocity and fall
 * distance. Both pose methods read only the Motion, so sample must run first each frame.
 */
package br.com.pritenix.client.render.entity;

import br.com.pritenix.entity.AmethystWarriorEntity;

import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

/** Converts Amethyst Warrior movement into smooth, hand-built animation blends. */
final class AmethystWarriorAnimations {
    /**
     * Multiplies locomotion speed before clamping, so any speed of 1/3.4 (about 0.294) or more
     * gives full walk weight. For example, 0.1 becomes 0.34, and smoothStep turns that into about
     * 0.268.
     */
    private static final float LOCOMOTION_WEIGHT_GAIN = 3.4F;
    private static final MobAnimationClip IDLE = AmethystWarriorAnimationData.IDLE;
    private static final MobAnimationClip FORWARD = AmethystWarriorAnimationData.FORWARD;
    private static final MobAnimationClip RETREAT = AmethystWarriorAnimationData.RETREAT;
    private static final MobAnimationClip STRAFE_LEFT = AmethystWarriorAnimationData.STRAFE_LEFT;
    private static final MobAnimationClip STRAFE_RIGHT = AmethystWarriorAnimationData.STRAFE_RIGHT;
    static final MobAnimationClip CLEAVE = AmethystWarriorAnimationData.CLEAVE;
    static final MobAnimationClip THRUST = AmethystWarriorAnimationData.THRUST;
    static final MobAnimationClip JUMP = AmethystWarriorAnimationData.JUMP;
    static final MobAnimationClip FALL = AmethystWarriorAnimationData.FALL;
    static final MobAnimationClip LANDING = AmethystWarriorAnimationData.LANDING;
    static final MobAnimationClip HURT = AmethystWarriorAnimationData.HURT;
    static final MobAnimationClip DEATH = AmethystWarriorAnimationData.DEATH;

    private AmethystWarriorAnimations() {}

    static Motion sample(AmethystWarriorEntity entity, float tickDelta) {
        MobAnimationSmoother.Sample smoothed = MobAnimationSmoother.sample(entity, tickDelta);
        // Eases the clamped speed, then scales it by gait weight so the walk blend fades out
        // whenever the smoother reports no active gait.
        float rawSpeed = smoothStep(Mth.clamp(smoothed.locomotionSpeed() * LOCOMOTION_WEIGHT_GAIN, 0.0F, 1.0F));
        float speed = rawSpeed * smoothed.gaitWeight();
        // The walk phase comes from distance travelled, tracked per entity; the smoother's own
        // cycle tick is only a fallback for resets and large displacements.
        float groundedCycleTick = AmethystWarriorGroundedGait.sample(
                entity,
                tickDelta,
                smoothed.cycleTick(),
                smoothed.gaitWeight());

        Vec3 velocity = smoothed.velocity();
        float visualBodyYaw = smoothed.bodyYaw();
        float yawRadians = visualBodyYaw * Mth.DEG_TO_RAD;
        // At yaw 0 the forward axis is +Z and the right axis is -X; right is forward turned a
        // quarter turn.
        float forwardX = -Mth.sin(yawRadians);
        float forwardZ = Mth.cos(yawRadians);
        float rightX = -forwardZ;
        float rightZ = forwardX;
        // Horizontal velocity is projected onto the forward axis, amplified 8 times and clamped.
        // For example, 0.05 blocks per tick forward gives 0.4, which eases to 0.352; a negative
        // value means moving backwards.
        float forward = smoothSigned(Mth.clamp(
                (float) (velocity.x * forwardX + velocity.z * forwardZ) * 8.0F,
                -1.0F,
                1.0F));
        float strafe = smoothSigned(Mth.clamp(
                (float) (velocity.x * rightX + velocity.z * rightZ) * 8.0F,
                -1.0F,
                1.0F));

        float interpolatedHeadYaw = Mth.rotLerp(tickDelta, entity.yHeadRotO, entity.yHeadRot);
        // Head yaw is measured against the interpolated body yaw and wrapped into -180..180 first,
        // so crossing the seam near 180 degrees does not flip the head; it is then limited to 52
        // degrees either side.
        float relativeHeadYaw = Mth.clamp(Mth.wrapDegrees(interpolatedHeadYaw - visualBodyYaw), -52.0F, 52.0F);
        return new Motion(
                speed,
                groundedCycleTick,
                forward,
                strafe,
                entity.tickCount + tickDelta,
                (float) velocity.y,
                visualBodyYaw,
                relativeHeadYaw,
                Mth.clamp(smoothed.aimPitch(), -28.0F, 28.0F),
                smoothed.airborneWeight(),
                (float) entity.fallDistance);
    }

    /**
     * Splits speed among the four directional clips so their weights never sum to more than speed.
     * With speed 0.8, forward 1 and strafe 1, forward and right each start at 0.8; the sum of 1.6
     * is scaled by 0.5, giving 0.4 each.
     */
    static BlockbenchMobModelRenderer.Pose basePose(String groupName, Motion motion) {
        float forwardWeight = Math.max(0.0F, motion.forward()) * motion.speed();
        float retreatWeight = Math.max(0.0F, -motion.forward()) * motion.speed();
        float leftWeight = Math.max(0.0F, -motion.strafe()) * motion.speed();
        float rightWeight = Math.max(0.0F, motion.strafe()) * motion.speed();
        float sum = forwardWeight + retreatWeight + leftWeight + rightWeight;
        if (sum > motion.speed() && sum > 0.00001F) {
            float normalization = motion.speed() / sum;
            forwardWeight *= normalization;
            retreatWeight *= normalization;
            leftWeight *= normalization;
            rightWeight *= normalization;
            sum = motion.speed();
        }
        // Any weight that direction does not claim goes to forward, so locomotion weight always
        // totals speed. With speed 0.8 and forward 0.3, forward gets 0.24 plus 0.56.
        forwardWeight += Math.max(0.0F, motion.speed() - sum);

        BlockbenchMobModelRenderer.Pose pose = BlockbenchMobModelRenderer.Pose.IDENTITY;
        pose = HumanoidMobAnimation.compose(
                pose,
                MobAnimationClip.scale(FORWARD.sample(groupName, motion.cycleTick()), forwardWeight));
        pose = HumanoidMobAnimation.compose(
                pose,
                MobAnimationClip.scale(RETREAT.sample(groupName, motion.cycleTick()), retreatWeight));
        pose = HumanoidMobAnimation.compose(
                pose,
                MobAnimationClip.scale(STRAFE_LEFT.sample(groupName, motion.cycleTick()), leftWeight));
        pose = HumanoidMobAnimation.compose(
                pose,
                MobAnimationClip.scale(STRAFE_RIGHT.sample(groupName, motion.cycleTick()), rightWeight));

        // The chest_core group keeps full idle motion at every speed. Other groups fade idle as
        // speed rises, so idle and locomotion weights add up to 1.
        float idleWeight = groupName.equals("chest_core") ? 1.0F : 1.0F - motion.speed();
        return HumanoidMobAnimation.compose(
                pose,
                MobAnimationClip.scale(IDLE.sample(groupName, loopTick(motion.age(), IDLE)), idleWeight));
    }

    static BlockbenchMobModelRenderer.Pose airborne(String groupName, Motion motion) {
        // Any vertical velocity above -0.03 counts as the rising part of the jump. The jump frame
        // advances as upward speed is lost: 0.72 maps to tick 0 and 0.0 maps to 6.4, clamped to
        // the clip length.
        if (motion.verticalVelocity() > -0.03F) {
            float tick = Mth.clamp((0.72F - motion.verticalVelocity()) * 8.0F / 0.90F, 0.0F, JUMP.durationTicks());
            return JUMP.sample(groupName, tick);
        }

        // A fall frame starts at tick 2 and advances 1.8 ticks per block fallen, so a 3-block fall
        // gives 7.4, clamped to the clip length.
        return FALL.sample(groupName, Mth.clamp(2.0F + motion.fallDistance() * 1.8F, 0.0F, FALL.durationTicks()));
    }

    /**
     * Java's % keeps the sign of age, so a negative remainder is shifted up by one duration to
     * stay within 0..duration.
     */
    private static float loopTick(float age, MobAnimationClip clip) {
        float tick = age % clip.durationTicks();
        return tick < 0.0F ? tick + clip.durationTicks() : tick;
    }

    /**
     * Cubic ease 3x² − 2x³ on the clamped input: 0 maps to 0, 0.5 to 0.5 and 1 to 1, with a flat
     * slope at both ends.
     */
    private static float smoothStep(float value) {
        float clamped = Mth.clamp(value, 0.0F, 1.0F);
        return clamped * clamped * (3.0F - 2.0F * clamped);
    }

    /**
     * Applies the ease to the magnitude and restores the sign, so -0.4 and 0.4 map to -0.352 and
     * 0.352.
     */
    private static float smoothSigned(float value) {
        return Math.signum(value) * smoothStep(Math.abs(value));
    }

    /**
     * One frame's animation inputs. forward and strafe are signed values in -1..1, speed is 0..1
     * already scaled by gait weight, and age is ticks plus the partial tick.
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
