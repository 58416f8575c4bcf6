/*
 * Names the two channel kinds, energy and items, with a string codec and translation keys built
 * from each serialized name.
 */
package br.com.pritenix.machine.arcane;

import com.mojang.serialization.Codec;

public enum ArcaneChannelKind {
    ENERGY("energy"),
    ITEMS("items");

    public static final Codec<ArcaneChannelKind> CODEC = Codec.STRING.xmap(
            ArcaneChannelKind::byName,
            ArcaneChannelKind::serializedName);

    private final String serializedName;

    ArcaneChannelKind(String serializedName) {
        this.serializedName = serializedName;
    }

    public String serializedName() {
        return serializedName;
    }

    public String translationKey() {
        return "machine.arcane_realms.channel." + serializedName;
    }

    public boolean supports(ArcaneEndpointType type) {
        // ENERGY checks the endpoint type's energy flag; ITEMS, the only other kind, checks its
        // item flag.
        return this == ENERGY ? type.supportsEnergy() : type.supportsItems();
    }

    public static ArcaneChannelKind byName(String name) {
        for (ArcaneChannelKind kind : values()) {
            if (kind.serializedName.equals(name)) {
                return kind;
            }
        }
        // Unknown or null names decode to ENERGY instead of failing.
        return ENERGY;
    }
}
