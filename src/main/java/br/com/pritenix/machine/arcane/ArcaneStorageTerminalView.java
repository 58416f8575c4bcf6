/*
 * Builds the list a storage terminal shows: apply drops unusable entries, keeps those matching a
 * search query, sorts them by the preferences' sort mode and returns an unmodifiable list. matches
 * and comparator both read the item's registry identifier through itemId. The query and any
 * compared names pass through normalize, so matching and name ordering ignore case and surrounding
 * whitespace. The class holds no state and cannot be instantiated.
 */
package br.com.pritenix.machine.arcane;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;

/** Immutable, filtered and sorted display projection of arcane-storage entries. */
public final class ArcaneStorageTerminalView {
    private ArcaneStorageTerminalView() {
    }

    /**
     * Drops null, empty and zero-amount entries and those not matching the query, then sorts with
     * favorites first. A query token starting with '@' matches the item's namespace.
     */
    public static List<ArcaneStorageOperations.StackEntry> apply(
            List<ArcaneStorageOperations.StackEntry> source,
            ArcaneStorageTerminalPreferences preferences,
            String query) {
        // Null preferences fall back to DEFAULT, so comparator never has to handle null.
        ArcaneStorageTerminalPreferences safePreferences = preferences == null
                ? ArcaneStorageTerminalPreferences.DEFAULT : preferences;
        // Normalizing once here turns a null or blank query into "", which matches accepts for
        // every entry without splitting.
        String normalizedQuery = normalize(query);
        List<ArcaneStorageOperations.StackEntry> result = new ArrayList<>();
        if (source != null) {
            for (ArcaneStorageOperations.StackEntry entry : source) {
                if (entry != null && !entry.prototype().isEmpty() && entry.amount() > 0L
                        && matches(entry, normalizedQuery)) {
                    result.add(entry);
                }
            }
        }
        result.sort(comparator(safePreferences));
        // List.copyOf rejects null elements, so nulls must be dropped first, as the filter above
        // does; the returned list cannot be modified by callers.
        return List.copyOf(result);
    }

    private static boolean matches(ArcaneStorageOperations.StackEntry entry, String query) {
        if (query.isEmpty()) {
            return true;
        }

        Identifier itemId = itemId(entry);
        String registryId = normalize(itemId.toString());
        String namespace = normalize(itemId.getNamespace());
        String path = normalize(itemId.getPath());
        String descriptionId = normalize(entry.prototype().getItem().getDescriptionId());
        String displayName = normalize(entry.prototype().getHoverName().getString());
        // Tokens are combined with AND. For "iron @minecraft", an entry is kept only if its
        // namespace contains "minecraft" and its id, path, description id or display name contains
        // "iron".
        for (String token : query.split("\\s+")) {
            if (token.isEmpty()) {
                continue;
            }
            if (token.charAt(0) == '@') {
                String requestedNamespace = token.substring(1);
                // A bare "@" leaves an empty namespace request, which rejects every entry.
                if (requestedNamespace.isEmpty() || !namespace.contains(requestedNamespace)) {
                    return false;
                }
            } else if (!registryId.contains(token) && !path.contains(token)
                    && !descriptionId.contains(token) && !displayName.contains(token)) {
                return false;
            }
        }
        return true;
    }

    private static Comparator<ArcaneStorageOperations.StackEntry> comparator(
            ArcaneStorageTerminalPreferences preferences) {
        Comparator<ArcaneStorageOperations.StackEntry> primary = switch (preferences.sortMode()) {
            case AMOUNT -> Comparator.comparingLong(ArcaneStorageOperations.StackEntry::amount);
            // Uses the normalized hover name, so "Iron" and "iron" sort together.
            case NAME -> Comparator.comparing(entry -> normalize(entry.prototype().getHoverName().getString()));
            case MOD -> Comparator.<ArcaneStorageOperations.StackEntry, String>comparing(
                            entry -> itemId(entry).getNamespace())
                    .thenComparing(entry -> itemId(entry).getPath());
            case REGISTRY_ID -> Comparator.comparing(entry -> itemId(entry).toString());
        };
        // Only the primary key is reversed, so favorites still come first and the tie-breaker
        // stays ascending.
        if (preferences.descending()) {
            primary = primary.reversed();
        }
        Comparator<ArcaneStorageOperations.StackEntry> favoritesFirst =
                Comparator.comparing(entry -> !preferences.isFavorite(itemId(entry)));
        // Tie-breaker for entries equal under the chosen mode, such as equal amounts. It orders
        // them by registry id, then by item-and-components hash, so the order repeats between
        // calls.
        Comparator<ArcaneStorageOperations.StackEntry> deterministic =
                Comparator.<ArcaneStorageOperations.StackEntry, String>comparing(
                                entry -> itemId(entry).toString())
                        .thenComparingInt(entry -> ItemStack.hashItemAndComponents(entry.prototype()));
        return favoritesFirst.thenComparing(primary).thenComparing(deterministic);
    }

    private static Identifier itemId(ArcaneStorageOperations.StackEntry entry) {
        return BuiltInRegistries.ITEM.getKey(entry.prototype().getItem());
    }

    private static String normalize(String value) {
        // Locale.ROOT keeps lower-casing the same whatever the default locale is.
        return value == null ? "" : value.strip().toLowerCase(Locale.ROOT);
    }
}
