/*
 * Holds the golem's clips as constants built by blank. Each clip is only a length in ticks with an
 * empty track map, so sample returns the identity pose for any group and affects is false for
 * every group name.
 */
package br.com.pritenix.client.render.entity;

import java.util.Map;

/**
 * Placeholder for the prismatic golem's Blockbench animations (art): each clip has its
 * length in ticks and no keyframes, so every group keeps its rest pose.
 */
final class PrismaticGolemAnimationData {
    static final MobAnimationClip IDLE = blank(48.0F);
    static final MobAnimationClip FORWARD = blank(16.0F);
    static final MobAnimationClip RETREAT = blank(16.0F);
    static final MobAnimationClip STRAFE_LEFT = blank(16.0F);
    static final MobAnimationClip STRAFE_RIGHT = blank(16.0F);
    static final MobAnimationClip ENERGY_PULSE = blank(40.0F);
    static final MobAnimationClip HALBERD_GUARD = blank(30.0F);
    static final MobAnimationClip SLAM = blank(30.0F);
    static final MobAnimationClip PRISMATIC_DROP = blank(40.0F);
    static final MobAnimationClip ENERGY_REND = blank(36.0F);
    static final MobAnimationClip HALBERD_COMBO = blank(48.0F);
    static final MobAnimationClip JUMP = blank(8.0F);
    static final MobAnimationClip FALL = blank(12.0F);
    static final MobAnimationClip LANDING = blank(6.0F);
    static final MobAnimationClip HURT = blank(10.0F);
    static final MobAnimationClip DEATH = blank(20.0F);

    private PrismaticGolemAnimationData() {
    }

    private static MobAnimationClip blank(float durationTicks) {
        // Map.of() gives an empty immutable map. The length still matters to callers such as
        // hurtAndDeath, which samples a hurt clip at its duration minus hurtTime.
        return new MobAnimationClip(durationTicks, Map.of());
    }
}
