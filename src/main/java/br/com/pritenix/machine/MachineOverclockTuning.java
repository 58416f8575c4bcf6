/*
 * Doubles values and halves tick counts when a machine is overclocked, and caps cooldown at 1200
 * ticks.
 */
package br.com.pritenix.machine;

/** Shared overclock scaling for Arcane machines. */
public final class MachineOverclockTuning {
    public static final int MULTIPLIER = 2;
    public static final int MAX_COOLDOWN_TICKS = 60 * 20;

    private MachineOverclockTuning() {}

    /**
     * Math.multiplyExact throws ArithmeticException rather than wrapping around if the doubled
     * value overflows int.
     */
    public static int doubled(final int baseValue, final boolean overclocked) {
        return overclocked ? Math.multiplyExact(baseValue, MULTIPLIER) : baseValue;
    }

    /**
     * Base ticks below 1 become 1. When overclocked, 100 gives 50 and 1 stays at 1 rather than
     * dropping to 0.
     */
    public static int halvedTicks(final int baseTicks, final boolean overclocked) {
        final int ticks = Math.max(1, baseTicks);
        return overclocked ? Math.max(1, ticks / MULTIPLIER) : ticks;
    }

    /**
     * Clamps to 0..1200, so 1500 active ticks give 1200 and negative values give 0.
     */
    public static int cooldownTicks(final int activeTicks) {
        return Math.min(Math.max(0, activeTicks), MAX_COOLDOWN_TICKS);
    }
}
