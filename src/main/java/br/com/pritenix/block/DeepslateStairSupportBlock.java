package br.com.pritenix.block;

import net.minecraft.core.Direction;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.EnumProperty;

/**
 * A deepslate bracket set under a stair. Its FACING is the horizontal direction it was placed
 * from, so it turns the same way as the stair the player places from the same spot.
 */
public class DeepslateStairSupportBlock extends Block {
    public static final EnumProperty<Direction> FACING = BlockStateProperties.HORIZONTAL_FACING;

    public DeepslateStairSupportBlock(Properties properties) {
        super(properties);
        // NORTH applies only to states built without going through getStateForPlacement.
        registerDefaultState(defaultBlockState().setValue(FACING, Direction.NORTH));
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        // This is the direction the player faces, not the clicked face, so clicking the side of a
        // block does not change which way the bracket turns.
        return defaultBlockState().setValue(FACING, context.getHorizontalDirection());
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        // The Block constructor calls this before the constructor body runs, so FACING already
        // exists when the default state is set.
        builder.add(FACING);
    }
}
