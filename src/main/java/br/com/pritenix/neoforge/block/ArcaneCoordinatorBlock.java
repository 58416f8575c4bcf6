/*
 * Defines a coordinator block that either sits on the floor or hangs on the horizontal face of a
 * neighbouring block. Its block state holds a horizontal facing, an active flag and a wall-mounted
 * flag. The last two together select the outline and collision shapes. A wall-mounted block needs
 * a sturdy support behind it, and updateShape removes it when that support changes and can no
 * longer hold it. Right-clicking opens the block entity's menu on the server, and placement by a
 * server player assigns that player as owner. Ticking happens only on the server and is handed to
 * the block entity's static serverTick.
 */
package br.com.pritenix.neoforge.block;

import br.com.pritenix.neoforge.block.entity.ArcaneCoordinatorBlockEntity;
import br.com.pritenix.neoforge.registry.NeoForgeBlockEntities;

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
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jetbrains.annotations.Nullable;

public final class ArcaneCoordinatorBlock extends BaseEntityBlock {
    public static final MapCodec<ArcaneCoordinatorBlock> CODEC = simpleCodec(ArcaneCoordinatorBlock::new);
    public static final EnumProperty<Direction> FACING = BlockStateProperties.HORIZONTAL_FACING;
    /**
     * Reuses the vanilla lit property, so in the block-state data this flag appears under the key
     * "lit".
     */
    public static final BooleanProperty ACTIVE = BlockStateProperties.LIT;
    public static final BooleanProperty WALL_MOUNTED = BooleanProperty.create("wall_mounted");

    /**
     * Floor outline for every facing: the full block width and 10.75 of 16 pixels tall, which
     * matches the top of the stepped collision shapes.
     */
    private static final VoxelShape OUTLINE_SHAPE = Block.box(0.0, 0.0, 0.0, 16.0, 10.75, 16.0);

    /**
     * Floor collision: a base slab 5.25 pixels high plus three narrowing steps that shift toward
     * the back of the block. For NORTH the steps span z 4.5–14, 8.5–13.5 and 11.5–12.75, leaving
     * the lower part at the front.
     */
    private static final Map<Direction, VoxelShape> COLLISION_SHAPES = Map.of(
            Direction.NORTH, Shapes.or(
                    Block.box(0.0, 0.0, 0.0, 16.0, 5.25, 16.0),
                    Block.box(1.5, 5.25, 4.5, 14.5, 7.25, 14.0),
                    Block.box(1.5, 7.25, 8.5, 14.5, 9.25, 13.5),
                    Block.box(1.5, 9.25, 11.5, 14.5, 10.75, 12.75)
            ),
            Direction.SOUTH, Shapes.or(
                    Block.box(0.0, 0.0, 0.0, 16.0, 5.25, 16.0),
                    Block.box(1.5, 5.25, 2.0, 14.5, 7.25, 11.5),
                    Block.box(1.5, 7.25, 2.5, 14.5, 9.25, 7.5),
                    Block.box(1.5, 9.25, 3.25, 14.5, 10.75, 4.5)
            ),
            Direction.EAST, Shapes.or(
                    Block.box(0.0, 0.0, 0.0, 16.0, 5.25, 16.0),
                    Block.box(2.0, 5.25, 1.5, 11.5, 7.25, 14.5),
                    Block.box(2.5, 7.25, 1.5, 7.5, 9.25, 14.5),
                    Block.box(3.25, 9.25, 1.5, 4.5, 10.75, 14.5)
            ),
            Direction.WEST, Shapes.or(
                    Block.box(0.0, 0.0, 0.0, 16.0, 5.25, 16.0),
                    Block.box(4.5, 5.25, 1.5, 14.0, 7.25, 14.5),
                    Block.box(8.5, 7.25, 1.5, 13.5, 9.25, 14.5),
                    Block.box(11.5, 9.25, 1.5, 12.75, 10.75, 14.5)
            )
    );

    /**
     * Wall variant: a plate 3 pixels thick against the supporting block, with a smaller 1.5-pixel
     * layer in front of it. For NORTH the plate sits at z 13–16, on the south side where the
     * support is. The same shape serves as both outline and collision.
     */
    private static final Map<Direction, VoxelShape> WALL_SHAPES = Map.of(
            Direction.NORTH, Shapes.or(
                    Block.box(0, 1.5, 13, 16, 14.5, 16),
                    Block.box(1.5, 2.5, 11.5, 14.5, 13.5, 13)
            ),
            Direction.SOUTH, Shapes.or(
                    Block.box(0, 1.5, 0, 16, 14.5, 3),
                    Block.box(1.5, 2.5, 3, 14.5, 13.5, 4.5)
            ),
            Direction.EAST, Shapes.or(
                    Block.box(0, 1.5, 0, 3, 14.5, 16),
                    Block.box(3, 2.5, 1.5, 4.5, 13.5, 14.5)
            ),
            Direction.WEST, Shapes.or(
                    Block.box(13, 1.5, 0, 16, 14.5, 16),
                    Block.box(11.5, 2.5, 1.5, 13, 13.5, 14.5)
            )
    );

    public ArcaneCoordinatorBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // The properties must already be registered in createBlockStateDefinition, or these
        // setValue calls would fail.
        this.registerDefaultState(this.stateDefinition.any()
                .setValue(FACING, Direction.NORTH)
                .setValue(ACTIVE, false)
                .setValue(WALL_MOUNTED, false));
    }

    @Override
    protected MapCodec<? extends BaseEntityBlock> codec() {
        return CODEC;
    }

    @Override
    @Nullable
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        Direction face = context.getClickedFace();
        // Clicking the side of a block mounts this block on that block's face, facing away from
        // it. Returning null when the support is not sturdy cancels the placement.
        if (face.getAxis().isHorizontal()) {
            BlockState wallState = this.defaultBlockState()
                    .setValue(FACING, face)
                    .setValue(WALL_MOUNTED, true);
            return wallState.canSurvive(context.getLevel(), context.getClickedPos())
                    ? wallState : null;
        }

        // Clicking a top or bottom face places the floor variant, turned opposite to where the
        // player looks so its front faces the player.
        return this.defaultBlockState()
                .setValue(FACING, context.getHorizontalDirection().getOpposite())
                .setValue(WALL_MOUNTED, false);
    }

    @Override
    protected RenderShape getRenderShape(BlockState state) {
        return RenderShape.MODEL;
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // The outline is the per-facing wall shape when mounted; otherwise it is the single floor
        // outline.
        return state.getValue(WALL_MOUNTED) ? WALL_SHAPES.get(state.getValue(FACING)) : OUTLINE_SHAPE;
    }

    @Override
    protected VoxelShape getCollisionShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return state.getValue(WALL_MOUNTED) ? WALL_SHAPES.get(state.getValue(FACING))
                : COLLISION_SHAPES.get(state.getValue(FACING));
    }

    @Override
    protected boolean canSurvive(BlockState state, LevelReader level, BlockPos pos) {
        // The floor variant never checks for support, so it stays wherever it is placed.
        if (!state.getValue(WALL_MOUNTED)) {
            return true;
        }

        Direction facing = state.getValue(FACING);
        // The support is the block behind the plate. Its face pointing toward this block must be
        // sturdy. For example, with facing EAST the west neighbour is checked on its east face.
        BlockPos support = pos.relative(facing.getOpposite());
        return level.getBlockState(support).isFaceSturdy(level, support, facing);
    }

    @Override
    protected BlockState updateShape(BlockState state, LevelReader level, ScheduledTickAccess ticks, BlockPos pos,
            Direction directionToNeighbour, BlockPos neighbourPos, BlockState neighbourState, RandomSource random) {
        // Only a change to the support neighbour triggers the check. If support is lost, the block
        // becomes air, and any other neighbour update goes to the default handling.
        if (state.getValue(WALL_MOUNTED) && directionToNeighbour == state.getValue(FACING).getOpposite()
                && !state.canSurvive(level, pos)) {
            return Blocks.AIR.defaultBlockState();
        }
        return super.updateShape(state, level, ticks, pos, directionToNeighbour, neighbourPos, neighbourState, random);
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player,
            BlockHitResult hit) {
        // The menu opens only on the server, for a server player, when the block entity provides a
        // menu. SUCCESS is returned on both sides either way, so the click is always consumed.
        if (!level.isClientSide() && player instanceof ServerPlayer serverPlayer
                && level.getBlockEntity(pos) instanceof MenuProvider menuProvider) {
            serverPlayer.openMenu(menuProvider);
        }
        return InteractionResult.SUCCESS;
    }

    @Override
    public void setPlacedBy(Level level, BlockPos pos, BlockState state,
            LivingEntity placer, ItemStack stack) {
        super.setPlacedBy(level, pos, state, placer, stack);
        // Placement by a non-player entity, or handling on the client, skips assignOwner.
        if (!level.isClientSide() && placer instanceof ServerPlayer serverPlayer
                && level.getBlockEntity(pos) instanceof ArcaneCoordinatorBlockEntity coordinator) {
            coordinator.assignOwner(serverPlayer);
        }
    }

    @Override
    public BlockState rotate(BlockState state, Rotation rotation) {
        return state.setValue(FACING, rotation.rotate(state.getValue(FACING)));
    }

    @Override
    public BlockState mirror(BlockState state, Mirror mirror) {
        // Mirroring becomes a rotation worked out from the current facing, which reuses the rotate
        // logic above.
        return state.rotate(mirror.getRotation(state.getValue(FACING)));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        // Wall-mounted state is a separate property, so rotation and mirroring keep it unchanged
        // and only change FACING.
        builder.add(FACING, ACTIVE, WALL_MOUNTED);
    }

    @Nullable
    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new ArcaneCoordinatorBlockEntity(pos, state);
    }

    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state,
            BlockEntityType<T> type) {
        // There is no client ticker. On the server, createTickerHelper gives a ticker only when
        // the requested type is the registered coordinator type.
        if (level.isClientSide()) {
            return null;
        }
        return createTickerHelper(type, NeoForgeBlockEntities.ARCANE_COORDINATOR.get(),
                (tickLevel, tickPos, tickState, tickEntity) ->
                        ArcaneCoordinatorBlockEntity.serverTick(tickLevel, tickPos, tickState, tickEntity));
    }
}
