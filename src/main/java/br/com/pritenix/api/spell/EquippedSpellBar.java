/*
 * Stateless helpers that turn the offered keys into a stable cycle order and step a selection
 * through it, with NONE as slot 0 for the free hand.
 */
package br.com.pritenix.api.spell;

import java.util.Collection;
import java.util.List;

public final class EquippedSpellBar {
    private EquippedSpellBar() {
    }

    /** Offered keys without NONE, deduplicated and sorted. */
    public static List<EquippedSpellKey> ordered(Collection<EquippedSpellKey> offered) {
        return offered.stream().filter(key -> !key.isNone()).distinct().sorted().toList();
    }

    /**
     * A selected key that is no longer offered falls back to NONE, so stale state never points at
     * a missing spell.
     */
    public static EquippedSpellKey normalize(Collection<EquippedSpellKey> offered,
                                             EquippedSpellKey selected) {
        return offered.contains(selected) ? selected : EquippedSpellKey.NONE;
    }

    /** Indexes are `[NONE, orderedKeys...]`; invalid stale stored state returns to free hand. */
    public static EquippedSpellKey cycle(Collection<EquippedSpellKey> offered,
                                         EquippedSpellKey selected,
                                         int direction) {
        List<EquippedSpellKey> entries = ordered(offered);
        if (direction == 0 || entries.isEmpty()) {
            // With zero direction or nothing offered, nothing moves. NONE stays NONE because the
            // ordered list never contains it.
            return normalize(entries, selected);
        }
        // An unknown or stale key gives indexOf -1, so it starts from slot 0. With keys [A, B] and
        // B selected, +1 gives floorMod(3, 3) = 0, which is NONE. From NONE, -1 gives floorMod(-1,
        // 3) = 2, which is B.
        int current = entries.indexOf(selected) + 1;
        int next = Math.floorMod(current + Integer.signum(direction), entries.size() + 1);
        return next == 0 ? EquippedSpellKey.NONE : entries.get(next - 1);
    }
}
