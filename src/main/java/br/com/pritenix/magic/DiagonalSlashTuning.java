/*
 * Pure tuning for the diagonal slash, with mastery clamped to 0..10. From level 5, a swing whose
 * alignment dot is within 20 degrees counts as precise and gains 20% armor penetration. From level
 * 10, a precise hit on a target at or below 35% health deals 15% more damage, and an execution
 * kill refunds 40 cooldown ticks.
 */
package br.com.pritenix.magic;

public final class DiagonalSlashTuning {
    public static final int PRECISION_MASTERY_LEVEL = 5;
    public static final int EXECUTION_MASTERY_LEVEL = 10;

    public static final double PRECISE_MAXIMUM_ANGLE_DEGREES = 20.0D;
    /**
     * cos(20°) is about 0.94; a dot at or above it means an angle of 20 degrees or less. NaN and
     * infinite dots are never precise.
     */
    public static final double PRECISE_MINIMUM_DOT =
            Math.cos(Math.toRadians(PRECISE_MAXIMUM_ANGLE_DEGREES));
    public static final double ARMOR_PENETRATION_RATIO = 0.20D;
    public static final double EXECUTION_HEALTH_RATIO = 0.35D;
    public static final float EXECUTION_DAMAGE_BONUS = 0.15F;
    public static final int KILL_COOLDOWN_REFUND_TICKS = 40;

    private DiagonalSlashTuning() {}

    public static boolean hasPrecision(int masteryLevel) {
        return level(masteryLevel) >= PRECISION_MASTERY_LEVEL;
    }

    public static boolean isPrecise(int masteryLevel, double alignmentDot) {
        return hasPrecision(masteryLevel)
                && Double.isFinite(alignmentDot)
                && alignmentDot >= PRECISE_MINIMUM_DOT;
    }

    public static double armorPenetrationRatio(int masteryLevel, boolean precise) {
        return precise ? maximumArmorPenetrationRatio(masteryLevel) : 0.0D;
    }

    public static double maximumArmorPenetrationRatio(int masteryLevel) {
        return hasPrecision(masteryLevel) ? ARMOR_PENETRATION_RATIO : 0.0D;
    }

    public static float executionDamageMultiplier(int masteryLevel, boolean precise,
                                                  double targetHealth, double targetMaximumHealth) {
        return isExecutionTarget(masteryLevel, precise, targetHealth, targetMaximumHealth)
                ? 1.0F + EXECUTION_DAMAGE_BONUS
                : 1.0F;
    }

    /**
     * Non-finite health, a non-positive maximum and negative health all fail. Example: 7 of 20
     * health is a 0.35 ratio, which qualifies, so executionDamageMultiplier returns 1.15; 8 of 20,
     * a 0.40 ratio, returns 1.0.
     */
    public static boolean isExecutionTarget(int masteryLevel, boolean precise,
                                            double targetHealth, double targetMaximumHealth) {
        return level(masteryLevel) >= EXECUTION_MASTERY_LEVEL
                && precise
                && Double.isFinite(targetHealth)
                && Double.isFinite(targetMaximumHealth)
                && targetMaximumHealth > 0.0D
                && targetHealth >= 0.0D
                && (targetHealth / targetMaximumHealth) <= EXECUTION_HEALTH_RATIO;
    }

    public static double maximumExecutionDamageBonus(int masteryLevel) {
        return level(masteryLevel) >= EXECUTION_MASTERY_LEVEL ? EXECUTION_DAMAGE_BONUS : 0.0D;
    }

    public static int cooldownTicks(int masteryLevel, boolean executionKill,
                                    int baseCooldownTicks) {
        // At level 10 with an execution kill, a base of 100 gives 60 and a base of 30 gives 0,
        // never a negative value.
        int normalizedBase = Math.max(0, baseCooldownTicks);
        return level(masteryLevel) >= EXECUTION_MASTERY_LEVEL && executionKill
                ? Math.max(0, normalizedBase - KILL_COOLDOWN_REFUND_TICKS)
                : normalizedBase;
    }

    private static int level(int masteryLevel) {
        return Math.min(10, Math.max(0, masteryLevel));
    }
}
