// Stand-in for the game's KeyMapping: a key's held state and the presses not yet handled; a mod's key mapping also
// has its name, default key and category.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;
import net.minecraft.resources.Identifier;

public class KeyMapping {
    private final String name;
    private boolean down;
    private int clickCount;

    public KeyMapping() {
        this("");
    }

    /**
     * Drops the key and category, which the game keeps as defaults.
     */
    public KeyMapping(String name, InputConstants.Type type, int keyCode, Category category) {
        this(name);
    }

    private KeyMapping(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public boolean isDown() {
        return down;
    }

    /** Pressing a key that was up also counts one click. */
    public void setDown(boolean down) {
        if (down && !this.down) {
            clickCount++;
        }
        this.down = down;
    }

    /** Takes one pending click; false when none is left. */
    public boolean consumeClick() {
        if (clickCount == 0) {
            return false;
        }
        clickCount--;
        return true;
    }

    public record Category(Identifier id) {
    }
}
