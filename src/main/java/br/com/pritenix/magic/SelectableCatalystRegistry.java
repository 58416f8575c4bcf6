/*
 * Keeps a global set of catalysts keyed by unique id, plus a copy sorted by priority that lookups
 * iterate. Registration is allowed until freeze() is called. Each registration rebuilds the sorted
 * list under the class lock and publishes it through a volatile field, so heldBy can read it
 * without locking.
 */
package br.com.pritenix.magic;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;

import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public final class SelectableCatalystRegistry {
    private static final Map<Identifier, SelectableCatalyst> BY_ID = new LinkedHashMap<>();
    /**
     * The list is replaced as a whole and never changed in place, so a reader always sees a
     * complete list.
     */
    private static volatile List<SelectableCatalyst> ordered = List.of();
    private static boolean frozen;

    private SelectableCatalystRegistry() {
    }

    public static synchronized void register(SelectableCatalyst catalyst) {
        Objects.requireNonNull(catalyst, "catalyst");
        Identifier id = Objects.requireNonNull(catalyst.id(), "catalyst.id");
        if (frozen) {
            throw new IllegalStateException("Catalyst registry is already frozen");
        }
        SelectableCatalyst previous = BY_ID.get(id);
        if (previous != null) {
            throw new IllegalStateException("Duplicate catalyst id: " + id);
        }
        BY_ID.put(id, catalyst);
        ArrayList<SelectableCatalyst> values = new ArrayList<>(BY_ID.values());
        // Sorts highest priority first. The sort is stable, so equal priorities keep the
        // LinkedHashMap's registration order: A, B, C with priorities 0, 5, 0 become B, A, C.
        values.sort(Comparator.comparingInt(SelectableCatalyst::priority).reversed());
        ordered = List.copyOf(values);
    }

    /**
     * Registers each element separately, so a duplicate or frozen error partway through leaves the
     * earlier elements registered.
     */
    public static void registerAll(Collection<? extends SelectableCatalyst> catalysts) {
        catalysts.forEach(SelectableCatalystRegistry::register);
    }

    public static synchronized void freeze() {
        frozen = true;
    }

    public static synchronized boolean isFrozen() {
        return frozen;
    }

    /** Immutable view, highest priority first. */
    public static synchronized List<SelectableCatalyst> snapshot() {
        return ordered;
    }

    public static synchronized Optional<SelectableCatalyst> byId(Identifier id) {
        Objects.requireNonNull(id, "id");
        return Optional.ofNullable(BY_ID.get(id));
    }

    /**
     * The main hand is searched across all catalysts before the offhand, so a low-priority
     * main-hand match beats a high-priority offhand one. Offhand matches also require
     * supportsOffhand().
     */
    public static Optional<SelectableCatalyst> heldBy(Player player) {
        ItemStack mainHand = player.getMainHandItem();
        for (SelectableCatalyst catalyst : ordered) {
            if (catalyst.matches(mainHand)) {
                return Optional.of(catalyst);
            }
        }
        ItemStack offHand = player.getOffhandItem();
        for (SelectableCatalyst catalyst : ordered) {
            if (catalyst.supportsOffhand() && catalyst.matches(offHand)) {
                return Optional.of(catalyst);
            }
        }
        return Optional.empty();
    }
}
