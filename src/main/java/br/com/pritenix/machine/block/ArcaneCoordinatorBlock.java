/*
 * Block for the arcane coordinator. Placement chooses floor or wall mode from the clicked face,
 * and FACING and WALL_MOUNTED then select the outline, collision and occlusion shapes from
 * precomputed tables. canSurvive and updateShape remove a wall-mounted block once its backing face
 * is no longer sturdy. On the server, placement by a player makes that player the owner in the
 * block entity, and right-clicking opens the block entity's menu. A server-only ticker drives
 * ArcaneCoordinatorBlockEntity.serverTick.
 */
package br.com.pritenix.machine.block;

import br.com.pritenix.machine.block.entity.ArcaneCoordinatorBlockEntity;
import br.com.pritenix.machine.registry.TechnologyBlockEntities;

import com.mojang.serialization.MapCodec;

import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.ScheduledTickAccess;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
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
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jetbrains.annotations.Nullable;

/**
 * Owner-bound, facing-aware coordinator desk. It stands on the floor with a stepped collision
 * shape, or mounts on a wall when placed against a horizontal face, needing a sturdy support.
 */
public final class ArcaneCoordinatorBlock extends BaseEntityBlock {
    public static final MapCodec<ArcaneCoordinatorBlock> CODEC = simpleCodec(ArcaneCoordinatorBlock::new);
    public static final EnumProperty<Direction> FACING = BlockStateProperties.HORIZONTAL_FACING;
    /**
     * ACTIVE reuses the vanilla lit property. This class only sets its default and never changes
     * it.
     */
    public static final BooleanProperty ACTIVE = BlockStateProperties.LIT;
    public static final BooleanProperty WALL_MOUNTED = BooleanProperty.create("wall_mounted");
    /**
     * A single outline for every floor facing: a full-width box 10.85 pixels tall, the same height
     * as the top step of each collision shape.
     */
    private static final VoxelShape OUTLINE_SHAPE = Block.box(0.0D, 0.0D, 0.0D, 16.0D, 10.85D, 16.0D);
    /**
     * Each floor shape is a 5.25-pixel base slab with three narrower steps rising to 10.85, pushed
     * toward the side opposite FACING. For NORTH, the top step spans z 11.5 to 12.75, near the
     * south edge. The other entries are the same layout rotated.
     */
    private static final Map<Direction, VoxelShape> COLLISION_SHAPES = Map.of(
            Direction.NORTH, Shapes.or(
                    Block.box(0.0D, 0.0D, 0.0D, 16.0D, 5.25D, 16.0D),
                    Block.box(1.5D, 5.25D, 4.5D, 14.5D, 7.25D, 14.0D),
                    Block.box(1.5D, 7.25D, 8.5D, 14.5D, 9.25D, 13.5D),
                    Block.box(1.5D, 9.25D, 11.5D, 14.5D, 10.85D, 12.75D)),
            Direction.SOUTH, Shapes.or(
                    Block.box(0.0D, 0.0D, 0.0D, 16.0D, 5.25D, 16.0D),
                    Block.box(1.5D, 5.25D, 2.0D, 14.5D, 7.25D, 11.5D),
                    Block.box(1.5D, 7.25D, 2.5D, 14.5D, 9.25D, 7.5D),
                    Block.box(1.5D, 9.25D, 3.25D, 14.5D, 10.85D, 4.5D)),
            Direction.EAST, Shapes.or(
                    Block.box(0.0D, 0.0D, 0.0D, 16.0D, 5.25D, 16.0D),
                    Block.box(2.0D, 5.25D, 1.5D, 11.5D, 7.25D, 14.5D),
                    Block.box(2.5D, 7.25D, 1.5D, 7.5D, 9.25D, 14.5D),
                    Block.box(3.25D, 9.25D, 1.5D, 4.5D, 10.85D, 14.5D)),
            Direction.WEST, Shapes.or(
                    Block.box(0.0D, 0.0D, 0.0D, 16.0D, 5.25D, 16.0D),
                    Block.box(4.5D, 5.25D, 1.5D, 14.0D, 7.25D, 14.5D),
                    Block.box(8.5D, 7.25D, 1.5D, 13.5D, 9.25D, 14.5D),
                    Block.box(11.5D, 9.25D, 1.5D, 12.75D, 10.85D, 14.5D)));
    /**
     * Each wall shape is a 3-pixel plate against the support block with a thinner layer in front
     * of it. For NORTH, the plate sits at z 13 to 16 on the south side, where canSurvive looks for
     * support.
     */
    private static final Map<Direction, VoxelShape> WALL_SHAPES = Map.of(
            Direction.NORTH, Shapes.or(
                    Block.box(0.0D, 1.5D, 13.0D, 16.0D, 14.5D, 16.0D),
                    Block.box(1.5D, 2.5D, 11.5D, 14.5D, 13.5D, 13.0D)),
            Direction.SOUTH, Shapes.or(
                    Block.box(0.0D, 1.5D, 0.0D, 16.0D, 14.5D, 3.0D),
                    Block.box(1.5D, 2.5D, 3.0D, 14.5D, 13.5D, 4.5D)),
            Direction.EAST, Shapes.or(
                    Block.box(0.0D, 1.5D, 0.0D, 3.0D, 14.5D, 16.0D),
                    Block.box(3.0D, 2.5D, 1.5D, 4.5D, 13.5D, 14.5D)),
            Direction.WEST, Shapes.or(
                    Block.box(13.0D, 1.5D, 0.0D, 16.0D, 14.5D, 16.0D),
                    Block.box(11.5D, 2.5D, 1.5D, 13.0D, 13.5D, 14.5D)));

    public ArcaneCoordinatorBlock(BlockBehaviour.Properties properties) {
        super(properties);
        registerDefaultState(stateDefinition.any()
                .setValue(FACING, Direction.NORTH)
                .setValue(ACTIVE, false)
                .setValue(WALL_MOUNTED, false));
    }

    @Override
    protected MapCodec<? extends BaseEntityBlock> codec() {
        return CODEC;
    }

    @Nullable
    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        Direction clickedFace = context.getClickedFace();
        // Clicking the side of a block mounts the coordinator on that block, facing away from it.
        // Returning null cancels placement when the clicked face is not sturdy.
        if (clickedFace.getAxis().isHorizontal()) {
            BlockState wallState = defaultBlockState().setValue(FACING, clickedFace).setValue(WALL_MOUNTED, true);
            return wallState.canSurvive(context.getLevel(), context.getClickedPos()) ? wallState : null;
        }
        // Clicks on the top or underside of a block land here. The player's horizontal look
        // direction is reversed so the desk faces back toward them.
        return defaultBlockState()
                .setValue(FACING, context.getHorizontalDirection().getOpposite())
                .setValue(WALL_MOUNTED, false);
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
        return state.getValue(WALL_MOUNTED) ? WALL_SHAPES.get(state.getValue(FACING)) : OUTLINE_SHAPE;
    }

    @Override
    protected VoxelShape getCollisionShape(
            BlockState state,
            BlockGetter level,
            BlockPos position,
            CollisionContext context) {
        // Collision uses the stepped per-facing floor shape rather than the flat outline box.
        // Occlusion below makes the same choice.
        return state.getValue(WALL_MOUNTED) ? WALL_SHAPES.get(state.getValue(FACING)) : COLLISION_SHAPES.get(state.getValue(FACING));
    }

    @Override
    protected VoxelShape getOcclusionShape(BlockState state) {
        return state.getValue(WALL_MOUNTED) ? WALL_SHAPES.get(state.getValue(FACING)) : COLLISION_SHAPES.get(state.getValue(FACING));
    }

    @Override
    protected boolean canSurvive(BlockState state, LevelReader level, BlockPos position) {
        // Floor mode needs no support block.
        if (!state.getValue(WALL_MOUNTED)) {
            return true;
        }
        Direction facing = state.getValue(FACING);
        BlockPos supportPosition = position.relative(facing.getOpposite());
        // The neighbor behind the block must present a sturdy face pointing at it. With FACING
        // EAST, the support is the west neighbor and its east face is tested.
        return level.getBlockState(supportPosition).isFaceSturdy(level, supportPosition, facing);
    }

    @Override
    protected BlockState updateShape(
            BlockState state,
            LevelReader level,
            ScheduledTickAccess scheduledTickAccess,
            BlockPos position,
            Direction direction,
            BlockPos neighborPos,
            BlockState neighborState,
            RandomSource random) {
        // Support is rechecked only when the neighbor on the support side changes. Returning air
        // removes the block.
        if (state.getValue(WALL_MOUNTED)
                && direction == state.getValue(FACING).getOpposite()
                && !state.canSurvive(level, position)) {
            return Blocks.AIR.defaultBlockState();
        }
        return super.updateShape(
                state, level, scheduledTickAccess, position, direction, neighborPos, neighborState, random);
    }

    @Override
    protected InteractionResult useWithoutItem(
            BlockState state,
            Level level,
            BlockPos position,
            Player player,
            BlockHitResult hit) {
        // SUCCESS is returned on both sides, whether or not a menu provider was found.
        if (!level.isClientSide() && player instanceof ServerPlayer serverPlayer) {
            if (level.getBlockEntity(position) instanceof MenuProvider menuProvider) {
                serverPlayer.openMenu(menuProvider);
            }
        }
        return InteractionResult.SUCCESS;
    }

    @Override
    public void setPlacedBy(
            Level level,
            BlockPos position,
            BlockState state,
            LivingEntity placer,
            ItemStack stack) {
        super.setPlacedBy(level, position, state, placer, stack);
        // Ownership is assigned only when a server player places the block and the block entity is
        // a coordinator. Any other placer is assigned no owner by this method.
        if (!level.isClientSide()
                && placer instanceof ServerPlayer player
                && level.getBlockEntity(position) instanceof ArcaneCoordinatorBlockEntity coordinator) {
            coordinator.assignOwner(player);
        }
    }

    @Override
    public BlockState rotate(BlockState state, Rotation rotation) {
        // Only FACING turns, and WALL_MOUNTED and ACTIVE carry over. A wall-mounted block
        // therefore keeps pointing away from its rotated support.
        return state.setValue(FACING, rotation.rotate(state.getValue(FACING)));
    }

    @Override
    public BlockState mirror(BlockState state, Mirror mirror) {
        // A mirror becomes the rotation that takes the current facing to its mirrored facing.
        return state.rotate(mirror.getRotation(state.getValue(FACING)));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        // All three properties must be registered here, or the constructor's registerDefaultState
        // could not set them.
        builder.add(new Property<?>[]{FACING, ACTIVE, WALL_MOUNTED});
    }

    @Nullable
    @Override
    public BlockEntity newBlockEntity(BlockPos position, BlockState state) {
        return new ArcaneCoordinatorBlockEntity(position, state);
    }

    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(
            Level level,
            BlockState state,
            BlockEntityType<T> type) {
        // Returning no ticker on the client means serverTick runs only in a server level.
        if (level.isClientSide()) {
            return null;
        }
        // createTickerHelper gives a ticker only when type is the registered coordinator type, and
        // null otherwise.
        return createTickerHelper(
                type,
                TechnologyBlockEntities.ARCANE_COORDINATOR.get(),
                (tickLevel, position, blockState, blockEntity) ->
                        ArcaneCoordinatorBlockEntity.serverTick(tickLevel, position, blockState, blockEntity));
    }
}
