package br.com.pritenix.client.render.entity;

import java.util.Map;

/**
 * Placeholder for the amethyst warrior's Blockbench animations (art): each clip has its
 * length in ticks and no keyframes, so every group keeps its rest pose.
 */
final class AmethystWarriorAnimationData {
    /**
     * Lengths are in ticks. With no keyframes, only the length matters: it sets how long a clip
     * runs before it ends or loops.
     */
    static final MobAnimationClip IDLE = blank(40.0F);
    static final MobAnimationClip FORWARD = blank(16.0F);
    static final MobAnimationClip RETREAT = blank(16.0F);
    static final MobAnimationClip STRAFE_LEFT = blank(16.0F);
    static final MobAnimationClip STRAFE_RIGHT = blank(16.0F);
    static final MobAnimationClip CLEAVE = blank(20.0F);
    static final MobAnimationClip THRUST = blank(16.0F);
    static final MobAnimationClip JUMP = blank(8.0F);
    static final MobAnimationClip FALL = blank(12.0F);
    static final MobAnimationClip LANDING = blank(6.0F);
    static final MobAnimationClip HURT = blank(10.0F);
    static final MobAnimationClip DEATH = blank(20.0F);

    private AmethystWarriorAnimationData() {
    }

    /**
     * An empty keyframe map gives the clip no channel for any group, so every group stays at rest
     * for the whole clip.
     */
    private static MobAnimationClip blank(float durationTicks) {
        return new MobAnimationClip(durationTicks, Map.of());
    }
}
