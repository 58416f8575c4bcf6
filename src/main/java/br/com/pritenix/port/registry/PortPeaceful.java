package br.com.pritenix.port.registry;

import java.util.Set;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.entity.EntityType;

/**
 * Decides whether a mob type counts as peaceful-allowed: it must be in a friendly
 * category and not be listed in {@link #NOT_IN_PEACEFUL}.
 */
public final class PortPeaceful {

    /** Friendly-category mobs that are excluded anyway. */
    private static final Set<String> NOT_IN_PEACEFUL = Set.of(
            "arcane_realms:permafrost_sentinel");

    /**
     * Static helper only; not instantiable.
     */
    private PortPeaceful() {
    }

    public static boolean allowed(EntityType<?> type) {
        // Friendly category is checked first; the exclusion list then compares full namespace:path
        // keys, so entries need the namespace.
        return type.getCategory().isFriendly()
                && !NOT_IN_PEACEFUL.contains(
                        BuiltInRegistries.ENTITY_TYPE.getKey(type).toString());
    }
}
