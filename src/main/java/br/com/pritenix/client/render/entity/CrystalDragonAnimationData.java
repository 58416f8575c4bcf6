package br.com.pritenix.client.render.entity;

import java.util.Map;

/**
 * Placeholder for the crystal dragon's Blockbench animations (art): each clip has its
 * length in ticks and no keyframes, so every group keeps its rest pose.
 */
final class CrystalDragonAnimationData {
    /**
     * 160 ticks is 8 seconds at 20 ticks a second.
     */
    static final MobAnimationClip IDLE = blank(160.0F);
    static final MobAnimationClip SLEEP = blank(160.0F);
    static final MobAnimationClip WAKE_UP = blank(100.0F);
    static final MobAnimationClip LIE_DOWN = blank(80.0F);
    static final MobAnimationClip HURT = blank(10.0F);
    static final MobAnimationClip DEATH = blank(20.0F);

    private CrystalDragonAnimationData() {
    }

    /**
     * An empty keyframe map leaves every group at rest for the clip's whole length.
     */
    private static MobAnimationClip blank(float durationTicks) {
        return new MobAnimationClip(durationTicks, Map.of());
    }
}
