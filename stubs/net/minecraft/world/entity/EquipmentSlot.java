// Stand-in for the game's EquipmentSlot: the hand slots this mod's mobs set drop chances for.
package net.minecraft.world.entity;

public enum EquipmentSlot {
    MAINHAND, OFFHAND
}
