// Stand-in for the game's ToolMaterial: tier data a tool item is built from.
package net.minecraft.world.item;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.Block;

/**
 * The game's material also holds durability and damage.
 */
public record ToolMaterial(TagKey<Block> incorrectBlocksForDrops, float speed) {
    public static final ToolMaterial DIAMOND = new ToolMaterial(
            TagKey.create(Registries.BLOCK, Identifier.fromNamespaceAndPath("minecraft", "incorrect_for_diamond_tool")),
            8.0F);
}
