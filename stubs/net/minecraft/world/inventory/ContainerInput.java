// Stand-in for the game's ContainerInput (click kinds): pick up/put down, shift-click, hotbar swap, creative clone, throw, double-click collect.
package net.minecraft.world.inventory;

public enum ContainerInput {
    PICKUP,
    QUICK_MOVE,
    SWAP,
    CLONE,
    THROW,
    PICKUP_ALL
}
