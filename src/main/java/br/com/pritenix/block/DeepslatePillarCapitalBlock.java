package br.com.pritenix.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * The head of a deepslate column: the shaft below and a full-width slab 4 pixels high on top, so
 * what the column carries rests on a full face.
 */
public class DeepslatePillarCapitalBlock extends Block {
    /**
     * The shaft runs from 0 to 12 and the slab from 12 to 16, so they meet without overlap. The
     * shaft keeps the plain pillar's 3..13 footprint, so the joint below is flush.
     */
    private static final VoxelShape SHAPE = Shapes.or(Block.box(3, 0, 3, 13, 12, 13), Block.box(0, 12, 0, 16, 16, 16));

    public DeepslatePillarCapitalBlock(Properties properties) {
        super(properties);
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return SHAPE;
    }
}
