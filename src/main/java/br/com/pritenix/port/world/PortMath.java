package br.com.pritenix.port.world;

import net.minecraft.util.Mth;

/** Angle interpolation helpers. */
public final class PortMath {
    private PortMath() {}

    /** Interpolates along the shortest circular path between two radian angles. */
    public static float rotLerpRad(float alpha, float from, float to) {
        float delta = to - from;
        // Wraps delta into [-pi, pi) so the turn takes the short way, e.g. from 3.0 to -3.0 gives
        // a delta of about 0.28, not -6.0.
        delta = (float) (delta - Math.floor((delta + Math.PI) / (Math.PI * 2.0)) * (Math.PI * 2.0));
        return from + alpha * delta;
    }

    /** Wraps any radian angle into {@code [-pi, pi)}. */
    public static float wrapRadians(float angle) {
        // floor handles negative angles, e.g. -4.0 wraps to about 2.28.
        return (float) (angle - Math.floor((angle + Math.PI) / (Math.PI * 2.0)) * (Math.PI * 2.0));
    }

    public static float lerp(float alpha, float from, float to) {
        return Mth.lerp(alpha, from, to);
    }
}
