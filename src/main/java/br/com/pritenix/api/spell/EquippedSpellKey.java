/*
 * Immutable catalyst and spell id pair, validated on construction. NONE is the only accepted form
 * with empty parts. The natural order, catalyst first and then spell, is the order
 * EquippedSpellBar cycles through.
 */
package br.com.pritenix.api.spell;

import java.util.Objects;

/**
 * A bounded identity for one spell offered by one catalyst.
 */
public record EquippedSpellKey(String catalystId, String spellId) implements Comparable<EquippedSpellKey> {
    public static final EquippedSpellKey NONE = new EquippedSpellKey("", "");

    public EquippedSpellKey {
        Objects.requireNonNull(catalystId, "catalystId");
        Objects.requireNonNull(spellId, "spellId");
        // Each part may be at most 256 characters, and both parts must be empty or both non-empty.
        // Non-empty parts must also pass the namespaced id pattern.
        if (catalystId.length() > 256 || spellId.length() > 256
                || catalystId.isEmpty() != spellId.isEmpty()
                || (!catalystId.isEmpty() && (!validId(catalystId) || !validId(spellId)))) {
            throw new IllegalArgumentException("Invalid equipped spell identity");
        }
    }

    public boolean isNone() {
        return catalystId.isEmpty();
    }

    private static boolean validId(String value) {
        // A lowercase namespace of letters, digits, '_', '.' or '-', then a colon, then a path
        // that may also contain '/'.
        return value.matches("[a-z0-9_.-]+:[a-z0-9/._-]+");
    }

    /**
     * Null or invalid stored values become NONE instead of throwing, so corrupt saved state
     * returns to the free hand.
     */
    public static EquippedSpellKey fromStored(String catalyst, String spell) {
        if (catalyst == null || spell == null) {
            return NONE;
        }
        try {
            return new EquippedSpellKey(catalyst, spell);
        } catch (IllegalArgumentException ignored) {
            return NONE;
        }
    }

    @Override
    public int compareTo(EquippedSpellKey other) {
        // Plain String ordering, so ids compare by character code and not by locale.
        int catalyst = catalystId.compareTo(other.catalystId);
        return catalyst != 0 ? catalyst : spellId.compareTo(other.spellId);
    }
}
