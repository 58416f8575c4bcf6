/*
 * Records a mouse click's position, button and modifier bits.
 */
package br.com.pritenix.port.client;

import net.minecraft.client.gui.screens.Screen;

public record MouseButtonEvent(double x, double y, int button, int modifiers) {
    public int input() {
        return button;
    }

    /**
     * Bit 1 of modifiers or the live Screen keyboard state makes this true; control and alt check
     * bits 2 and 4 the same way.
     */
    public boolean hasShiftDown() {
        return (modifiers & 1) != 0 || Screen.hasShiftDown();
    }

    public boolean hasControlDown() {
        return (modifiers & 2) != 0 || Screen.hasControlDown();
    }

    public boolean hasAltDown() {
        return (modifiers & 4) != 0 || Screen.hasAltDown();
    }
}
