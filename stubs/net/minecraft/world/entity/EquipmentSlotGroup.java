// Stand-in for the game's EquipmentSlotGroup: where an item must be worn or held for its modifiers to apply.
package net.minecraft.world.entity;

public enum EquipmentSlotGroup {
    MAINHAND
}
