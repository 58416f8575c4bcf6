// Stand-in for the game's MutableComponent: text or translation key with args, appended siblings and formatting.
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import net.minecraft.ChatFormatting;

public class MutableComponent implements Component {
    private final String text;
    private final String key;
    private final Object[] args;
    private final List<Component> siblings = new ArrayList<>();
    private final List<ChatFormatting> formats = new ArrayList<>();

    MutableComponent(String text, String key, Object[] args) {
        this.text = text;
        this.key = key;
        this.args = args;
    }

    public MutableComponent append(Component sibling) {
        siblings.add(sibling);
        return this;
    }

    public MutableComponent withStyle(ChatFormatting... formatting) {
        formats.addAll(Arrays.asList(formatting));
        return this;
    }

    // Without language files a translatable part renders as its key, followed by its args in brackets.
    @Override
    public String getString() {
        StringBuilder out = new StringBuilder();
        if (key == null) {
            out.append(text);
        } else {
            out.append(key);
            if (args.length > 0) {
                out.append('[');
                for (int i = 0; i < args.length; i++) {
                    if (i > 0) {
                        out.append(", ");
                    }
                    out.append(args[i] instanceof Component component ? component.getString() : String.valueOf(args[i]));
                }
                out.append(']');
            }
        }
        for (Component sibling : siblings) {
            out.append(sibling.getString());
        }
        return out.toString();
    }

    @Override
    public boolean equals(Object other) {
        // Compares the format lists in order, so withStyle(BOLD, BOLD) differs from
        // withStyle(BOLD); in the game formats merge into one style, where a repeated format
        // changes nothing.
        return other instanceof MutableComponent that
                && Objects.equals(text, that.text)
                && Objects.equals(key, that.key)
                && Arrays.deepEquals(args, that.args)
                && siblings.equals(that.siblings)
                && formats.equals(that.formats);
    }

    @Override
    public int hashCode() {
        return Objects.hash(text, key, Arrays.deepHashCode(args), siblings, formats);
    }

    @Override
    public String toString() {
        return getString();
    }
}
