package br.com.pritenix.client;

import br.com.pritenix.magic.SelectableSpell;

import net.minecraft.util.Util;

import org.jspecify.annotations.Nullable;

/**
 * The selected-spell panel under the mana bar. The server confirms each cast it accepted, and the
 * panel marks the last one.
 */
public final class SpellSelectionHud {
    private static @Nullable Confirmed lastConfirmed;

    private SpellSelectionHud() {
    }

    public static void onCastConfirmed(int entityId, SelectableSpell spell) {
        lastConfirmed = new Confirmed(entityId, spell, Util.getMillis());
    }

    private record Confirmed(int entityId, SelectableSpell spell, long atMillis) {
    }
}
