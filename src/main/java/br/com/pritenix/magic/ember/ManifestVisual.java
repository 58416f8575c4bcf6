package br.com.pritenix.magic.ember;

/**
 * What the HUD shows of a player's manifested sword: whether one is out, its phase (1 summoning,
 * 4 recalling, others held) and the game time its manifestation ends.
 */
public record ManifestVisual(boolean occupied, int phase, long endsAt) {
    public static final ManifestVisual NONE = new ManifestVisual(false, 0, 0L);

    /**
     * Ticks left at the given game time, never negative.
     */
    public long remaining(long gameTime) {
        // With endsAt 500, game time 440 leaves 60; at 520 the result clamps to 0 instead of -20.
        return Math.max(0L, endsAt - gameTime);
    }
}
