package br.com.pritenix.machine.block;

import br.com.pritenix.machine.CrystalGrowthChamberTuning;
import br.com.pritenix.machine.block.entity.CrystalGrowthChamberBlockEntity;
import br.com.pritenix.machine.registry.TechnologyBlockEntities;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.ScheduledTickAccess;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.level.block.state.properties.IntegerProperty;

import org.jetbrains.annotations.Nullable;

/**
 * Two-block-tall crystal growth chamber. The lower half holds the block entity, its slots and its
 * ticker; the upper half is a plain shell whose ACTIVE, HAS_CORE and GROWTH_STAGE are mirrored from
 * the lower half by the block entity. Placing sets both halves, and breaking either half removes
 * the other.
 */
public final class CrystalGrowthChamberBlock extends MachineBlock {
    public static final MapCodec<CrystalGrowthChamberBlock> CODEC = simpleCodec(CrystalGrowthChamberBlock::new);
    public static final BooleanProperty ACTIVE = BooleanProperty.create("active");
    public static final BooleanProperty HAS_CORE = BooleanProperty.create("has_core");
    /**
     * 0 shows an empty or idle chamber; 1 to 3 are the visual growth stages from
     * CrystalGrowthChamberTuning.visualStage.
     */
    public static final IntegerProperty GROWTH_STAGE =
            IntegerProperty.create("growth_stage", 0, CrystalGrowthChamberTuning.GROWTH_STAGE_COUNT);
    /**
     * HALF tells which of the two blocks this state is; LOWER is the one the item places and the
     * one that owns the block entity.
     */
    public static final EnumProperty<DoubleBlockHalf> HALF = BlockStateProperties.DOUBLE_BLOCK_HALF;

    public CrystalGrowthChamberBlock(BlockBehaviour.Properties properties) {
        // No outline data is passed, so each half is a full cube for outline, collision and
        // occlusion.
        super(properties, null);
        // The default is the lower half, idle, without a core and at stage 0, as the item places
        // it.
        registerDefaultState(defaultBlockState()
                .setValue(ACTIVE, false)
                .setValue(HAS_CORE, false)
                .setValue(GROWTH_STAGE, 0)
                .setValue(HALF, DoubleBlockHalf.LOWER));
    }

    @Override
    protected MapCodec<? extends BaseEntityBlock> codec() {
        return CODEC;
    }

    @Nullable
    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        BlockPos position = context.getClickedPos();
        Level level = context.getLevel();
        // The upper half needs a replaceable block inside the build height; returning null
        // cancels the placement.
        if (position.getY() >= level.getMaxY()
                || !level.getBlockState(position.above()).canBeReplaced(context)) {
            return null;
        }
        // The parent turns FACING toward the placer; HALF is set to LOWER so the item always
        // places the lower half.
        return super.getStateForPlacement(context).setValue(HALF, DoubleBlockHalf.LOWER);
    }

    @Override
    public void setPlacedBy(
            Level level,
            BlockPos position,
            BlockState state,
            LivingEntity placer,
            ItemStack stack) {
        // The parent runs first; the upper half is then copied from the placed state, so it
        // carries the same FACING and the lower half's current ACTIVE, HAS_CORE and GROWTH_STAGE.
        super.setPlacedBy(level, position, state, placer, stack);
        // The item places the lower half; the upper half is added here with the same facing.
        level.setBlock(position.above(), state.setValue(HALF, DoubleBlockHalf.UPPER), Block.UPDATE_ALL);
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
        DoubleBlockHalf half = state.getValue(HALF);
        // Only the neighbour on the other half's side matters. When it is no longer this block's
        // other half, this half is removed too, so the chamber always breaks as a whole.
        if ((half == DoubleBlockHalf.LOWER && direction == Direction.UP)
                || (half == DoubleBlockHalf.UPPER && direction == Direction.DOWN)) {
            // The pair holds only if the neighbour is this block and the opposite half; a second
            // lower half stacked above, or any other block, removes this half.
            return neighborState.is(this) && neighborState.getValue(HALF) != half
                    ? state
                    : Blocks.AIR.defaultBlockState();
        }
        // Neighbours on every other side fall through to the default behaviour.
        return super.updateShape(
                state, level, scheduledTickAccess, position, direction, neighborPos, neighborState, random);
    }

    @Override
    public BlockState playerWillDestroy(Level level, BlockPos position, BlockState state, Player player) {
        // A creative player breaking the upper half would otherwise pull the lower half down
        // through updateShape, which drops the chamber item. The lower half is removed first,
        // without drops; its block entity still empties its slots as it goes.
        if (!level.isClientSide() && player.isCreative() && state.getValue(HALF) == DoubleBlockHalf.UPPER) {
            BlockPos lowerPosition = position.below();
            BlockState lower = level.getBlockState(lowerPosition);
            // Only a real lower half of this chamber is removed; if something else stands below,
            // only the upper half breaks.
            if (lower.is(this) && lower.getValue(HALF) == DoubleBlockHalf.LOWER) {
                level.destroyBlock(lowerPosition, false);
            }
        }
        // The upper half itself still goes through the normal break handling.
        return super.playerWillDestroy(level, position, state, player);
    }

    /**
     * Either half opens the menu of the block entity in the lower half.
     */
    @Override
    BlockPos menuPosition(BlockPos position, BlockState state) {
        return state.getValue(HALF) == DoubleBlockHalf.UPPER ? position.below() : position;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        super.createBlockStateDefinition(builder);
        // All four properties must be added here before the constructor sets their defaults; the
        // parent adds FACING.
        builder.add(ACTIVE, HAS_CORE, GROWTH_STAGE, HALF);
    }

    /**
     * Only the lower half gets a block entity. The upper half has none, so it has no slots, no
     * energy and no ticker of its own.
     */
    @Nullable
    @Override
    public BlockEntity newBlockEntity(BlockPos position, BlockState state) {
        return state.getValue(HALF) == DoubleBlockHalf.LOWER
                ? new CrystalGrowthChamberBlockEntity(position, state)
                : null;
    }

    /**
     * The upper half has no block entity, so only the lower half ever receives this ticker.
     */
    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(
            Level level,
            BlockState state,
            BlockEntityType<T> type) {
        // The client shows growth through the block state and needs no ticker.
        return serverTicker(level, type, TechnologyBlockEntities.CRYSTAL_GROWTH_CHAMBER.get(),
                CrystalGrowthChamberBlockEntity::serverTick);
    }
}
