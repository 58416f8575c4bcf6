/*
 * Builds the Crystal Dragon's per-bone pose from its encounter state and its hurt and death
 * timers. motion takes a snapshot of the entity at the partial tick. pose picks the clip for the
 * current encounter state, then either blends into the death clip or layers the hurt clip on top.
 * Death always wins over hurt: hurtTick is set to zero once deathTick is positive, and pose checks
 * death first.
 */
package br.com.pritenix.client.render.entity;

import br.com.pritenix.entity.CrystalDragonEntity;

import net.minecraft.util.Mth;

/** Converts Crystal Dragon encounter and passive state into boss motion. */
final class CrystalDragonAnimations {
    private static final MobAnimationClip IDLE = CrystalDragonAnimationData.IDLE;
    private static final MobAnimationClip SLEEP = CrystalDragonAnimationData.SLEEP;
    private static final MobAnimationClip WAKE_UP = CrystalDragonAnimationData.WAKE_UP;
    private static final MobAnimationClip LIE_DOWN = CrystalDragonAnimationData.LIE_DOWN;
    private static final MobAnimationClip HURT = CrystalDragonAnimationData.HURT;
    private static final MobAnimationClip DEATH = CrystalDragonAnimationData.DEATH;

    private CrystalDragonAnimations() {}

    static Motion motion(CrystalDragonEntity entity, float partialTick) {
        float deathTick = entity.getDeathAnimationTick(partialTick);
        // While the death animation runs, the hurt timer is forced to zero so the hurt clip cannot
        // be layered on the dying pose.
        float hurtTick = deathTick > 0.0F ? 0.0F : entity.getHurtAnimationTick(partialTick);
        return new Motion(
                entity.getEncounterState(),
                entity.getEncounterAnimationTick(partialTick),
                hurtTick,
                deathTick);
    }

    static BlockbenchMobModelRenderer.Pose pose(String groupName, Motion motion) {
        BlockbenchMobModelRenderer.Pose encounterPose = switch (motion.state()) {
            // Sleep and idle repeat over the encounter tick; wake-up and lie-down are sampled at
            // the raw tick as one-shot clips.
            case SLEEPING -> SLEEP.sample(groupName, loopTick(SLEEP, motion.encounterTick()));
            case WAKING -> WAKE_UP.sample(groupName, motion.encounterTick());
            case AWAKE -> IDLE.sample(groupName, loopTick(IDLE, motion.encounterTick()));
            case LYING_DOWN -> LIE_DOWN.sample(groupName, motion.encounterTick());
        };

        if (motion.deathTick() > 0.0F) {
            // Blend from the running encounter pose into the death clip; from the awake state the
            // death pose takes over within 3 ticks, otherwise over the whole death clip.
            float takeoverTicks = motion.state() == CrystalDragonEntity.EncounterState.AWAKE
                    ? 3.0F
                    : DEATH.durationTicks();
            // In the awake state, 1.5 death ticks gives 0.5 of the takeover, which eases to a
            // death weight of 0.5.
            float deathWeight = smoothStep(motion.deathTick() / takeoverTicks);
            return MobAnimationClip.blend(
                    encounterPose,
                    DEATH.sample(groupName, motion.deathTick()),
                    deathWeight);
        }
        if (motion.hurtTick() > 0.0F) {
            // Hurt is composed on top of the encounter pose, not blended in, so the sleep, idle or
            // transition motion keeps playing beneath it.
            return MobAnimationPose.compose(encounterPose, HURT.sample(groupName, motion.hurtTick()));
        }
        return encounterPose;
    }

    /**
     * Wraps the tick into 0..duration, shifting a negative remainder from Java's % up by one
     * duration.
     */
    private static float loopTick(MobAnimationClip clip, float tick) {
        float duration = clip.durationTicks();
        float wrapped = tick % duration;
        return wrapped < 0.0F ? wrapped + duration : wrapped;
    }

    private static float smoothStep(float value) {
        float clamped = Mth.clamp(value, 0.0F, 1.0F);
        return clamped * clamped * (3.0F - 2.0F * clamped);
    }

    /**
     * A snapshot of one frame: the encounter state with its clip tick, plus hurt and death ticks,
     * where 0 means the effect is not active.
     */
    record Motion(
            CrystalDragonEntity.EncounterState state,
            float encounterTick,
            float hurtTick,
            float deathTick) {}
}
