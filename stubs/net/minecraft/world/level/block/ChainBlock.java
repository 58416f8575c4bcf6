// Stand-in for the game's ChainBlock: a pillar along the axis it was placed on.
package net.minecraft.world.level.block;

public class ChainBlock extends RotatedPillarBlock {
    public ChainBlock(Properties properties) {
        super(properties);
    }
}
