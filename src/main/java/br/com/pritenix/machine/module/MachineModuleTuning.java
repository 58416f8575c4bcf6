/*
 * Turns installed module counts into machine figures: processing time, processor energy per tick,
 * battery mana per interval and FE rates. Counts are clamped to 0..5 and used as indexes into
 * fixed percentage tables. Overclocking is applied first through MachineOverclockTuning, then the
 * module percentages. Integer results round up or to nearest and never fall below 1.
 * rescaleProgress keeps an unfinished job's share when its total length changes.
 */
package br.com.pritenix.machine.module;

import br.com.pritenix.machine.MachineOverclockTuning;

public final class MachineModuleTuning {
    /**
     * Each table is indexed by module count 0 to 5, and index 0 is 100%, meaning no change.
     */
    private static final int[] ACCELERATION_DURATION_PERCENT = {100, 80, 62, 46, 32, 20};
    private static final int[] ACCELERATION_TOTAL_ENERGY_PERCENT = {100, 112, 128, 150, 180, 225};
    private static final int[] EFFICIENCY_ENERGY_PERCENT = {100, 80, 63, 49, 38, 30};

    private MachineModuleTuning() {
    }

    public static int accelerationDurationPercent(int installedModules) {
        return ACCELERATION_DURATION_PERCENT[clampModules(installedModules)];
    }

    public static int accelerationTotalEnergyPercent(int installedModules) {
        return ACCELERATION_TOTAL_ENERGY_PERCENT[clampModules(installedModules)];
    }

    public static int efficiencyEnergyPercent(int installedModules) {
        return EFFICIENCY_ENERGY_PERCENT[clampModules(installedModules)];
    }

    /**
     * For example, an overclock result of 200 ticks with two acceleration modules gives 200*62/100
     * = 124 ticks, rounded up.
     */
    public static int processingTicks(int baseTicks, boolean overclocked, int accelerationModules) {
        int overclockTicks = MachineOverclockTuning.halvedTicks(baseTicks, overclocked);
        return divideRoundUp(
                (long) overclockTicks * accelerationDurationPercent(accelerationModules),
                100L);
    }

    public static int processorEnergyPerTick(
            int baseEnergyPerTick,
            boolean overclocked,
            int accelerationModules,
            int efficiencyModules) {
        int overclockedRate = MachineOverclockTuning.doubled(baseEnergyPerTick, overclocked);
        // Total energy of a shorter run is spread over fewer ticks.
        long numerator = (long) overclockedRate
                * accelerationTotalEnergyPercent(accelerationModules)
                * efficiencyEnergyPercent(efficiencyModules);
        long denominator = (long) accelerationDurationPercent(accelerationModules) * 100L;
        // For example, rate 10 with two acceleration and one efficiency module gives 10*128*80 =
        // 102400 over 62*100 = 6200, which is 16.5 and rounds up to 17.
        return divideRoundUp(numerator, denominator);
    }

    public static double batteryMaximumManaPerInterval(
            double baseMaximumMana,
            boolean overclocked,
            int accelerationModules) {
        double overclockedMaximum = overclocked ? baseMaximumMana * MachineOverclockTuning.MULTIPLIER : baseMaximumMana;
        // Dividing by the duration percent scales the maximum up, e.g. 100 mana with one
        // acceleration module gives 100*100/80 = 125.
        return overclockedMaximum * 100.0D / accelerationDurationPercent(accelerationModules);
    }

    public static int batteryFePerMana(int baseFePerMana, int efficiencyModules) {
        // Efficiency raises FE per mana by the inverse of its energy percent, e.g. 10 with two
        // modules gives 10*100/63 ≈ 15.87, which rounds to 16, never below 1.
        return Math.max(1, (int) Math.round(baseFePerMana * 100.0D / efficiencyEnergyPercent(efficiencyModules)));
    }

    public static int batteryEnergyPerTick(
            double baseMaximumMana,
            int baseFePerMana,
            int intervalTicks,
            boolean overclocked,
            int accelerationModules,
            int efficiencyModules) {
        double manaPerInterval = batteryMaximumManaPerInterval(
                baseMaximumMana,
                overclocked,
                accelerationModules);
        double fePerInterval = manaPerInterval * batteryFePerMana(baseFePerMana, efficiencyModules);
        // An interval below 1 tick is treated as 1, so there is no division by zero.
        return Math.max(1, (int) Math.round(fePerInterval / Math.max(1, intervalTicks)));
    }

    /**
     * For example, progress 50 of 100 rescaled to a total of 80 gives 40. The result stays
     * strictly below the new total, and a non-positive new total is treated as 1, which yields 0.
     */
    public static int rescaleProgress(int progress, int previousTotal, int newTotal) {
        int safeNewTotal = Math.max(1, newTotal);
        if (progress <= 0 || previousTotal <= 0) {
            return 0;
        }
        long scaled = (long) progress * safeNewTotal / previousTotal;
        return Math.min(safeNewTotal - 1, Math.max(0, (int) scaled));
    }

    private static int clampModules(int installedModules) {
        // Negative counts become 0 and counts above 5 become 5, keeping every table lookup in
        // range.
        return Math.max(0, Math.min(MachineModuleCategory.GENERIC.maximumStackSize(), installedModules));
    }

    private static int divideRoundUp(long numerator, long denominator) {
        // Ceiling division for a positive denominator, with a floor of 1 so no run or rate ends up
        // as zero.
        return Math.max(1, (int) ((numerator + denominator - 1L) / denominator));
    }
}
