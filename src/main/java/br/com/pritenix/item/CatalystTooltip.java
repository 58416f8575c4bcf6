package br.com.pritenix.item;

import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;

/**
 * Tooltip lines shared by catalyst items.
 */
public final class CatalystTooltip {
    private CatalystTooltip() {
    }

    /**
     * The catalyst's attribute (the kind of magic it channels), one line under the item name.
     */
    public static void appendAttribute(Consumer<Component> tooltip, String translationKey) {
        // Each call adds exactly one line; the key is translated when the tooltip is shown.
        tooltip.accept(Component.translatable(translationKey).withStyle(ChatFormatting.DARK_AQUA));
    }
}
