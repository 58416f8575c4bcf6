// Stand-in for the game's EntitySpawnReason.
package net.minecraft.world.entity;

public enum EntitySpawnReason {
    NATURAL, STRUCTURE, SPAWN_ITEM_USE, COMMAND, TRIGGERED, LOAD
}
