/*
 * Chooses whether a connection's item filters act as a whitelist or a blacklist, with a string
 * codec and a toggle between the two.
 */
package br.com.pritenix.machine.arcane;

import com.mojang.serialization.Codec;

public enum ArcaneItemFilterMode {
    WHITELIST("whitelist"),
    BLACKLIST("blacklist");

    public static final Codec<ArcaneItemFilterMode> CODEC = Codec.STRING.xmap(
            ArcaneItemFilterMode::byName,
            ArcaneItemFilterMode::serializedName);

    private final String serializedName;

    ArcaneItemFilterMode(String serializedName) {
        this.serializedName = serializedName;
    }

    public String serializedName() {
        return serializedName;
    }

    public ArcaneItemFilterMode next() {
        return this == WHITELIST ? BLACKLIST : WHITELIST;
    }

    /**
     * With no filters set, every item passes in either mode; otherwise whitelist passes only
     * listed items and blacklist only unlisted ones.
     */
    public boolean permits(boolean listed, boolean hasFilters) {
        if (!hasFilters) {
            return true;
        }
        return this == WHITELIST ? listed : !listed;
    }

    public static ArcaneItemFilterMode byName(String name) {
        for (ArcaneItemFilterMode mode : values()) {
            if (mode.serializedName.equals(name)) {
                return mode;
            }
        }
        // Unknown or null names fall back to WHITELIST, the same default ArcaneChannelConnection
        // uses.
        return WHITELIST;
    }
}
