/*
 * Ritual phases. serializedName gives the lowercase constant name, and byName reverses it,
 * returning INACTIVE for unknown or null names instead of failing.
 */
package br.com.pritenix.ritual;

import java.util.Locale;

public enum BossRitualPhase {
    INACTIVE,
    CHANNELING,
    CONCLUDING;

    public String serializedName() {
        return name().toLowerCase(Locale.ROOT);
    }

    public static BossRitualPhase byName(String name) {
        for (BossRitualPhase phase : values()) {
            if (phase.serializedName().equals(name)) {
                return phase;
            }
        }
        return INACTIVE;
    }
}
