// Stand-in for the game's LanternBlock: only the constructor this mod calls.
package net.minecraft.world.level.block;

public class LanternBlock extends Block {
    /**
     * Unlike the game's lantern, this has no HANGING or WATERLOGGED property and no survival
     * check.
     */
    public LanternBlock(Properties properties) {
        super(properties);
    }
}
