// Stand-in for the game's BossEvent: a boss bar's name and fill (its colour, style and screen effects are not kept).
package net.minecraft.world;

import java.util.UUID;
import net.minecraft.network.chat.Component;

public abstract class BossEvent {
    protected Component name;
    protected float progress = 1.0F;

    protected BossEvent(UUID id, Component name, BossBarColor color, BossBarOverlay overlay) {
        this.name = name;
    }

    public void setName(Component name) {
        this.name = name;
    }

    public float getProgress() {
        return progress;
    }

    public void setProgress(float progress) {
        this.progress = progress;
    }

    public void setDarkenScreen(boolean darkenScreen) {
    }

    public void setCreateWorldFog(boolean createWorldFog) {
    }

    public enum BossBarColor {
        BLUE, PURPLE
    }

    public enum BossBarOverlay {
        PROGRESS
    }
}
