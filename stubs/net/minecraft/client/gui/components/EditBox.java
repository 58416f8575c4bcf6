// Stand-in for the game's EditBox: a one-line text field. Typed characters are appended when the field is
// focused and editable, within the length limit and the filter; every change of value calls the responder.
package net.minecraft.client.gui.components;

import java.util.function.Consumer;
import java.util.function.Predicate;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.network.chat.Component;
import org.jspecify.annotations.Nullable;

public class EditBox extends AbstractWidget {
    private final Font font;
    private String value = "";
    private int maxLength = 32;
    private Predicate<String> filter = text -> true;
    @Nullable
    private Consumer<String> responder;
    private boolean editable = true;
    private int textColor = 0xFFE0E0E0;
    private int textColorUneditable = 0xFF707070;

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
        this.font = font;
    }

    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
        if (value.length() > maxLength) {
            setValue(value.substring(0, maxLength));
        }
    }

    public void setFilter(Predicate<String> filter) {
        this.filter = filter;
    }

    public void setResponder(Consumer<String> responder) {
        this.responder = responder;
    }

    public void setValue(String text) {
        String limited = text.length() > maxLength ? text.substring(0, maxLength) : text;
        if (filter.test(limited)) {
            value = limited;
            if (responder != null) {
                responder.accept(value);
            }
        }
    }

    public String getValue() {
        return value;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    public void setTextColor(int color) {
        textColor = color;
    }

    public void setTextColorUneditable(int color) {
        textColorUneditable = color;
    }

    @Override
    public boolean charTyped(CharacterEvent event) {
        if (!visible || !isFocused() || !editable || value.length() >= maxLength) {
            return false;
        }
        // Appends at the end: this stub has no cursor or selection, whereas the game's field
        // inserts at the cursor and replaces any selection.
        setValue(value + Character.toString(event.codepoint()));
        return true;
    }

    @Override
    public void extract(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        if (visible) {
            graphics.fill(x, y, x + width, y + height, 0xFF000000);
            graphics.outline(x, y, width, height, isFocused() ? 0xFFFFFFFF : 0xFFA0A0A0);
            graphics.text(font, value, x + 4, y + (height - 8) / 2, editable ? textColor : textColorUneditable);
        }
    }
}
