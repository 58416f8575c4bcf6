// Stand-in for the game's GuiGraphicsExtractor: no pixels; records every fill, text, item and the tooltip of a
// frame so a run can read back what a screen drew.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

public class GuiGraphicsExtractor {
    public final List<Fill> fills = new ArrayList<>();
    public final List<Text> texts = new ArrayList<>();
    public final List<Item> items = new ArrayList<>();
    public List<Component> tooltip = List.of();

    public int guiWidth() {
        return Minecraft.GUI_WIDTH;
    }

    public int guiHeight() {
        return Minecraft.GUI_HEIGHT;
    }

    public void fill(int x0, int y0, int x1, int y1, int color) {
        fills.add(new Fill(Math.min(x0, x1), Math.min(y0, y1), Math.max(x0, x1), Math.max(y0, y1), color));
    }

    // A one-pixel frame inside the rectangle.
    public void outline(int x, int y, int width, int height, int color) {
        fill(x, y, x + width, y + 1, color);
        fill(x, y + height - 1, x + width, y + height, color);
        fill(x, y + 1, x + 1, y + height - 1, color);
        fill(x + width - 1, y + 1, x + width, y + height - 1, color);
    }

    public void text(Font font, String text, int x, int y, int color) {
        texts.add(new Text(text, x, y, color, false));
    }

    public void text(Font font, Component text, int x, int y, int color) {
        text(font, text.getString(), x, y, color);
    }

    public void centeredText(Font font, Component text, int x, int y, int color) {
        texts.add(new Text(text.getString(), x - font.width(text) / 2, y, color, true));
    }

    public void item(ItemStack stack, int x, int y) {
        items.add(new Item(stack.copy(), x, y));
    }

    public void setTooltipForNextFrame(Component text, int mouseX, int mouseY) {
        // The mouse position is ignored; the game draws the tooltip there.
        tooltip = List.of(text);
    }

    public void setComponentTooltipForNextFrame(Font font, List<Component> lines, int mouseX, int mouseY) {
        tooltip = List.copyOf(lines);
    }

    public record Fill(int x0, int y0, int x1, int y1, int color) {
    }

    // x is where the text starts; a centered text was centered on x + its width / 2.
    public record Text(String text, int x, int y, int color, boolean centered) {
    }

    public record Item(ItemStack stack, int x, int y) {
    }
}
