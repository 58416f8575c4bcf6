package br.com.pritenix.magic.ember;

/**
 * What the HUD shows of a player's Flaming Hell: the game time it started. It detonates 160
 * ticks after that and has returned by 220.
 */
public record FlamingHellVisual(boolean active, long startedAt) {
    public static final FlamingHellVisual NONE = new FlamingHellVisual(false, 0L);
    private static final long DURATION_TICKS = 220L;

    public boolean visible(long gameTime) {
        // Shown from startedAt up to, but not including, startedAt + 220. For example, a start at
        // 1000 is visible from 1000 through 1219, and never before the start.
        return active && gameTime >= startedAt && gameTime - startedAt < DURATION_TICKS;
    }
}
