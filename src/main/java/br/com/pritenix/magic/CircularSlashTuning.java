/*
 * Pure mastery-based tuning for the circular slash, with mastery clamped to 0..10. Level 5 unlocks
 * a fixed repulsion strength. Level 10 unlocks resistance ticks and, when at least three targets
 * were damaged, a 30-tick cooldown reduction.
 */
package br.com.pritenix.magic;

public final class CircularSlashTuning {
    public static final int REPULSION_MASTERY_LEVEL = 5;
    public static final int DOMAIN_MASTERY_LEVEL = 10;

    public static final double REPULSION_STRENGTH = 0.65D;
    public static final int DOMAIN_MINIMUM_DAMAGED_TARGETS = 3;
    public static final int DOMAIN_RESISTANCE_TICKS = 60;
    public static final int DOMAIN_RESISTANCE_AMPLIFIER = 0;
    public static final int DOMAIN_COOLDOWN_REDUCTION_TICKS = 30;

    private CircularSlashTuning() {}

    public static double repulsionStrength(int masteryLevel) {
        return level(masteryLevel) >= REPULSION_MASTERY_LEVEL ? REPULSION_STRENGTH : 0.0D;
    }

    public static boolean hasDomain(int masteryLevel, int damagedTargetCount) {
        return level(masteryLevel) >= DOMAIN_MASTERY_LEVEL
                && damagedTargetCount >= DOMAIN_MINIMUM_DAMAGED_TARGETS;
    }

    public static int resistanceTicks(int masteryLevel) {
        return level(masteryLevel) >= DOMAIN_MASTERY_LEVEL ? DOMAIN_RESISTANCE_TICKS : 0;
    }

    public static int cooldownTicks(int masteryLevel, int damagedTargetCount,
                                    int baseCooldownTicks) {
        // Negative bases count as 0 and the result never drops below 0: at mastery 10 with 3
        // targets, 100 becomes 70 and 20 becomes 0; with 2 targets, 100 stays 100.
        int normalizedBase = Math.max(0, baseCooldownTicks);
        return hasDomain(masteryLevel, damagedTargetCount)
                ? Math.max(0, normalizedBase - DOMAIN_COOLDOWN_REDUCTION_TICKS)
                : normalizedBase;
    }

    private static int level(int masteryLevel) {
        return Math.min(10, Math.max(0, masteryLevel));
    }
}
