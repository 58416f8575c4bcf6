// Stand-in for the game's Screen: a titled GUI layer with widgets; clicks and typed characters go to the widgets.
package net.minecraft.client.gui.screens;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

public abstract class Screen {
    protected final Component title;
    protected Minecraft minecraft;
    protected Font font;
    public int width;
    public int height;
    private final List<AbstractWidget> widgets = new ArrayList<>();

    protected Screen(Component title) {
        this.title = title;
    }

    public final void init(Minecraft minecraft, int width, int height) {
        this.minecraft = minecraft;
        this.font = minecraft.font;
        this.width = width;
        this.height = height;
        widgets.clear();
        init();
    }

    protected void init() {
    }

    protected <T extends AbstractWidget> T addRenderableWidget(T widget) {
        widgets.add(widget);
        return widget;
    }

    public void extractContents(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        for (AbstractWidget widget : widgets) {
            widget.extract(graphics, mouseX, mouseY, partialTick);
        }
    }

    // The widget under the mouse takes focus and the click; a click elsewhere clears focus.
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        // Focus goes to the first widget under the mouse even when it then refuses the click; in
        // the game, focus goes to the first child whose own mouseClicked accepts the click.
        AbstractWidget clicked = null;
        for (AbstractWidget widget : widgets) {
            if (clicked == null && widget.isMouseOver(event.x(), event.y())) {
                clicked = widget;
            }
        }
        for (AbstractWidget widget : widgets) {
            widget.setFocused(widget == clicked);
        }
        return clicked != null && clicked.mouseClicked(event, doubleClick);
    }

    public boolean charTyped(CharacterEvent event) {
        for (AbstractWidget widget : widgets) {
            if (widget.isFocused()) {
                return widget.charTyped(event);
            }
        }
        return false;
    }

    public void onClose() {
        minecraft.setScreen(null);
    }
}
