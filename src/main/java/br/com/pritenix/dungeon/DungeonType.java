/*
 * Lists the dungeon kinds, each with a numeric id sent over the network and a path. The path
 * yields its structure registry key and its translation keys. `byNetworkId` maps a received id
 * back to a type.
 */
package br.com.pritenix.dungeon;

import br.com.pritenix.machine.TechnologyContentIds;

import java.util.Arrays;
import java.util.Optional;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.levelgen.structure.Structure;

public enum DungeonType {
    CRYSTAL_DUNGEON(0, "crystal_dungeon");

    private final int networkId;
    private final String path;
    private final ResourceKey<Structure> structureKey;

    DungeonType(int networkId, String path) {
        this.networkId = networkId;
        this.path = path;
        // The key is built once at enum initialisation from the same path the translation keys
        // use, so changing a path changes all of them together.
        this.structureKey = ResourceKey.create(Registries.STRUCTURE, TechnologyContentIds.id(path));
    }

    public int networkId() {
        return networkId;
    }

    public ResourceKey<Structure> structureKey() {
        return structureKey;
    }

    public String translationKey() {
        return "dungeon.arcane_realms." + path;
    }

    public String descriptionKey() {
        return "screen.arcane_realms.dungeon_finder." + path + ".description";
    }

    /**
     * Linear scan over the constants: for duplicate ids the first declared wins, and an unknown id
     * gives an empty `Optional`.
     */
    public static Optional<DungeonType> byNetworkId(int networkId) {
        return Arrays.stream(values())
                .filter(type -> type.networkId == networkId)
                .findFirst();
    }
}
