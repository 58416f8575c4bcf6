/*
 * Turns a crawler's motion into per-frame animation inputs and blended poses for its model. sample
 * smooths the entity's movement, steadies its body yaw with a per-entity YawState, and advances a
 * per-entity locomotion clock. It packs the results into a Motion, which basePose uses to mix four
 * gait clips with an idle loop. airborne and attack choose the jump, fall and attack clips.
 * Per-entity state sits in two weak maps keyed by entity, and sample is synchronized because it
 * creates and mutates entries in both.
 */
package br.com.pritenix.client.render.entity;

import br.com.pritenix.entity.AmethystCrawlerEntity;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

final class AmethystCrawlerAnimations {
    private static final Map<AmethystCrawlerEntity, AmethystCrawlerLocomotionClock> GAIT_STATES = new WeakHashMap<>();
    /**
     * Yaw responses are the fraction of the remaining yaw error closed per tick, turned into a
     * multi-tick fraction by response(). Beam turning is slowed, and slowed further once locked.
     */
    private static final float LIGHT_BEAM_YAW_RESPONSE = 0.18F;
    private static final float LIGHT_BEAM_LOCKED_YAW_RESPONSE = 0.10F;
    /**
     * Dead zones are in degrees, since they are compared against Mth.wrapDegrees output; yaw error
     * below them is ignored. The non-beam case uses a literal 0.18 inline.
     */
    private static final float LIGHT_BEAM_YAW_DEAD_ZONE = 0.48F;
    private static final float LIGHT_BEAM_LOCKED_YAW_DEAD_ZONE = 0.72F;
    private static final float RECOVERY_YAW_RESPONSE = 0.58F;
    private static final Map<AmethystCrawlerEntity, YawState> YAW_STATES = new WeakHashMap<>();
    private static final MobAnimationClip IDLE = AmethystCrawlerAnimationData.IDLE;
    private static final MobAnimationClip FORWARD = AmethystCrawlerAnimationData.FORWARD;
    private static final MobAnimationClip RETREAT = AmethystCrawlerAnimationData.RETREAT;
    private static final MobAnimationClip STRAFE_LEFT = AmethystCrawlerAnimationData.STRAFE_LEFT;
    private static final MobAnimationClip STRAFE_RIGHT = AmethystCrawlerAnimationData.STRAFE_RIGHT;
    static final MobAnimationClip LIGHT_BEAM = AmethystCrawlerAnimationData.LIGHT_BEAM;
    static final MobAnimationClip HEADBUTT = AmethystCrawlerAnimationData.HEADBUTT;
    static final MobAnimationClip JUMP = AmethystCrawlerAnimationData.JUMP;
    static final MobAnimationClip FALL = AmethystCrawlerAnimationData.FALL;
    static final MobAnimationClip LANDING = AmethystCrawlerAnimationData.LANDING;
    static final MobAnimationClip HURT = AmethystCrawlerAnimationData.HURT;
    static final MobAnimationClip DEATH = AmethystCrawlerAnimationData.DEATH;
    private AmethystCrawlerAnimations() {}

    /**
     * stabilizeBodyYaw runs twice. The tickDelta call gives the interpolated visual yaw. The 1.0F
     * call gives the settled yaw for the current tick, and it cannot step the state again because
     * YawState only advances when tickCount changes. The clock is told the crawler is active only
     * when it is grounded, alive and showing no attack, so gait weight fades during jumps, death
     * and attacks.
     */
    static synchronized Motion sample(AmethystCrawlerEntity entity, float bodyYaw, float tickDelta) {
        MobAnimationSmoother.Sample smoothed = MobAnimationSmoother.sample(entity, tickDelta);
        Vec3 velocity = smoothed.velocity();
        float visualBodyYaw = stabilizeBodyYaw(entity, smoothed.bodyYaw(), tickDelta);
        AmethystCrawlerLocomotionClock clock = GAIT_STATES.computeIfAbsent(
                entity,
                ignored -> new AmethystCrawlerLocomotionClock()
        );
        clock.advance(
                entity.tickCount,
                entity.getX(),
                entity.getZ(),
                stabilizeBodyYaw(entity, smoothed.bodyYaw(), 1.0F),
                entity.onGround()
                        && !entity.isDeadOrDying()
                        && entity.getVisualAttackAnimation() == AmethystCrawlerEntity.AttackAnimation.NONE
        );
        AmethystCrawlerLocomotionClock.Sample gait = clock.sample(tickDelta);
        // The gait weight is passed as Motion.speed, and tick-plus-partial as age.
        return new Motion(gait.weight(), gait.cycleTick(), gait.forward(), gait.retreat(),
                gait.left(), gait.right(), entity.tickCount + tickDelta,
                (float) velocity.y, visualBodyYaw, smoothed.airborneWeight());
    }

    private static float stabilizeBodyYaw(
            AmethystCrawlerEntity entity,
            float targetYaw,
            float tickDelta
    ) {
        // A newly seen entity starts at its current target yaw, so it does not swing in from zero.
        YawState state = YAW_STATES.computeIfAbsent(
                entity,
                ignored -> new YawState(entity.tickCount, targetYaw)
        );
        return state.sample(entity, targetYaw, tickDelta);
    }

    /**
     * Compounds a per-tick fraction over several ticks: base 0.58 over 2 ticks gives 1 - 0.42^2 =
     * 0.8236.
     */
    private static float response(float base, int elapsedTicks) {
        return 1.0F - (float) Math.pow(1.0F - base, elapsedTicks);
    }

    /**
     * Each gait clip is sampled at the shared cycleTick and scaled by its direction share times
     * speed, then idle is scaled by 1 - speed. For example, speed 0.5 moving purely forward gives
     * forward 0.5 and idle 0.5, so the layers sum to full strength.
     */
    static BlockbenchMobModelRenderer.Pose basePose(String groupName, Motion motion) {
        float forwardWeight = motion.forwardWeight() * motion.speed();
        float retreatWeight = motion.retreatWeight() * motion.speed();
        float leftWeight = motion.leftWeight() * motion.speed();
        float rightWeight = motion.rightWeight() * motion.speed();
        BlockbenchMobModelRenderer.Pose pose = BlockbenchMobModelRenderer.Pose.IDENTITY;
        pose = HumanoidMobAnimation.compose(pose, MobAnimationClip.scale(
                FORWARD.sample(groupName, motion.cycleTick()), forwardWeight
        ));
        pose = HumanoidMobAnimation.compose(pose, MobAnimationClip.scale(
                RETREAT.sample(groupName, motion.cycleTick()), retreatWeight
        ));
        pose = HumanoidMobAnimation.compose(pose, MobAnimationClip.scale(
                STRAFE_LEFT.sample(groupName, motion.cycleTick()), leftWeight
        ));
        pose = HumanoidMobAnimation.compose(pose, MobAnimationClip.scale(
                STRAFE_RIGHT.sample(groupName, motion.cycleTick()), rightWeight
        ));
        // Ambient groups keep the idle loop at full weight even while walking.
        float idleWeight = isAmbientLoopGroup(groupName)
                ? 1.0F : 1.0F - motion.speed();
        return HumanoidMobAnimation.compose(pose, MobAnimationClip.scale(
                IDLE.sample(groupName, loopTick(motion.age(), IDLE)), idleWeight
        ));
    }

    private static boolean isAmbientLoopGroup(String groupName) {
        return groupName.equals("core_emissive")
                || groupName.equals("energy_seams")
                || groupName.startsWith("dorsal_")
                || groupName.startsWith("fragment_");
    }

    /**
     * Java's float % keeps the dividend's sign, so a negative remainder is shifted up. With a
     * 20-tick clip, age -3 gives -3, which becomes 17.
     */
    private static float loopTick(float age, MobAnimationClip clip) {
        float tick = age % clip.durationTicks();
        return tick < 0.0F ? tick + clip.durationTicks() : tick;
    }

    /**
     * NONE maps to null, so callers must handle a missing attack clip.
     */
    static MobAnimationClip attack(AmethystCrawlerEntity.AttackAnimation animation) {
        return switch (animation) {
            case LIGHT_BEAM -> LIGHT_BEAM;
            case HEADBUTT -> HEADBUTT;
            case NONE -> null;
        };
    }

    /**
     * Above -0.03 vertical velocity, the jump clip is scrubbed by velocity: 0.72 maps to tick 0,
     * and each 0.90 drop adds 8 ticks. For example, 0.27 gives (0.45 × 8 / 0.90) = 4.0, clamped to
     * the clip length. Below that, the fall clip tick grows with fall distance: 2.0 blocks gives 2
     * + 3.6 = 5.6.
     */
    static BlockbenchMobModelRenderer.Pose airborne(String groupName, double verticalVelocity, float fallDistance) {
        if (verticalVelocity > -0.03) {
            float tick = Mth.clamp((float) ((0.72 - verticalVelocity) * 8.0 / 0.90),
                    0.0F, JUMP.durationTicks());
            return JUMP.sample(groupName, tick);
        }
        return FALL.sample(groupName, Mth.clamp(2.0F + fallDistance * 1.8F, 0.0F, FALL.durationTicks()));
    }

    /**
     * speed is the locomotion clock's 0..1 gait weight, and the four direction weights are its
     * interpolated direction mix.
     */
    record Motion(
            float speed,
            float cycleTick,
            float forwardWeight,
            float retreatWeight,
            float leftWeight,
            float rightWeight,
            float age,
            float verticalVelocity,
            float visualBodyYaw,
            float airborneWeight
    ) {
    }

    /**
     * Holds one yaw per tick (previous and current) so render frames can interpolate between them
     * by partial tick.
     */
    private static final class YawState {
        private int lastTick;
        private float previousYaw;
        private float currentYaw;

        private YawState(int tick, float yaw) {
            this.lastTick = tick;
            this.previousYaw = yaw;
            this.currentYaw = yaw;
        }

        private float sample(
                AmethystCrawlerEntity entity,
                float targetYaw,
                float tickDelta
        ) {
            int currentTick = entity.tickCount;
            // A tick count that went backwards means the entity restarted, so the yaw snaps to the
            // target with no easing.
            if (currentTick < lastTick) {
                lastTick = currentTick;
                previousYaw = targetYaw;
                currentYaw = targetYaw;
            } else if (currentTick > lastTick) {
                // Clamping elapsed to 1..8 stops a long gap from being treated as one huge
                // catch-up step.
                int elapsed = Mth.clamp(currentTick - lastTick, 1, 8);
                lastTick = currentTick;
                previousYaw = currentYaw;
                boolean lightBeam = entity.getVisualAttackAnimation() == AmethystCrawlerEntity.AttackAnimation.LIGHT_BEAM;
                // The locked state applies only once the beam animation reaches visual attack tick
                // 13; it widens the dead zone and slows turning.
                boolean locked = lightBeam
                        && entity.getVisualAttackTick(1.0F) >= 13.0F;
                float deadZone = locked
                        ? LIGHT_BEAM_LOCKED_YAW_DEAD_ZONE
                        : lightBeam ? LIGHT_BEAM_YAW_DEAD_ZONE : 0.18F;
                float yawResponse = locked
                        ? LIGHT_BEAM_LOCKED_YAW_RESPONSE
                        : lightBeam ? LIGHT_BEAM_YAW_RESPONSE : RECOVERY_YAW_RESPONSE;
                // wrapDegrees takes the shortest signed turn, so current 10 and target 350 give
                // -20, with magnitude 20.
                float delta = Math.abs(Mth.wrapDegrees(targetYaw - currentYaw));
                if (delta >= deadZone) {
                    currentYaw = Mth.rotLerp(response(yawResponse, elapsed), currentYaw, targetYaw);
                }
            }
            // tickDelta is clamped so out-of-range partial ticks cannot extrapolate past either
            // stored yaw.
            return Mth.rotLerp(Mth.clamp(tickDelta, 0.0F, 1.0F), previousYaw, currentYaw);
        }
    }
}
