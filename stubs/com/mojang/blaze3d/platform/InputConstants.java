// Stand-in for blaze3d's InputConstants: the kind of input a key mapping binds and the key codes this mod names.
package com.mojang.blaze3d.platform;

public final class InputConstants {
    public static final int KEY_K = 75;
    public static final int KEY_R = 82;

    private InputConstants() {
    }

    public enum Type {
        /**
         * Only KEYSYM here; the real enum also has SCANCODE and MOUSE.
         */
        KEYSYM
    }
}
