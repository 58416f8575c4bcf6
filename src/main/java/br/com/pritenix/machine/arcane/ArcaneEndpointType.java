/*
 * Lists the block kinds that can join an arcane channel, each with a serialized name, a
 * translation key and flags saying whether it carries energy, items or both.
 */
package br.com.pritenix.machine.arcane;

import com.mojang.serialization.Codec;

public enum ArcaneEndpointType {
    /**
     * Every type carries energy; only the battery and the storage terminal carry no items, so
     * ArcaneChannelKind.ITEMS rejects those two.
     */
    ENERGY_BATTERY("energy_battery", true, false),
    ARCANE_FURNACE("arcane_furnace", true, true),
    CRUSHER("crusher", true, true),
    ENERGIZER("energizer", true, true),
    CRYSTAL_GROWTH_CHAMBER("crystal_growth_chamber", true, true),
    ARCANE_STORAGE_TERMINAL("arcane_storage_terminal", true, false),
    UNIVERSAL_ARCANE_CONNECTOR("universal_arcane_connector", true, true);

    public static final Codec<ArcaneEndpointType> CODEC =
            Codec.STRING.xmap(ArcaneEndpointType::byName, ArcaneEndpointType::serializedName);

    private final String serializedName;
    private final boolean energy;
    private final boolean items;

    ArcaneEndpointType(String serializedName, boolean energy, boolean items) {
        this.serializedName = serializedName;
        this.energy = energy;
        this.items = items;
    }

    public String serializedName() {
        return serializedName;
    }

    public boolean supportsEnergy() {
        return energy;
    }

    public boolean supportsItems() {
        return items;
    }

    public String translationKey() {
        return "machine.arcane_realms.endpoint." + serializedName;
    }

    public static ArcaneEndpointType byName(String name) {
        for (ArcaneEndpointType type : values()) {
            if (type.serializedName.equals(name)) {
                return type;
            }
        }
        // Unknown or null names fall back to ARCANE_FURNACE instead of failing.
        return ARCANE_FURNACE;
    }
}
