/*
 * Tracks each warrior's walk phase on a 16-tick cycle that advances with horizontal distance
 * travelled, not with time. sample finds or creates a State for the entity in a weakly keyed map
 * and advances it at most once per entity tick. It then interpolates between the previous and
 * current phase by the partial tick, always taking the shorter way around the loop. When gait
 * weight is low, the phase eases toward the nearest foot-contact frame. A displacement too large
 * to be a stride replaces the phase with the caller's fallback tick.
 */
package br.com.pritenix.client.render.entity;

import br.com.pritenix.entity.AmethystWarriorEntity;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.util.Mth;

/**
 * Maps horizontal travel to a stable two-step humanoid gait.
 *
 * <p>Neutral poses at ticks 0 and 8 represent contact. A 16-tick loop therefore contains each
 * foot landing once per cycle.
 */
final class AmethystWarriorGroundedGait {
    static final float CYCLE_TICKS = 16.0F;
    static final float HALF_CYCLE_TICKS = CYCLE_TICKS / 2.0F;
    /**
     * Scales distance into phase: a full 16-tick cycle covers 16 / 11.5, about 1.39 blocks.
     */
    static final float ANIMATION_TICKS_PER_BLOCK = 11.5F;
    /**
     * The limit grows with elapsed ticks: 0.75 blocks after one tick, 1.5 after two, and at most 6
     * because elapsed ticks are capped at 8.
     */
    static final double MAX_DISTANCE_PER_TICK = 0.75D;
    /**
     * Gait weight must be above this value for distance to advance the phase; at or below it, the
     * phase settles toward contact.
     */
    static final float ACTIVE_WEIGHT = 0.08F;
    /**
     * While settling, the phase moves at most 2 ticks per elapsed entity tick.
     */
    static final float CONTACT_SETTLE_TICKS_PER_TICK = 2.0F;

    /**
     * Entries hold entities only weakly, so an entity that is no longer referenced elsewhere can
     * be collected with its state.
     */
    private static final Map<AmethystWarriorEntity, State> STATES =
            new WeakHashMap<AmethystWarriorEntity, State>();

    private AmethystWarriorGroundedGait() {}

    /**
     * Runs under the class lock because every call reads and updates the shared static map and its
     * states.
     */
    static synchronized float sample(
            AmethystWarriorEntity entity,
            float tickDelta,
            float fallbackTick,
            float gaitWeight) {
        State state = STATES.computeIfAbsent(entity, ignored -> new State(entity, fallbackTick));
        state.advance(entity, fallbackTick, gaitWeight);

        // Partial ticks outside 0..1 are clamped so the interpolation never overshoots the current
        // phase.
        float alpha = Mth.clamp(tickDelta, 0.0F, 1.0F);
        return interpolateTick(state.previousTick, state.currentTick, alpha);
    }

    private static float wrapTick(float value) {
        float wrapped = value % CYCLE_TICKS;
        return wrapped < 0.0F ? wrapped + CYCLE_TICKS : wrapped;
    }

    /**
     * Returns the shortest signed distance around the loop. Going from 15 to 1 gives -14, which is
     * corrected to +2.
     */
    private static float tickDelta(float from, float to) {
        float delta = wrapTick(to) - wrapTick(from);
        if (delta > HALF_CYCLE_TICKS) {
            delta -= CYCLE_TICKS;
        } else if (delta < -HALF_CYCLE_TICKS) {
            delta += CYCLE_TICKS;
        }
        return delta;
    }

    /**
     * With previous 15, current 1 and alpha 0.5, the result is 15 + 1 = 16, which wraps to 0.
     */
    private static float interpolateTick(float previous, float current, float alpha) {
        return wrapTick(previous + tickDelta(previous, current) * alpha);
    }

    /**
     * Picks whichever contact frame, 0 or 8, is closer around the loop. 3 and 13 go to 0; a tie at
     * 4 goes to 0 because of the <= comparison.
     */
    private static float nearestContact(float value) {
        float wrapped = wrapTick(value);
        float zeroDistance = Math.min(wrapped, CYCLE_TICKS - wrapped);
        float halfDistance = Math.abs(wrapped - HALF_CYCLE_TICKS);
        return zeroDistance <= halfDistance ? 0.0F : HALF_CYCLE_TICKS;
    }

    /**
     * Steps toward the nearest contact, moving at most the allowed amount. From 5 with one elapsed
     * tick, the target is 8 and the limit is 2, giving 7; the next tick snaps to 8.
     */
    private static float settleAtContact(float value, int elapsedTicks) {
        float wrapped = wrapTick(value);
        float contact = nearestContact(wrapped);
        float delta = tickDelta(wrapped, contact);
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

        private State(AmethystWarriorEntity entity, float fallbackTick) {
            reset(entity, fallbackTick);
        }

        private void advance(AmethystWarriorEntity entity, float fallbackTick, float gaitWeight) {
            int entityTick = entity.tickCount;
            // A tick count lower than the stored one cannot be a continuation, so all tracking
            // restarts from the current position.
            if (entityTick < this.lastEntityTick) {
                reset(entity, fallbackTick);
                return;
            }
            // Later frames within the same tick only interpolate; phase and position advance once
            // per entity tick.
            if (entityTick == this.lastEntityTick) {
                return;
            }

            int elapsedTicks = Mth.clamp(entityTick - this.lastEntityTick, 1, 8);
            this.lastEntityTick = entityTick;
            // The old phase becomes the interpolation start before the new phase is computed.
            this.previousTick = this.currentTick;

            double x = entity.getX();
            double z = entity.getZ();
            double deltaX = x - this.lastX;
            double deltaZ = z - this.lastZ;
            this.lastX = x;
            this.lastZ = z;

            double distance = Math.sqrt(deltaX * deltaX + deltaZ * deltaZ);
            if (distance > MAX_DISTANCE_PER_TICK * elapsedTicks) {
                // Teleports, dismount placement and damage knockback are not stride distance.
                this.currentTick = wrapTick(fallbackTick);
            } else if (gaitWeight > ACTIVE_WEIGHT) {
                // Phase grows with distance, so 0.2 blocks adds 2.3 ticks no matter how many ticks
                // that took.
                this.currentTick = wrapTick(this.currentTick
                        + (float) distance * ANIMATION_TICKS_PER_BLOCK);
            } else {
                // Without active gait, ease the phase toward the nearest contact frame.
                this.currentTick = settleAtContact(this.currentTick, elapsedTicks);
            }
        }

        private void reset(AmethystWarriorEntity entity, float fallbackTick) {
            this.lastEntityTick = entity.tickCount;
            this.lastX = entity.getX();
            this.lastZ = entity.getZ();
            // Both phases start on the same contact frame, so the first frames after a reset do
            // not sweep across the loop.
            this.previousTick = this.currentTick = nearestContact(fallbackTick);
        }
    }
}
