// Stand-in for the game's EntitySpawnReason.
package net.minecraft.world.entity;

public enum EntitySpawnReason {
    NATURAL, SPAWNER, STRUCTURE, MOB_SUMMONED, SPAWN_ITEM_USE, COMMAND, TRIGGERED, EVENT, LOAD
}
