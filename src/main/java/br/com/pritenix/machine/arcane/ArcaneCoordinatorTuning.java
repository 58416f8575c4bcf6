/*
 * Holds the numeric limits used by arcane coordination, and helpers that keep route priorities and
 * per-channel energy limits inside their ranges.
 */
package br.com.pritenix.machine.arcane;

public final class ArcaneCoordinatorTuning {
    public static final int DISCOVERY_RANGE = 32;
    public static final int DISCOVERY_REFRESH_TICKS = 20;
    public static final int ENERGY_THROUGHPUT_PER_TICK = 100_000;
    public static final int MIN_CHANNEL_ENERGY_LIMIT = 1;
    public static final int DEFAULT_CHANNEL_ENERGY_LIMIT = 4_000;
    public static final int MAX_CHANNEL_ENERGY_LIMIT = 100_000;
    public static final int ITEM_TRANSFER_INTERVAL_TICKS = 5;
    public static final int ITEMS_PER_STACK_OPERATION = 64;
    public static final int ITEMS_PER_TRANSFER_CYCLE = 64;
    public static final int MIN_ROUTE_PRIORITY = 0;
    public static final int MAX_ROUTE_PRIORITY = 9;
    public static final int FLOW_PRESENTATION_TICKS = 12;

    private ArcaneCoordinatorTuning() {
    }

    /**
     * Clamps to 0..9, the range ArcaneChannelConnection applies to every priority.
     */
    public static int clampPriority(int priority) {
        return Math.max(MIN_ROUTE_PRIORITY, Math.min(MAX_ROUTE_PRIORITY, priority));
    }

    /**
     * Clamps to 1..100000, for example 0 becomes 1 and 250000 becomes 100000.
     */
    public static int clampEnergyTransferLimit(int limit) {
        return Math.max(
                MIN_CHANNEL_ENERGY_LIMIT,
                Math.min(MAX_CHANNEL_ENERGY_LIMIT, limit));
    }

    /**
     * Moves a limit to a neighbouring preset after clamping it. A negative direction returns the
     * largest preset below the value, a positive one the smallest preset above it, and zero
     * returns the clamped value. A value between presets snaps to a neighbour, for example 300
     * steps down to 250 and up to 500.
     */
    public static int stepEnergyTransferLimit(int current, int direction) {
        int value = clampEnergyTransferLimit(current);
        int[] presets = {
                1, 5, 10, 20, 50,
                100, 250, 500, 1_000, 2_000,
                4_000, 5_000, 10_000, 25_000, 50_000,
                100_000
        };
        if (direction < 0) {
            for (int index = presets.length - 1; index >= 0; index--) {
                if (presets[index] < value) {
                    return presets[index];
                }
            }
            // Reached only when no preset is smaller, which after clamping means the value is 1.
            return MIN_CHANNEL_ENERGY_LIMIT;
        }
        if (direction > 0) {
            for (int preset : presets) {
                if (preset > value) {
                    return preset;
                }
            }
            // Reached only when no preset is larger, which after clamping means the value is
            // 100000.
            return MAX_CHANNEL_ENERGY_LIMIT;
        }
        return value;
    }
}
