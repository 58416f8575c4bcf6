// Stand-in for the game's Tool component: which blocks a tool mines and drops, by block tag.
package net.minecraft.world.item.component;

import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

public record Tool(TagKey<Block> incorrectForDrops, TagKey<Block> mineable, float miningSpeed) {
    public boolean isCorrectForDrops(BlockState state) {
        return !state.is(incorrectForDrops) && state.is(mineable);
    }
}
