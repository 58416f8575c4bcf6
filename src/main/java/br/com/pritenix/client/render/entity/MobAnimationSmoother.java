package br.com.pritenix.client.render.entity;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

/**
 * Measures a mob's movement from its position once per game tick and eases it, so the animation
 * layers read steady values between ticks: velocity, body yaw, how far off the ground it is, its
 * walking speed and a 16-tick gait phase that follows the distance walked.
 */
final class MobAnimationSmoother {
    static final float CYCLE_TICKS = 16.0F;
    /**
     * One 16-tick gait cycle covers 16 / 11.5, about 1.39 blocks walked.
     */
    private static final float TICKS_PER_BLOCK = 11.5F;
    private static final double MAX_DISTANCE_PER_TICK = 0.75D;
    /**
     * Weak keys drop the state of entities nothing else holds any more.
     */
    private static final Map<LivingEntity, State> STATES = new WeakHashMap<>();

    private MobAnimationSmoother() {
    }

    /**
     * The shared WeakHashMap is not thread-safe, so access is serialised here.
     */
    static synchronized Sample sample(LivingEntity entity, float tickDelta) {
        State state = STATES.computeIfAbsent(entity, State::new);
        // The state advances before interpolation. Later frames in the same tick leave it
        // unchanged.
        state.advance(entity);
        // The clamp keeps the lerps between the last two ticks, never past them.
        float alpha = Mth.clamp(tickDelta, 0.0F, 1.0F);
        float airborneWeight = Mth.lerp(alpha, state.previousAirborne, state.airborne);
        float walked = Mth.lerp(alpha, state.previousDistance, state.distance);
        // Walking 2 blocks gives 23 % 16 = 7.
        float cycleTick = walked * TICKS_PER_BLOCK % CYCLE_TICKS;
        // Java's % keeps the sign of the left side. After a wrap, previousDistance can be
        // negative, so the lerp can be too.
        if (cycleTick < 0.0F) {
            cycleTick += CYCLE_TICKS;
        }
        return new Sample(
                state.previousVelocity.lerp(state.velocity, alpha),
                Mth.rotLerp(alpha, state.previousYaw, state.yaw),
                airborneWeight,
                Mth.lerp(alpha, state.previousSpeed, state.speed),
                entity.getViewXRot(tickDelta),
                1.0F - airborneWeight,
                cycleTick);
    }

    /**
     * locomotionSpeed runs from 0 standing to 1 at a quarter block per tick; gaitWeight is the
     * share of the grounded gait, the rest of airborneWeight.
     */
    record Sample(Vec3 velocity, float bodyYaw, float airborneWeight, float locomotionSpeed, float aimPitch,
                  float gaitWeight, float cycleTick) {
    }

    private static final class State {
        private int lastTick;
        private double lastX;
        private double lastY;
        private double lastZ;
        private Vec3 previousVelocity = Vec3.ZERO;
        private Vec3 velocity = Vec3.ZERO;
        private float previousYaw;
        private float yaw;
        private float previousAirborne;
        private float airborne;
        private float previousSpeed;
        private float speed;
        private float previousDistance;
        private float distance;

        private State(LivingEntity entity) {
            this.lastTick = entity.tickCount;
            this.lastX = entity.getX();
            this.lastY = entity.getY();
            this.lastZ = entity.getZ();
            // The previous values start equal to the current ones, so the first frames do not ease
            // in from zero.
            this.previousYaw = this.yaw = entity.getYRot(1.0F);
            this.previousAirborne = this.airborne = entity.onGround() ? 0.0F : 1.0F;
        }

        /**
         * Runs once per new game tick however many frames ask; gaps are capped at 8 ticks, and a
         * jump of more than 0.75 blocks a tick (a teleport) counts as no movement.
         */
        private void advance(LivingEntity entity) {
            int tick = entity.tickCount;
            if (tick == this.lastTick) {
                return;
            }
            // The clamp also turns a tickCount that went backwards into one tick.
            int elapsed = Mth.clamp(tick - this.lastTick, 1, 8);
            this.lastTick = tick;
            // The step is averaged per tick, so a gap reads as a steady speed.
            Vec3 moved = new Vec3(entity.getX() - this.lastX, entity.getY() - this.lastY, entity.getZ() - this.lastZ)
                    .scale(1.0D / elapsed);
            this.lastX = entity.getX();
            this.lastY = entity.getY();
            this.lastZ = entity.getZ();
            // A teleport or a respawn jump would otherwise feed a huge velocity into the easing.
            if (moved.length() > MAX_DISTANCE_PER_TICK) {
                moved = Vec3.ZERO;
            }
            double horizontal = Math.sqrt(moved.x * moved.x + moved.z * moved.z);

            this.previousVelocity = this.velocity;
            this.previousYaw = this.yaw;
            this.previousAirborne = this.airborne;
            this.previousSpeed = this.speed;
            this.previousDistance = this.distance;
            this.velocity = this.velocity.lerp(moved, response(0.5F, elapsed));
            this.yaw = Mth.rotLerp(response(0.4F, elapsed), this.yaw, entity.getYRot(1.0F));
            this.airborne = Mth.lerp(response(0.35F, elapsed), this.airborne, entity.onGround() ? 0.0F : 1.0F);
            // Speed 1 is 0.25 blocks a tick. At 0.1 blocks a tick the speed is 0.4.
            this.speed = Mth.lerp(response(0.5F, elapsed), this.speed, (float) Math.min(1.0D, horizontal * 4.0D));
            // The distance wraps with the gait so the float keeps its precision on long walks;
            // previousDistance moves with it so interpolation does not run backwards.
            this.distance += (float) horizontal * elapsed;
            // The wrap is 16 / 11.5 * 64, about 89 blocks, exactly 64 gait cycles (1024 ticks).
            // Subtracting it leaves cycleTick unchanged.
            float wrap = CYCLE_TICKS / TICKS_PER_BLOCK * 64.0F;
            if (this.distance > wrap) {
                this.distance -= wrap;
                this.previousDistance -= wrap;
            }
        }

        /**
         * Easing that does not depend on the frame rate: base per elapsed tick, compounded.
         */
        private static float response(float base, int elapsedTicks) {
            // With base 0.5 over 2 ticks this gives 0.75, the same as two single-tick steps.
            return 1.0F - (float) Math.pow(1.0F - base, elapsedTicks);
        }
    }
}
