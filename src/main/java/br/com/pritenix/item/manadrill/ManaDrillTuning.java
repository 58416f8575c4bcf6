/*
 * Turns a mastery level into the drill's channel and cataclysm numbers, clamping the level to
 * 0..10 before it scales a base constant, so levels past 10 add nothing. The fixed values cover
 * mana cost, cooldown, flight limits, knockback and the damage falloff from the centre of the
 * blast to its edge.
 */
package br.com.pritenix.item.manadrill;

public final class ManaDrillTuning {
    public static final double CHANNEL_MANA_PER_BLOCK = 3.0D;
    public static final int CHANNEL_INTERVAL_TICKS = 5;
    public static final double CHANNEL_RANGE = 5.5D;
    public static final int CHANNEL_BLOCKS_PER_MASTERY_EXPERIENCE = 4;
    private static final double CHANNEL_RANGE_PER_LEVEL = 0.1D;
    public static final double CATACLYSM_MANA_COST = 72.0D;
    public static final int CATACLYSM_COOLDOWN_TICKS = 35 * 20;
    public static final float CATACLYSM_PROJECTILE_SPEED = 3.15F;
    public static final int CATACLYSM_MAX_FLIGHT_TICKS = 32;
    public static final double CATACLYSM_MAX_RANGE = 48.0D;
    public static final double CATACLYSM_RADIUS = 8.0D;
    public static final float CATACLYSM_CENTER_DAMAGE = 18.0F;
    public static final float CATACLYSM_EDGE_DAMAGE = 8.0F;
    public static final double CATACLYSM_KNOCKBACK = 1.15D;
    private static final float CATACLYSM_SPEED_PER_LEVEL = 0.04F;
    private static final double CATACLYSM_RADIUS_PER_LEVEL = 0.2D;

    private ManaDrillTuning() {}

    /**
     * Adds 0.1 per clamped level, so level 10 gives 5.5 + 1.0 = 6.5 and level 25 gives the same
     * 6.5.
     */
    public static double channelRange(final int masteryLevel) {
        return CHANNEL_RANGE + CHANNEL_RANGE_PER_LEVEL * clampLevel(masteryLevel);
    }

    /**
     * Integer division removes one tick for every five levels: level 4 keeps 5, level 5 gives 4
     * and level 10 gives 3. Math.max keeps the interval from going under 3.
     */
    public static int channelIntervalTicks(final int masteryLevel) {
        return Math.max(3, CHANNEL_INTERVAL_TICKS - clampLevel(masteryLevel) / 5);
    }

    public static float cataclysmProjectileSpeed(final int masteryLevel) {
        return CATACLYSM_PROJECTILE_SPEED + CATACLYSM_SPEED_PER_LEVEL * clampLevel(masteryLevel);
    }

    public static double cataclysmRadius(final int masteryLevel) {
        return CATACLYSM_RADIUS + CATACLYSM_RADIUS_PER_LEVEL * clampLevel(masteryLevel);
    }

    /**
     * Damage falls off linearly with distance / radius, clamped to 0..1. A distance of 4 in a
     * radius of 8 gives a ratio of 0.5 and 18 + (8 - 18) * 0.5 = 13, and anything at or past the
     * edge takes 8.
     */
    public static float cataclysmDamage(final double distance, final double radius) {
        final double ratio = Math.min(1.0D, Math.max(0.0D, distance / radius));
        return (float) (CATACLYSM_CENTER_DAMAGE
                + (CATACLYSM_EDGE_DAMAGE - CATACLYSM_CENTER_DAMAGE) * ratio);
    }

    private static int clampLevel(final int masteryLevel) {
        return Math.min(10, Math.max(0, masteryLevel));
    }
}
