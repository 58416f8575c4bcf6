/*
 * Shared base for the machine blocks: subclasses pass an optional map of shapes keyed by
 * horizontal facing, and every shape query picks from it by the state's FACING, or falls back to
 * the full-cube default when the map is null. On use, the server looks up the block entity at
 * menuPosition and opens its menu, which lets a subclass redirect to another block. Subclasses add
 * their own state properties after FACING and hand serverTicker the block entity type they have
 * registered.
 */
package br.com.pritenix.machine.block;

import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Player;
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
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jetbrains.annotations.Nullable;

/**
 * What the technology machine blocks share: a horizontal FACING that turns toward the placer and
 * follows rotation and mirroring, the block entity's menu opened on use, and, when outline data is
 * given, one shape per facing used for outline, collision and occlusion. Without outline data the
 * block is a full cube.
 */
abstract class MachineBlock extends BaseEntityBlock {
    public static final EnumProperty<Direction> FACING = BlockStateProperties.HORIZONTAL_FACING;
    @Nullable
    private final Map<Direction, VoxelShape> shapes;

    MachineBlock(BlockBehaviour.Properties properties, @Nullable Map<Direction, VoxelShape> shapes) {
        super(properties);
        this.shapes = shapes;
        // Subclass constructors run after this and rebuild their default from defaultBlockState(),
        // so FACING stays NORTH while their own properties are added to it.
        registerDefaultState(stateDefinition.any().setValue(FACING, Direction.NORTH));
    }

    /**
     * Subclasses that override this call super and add their own values. For example, the growth
     * chamber sets HALF to LOWER on this result.
     */
    @Nullable
    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        // The front turns toward the placer, whatever face was clicked.
        return defaultBlockState().setValue(FACING, context.getHorizontalDirection().getOpposite());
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
        // With FACING EAST, the shape returned is the map's EAST entry. The collision and
        // occlusion queries below use the same lookup, so all three always agree.
        return shapes == null ? super.getShape(state, level, position, context) : shapes.get(state.getValue(FACING));
    }

    @Override
    protected VoxelShape getCollisionShape(
            BlockState state,
            BlockGetter level,
            BlockPos position,
            CollisionContext context) {
        return shapes == null ? super.getCollisionShape(state, level, position, context) : shapes.get(state.getValue(FACING));
    }

    @Override
    protected VoxelShape getOcclusionShape(BlockState state) {
        return shapes == null ? super.getOcclusionShape(state) : shapes.get(state.getValue(FACING));
    }

    @Override
    protected InteractionResult useWithoutItem(
            BlockState state,
            Level level,
            BlockPos position,
            Player player,
            BlockHitResult hit) {
        // Both sides return SUCCESS, but only the server opens the menu. A block entity that is
        // not a MenuProvider opens nothing and still counts as a successful use.
        if (!level.isClientSide() && player instanceof ServerPlayer serverPlayer) {
            if (level.getBlockEntity(menuPosition(position, state)) instanceof MenuProvider menuProvider) {
                serverPlayer.openMenu(menuProvider);
            }
        }
        return InteractionResult.SUCCESS;
    }

    /**
     * Where the block entity whose menu opens on use stands: the used block itself, unless a
     * machine keeps it elsewhere.
     */
    BlockPos menuPosition(BlockPos position, BlockState state) {
        // The growth chamber overrides this so that its upper half returns the position below it.
        return position;
    }

    @Override
    public BlockState rotate(BlockState state, Rotation rotation) {
        // Only FACING turns: for example, NORTH rotated CLOCKWISE_90 becomes EAST, and all other
        // properties are kept.
        return state.setValue(FACING, rotation.rotate(state.getValue(FACING)));
    }

    @Override
    public BlockState mirror(BlockState state, Mirror mirror) {
        // The mirror becomes a rotation chosen for the current facing, so that rotate above
        // applies it.
        return state.rotate(mirror.getRotation(state.getValue(FACING)));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        // FACING must be added here because the constructor sets it. Subclasses call super first
        // and then add their own properties.
        builder.add(FACING);
    }

    /**
     * The machines work on the server only; clients get no ticker.
     */
    @Nullable
    static <T extends BlockEntity, E extends BlockEntity> BlockEntityTicker<T> serverTicker(
            Level level,
            BlockEntityType<T> type,
            BlockEntityType<E> machineType,
            BlockEntityTicker<? super E> ticker) {
        // createTickerHelper returns null when the queried type differs from machineType, so a
        // ticker is only handed out for the matching block entity.
        return level.isClientSide() ? null : createTickerHelper(type, machineType, ticker);
    }
}
