package br.com.pritenix.machine.block;

import br.com.pritenix.machine.block.entity.UniversalArcaneConnectorBlockEntity;
import br.com.pritenix.machine.registry.TechnologyBlockEntities;

import com.mojang.serialization.MapCodec;

import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jetbrains.annotations.Nullable;

/**
 * Plate that attaches to any face of a foreign block and relays that block into the arcane
 * network. FACING points away from the attached block, which lies on the opposite side; the
 * connector has no menu and no light.
 */
public final class UniversalArcaneConnectorBlock extends BaseEntityBlock {
    public static final MapCodec<UniversalArcaneConnectorBlock> CODEC = simpleCodec(UniversalArcaneConnectorBlock::new);
    /**
     * All six directions, unlike the horizontal FACING of the machines, so plates can sit on
     * floors and ceilings.
     */
    public static final EnumProperty<Direction> FACING = BlockStateProperties.FACING;
    /**
     * The plate spans the model's extent, 4 to 12 across and 4 pixels deep against the attached
     * block. With NORTH the attached block is to the south, so the plate occupies z 12 to 16.
     */
    private static final Map<Direction, VoxelShape> SHAPES = Map.of(
            Direction.NORTH, Block.box(4.0D, 4.0D, 12.0D, 12.0D, 12.0D, 16.0D),
            Direction.SOUTH, Block.box(4.0D, 4.0D, 0.0D, 12.0D, 12.0D, 4.0D),
            Direction.EAST, Block.box(0.0D, 4.0D, 4.0D, 4.0D, 12.0D, 12.0D),
            Direction.WEST, Block.box(12.0D, 4.0D, 4.0D, 16.0D, 12.0D, 12.0D),
            Direction.UP, Block.box(4.0D, 0.0D, 4.0D, 12.0D, 4.0D, 12.0D),
            Direction.DOWN, Block.box(4.0D, 12.0D, 4.0D, 12.0D, 16.0D, 12.0D));

    public UniversalArcaneConnectorBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // The default faces NORTH, which means attached to the block on its south side.
        registerDefaultState(stateDefinition.any().setValue(FACING, Direction.NORTH));
    }

    @Override
    protected MapCodec<? extends BaseEntityBlock> codec() {
        return CODEC;
    }

    /**
     * Clicking the top of a block gives UP, so the plate lies on that block with its shape at y 0
     * to 4.
     */
    @Nullable
    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        // The plate mounts on the clicked block and faces away from it, on walls, floors and
        // ceilings alike.
        return defaultBlockState().setValue(FACING, context.getClickedFace());
    }

    @Override
    protected RenderShape getRenderShape(BlockState state) {
        return RenderShape.MODEL;
    }

    @Override
    protected VoxelShape getShape(
            BlockState state,
            BlockGetter level,
            BlockPos position,
            CollisionContext context) {
        // SHAPES has an entry for every direction, so this lookup never returns null; outline,
        // collision and occlusion share the same plate.
        return SHAPES.get(state.getValue(FACING));
    }

    @Override
    protected VoxelShape getCollisionShape(
            BlockState state,
            BlockGetter level,
            BlockPos position,
            CollisionContext context) {
        return SHAPES.get(state.getValue(FACING));
    }

    @Override
    protected VoxelShape getOcclusionShape(BlockState state) {
        // The plate covers only the middle of the face, so the attached block's face around it is
        // still drawn.
        return SHAPES.get(state.getValue(FACING));
    }

    @Override
    public BlockState rotate(BlockState state, Rotation rotation) {
        // Vertical facings are left unchanged by a rotation about the vertical axis.
        return state.setValue(FACING, rotation.rotate(state.getValue(FACING)));
    }

    @Override
    public BlockState mirror(BlockState state, Mirror mirror) {
        // Mirroring becomes a rotation of FACING; a front-back mirror turns EAST into WEST, while
        // the vertical facings stay as they are.
        return state.rotate(mirror.getRotation(state.getValue(FACING)));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        // FACING is the only property; unlike the machines, the connector has no ACTIVE state.
        builder.add(new Property<?>[]{FACING});
    }

    @Nullable
    @Override
    public BlockEntity newBlockEntity(BlockPos position, BlockState state) {
        return new UniversalArcaneConnectorBlockEntity(position, state);
    }

    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(
            Level level,
            BlockState state,
            BlockEntityType<T> type) {
        // The server tick only keeps the connector registered as an endpoint. Clients get no
        // ticker.
        if (level.isClientSide()) {
            return null;
        }
        // createTickerHelper gives null when the queried type is not the connector's type.
        return createTickerHelper(
                type,
                TechnologyBlockEntities.UNIVERSAL_ARCANE_CONNECTOR.get(),
                (tickLevel, position, blockState, blockEntity) ->
                        UniversalArcaneConnectorBlockEntity.serverTick(tickLevel, position, blockState, blockEntity));
    }
}
