package br.com.pritenix.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * The foot of a deepslate column: a full-width plinth 4 pixels high with the shaft rising from it.
 */
public class DeepslatePillarBaseBlock extends Block {
    /**
     * Box units are pixels, 16 per block. The plinth fills heights 0..4, and the shaft is 10 wide
     * (3..13), the same footprint as DeepslatePillarBlock's post.
     */
    private static final VoxelShape SHAPE = Shapes.or(Block.box(0, 0, 0, 16, 4, 16), Block.box(3, 4, 3, 13, 16, 13));

    public DeepslatePillarBaseBlock(Properties properties) {
        super(properties);
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return SHAPE;
    }
}
