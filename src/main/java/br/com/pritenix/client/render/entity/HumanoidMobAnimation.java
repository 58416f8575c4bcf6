package br.com.pritenix.client.render.entity;

import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

/**
 * The walk of a two-legged mob, built by hand from its smoothed movement: legs and arms swing in
 * opposite pairs over the 16-tick gait, each foot lifts as it swings through, the body rolls over
 * the standing leg and twists against the stride, and the whole model bobs at each step.
 */
final class HumanoidMobAnimation {
    /**
     * For ARCANE_PILLAGER, the arms swing 32 × 0.75 = 24 degrees at full speed and the step bob
     * peaks at 0.8 pixels.
     */
    static final Profile ARCANE_PILLAGER = new Profile("pillager_root", "torso", 32.0F, 0.75F, 3.0F, 5.0F, 0.8F);
    static final Profile SNOW_WITCH = new Profile("snow_witch_root", "body", 26.0F, 0.55F, 4.0F, 6.0F, 0.6F);

    private HumanoidMobAnimation() {
    }

    /**
     * yaw is the body yaw the model is drawn with; moving against it runs the stride backwards.
     */
    static Motion sample(LivingEntity entity, float yaw, float tickDelta, Profile profile) {
        MobAnimationSmoother.Sample smoothed = MobAnimationSmoother.sample(entity, tickDelta);
        // Full speed is reached at a locomotion speed of 0.4. A locomotion speed of 0.2 gives 0.5,
        // which smoothStep keeps at 0.5, before gaitWeight scales it.
        float speed = smoothStep(Mth.clamp(smoothed.locomotionSpeed() * 2.5F, 0.0F, 1.0F)) * smoothed.gaitWeight();
        // One smoothed gait cycle is one full turn of the phase.
        float phase = smoothed.cycleTick() / MobAnimationSmoother.CYCLE_TICKS * Mth.TWO_PI;
        float yawRadians = yaw * Mth.DEG_TO_RAD;
        Vec3 velocity = smoothed.velocity();
        // (-sin, cos) of the yaw is the facing direction, so this is velocity along it. At yaw 0,
        // forward is +Z.
        float forward = (float) (-Mth.sin(yawRadians) * velocity.x + Mth.cos(yawRadians) * velocity.z);
        // The -0.01 dead zone keeps a slight backward drift from flipping the stride.
        float swing = Mth.sin(phase) * (forward < -0.01F ? -1.0F : 1.0F);
        // The two lifts never both exceed 0: the left foot lifts while cos is positive and the
        // right while it is negative.
        float leftLift = Math.max(0.0F, Mth.cos(phase)) * speed;
        float rightLift = Math.max(0.0F, -Mth.cos(phase)) * speed;
        return new Motion(
                profile,
                speed,
                swing * profile.legSwingDegrees() * speed,
                leftLift,
                rightLift,
                (rightLift - leftLift) * profile.bodyRollDegrees(),
                swing * profile.bodyTwistDegrees() * speed);
    }

    static BlockbenchMobModelRenderer.Pose compose(BlockbenchMobModelRenderer.Pose base, BlockbenchMobModelRenderer.Pose layer) {
        return MobAnimationPose.compose(base, layer);
    }

    private static float smoothStep(float value) {
        // Clamped again, so callers need not keep the input in 0 to 1.
        float clamped = Mth.clamp(value, 0.0F, 1.0F);
        return clamped * clamped * (3.0F - 2.0F * clamped);
    }

    /**
     * The model's root and body group names and the mob's stride: leg swing in degrees, arm swing
     * as a share of it, body roll and twist in degrees, and the step bob in pixels.
     */
    record Profile(String rootGroup, String bodyGroup, float legSwingDegrees, float armSwing, float bodyRollDegrees,
                   float bodyTwistDegrees, float bobPixels) {
    }

    /**
     * speed and the lifts run from 0 to 1; leftLegPitch, bodyRoll and bodyTwist are degrees.
     */
    record Motion(Profile profile, float speed, float leftLegPitch, float leftLift, float rightLift, float bodyRoll,
                  float bodyTwist) {
        /**
         * The walk's pose of one group, scaled by weight; groups the walk does not move keep their
         * rest pose.
         */
        BlockbenchMobModelRenderer.Pose pose(String groupName, float weight) {
            // Only one lift is above 0 at a time, so the bob peaks twice per cycle, once per step.
            if (groupName.equals(this.profile.rootGroup())) {
                return BlockbenchMobModelRenderer.Pose.transform(0.0F,
                        (this.leftLift + this.rightLift) * this.profile.bobPixels() * weight, 0.0F,
                        0.0F, 0.0F, 0.0F, 1.0F, 1.0F, 1.0F);
            }
            if (groupName.equals(this.profile.bodyGroup())) {
                // The body leans 4 degrees forward at full speed.
                return BlockbenchMobModelRenderer.Pose.rotation(this.speed * 4.0F * weight, this.bodyTwist * weight,
                        this.bodyRoll * weight);
            }
            // Each arm swings against the leg on its own side, scaled by the profile's share.
            float armPitch = this.leftLegPitch * this.profile.armSwing() * weight;
            return switch (groupName) {
                // The head is a child of the body, so turning it by -bodyTwist cancels the twist
                // and it keeps facing ahead.
                case "head" -> BlockbenchMobModelRenderer.Pose.rotation(0.0F, -this.bodyTwist * weight, 0.0F);
                case "left_leg" -> BlockbenchMobModelRenderer.Pose.rotation(this.leftLegPitch * weight, 0.0F, 0.0F);
                case "right_leg" -> BlockbenchMobModelRenderer.Pose.rotation(-this.leftLegPitch * weight, 0.0F, 0.0F);
                case "left_arm" -> BlockbenchMobModelRenderer.Pose.rotation(-armPitch, 0.0F, 0.0F);
                case "right_arm" -> BlockbenchMobModelRenderer.Pose.rotation(armPitch, 0.0F, 0.0F);
                // Unmoved groups and all "element:" keys get no change.
                default -> BlockbenchMobModelRenderer.Pose.IDENTITY;
            };
        }
    }
}
