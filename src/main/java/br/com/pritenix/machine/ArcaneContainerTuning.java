/*
 * Holds the container's slot sizing and the keyframes for its lift animation, and turns open or
 * close progress into a lift height. Each curve pairs a times array with a heights array of the
 * same length, and sample finds the span that holds the progress and eases between that span's two
 * ends.
 */
package br.com.pritenix.machine;

public final class ArcaneContainerTuning {
    public static final int SLOT_COUNT = 27;
    public static final int SLOT_CAPACITY = 2048;
    public static final int OPEN_TICKS = 12;
    public static final int CLOSE_TICKS = 10;
    public static final float LIFT_UNITS = 4.0F;
    /**
     * Times rise from 0 to 1. The opening curve overshoots to 4.2 before it settles at LIFT_UNITS,
     * and the closing curve rises slightly before it drops.
     */
    private static final float[] OPEN_TIMES = {0.0F, 1.0F / 6.0F, 0.75F, 1.0F};
    private static final float[] OPEN_HEIGHTS = {0.0F, 0.15F, 4.2F, 4.0F};
    private static final float[] CLOSE_TIMES = {0.0F, 0.16F, 0.76F, 1.0F};
    private static final float[] CLOSE_HEIGHTS = {4.0F, 4.05F, 0.35F, 0.0F};

    private ArcaneContainerTuning() {}

    public static float openingLiftUnits(final float progress) {
        return sample(OPEN_TIMES, OPEN_HEIGHTS, progress);
    }

    public static float closingLiftUnits(final float progress) {
        return sample(CLOSE_TIMES, CLOSE_HEIGHTS, progress);
    }

    /**
     * Applies smoothstep inside each span. For example, opening at progress 0.5 falls in the
     * 1/6..0.75 span, where local is about 0.571, eased is about 0.606 and the height is 0.15 +
     * 4.05 * 0.606, about 2.61.
     */
    private static float sample(
            final float[] times,
            final float[] values,
            final float progress
    ) {
        final float clamped = Math.max(0.0F, Math.min(1.0F, progress));
        for (int index = 1; index < times.length; index++) {
            if (clamped <= times[index]) {
                final float local = (clamped - times[index - 1]) / (times[index] - times[index - 1]);
                final float eased = local * local * (3.0F - 2.0F * local);
                return values[index - 1] + (values[index] - values[index - 1]) * eased;
            }
        }

        // Returned only when the clamped progress is above every time, since progress of exactly 1
        // already matches the last span.
        return values[values.length - 1];
    }

}
