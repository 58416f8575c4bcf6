package br.com.pritenix.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * The shaft of a deepslate column: a 10-pixel square post through the whole block height, so it
 * stacks on a base, on itself and under a capital.
 */
public class DeepslatePillarBlock extends Block {
    /**
     * It spans the full 0..16 height on the 3..13 footprint shared with the base's and capital's
     * shafts, so stacked pieces line up flush.
     */
    private static final VoxelShape SHAPE = Block.box(3, 0, 3, 13, 16, 13);

    public DeepslatePillarBlock(Properties properties) {
        super(properties);
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return SHAPE;
    }
}
