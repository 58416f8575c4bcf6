/*
 * Tracks a per-entity walk-cycle phase for the golem's client render, measured in animation ticks
 * on a 16-tick loop. `sample` creates state lazily on the first call and advances it at most once
 * per new entity tick. The advance is driven by horizontal displacement since the last tick. It
 * then interpolates between the previous and current phase by partial tick along the shorter way
 * around the loop. When walk animation speed is low, the phase eases toward the nearest contact
 * point (0 or 8) instead of freezing. Oversized moves resync to the fallback phase, and a rewound
 * tick counter resets the state.
 */
package br.com.pritenix.client.render.entity;

import br.com.pritenix.entity.PrismaticGolemEntity;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.util.Mth;

final class PrismaticGolemGroundedGait {
    static final float CYCLE_TICKS = 16.0F;
    static final float HALF_CYCLE_TICKS = CYCLE_TICKS * 0.5F;
    static final float ANIMATION_TICKS_PER_BLOCK = 11.5F;
    static final double MAX_DISTANCE_PER_TICK = 0.75D;
    static final float ACTIVE_WEIGHT = 0.08F;
    /**
     * 8 / 4 = 2 phase ticks per elapsed game tick, so the farthest possible settle (4 ticks from
     * either contact) finishes in two game ticks.
     */
    static final float CONTACT_SETTLE_TICKS_PER_TICK = HALF_CYCLE_TICKS / 4.0F;

    /**
     * Weak keys let entries drop once an entity is otherwise unreferenced; the map is not
     * thread-safe itself, which is why `sample` is synchronized.
     */
    private static final Map<PrismaticGolemEntity, State> STATES = new WeakHashMap<>();

    private PrismaticGolemGroundedGait() {
    }

    static synchronized float sample(
            PrismaticGolemEntity entity,
            float partialTick,
            float fallbackPhase,
            float walkAnimationSpeed
    ) {
        // A new state seeds its phase from `fallbackPhase` snapped to the nearest contact.
        State state = STATES.computeIfAbsent(entity, ignored -> new State(entity, fallbackPhase));
        state.advance(entity, fallbackPhase, walkAnimationSpeed);
        float alpha = Mth.clamp(partialTick, 0.0F, 1.0F);
        return interpolateTick(state.previousTick, state.currentTick, alpha);
    }

    private static float wrapTick(float value) {
        // Java's `%` keeps the dividend's sign, so -3 gives -3, which is shifted to 13.
        float wrapped = value % CYCLE_TICKS;
        return wrapped < 0.0F ? wrapped + CYCLE_TICKS : wrapped;
    }

    private static float tickDelta(float from, float to) {
        float delta = wrapTick(to) - wrapTick(from);
        // Picks the shorter signed arc: from 15 to 1 the raw delta is -14, which becomes +2.
        if (delta > HALF_CYCLE_TICKS) {
            delta -= CYCLE_TICKS;
        } else if (delta < -HALF_CYCLE_TICKS) {
            delta += CYCLE_TICKS;
        }
        return delta;
    }

    private static float interpolateTick(float previous, float current, float alpha) {
        // From 15 to 1 at alpha 0.5: 15 + 2 * 0.5 = 16, wrapped to 0, so the phase crosses the
        // seam rather than sweeping back through 8.
        return wrapTick(previous + tickDelta(previous, current) * alpha);
    }

    private static float nearestContact(float value) {
        float wrapped = wrapTick(value);
        // Distance to 0 counts the wrap, so 15 is 1 away. On a tie such as 4, the result is 0.
        float zeroDistance = Math.min(wrapped, CYCLE_TICKS - wrapped);
        float halfDistance = Math.abs(wrapped - HALF_CYCLE_TICKS);
        return zeroDistance <= halfDistance ? 0.0F : HALF_CYCLE_TICKS;
    }

    private static float settleAtContact(float value, int elapsedTicks) {
        float wrapped = wrapTick(value);
        float contact = nearestContact(wrapped);
        float delta = tickDelta(wrapped, contact);
        // Example: phase 5 with one elapsed tick has contact 8, delta 3 and maximum 2, giving 7;
        // on the next tick the delta is 1, so it lands on 8.
        float maximum = CONTACT_SETTLE_TICKS_PER_TICK * elapsedTicks;
        if (Math.abs(delta) <= maximum) {
            return contact;
        }
        return wrapTick(wrapped + Math.copySign(maximum, delta));
    }

    private static final class State {
        private int lastEntityTick;
        private double lastX;
        private double lastZ;
        private float previousTick;
        private float currentTick;

        private State(PrismaticGolemEntity entity, float fallbackPhase) {
            reset(entity, fallbackPhase);
        }

        private void advance(PrismaticGolemEntity entity, float fallbackPhase, float walkAnimationSpeed) {
            int currentEntityTick = entity.tickCount;
            // A tick counter that went backwards cannot give a valid elapsed time, so the state is
            // rebuilt from the entity's current position.
            if (currentEntityTick < lastEntityTick) {
                reset(entity, fallbackPhase);
                return;
            }
            // Several render frames can fall within one tick; only the first frame advances, and
            // the rest just interpolate.
            if (currentEntityTick == lastEntityTick) {
                return;
            }

            // Capping the gap at 8 bounds both the allowed travel distance and the settle step
            // after long pauses.
            int elapsedTicks = Mth.clamp(currentEntityTick - lastEntityTick, 1, 8);
            lastEntityTick = currentEntityTick;
            previousTick = currentTick;

            double currentX = entity.getX();
            double currentZ = entity.getZ();
            double dx = currentX - lastX;
            double dz = currentZ - lastZ;
            lastX = currentX;
            lastZ = currentZ;

            double horizontalSpeed = Math.sqrt(dx * dx + dz * dz);
            // Jumps too large for walking (e.g. teleports) resync to the fallback phase.
            if (horizontalSpeed > MAX_DISTANCE_PER_TICK * elapsedTicks) {
                // `previousTick` keeps the old phase, so this tick still interpolates toward the
                // resync point along the shorter arc.
                currentTick = wrapTick(fallbackPhase);
                return;
            }

            if (walkAnimationSpeed > ACTIVE_WEIGHT) {
                // Phase moves 11.5 ticks per block walked; for example, 0.2 blocks in a tick adds
                // 2.3.
                currentTick = wrapTick(currentTick + (float) horizontalSpeed * ANIMATION_TICKS_PER_BLOCK);
                return;
            }

            currentTick = settleAtContact(currentTick, elapsedTicks);
        }

        private void reset(PrismaticGolemEntity entity, float fallbackPhase) {
            lastEntityTick = entity.tickCount;
            lastX = entity.getX();
            lastZ = entity.getZ();
            currentTick = nearestContact(fallbackPhase);
            previousTick = currentTick;
        }
    }
}
