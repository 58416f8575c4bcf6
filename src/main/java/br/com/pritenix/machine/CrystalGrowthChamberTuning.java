/*
 * Maps growth progress onto one of three visual crystal stages. It returns 0 when there is no core
 * or when progress or total is not positive.
 */
package br.com.pritenix.machine;

public final class CrystalGrowthChamberTuning {
    public static final int CAPACITY = 40_000;
    public static final int MAX_TRANSFER = 2_000;
    public static final int ENERGY_PER_TICK = 30;
    public static final int PROCESSING_TICKS = 1_200;
    public static final int GROWTH_STAGE_COUNT = 3;

    private CrystalGrowthChamberTuning() {}

    /**
     * The stage is 1 + progress * 3 / total, capped at 3. Progress 600 of 1200 gives 1 + 1800 /
     * 1200 = 2. The multiplication is done in long so a large progress cannot overflow int.
     */
    public static int visualStage(final int progress, final int total, final boolean hasCore) {
        if (!hasCore || progress <= 0 || total <= 0) return 0;
        final long scaled = progress * (long) GROWTH_STAGE_COUNT;
        return Math.min(GROWTH_STAGE_COUNT, 1 + (int) (scaled / total));
    }
}
