/*
 * Boots the host and reads the built-in registries, keeping only arcane_realms entries in the
 * order keySet iterates them. The nine machines must lead the block and block-entity registries,
 * and the first eight of them must lead the menus. Each machine must also have an item. The mod's
 * recipe types and serializers must be exactly crushing, energizing and crystal_growing.
 */
package br.com.pritenix.neoforge;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.stream.StreamSupport;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import org.junit.jupiter.api.Test;
import standin.StandInHost;

class PriteNixNeoForgeTest {
    private static final List<String> MACHINES = List.of("crusher", "arcane_furnace", "energy_battery", "energizer",
            "crystal_growth_chamber", "arcane_coordinator", "arcane_container", "arcane_storage_terminal",
            "universal_arcane_connector");

    @Test
    void theStartRegistersTheMachinesTheirItemsAndRecipeTypes() {
        StandInHost.boot();
        assertEquals(MACHINES, modPaths(BuiltInRegistries.BLOCK).subList(0, 9));
        assertEquals(MACHINES, modPaths(BuiltInRegistries.BLOCK_ENTITY_TYPE).subList(0, 9));
        // Only the first eight positions are compared for menus, so the list's ninth name is not
        // checked there.
        assertEquals(MACHINES.subList(0, 8), modPaths(BuiltInRegistries.MENU).subList(0, 8));
        // containsAll checks only that each machine has an item, not their order.
        assertTrue(modPaths(BuiltInRegistries.ITEM).containsAll(MACHINES));
        assertEquals(List.of("crushing", "energizing", "crystal_growing"), modPaths(BuiltInRegistries.RECIPE_TYPE));
        assertEquals(List.of("crushing", "energizing", "crystal_growing"), modPaths(BuiltInRegistries.RECIPE_SERIALIZER));
    }

    private static List<String> modPaths(Registry<?> registry) {
        // Streams the registry's keys without parallelism, keeps the arcane_realms namespace, and
        // returns the paths.
        return StreamSupport.stream(registry.keySet().spliterator(), false)
                .filter(id -> id.getNamespace().equals("arcane_realms"))
                .map(Identifier::getPath)
                .toList();
    }
}
