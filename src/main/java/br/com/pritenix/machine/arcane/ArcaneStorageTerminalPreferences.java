/*
 * Stores the storage terminal's view preferences as an immutable record with a map codec: sort
 * mode, direction, the network-first flag and a favorites list. Each toggle returns a new instance
 * built through the constructor. The constructor pins the data version, defaults a null sort mode,
 * and removes duplicate and null favorites, keeping at most 128.
 */
package br.com.pritenix.machine.arcane;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;

import net.minecraft.resources.Identifier;

public record ArcaneStorageTerminalPreferences(
        int dataVersion,
        SortMode sortMode,
        boolean descending,
        boolean networkFirst,
        List<Identifier> favorites) {
    public static final int CURRENT_DATA_VERSION = 1;
    public static final ArcaneStorageTerminalPreferences DEFAULT =
            new ArcaneStorageTerminalPreferences(CURRENT_DATA_VERSION, SortMode.AMOUNT, true, true, List.of());

    /**
     * Absent fields decode to the same values that DEFAULT holds.
     */
    public static final MapCodec<ArcaneStorageTerminalPreferences> MAP_CODEC = RecordCodecBuilder.mapCodec(instance -> instance.group(
            Codec.INT.optionalFieldOf("data_version", CURRENT_DATA_VERSION)
                    .forGetter(ArcaneStorageTerminalPreferences::dataVersion),
            SortMode.CODEC.optionalFieldOf("sort_mode", SortMode.AMOUNT)
                    .forGetter(ArcaneStorageTerminalPreferences::sortMode),
            Codec.BOOL.optionalFieldOf("descending", true)
                    .forGetter(ArcaneStorageTerminalPreferences::descending),
            Codec.BOOL.optionalFieldOf("network_first", true)
                    .forGetter(ArcaneStorageTerminalPreferences::networkFirst),
            Identifier.CODEC.listOf().optionalFieldOf("favorites", List.of())
                    .forGetter(ArcaneStorageTerminalPreferences::favorites)).apply(instance,
                    ArcaneStorageTerminalPreferences::new));

    public static final Codec<ArcaneStorageTerminalPreferences> CODEC = MAP_CODEC.codec();

    public ArcaneStorageTerminalPreferences {
        // Any incoming version, including a decoded one, is overwritten, so re-encoding always
        // writes CURRENT_DATA_VERSION.
        dataVersion = CURRENT_DATA_VERSION;
        sortMode = sortMode == null ? SortMode.AMOUNT : sortMode;
        // Duplicates and nulls are dropped and first-seen order is kept, up to 128 distinct ids;
        // for example, 130 distinct ids keep the first 128.
        LinkedHashSet<Identifier> sanitized = new LinkedHashSet<>();
        if (favorites != null) {
            for (Identifier favorite : favorites) {
                if (favorite != null && sanitized.size() < 128) {
                    sanitized.add(favorite);
                }
            }
        }
        favorites = List.copyOf(sanitized);
    }

    /**
     * Changing the sort mode also resets the direction: descending only for AMOUNT and ascending
     * otherwise. Going from AMOUNT to NAME therefore yields ascending.
     */
    public ArcaneStorageTerminalPreferences cycleSortMode() {
        SortMode next = sortMode.next();
        return new ArcaneStorageTerminalPreferences(CURRENT_DATA_VERSION, next,
                next == SortMode.AMOUNT, networkFirst, favorites);
    }

    public ArcaneStorageTerminalPreferences toggleDirection() {
        return new ArcaneStorageTerminalPreferences(CURRENT_DATA_VERSION, sortMode, !descending,
                networkFirst, favorites);
    }

    public ArcaneStorageTerminalPreferences toggleCraftingSource() {
        return new ArcaneStorageTerminalPreferences(CURRENT_DATA_VERSION, sortMode, descending,
                !networkFirst, favorites);
    }

    /**
     * Removes the id if present, or otherwise appends it. When 128 favorites already exist, an add
     * returns this unchanged.
     */
    public ArcaneStorageTerminalPreferences toggleFavorite(Identifier itemId) {
        if (itemId == null) {
            return this;
        }

        LinkedHashSet<Identifier> updated = new LinkedHashSet<>(favorites);
        if (!updated.remove(itemId)) {
            if (updated.size() >= 128) {
                return this;
            }
            updated.add(itemId);
        }

        return new ArcaneStorageTerminalPreferences(CURRENT_DATA_VERSION, sortMode, descending,
                networkFirst, List.copyOf(updated));
    }

    public boolean isFavorite(Identifier itemId) {
        return itemId != null && favorites.contains(itemId);
    }

    public enum SortMode {
        AMOUNT("amount"),
        NAME("name"),
        MOD("mod"),
        REGISTRY_ID("registry_id");

        public static final Codec<SortMode> CODEC = Codec.STRING.xmap(
                SortMode::fromSerializedName,
                SortMode::serializedName);

        private final String serializedName;

        SortMode(String serializedName) {
            this.serializedName = serializedName;
        }

        public String serializedName() {
            return serializedName;
        }

        public SortMode next() {
            SortMode[] values = values();
            // Wraps around at the end, so REGISTRY_ID is followed by AMOUNT.
            return values[(ordinal() + 1) % values.length];
        }

        public static SortMode fromOrdinal(int ordinal) {
            SortMode[] values = values();
            // Out-of-range ordinals such as -1 or 4 give AMOUNT.
            return ordinal >= 0 && ordinal < values.length ? values[ordinal] : AMOUNT;
        }

        private static SortMode fromSerializedName(String value) {
            // Lowercasing with Locale.ROOT makes matching case-insensitive regardless of the
            // default locale. Null or unknown names give AMOUNT.
            String normalized = value == null ? "" : value.toLowerCase(Locale.ROOT);
            for (SortMode mode : values()) {
                if (mode.serializedName.equals(normalized)) {
                    return mode;
                }
            }
            return AMOUNT;
        }
    }
}
