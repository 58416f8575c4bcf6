package br.com.pritenix.magic;

/**
 * Boreal Crescent balance values.
 */
public final class BorealCrescentTuning {
    /**
     * Share of horizontal momentum a trail's first contact takes from a target without knockback
     * resistance.
     */
    public static final double MOMENTUM_REDUCTION = 0.85D;

    private BorealCrescentTuning() {}

    /**
     * Knockback resistance shields momentum in proportion: resistance 0.5 halves the cut to
     * 0.425, and full resistance keeps all momentum. The result is always within 0..1.
     */
    public static double momentumReduction(double knockbackResistance) {
        // Resistance above 1 counts as 1 and below 0 as 0, so the result stays between 0 and 0.85.
        double resistance = Math.max(0.0D, Math.min(1.0D, knockbackResistance));
        return MOMENTUM_REDUCTION * (1.0D - resistance);
    }
}
