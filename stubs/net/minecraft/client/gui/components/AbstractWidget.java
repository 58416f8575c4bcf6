// Stand-in for the game's AbstractWidget: a screen element with bounds, visibility and focus.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

public abstract class AbstractWidget {
    protected final int x;
    protected final int y;
    protected final int width;
    protected final int height;
    protected boolean visible = true;
    private boolean focused;

    /**
     * The message argument is dropped in this stub; the game's widget keeps it as the widget's
     * message.
     */
    protected AbstractWidget(int x, int y, int width, int height, Component message) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    public abstract void extract(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick);

    public boolean isMouseOver(double mouseX, double mouseY) {
        // Only visibility and bounds are tested here; the game's widget also requires it to be
        // active.
        return visible && mouseX >= x && mouseX < x + width && mouseY >= y && mouseY < y + height;
    }

    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        return isMouseOver(event.x(), event.y());
    }

    public boolean charTyped(CharacterEvent event) {
        return false;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void setFocused(boolean focused) {
        this.focused = focused;
    }

    public boolean isFocused() {
        return focused;
    }
}
