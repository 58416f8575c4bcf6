/*
 * advance is called with the tick, position, body yaw and an active flag, and does work at most
 * once per tick. It measures horizontal displacement since the last tick and projects it onto the
 * body's forward and right axes. From that it builds a normalized four-way direction mix and adds
 * stride-scaled distance to the phase. sample then interpolates the previous and current phase,
 * weight and mix by partial tick. Non-finite input, a backward tick, gaps over 8 ticks, or
 * teleport-like speeds reset or zero the state.
 */
package br.com.pritenix.client.render.entity;

/**
 * Converts displacement into a body-space gait phase, so animation follows the
 * physical stride regardless of world yaw and never advances in a stationary
 * rotating loop.
 */
final class AmethystCrawlerLocomotionClock {
    /**
     * Phase gains CYCLE_TICKS for each stride/16 blocks covered, so one forward cycle spans 6.5/16
     * = 0.40625 blocks. Strafe strides are shortest, so sidesteps cycle fastest per block.
     */
    static final float CYCLE_TICKS = 12.0F;
    static final float FORWARD_STRIDE = 6.5F;
    static final float RETREAT_STRIDE = 5.2F;
    static final float STRAFE_STRIDE = 2.4F;
    private static final double MIN_SPEED_SQUARED = 1.0E-6;
    /**
     * Above 1 block per tick, the move is treated as a jump in position, not walking.
     */
    private static final double MAX_SPEED_SQUARED = 1.0;

    private boolean initialized;
    private boolean directionInitialized;
    private int lastTick;
    private double lastX;
    private double lastZ;
    private float previousPhase;
    private float phase;
    private float previousWeight;
    private float weight;
    private final float[] previousDirections = {1.0F, 0.0F, 0.0F, 0.0F};
    private final float[] directions = {1.0F, 0.0F, 0.0F, 0.0F};

    void advance(
            int tick,
            double x,
            double z,
            float bodyYaw,
            boolean active
    ) {
        // Clearing initialized makes the next finite call re-seed the position instead of
        // measuring from stale data.
        if (!Double.isFinite(x) || !Double.isFinite(z) || !Float.isFinite(bodyYaw)) {
            initialized = false;
            return;
        }
        if (!initialized || tick < lastTick) {
            initialized = true;
            directionInitialized = false;
            lastTick = tick;
            lastX = x;
            lastZ = z;
            phase = 0.0F;
            previousPhase = 0.0F;
            weight = 0.0F;
            previousWeight = 0.0F;
            for (int i = 0; i < previousDirections.length; i++) {
                previousDirections[i] = directions[i] = i == 0 ? 1.0F : 0.0F;
            }
            return;
        }
        // Extra calls within the same tick are ignored, so several frames per tick do not advance
        // the gait more than once.
        if (tick == lastTick) {
            return;
        }
        int elapsed = tick - lastTick;
        double dx = x - lastX;
        double dz = z - lastZ;
        lastTick = tick;
        lastX = x;
        lastZ = z;
        // Snapshots are taken before any update so sample can interpolate from last tick's values.
        previousPhase = phase;
        previousWeight = weight;
        System.arraycopy(directions, 0, previousDirections, 0, directions.length);
        double speedSquared = (dx * dx + dz * dz) / ((double) elapsed * elapsed);
        // Gaps and teleports drop the weight to zero immediately, including previousWeight so
        // nothing fades visibly. The phase is kept, but the direction mix will re-snap on the next
        // move.
        if (elapsed > 8 || speedSquared > MAX_SPEED_SQUARED) {
            weight = 0.0F;
            previousWeight = 0.0F;
            directionInitialized = false;
            return;
        }
        boolean moving = active && speedSquared >= MIN_SPEED_SQUARED;
        // Weight moves 0.5 per tick, so it reaches full or zero within two ticks.
        weight = moving
                ? Math.min(1.0F, weight + elapsed * 0.50F)
                : Math.max(0.0F, weight - elapsed * 0.50F);
        // When still, the phase and direction mix freeze, so the gait resumes where it stopped.
        if (!moving) {
            return;
        }
        double yaw = Math.toRadians(bodyYaw);
        // At yaw 0, forward equals dz and right equals -dx, so moving toward +z is forward.
        double forward = -dx * Math.sin(yaw) + dz * Math.cos(yaw);
        double right = -dx * Math.cos(yaw) - dz * Math.sin(yaw);
        double forwardContribution = Math.max(0.0, forward) * 16.0 / FORWARD_STRIDE;
        double retreatContribution = Math.max(0.0, -forward) * 16.0 / RETREAT_STRIDE;
        double leftContribution = Math.max(0.0, -right) * 16.0 / STRAFE_STRIDE;
        double rightContribution = Math.max(0.0, right) * 16.0 / STRAFE_STRIDE;
        double total = forwardContribution + retreatContribution + leftContribution + rightContribution;
        // Guards the divisions below against a zero total.
        if (total <= 0.0) {
            return;
        }
        // The first move snaps the mix. After that, 75% of the gap closes per tick: 1 - 0.25^2 =
        // 0.9375 over 2 ticks.
        float response = directionInitialized
                ? 1.0F - (float) Math.pow(0.25, elapsed)
                : 1.0F;
        directions[0] = lerp(directions[0], (float) (forwardContribution / total), response);
        directions[1] = lerp(directions[1], (float) (retreatContribution / total), response);
        directions[2] = lerp(directions[2], (float) (leftContribution / total), response);
        directions[3] = lerp(directions[3], (float) (rightContribution / total), response);
        // On a snap, previous is copied too, so the frame does not blend from the default
        // all-forward mix.
        if (!directionInitialized) {
            System.arraycopy(directions, 0, previousDirections, 0, directions.length);
        }
        directionInitialized = true;
        phase += (float) total * CYCLE_TICKS;
        // Whole cycles are subtracted from both phase and previousPhase to keep float precision.
        // Both shift equally, so the interpolated, wrapped cycle tick is unchanged.
        if (phase >= CYCLE_TICKS * 1024.0F) {
            float offset = (float) Math.floor(phase / CYCLE_TICKS) * CYCLE_TICKS;
            phase -= offset;
            previousPhase -= offset;
        }
    }

    Sample sample(float partialTick) {
        // A non-finite partial tick falls back to 0, which uses the previous tick's values.
        float alpha = Float.isFinite(partialTick)
                ? Math.max(0.0F, Math.min(1.0F, partialTick))
                : 0.0F;
        float wrapped = lerp(previousPhase, phase, alpha) % CYCLE_TICKS;
        return new Sample(
                wrapped < 0.0F ? wrapped + CYCLE_TICKS : wrapped,
                lerp(previousWeight, weight, alpha),
                lerp(previousDirections[0], directions[0], alpha),
                lerp(previousDirections[1], directions[1], alpha),
                lerp(previousDirections[2], directions[2], alpha),
                lerp(previousDirections[3], directions[3], alpha)
        );
    }

    private static float lerp(float a, float b, float t) {
        return a + (b - a) * t;
    }

    record Sample(
            float cycleTick,
            float weight,
            float forward,
            float retreat,
            float left,
            float right
    ) {
    }
}
