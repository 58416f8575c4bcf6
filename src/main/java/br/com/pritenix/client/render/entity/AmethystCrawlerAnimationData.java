package br.com.pritenix.client.render.entity;

import java.util.Map;

/**
 * Placeholder for the amethyst crawler's Blockbench animations (art): each clip has its
 * length in ticks and no keyframes, so every group keeps its rest pose.
 */
final class AmethystCrawlerAnimationData {
    /**
     * Durations are in game ticks, so the gait clips loop every 12 ticks.
     */
    static final MobAnimationClip IDLE = blank(40.0F);
    static final MobAnimationClip FORWARD = blank(12.0F);
    static final MobAnimationClip RETREAT = blank(12.0F);
    static final MobAnimationClip STRAFE_LEFT = blank(12.0F);
    static final MobAnimationClip STRAFE_RIGHT = blank(12.0F);
    static final MobAnimationClip LIGHT_BEAM = blank(28.0F);
    static final MobAnimationClip HEADBUTT = blank(14.0F);
    static final MobAnimationClip JUMP = blank(8.0F);
    static final MobAnimationClip FALL = blank(12.0F);
    static final MobAnimationClip LANDING = blank(6.0F);
    static final MobAnimationClip HURT = blank(10.0F);
    static final MobAnimationClip DEATH = blank(20.0F);

    private AmethystCrawlerAnimationData() {
    }

    private static MobAnimationClip blank(float durationTicks) {
        // With no keyframes, sampling any group gives its rest pose.
        return new MobAnimationClip(durationTicks, Map.of());
    }
}
