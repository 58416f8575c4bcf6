/*
 * Turns an archer entity's movement into per-bone poses built from clips in
 * AmethystArcherAnimationData. sample, called each frame with tickDelta, gets smoothed movement
 * from MobAnimationSmoother and advances a per-entity VisualState at most once per game tick. It
 * then packs speed, the gait cycle, the forward/strafe split, yaw, glide, the start/stop
 * transition and pivot data into a Motion. basePose blends the gait, glide, idle and transient
 * clips for one bone group from that Motion, and airborne picks a jump or fall frame. States live
 * in a WeakHashMap keyed by entity, so an entry can go once the entity is no longer referenced,
 * and sample is synchronized because it changes that shared map and its states.
 */
package br.com.pritenix.client.render.entity;

import br.com.pritenix.entity.AmethystArcherEntity;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

final class AmethystArcherAnimations {
    /**
     * One gait loop lasts 16 ticks; nearestContact treats ticks 0 and 8 as the foot-contact
     * points.
     */
    private static final float GAIT_DURATION_TICKS = 16.0F;
    /**
     * The cycle moves 15 ticks per block of horizontal travel, so 0.1 block of travel advances it
     * 1.5 ticks.
     */
    private static final float ANIMATION_TICKS_PER_BLOCK = 15.0F;
    /**
     * Travel beyond 0.75 block per elapsed tick is not used to drive the cycle; a speed-based rate
     * is used instead.
     */
    private static final double MAX_DISTANCE_PER_TICK = 0.75D;
    /**
     * While stopped, the cycle moves at most 2 ticks per game tick toward the nearest contact
     * point.
     */
    private static final float CONTACT_SETTLE_TICKS_PER_TICK = 2.0F;
    /**
     * Speed above 0.09 counts as moving; crossing this value in either direction starts a START or
     * STOP transition.
     */
    private static final float MOVING_THRESHOLD = 0.09F;
    /**
     * Glide applies only for speeds strictly between 0.02 and 0.42 (see glideTarget).
     */
    private static final float GLIDE_CEILING = 0.42F;
    /**
     * When slow, a yaw gap of at least 14 degrees between the entity and the drawn body starts a
     * pivot.
     */
    private static final float PIVOT_THRESHOLD_DEGREES = 14.0F;
    private static final Map<AmethystArcherEntity, VisualState> STATES = new WeakHashMap<>();

    private static final MobAnimationClip IDLE = AmethystArcherAnimationData.IDLE;
    private static final MobAnimationClip FORWARD = AmethystArcherAnimationData.FORWARD;
    private static final MobAnimationClip RETREAT = AmethystArcherAnimationData.RETREAT;
    private static final MobAnimationClip STRAFE_LEFT = AmethystArcherAnimationData.STRAFE_LEFT;
    private static final MobAnimationClip STRAFE_RIGHT = AmethystArcherAnimationData.STRAFE_RIGHT;
    private static final MobAnimationClip START = AmethystArcherAnimationData.START;
    private static final MobAnimationClip STOP = AmethystArcherAnimationData.STOP;
    private static final MobAnimationClip GLIDE = AmethystArcherAnimationData.GLIDE;
    private static final MobAnimationClip PIVOT_LEFT = AmethystArcherAnimationData.PIVOT_LEFT;
    private static final MobAnimationClip PIVOT_RIGHT = AmethystArcherAnimationData.PIVOT_RIGHT;
    static final MobAnimationClip DRAW = AmethystArcherAnimationData.DRAW;
    static final MobAnimationClip TRIPLE_VOLLEY = AmethystArcherAnimationData.TRIPLE_VOLLEY;
    static final MobAnimationClip JUMP = AmethystArcherAnimationData.JUMP;
    static final MobAnimationClip FALL = AmethystArcherAnimationData.FALL;
    static final MobAnimationClip LANDING = AmethystArcherAnimationData.LANDING;
    static final MobAnimationClip HURT = AmethystArcherAnimationData.HURT;
    static final MobAnimationClip DEATH = AmethystArcherAnimationData.DEATH;

    /**
     * One frame's snapshot from sample, read by basePose and airborne; angles are in degrees and
     * the tick fields are clip ticks.
     */
    record Motion(float speed, float cycleTick, float forward, float strafe, float age,
                  float verticalVelocity, float visualBodyYaw, float relativeHeadYaw, float aimPitch,
                  float airborneWeight, float fallDistance, Transition transition,
                  float transitionTick, float transitionWeight, float glideWeight,
                  int pivotDirection, float pivotTick, float pivotWeight) {
    }

    private enum Transition {
        NONE,
        START,
        STOP
    }

    private AmethystArcherAnimations() {
    }

    static synchronized Motion sample(AmethystArcherEntity entity, float tickDelta) {
        var smoothed = MobAnimationSmoother.sample(entity, tickDelta);
        // Speed is scaled by 1.3, clamped to 0..1 and smoothstepped, so locomotion 0.5 becomes
        // 0.65 and then about 0.718.
        float speed = smoothStep(Mth.clamp(smoothed.locomotionSpeed() * 1.30F, 0.0F, 1.0F));
        // A state is created from the entity's current values on first sight; advance then updates
        // it only when tickCount has changed.
        var state = STATES.computeIfAbsent(entity, current -> new VisualState(current, speed));
        state.advance(entity, speed);

        Vec3 velocity = smoothed.velocity();
        float bodyYaw = state.visualBodyYaw(tickDelta);
        float yaw = bodyYaw * Mth.DEG_TO_RAD;
        float rightX;
        float rightZ;
        // At yaw 0 the forward axis is +Z and the right axis (−forwardZ, forwardX) is −X.
        float forwardX = -Mth.sin(yaw);
        float forwardZ = Mth.cos(yaw);
        rightX = -forwardZ;
        rightZ = forwardX;
        // Velocity is projected onto the forward and right axes and multiplied by 8, so 0.125
        // block per tick saturates at ±1 before the signed smoothstep.
        float forward = smoothSigned(Mth.clamp((float) (velocity.x * forwardX + velocity.z * forwardZ) * 8.0F,
                -1.0F, 1.0F));
        float strafe = smoothSigned(Mth.clamp((float) (velocity.x * rightX + velocity.z * rightZ) * 8.0F,
                -1.0F, 1.0F));

        float headYaw = Mth.rotLerp(tickDelta, entity.yHeadRotO, entity.yHeadRot);
        // Head yaw is taken relative to the drawn body yaw, not the entity's, wrapped and limited
        // to ±58 degrees.
        float relativeHeadYaw = Mth.clamp(Mth.wrapDegrees(headYaw - bodyYaw), -58.0F, 58.0F);
        float age = entity.tickCount + tickDelta;
        // Arguments are evaluated left to right, so transition() and transitionTick() are read
        // before transitionWeight() can reset the transition to NONE once it ends.
        return new Motion(speed, state.cycleTick(tickDelta), forward, strafe, age,
                (float) velocity.y, bodyYaw, relativeHeadYaw,
                Mth.clamp(smoothed.aimPitch(), -32.0F, 32.0F),
                smoothed.airborneWeight(), (float) entity.fallDistance,
                state.transition(), state.transitionTick(age), state.transitionWeight(age),
                state.glideWeight(tickDelta), state.pivotDirection(), state.pivotTick(age),
                state.pivotWeight(age));
    }

    static BlockbenchMobModelRenderer.Pose basePose(String groupName, Motion motion,
                                                    boolean allowTransientLayers) {
        float glideWeight = motion.glideWeight();
        // Glide takes its share out of the gait weight, so the gait clips fade as glide rises.
        float gaitWeight = motion.speed() * (1.0F - glideWeight);
        float forwardWeight = Math.max(0.0F, motion.forward()) * gaitWeight;
        float retreatWeight = Math.max(0.0F, -motion.forward()) * gaitWeight;
        float leftWeight = Math.max(0.0F, -motion.strafe()) * gaitWeight;
        float rightWeight = Math.max(0.0F, motion.strafe()) * gaitWeight;
        float sum = forwardWeight + retreatWeight + leftWeight + rightWeight;
        // Directional weights above gaitWeight are scaled down to sum to it: forward 0.8 and
        // strafe 0.6 at gait 1 sum to 1.4 and become about 0.571 and 0.429.
        if (sum > gaitWeight && sum > 0.00001F) {
            float normalization = gaitWeight / sum;
            forwardWeight *= normalization;
            retreatWeight *= normalization;
            leftWeight *= normalization;
            rightWeight *= normalization;
            sum = gaitWeight;
        }
        // Any shortfall, such as when speed is positive but velocity is small, goes to the forward
        // clip, so the four weights add up to gaitWeight.
        forwardWeight += Math.max(0.0F, gaitWeight - sum);

        var pose = BlockbenchMobModelRenderer.Pose.IDENTITY;
        // Each gait clip is sampled at the shared cycle tick, scaled by its weight and composed in
        // turn; glide and idle loop on entity age instead.
        pose = HumanoidMobAnimation.compose(pose, MobAnimationClip.scale(
                FORWARD.sample(groupName, motion.cycleTick()), forwardWeight));
        pose = HumanoidMobAnimation.compose(pose, MobAnimationClip.scale(
                RETREAT.sample(groupName, motion.cycleTick()), retreatWeight));
        pose = HumanoidMobAnimation.compose(pose, MobAnimationClip.scale(
                STRAFE_LEFT.sample(groupName, motion.cycleTick()), leftWeight));
        pose = HumanoidMobAnimation.compose(pose, MobAnimationClip.scale(
                STRAFE_RIGHT.sample(groupName, motion.cycleTick()), rightWeight));
        pose = HumanoidMobAnimation.compose(pose, MobAnimationClip.scale(
                GLIDE.sample(groupName, loopTick(motion.age(), GLIDE)), glideWeight));

        float movementWeight = Math.min(1.0F, gaitWeight + glideWeight);
        // Idle fills whatever weight movement leaves, except that the "visor_core" group always
        // gets the full idle clip.
        float idleWeight = groupName.equals("visor_core") ? 1.0F : 1.0F - movementWeight;
        pose = HumanoidMobAnimation.compose(pose, MobAnimationClip.scale(
                IDLE.sample(groupName, loopTick(motion.age(), IDLE)), idleWeight));

        // Start/stop and pivot clips are blended on top only when the caller allows transient
        // layers, and only for groups the clip affects.
        if (allowTransientLayers) {
            var transitionClip = switch (motion.transition()) {
                case NONE -> null;
                case START -> START;
                case STOP -> STOP;
            };
            if (transitionClip != null && transitionClip.affects(groupName)) {
                pose = MobAnimationClip.blend(pose, transitionClip.sample(groupName, motion.transitionTick()),
                        motion.transitionWeight());
            }
            // The clip is picked from the sign of pivotDirection, and the check below skips it
            // when no pivot is active.
            var pivotClip = motion.pivotDirection() < 0 ? PIVOT_LEFT : PIVOT_RIGHT;
            if (motion.pivotDirection() != 0 && pivotClip.affects(groupName)) {
                pose = MobAnimationClip.blend(pose, pivotClip.sample(groupName, motion.pivotTick()),
                        motion.pivotWeight());
            }
        }
        return pose;
    }

    static BlockbenchMobModelRenderer.Pose airborne(String groupName, Motion motion) {
        // Rising or nearly level motion uses the jump clip: tick = (0.72 − vy)·8/0.9, so vy 0.42
        // gives about 2.67 and vy 0 gives 6.4, clamped to the clip length.
        if (motion.verticalVelocity() > -0.03F) {
            float tick = Mth.clamp((0.72F - motion.verticalVelocity()) * 8.0F / 0.90F,
                    0.0F, JUMP.durationTicks());
            return JUMP.sample(groupName, tick);
        }
        // Falling starts at tick 2 and adds 1.8 ticks per block fallen, e.g. 3 blocks gives 7.4,
        // clamped to the clip length.
        return FALL.sample(groupName, Mth.clamp(2.0F + motion.fallDistance() * 1.8F,
                0.0F, FALL.durationTicks()));
    }

    private static float loopTick(float age, MobAnimationClip clip) {
        // Java's % keeps the sign of age, so a negative remainder is shifted up; with a 20-tick
        // clip, −3 becomes 17.
        float tick = age % clip.durationTicks();
        return tick < 0.0F ? tick + clip.durationTicks() : tick;
    }

    private static float smoothStep(float value) {
        float clamped = Mth.clamp(value, 0.0F, 1.0F);
        // Cubic smoothstep 3x² − 2x³: 0.5 stays 0.5 and 0.25 becomes 0.15625.
        return clamped * clamped * (3.0F - 2.0F * clamped);
    }

    private static float smoothSigned(float value) {
        // Applies smoothstep to the magnitude and keeps the sign, so −0.25 becomes −0.15625.
        return Math.signum(value) * smoothStep(Math.abs(value));
    }

    private static float pulse(float tick, float duration) {
        float progress = Mth.clamp(tick / duration, 0.0F, 1.0F);
        // Parabola that is 0 at both ends and 1 halfway; with duration 6, tick 3 gives 1 and tick
        // 1.5 gives 0.75.
        return 4.0F * progress * (1.0F - progress);
    }

    /**
     * Per-entity state advanced once per game tick; each previous/current pair lets every frame in
     * between interpolate by tickDelta.
     */
    private static final class VisualState {
        private int lastTick;
        private double lastX;
        private double lastZ;
        private boolean moving;
        private float previousCycleTick;
        private float currentCycleTick;
        private float previousBodyYaw;
        private float currentBodyYaw;
        private float previousGlideWeight;
        private float currentGlideWeight;
        private Transition transition = Transition.NONE;
        /**
         * The start ticks are read only while transition or pivotDirection is active.
         */
        private int transitionStartTick = Integer.MIN_VALUE;
        private int pivotDirection;
        private int pivotStartTick = Integer.MIN_VALUE;

        private VisualState(AmethystArcherEntity entity, float speed) {
            this.lastTick = entity.tickCount;
            this.lastX = entity.getX();
            this.lastZ = entity.getZ();
            this.moving = speed > MOVING_THRESHOLD;
            this.currentCycleTick = 0.0F;
            this.previousCycleTick = 0.0F;
            this.previousBodyYaw = entity.getYRot(1.0F);
            this.currentBodyYaw = this.previousBodyYaw;
            this.previousGlideWeight = glideTarget(speed);
            this.currentGlideWeight = this.previousGlideWeight;
        }

        private void advance(AmethystArcherEntity entity, float speed) {
            int tick = entity.tickCount;
            // A tickCount lower than the last one seen rebuilds the state from scratch instead of
            // computing a negative step.
            if (tick < this.lastTick) {
                reset(entity, speed);
                return;
            }
            // Further frames within the same game tick leave the state untouched and only
            // interpolate.
            if (tick == this.lastTick) {
                return;
            }

            // The step counts at least 1 and at most 8 ticks, so a long gap, e.g. 20 ticks,
            // advances like 8.
            int elapsed = Mth.clamp(tick - this.lastTick, 1, 8);
            this.lastTick = tick;
            // The current values become the previous ones before updating, so interpolation spans
            // exactly the latest step.
            this.previousCycleTick = this.currentCycleTick;
            this.previousBodyYaw = this.currentBodyYaw;
            this.previousGlideWeight = this.currentGlideWeight;

            double currentX = entity.getX();
            double currentZ = entity.getZ();
            double dx = currentX - this.lastX;
            double dz = currentZ - this.lastZ;
            this.lastX = currentX;
            this.lastZ = currentZ;
            // Horizontal distance covered since the last advance, which can span several ticks.
            double actualPerTick = Math.sqrt(dx * dx + dz * dz);

            boolean nowMoving = speed > MOVING_THRESHOLD;
            if (nowMoving != this.moving) {
                // When motion starts, the cycle snaps to a contact point, and previous is set to
                // the same value so interpolation does not sweep through the snap.
                this.transition = nowMoving ? Transition.START : Transition.STOP;
                this.transitionStartTick = tick;
                if (nowMoving) {
                    this.currentCycleTick = nearestContact(this.currentCycleTick);
                    this.previousCycleTick = this.currentCycleTick;
                }
                this.moving = nowMoving;
            }

            if (this.moving) {
                if (actualPerTick > MAX_DISTANCE_PER_TICK * elapsed) {
                    // Travel too far for the step gets a rate from 0.42 to 1.05 ticks per tick by
                    // speed, e.g. speed 0.5 gives 0.735.
                    float fallbackRate = Mth.lerp(speed, 0.42F, 1.05F);
                    this.currentCycleTick = wrapCycle(this.currentCycleTick + fallbackRate * elapsed);
                } else {
                    this.currentCycleTick = wrapCycle(this.currentCycleTick
                            + (float) actualPerTick * ANIMATION_TICKS_PER_BLOCK);
                }
            } else {
                this.currentCycleTick = settleAtContact(this.currentCycleTick, elapsed);
            }

            float targetGlide = glideTarget(speed);
            // response makes smoothing depend on ticks elapsed: 0.34 closes 34% of the gap in one
            // tick and about 56% over two.
            this.currentGlideWeight = Mth.lerp(response(0.34F, elapsed),
                    this.currentGlideWeight, targetGlide);

            float targetYaw = entity.getYRot(1.0F);
            float yawError = Mth.wrapDegrees(targetYaw - this.currentBodyYaw);
            // A pivot starts only when none is running, speed is under 0.34 and the yaw gap is at
            // least 14 degrees; its direction is the sign of the gap.
            if (this.pivotDirection == 0 && speed < 0.34F && Math.abs(yawError) >= PIVOT_THRESHOLD_DEGREES) {
                this.pivotDirection = yawError < 0.0F ? -1 : 1;
                this.pivotStartTick = tick;
            }
            if (this.pivotDirection != 0) {
                // During a pivot the body turns at most 10 degrees per tick, and the pivot ends 8
                // ticks after it began, whether or not the gap has closed.
                float maximumStep = 10.0F * elapsed;
                this.currentBodyYaw = Mth.wrapDegrees(this.currentBodyYaw
                        + Mth.clamp(yawError, -maximumStep, maximumStep));
                if (tick - this.pivotStartTick >= 8) {
                    this.pivotDirection = 0;
                }
            } else {
                // Without a pivot, the body eases toward the entity yaw, quickly (0.48 per tick)
                // while moving and slowly (0.12) when still.
                float yawResponse = this.moving ? 0.48F : 0.12F;
                this.currentBodyYaw = Mth.rotLerp(response(yawResponse, elapsed),
                        this.currentBodyYaw, targetYaw);
            }
        }

        /**
         * Like the constructor, but it also clears any running transition and pivot.
         */
        private void reset(AmethystArcherEntity entity, float speed) {
            this.lastTick = entity.tickCount;
            this.lastX = entity.getX();
            this.lastZ = entity.getZ();
            this.moving = speed > MOVING_THRESHOLD;
            this.currentCycleTick = 0.0F;
            this.previousCycleTick = 0.0F;
            this.previousBodyYaw = entity.getYRot(1.0F);
            this.currentBodyYaw = this.previousBodyYaw;
            this.previousGlideWeight = glideTarget(speed);
            this.currentGlideWeight = this.previousGlideWeight;
            this.transition = Transition.NONE;
            this.pivotDirection = 0;
        }

        private float cycleTick(float tickDelta) {
            float delta = this.currentCycleTick - this.previousCycleTick;
            // Interpolates the short way round the loop: previous 15 and current 1 give delta 2,
            // so tickDelta 0.5 yields 16, wrapped to 0.
            if (delta < -GAIT_DURATION_TICKS * 0.5F) {
                delta += GAIT_DURATION_TICKS;
            } else if (delta > GAIT_DURATION_TICKS * 0.5F) {
                delta -= GAIT_DURATION_TICKS;
            }
            return wrapCycle(this.previousCycleTick
                    + Mth.clamp(tickDelta, 0.0F, 1.0F) * delta);
        }

        private float visualBodyYaw(float tickDelta) {
            return Mth.rotLerp(Mth.clamp(tickDelta, 0.0F, 1.0F),
                    this.previousBodyYaw, this.currentBodyYaw);
        }

        private float glideWeight(float tickDelta) {
            return Mth.lerp(Mth.clamp(tickDelta, 0.0F, 1.0F),
                    this.previousGlideWeight, this.currentGlideWeight);
        }

        private Transition transition() {
            return this.transition;
        }

        private float transitionTick(float age) {
            // Ticks since the transition began, held to 0..6.
            return this.transition == Transition.NONE
                    ? 0.0F
                    : Mth.clamp(age - this.transitionStartTick, 0.0F, 6.0F);
        }

        private float transitionWeight(float age) {
            float tick = transitionTick(age);
            // Called every frame from sample; once 6 ticks have passed, it clears the transition
            // as a side effect.
            if (tick >= 6.0F) {
                this.transition = Transition.NONE;
                return 0.0F;
            }
            return AmethystArcherAnimations.pulse(tick, 6.0F);
        }

        private int pivotDirection() {
            return this.pivotDirection;
        }

        private float pivotTick(float age) {
            // Ticks since the pivot began, held to 0..8 while a pivot is active.
            return this.pivotDirection == 0
                    ? 0.0F
                    : Mth.clamp(age - this.pivotStartTick, 0.0F, 8.0F);
        }

        private float pivotWeight(float age) {
            // The pivot clip fades in and out over its 8 ticks, peaking at tick 4.
            return this.pivotDirection == 0
                    ? 0.0F
                    : AmethystArcherAnimations.pulse(pivotTick(age), 8.0F);
        }

        private static float wrapCycle(float cycleTick) {
            float wrapped = cycleTick % GAIT_DURATION_TICKS;
            return wrapped < 0.0F ? wrapped + GAIT_DURATION_TICKS : wrapped;
        }

        private static float nearestContact(float cycleTick) {
            float wrapped = wrapCycle(cycleTick);
            float zeroDistance = Math.min(wrapped, GAIT_DURATION_TICKS - wrapped);
            float halfDistance = Math.abs(wrapped - GAIT_DURATION_TICKS * 0.5F);
            // Picks whichever of ticks 0 and 8 is nearer, with ties going to 0: 5 goes to 8 and 13
            // goes to 0.
            return zeroDistance <= halfDistance ? 0.0F : GAIT_DURATION_TICKS * 0.5F;
        }

        private static float settleAtContact(float cycleTick, int elapsedTicks) {
            float contact = nearestContact(cycleTick);
            // The signed gap is wrapped to the shorter way round the loop before limiting the
            // step.
            float delta = contact - wrapCycle(cycleTick);
            if (delta > GAIT_DURATION_TICKS * 0.5F) {
                delta -= GAIT_DURATION_TICKS;
            } else if (delta < -GAIT_DURATION_TICKS * 0.5F) {
                delta += GAIT_DURATION_TICKS;
            }
            float maximum = CONTACT_SETTLE_TICKS_PER_TICK * elapsedTicks;
            if (Math.abs(delta) <= maximum) {
                return contact;
            }
            // Too far to land this step, so the cycle moves by the maximum toward the contact
            // point: 5 with one elapsed tick becomes 7.
            return wrapCycle(cycleTick + Math.copySign(maximum, delta));
        }

        private static float glideTarget(float speed) {
            // Glide is 0 at or below 0.02 and at or above 0.42; in between it falls smoothly from
            // near 1, and speed 0.22 gives 0.5.
            if (speed <= 0.02F || speed >= GLIDE_CEILING) {
                return 0.0F;
            }
            return AmethystArcherAnimations.smoothStep(
                    (GLIDE_CEILING - speed) / (GLIDE_CEILING - 0.02F));
        }

        private static float response(float base, int elapsedTicks) {
            // Fraction of the gap closed after elapsedTicks steps, each closing base of what
            // remains.
            return 1.0F - (float) Math.pow(1.0F - base, elapsedTicks);
        }
    }
}
