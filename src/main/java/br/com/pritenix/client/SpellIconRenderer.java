package br.com.pritenix.client;

import br.com.pritenix.magic.SelectableSpell;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.gui.GuiGraphicsExtractor;

/**
 * Draws a spell's 16x16 icon. Content registers each icon under its spell's translation key, so
 * the HUDs draw any catalyst's spells without knowing them.
 */
public final class SpellIconRenderer {
    /**
     * A concurrent map, so registering an icon cannot corrupt a lookup made by the HUD at the same
     * time.
     */
    private static final Map<String, Icon> ICONS = new ConcurrentHashMap<>();

    private SpellIconRenderer() {
    }

    /**
     * A later icon under the same key replaces the earlier one.
     */
    public static void registerIcon(String translationKey, Icon icon) {
        ICONS.put(translationKey, icon);
    }

    /**
     * A spell with no registered icon draws nothing.
     */
    public static void draw(GuiGraphicsExtractor graphics, SelectableSpell spell, int x, int y, boolean active) {
        // Lookup is by translation key only, so two spells that share a key also share an icon.
        Icon icon = ICONS.get(spell.translationKey());
        if (icon != null) {
            // active is passed through unchanged; how it looks is up to each icon.
            icon.draw(graphics, x, y, active);
        }
    }

    @FunctionalInterface
    public interface Icon {
        void draw(GuiGraphicsExtractor graphics, int x, int y, boolean active);
    }
}
