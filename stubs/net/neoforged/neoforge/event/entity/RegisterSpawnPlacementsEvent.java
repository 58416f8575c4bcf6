// Stand-in for NeoForge's RegisterSpawnPlacementsEvent: posted on the mod bus once for mods to register where and
// under which rules their entity types spawn naturally.
package net.neoforged.neoforge.event.entity;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.SpawnPlacementType;
import net.minecraft.world.entity.SpawnPlacements;
import net.minecraft.world.level.levelgen.Heightmap;
import net.neoforged.bus.api.Event;

public class RegisterSpawnPlacementsEvent extends Event {
    public <T extends Entity> void register(EntityType<T> type, SpawnPlacementType placement, Heightmap.Types heightmap,
                                            SpawnPlacements.SpawnPredicate<T> predicate, Operation operation) {
        // The operation is ignored; every call replaces.
        SpawnPlacements.register(type, placement, heightmap, predicate);
    }

    /** Only REPLACE: the mod registers its own types, which have no placement to combine with. */
    public enum Operation {
        REPLACE
    }
}
