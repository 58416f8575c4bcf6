/*
 * Holds one static Access adapter that supplies a player's equipped spell entries, selected key
 * and cooldown end tick. Until initialize runs, every query falls back to an empty list, NONE or
 * 0. usesEquippedContext combines these entries with the held catalyst registry.
 */
package br.com.pritenix.api.spell;

import br.com.pritenix.magic.SelectableCatalystRegistry;
import br.com.pritenix.magic.SelectableSpell;

import java.util.List;
import java.util.Objects;

import net.minecraft.world.entity.player.Player;

/** Client-readable access to the spells offered by equipped catalysts. */
public final class EquippedSpellAccess {
    private static Access access;

    private EquippedSpellAccess() {
    }

    public static void initialize(Access adapter) {
        // A later call replaces the earlier adapter. A null adapter throws NullPointerException
        // and leaves the previous one in place.
        access = Objects.requireNonNull(adapter);
    }

    public static List<Entry> entries(Player player) {
        return access == null ? List.of() : access.entries(player);
    }

    public static EquippedSpellKey selected(Player player) {
        return access == null ? EquippedSpellKey.NONE : access.selected(player);
    }

    public static long cooldownUntil(Player player) {
        return access == null ? 0L : access.cooldownUntil(player);
    }

    /** True only when no selectable catalyst is held but at least one equipped catalyst offers a spell. */
    public static boolean usesEquippedContext(Player player) {
        return SelectableCatalystRegistry.heldBy(player).isEmpty() && !entries(player).isEmpty();
    }

    /**
     * One offered spell, tying the key used for selection to the catalyst and the spell that the
     * HUD draws.
     */
    public record Entry(EquippedSpellKey key, EquippedCatalyst catalyst, SelectableSpell spell) {
    }

    public interface Access {
        List<Entry> entries(Player player);

        EquippedSpellKey selected(Player player);

        long cooldownUntil(Player player);
    }
}
