package br.com.pritenix.magic.ember;

import net.minecraft.world.entity.player.Player;

/** Client-readable state of the ember Flaming Hell spell. */
public final class FlamingHellAccess {
    private FlamingHellAccess() {
    }

    /**
     * No spell of this build casts Flaming Hell, so no player has one running.
     */
    public static FlamingHellVisual visual(Player player) {
        // Always NONE, so visible() is false at any game time and nothing is drawn.
        return FlamingHellVisual.NONE;
    }
}
