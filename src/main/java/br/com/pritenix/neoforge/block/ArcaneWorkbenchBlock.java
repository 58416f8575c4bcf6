/*
 * Defines the workbench block: it declares the FACING and LIT state properties, builds its block
 * entity, opens that entity's menu on the server when the block is used without an item, and hands
 * out a ticker only on the client. The block keeps nothing of its own beyond its block state; the
 * crafting work is done in ArcaneWorkbenchBlockEntity.
 */
package br.com.pritenix.neoforge.block;

import br.com.pritenix.neoforge.block.entity.ArcaneWorkbenchBlockEntity;
import br.com.pritenix.neoforge.registry.NeoForgeBlockEntities;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.phys.BlockHitResult;

import org.jetbrains.annotations.Nullable;

/**
 * The arcane workbench: its front (FACING) turns toward the placer, use opens the crafting menu of
 * its block entity, and LIT is set by the block entity while the grid holds a recipe.
 */
public final class ArcaneWorkbenchBlock extends BaseEntityBlock {
    /**
     * simpleCodec rebuilds the block from its Properties alone, which works because the
     * constructor takes nothing else.
     */
    public static final MapCodec<ArcaneWorkbenchBlock> CODEC = simpleCodec(ArcaneWorkbenchBlock::new);
    public static final EnumProperty<Direction> FACING = BlockStateProperties.HORIZONTAL_FACING;
    public static final BooleanProperty LIT = BlockStateProperties.LIT;

    public ArcaneWorkbenchBlock(Properties properties) {
        super(properties);
        // The default state faces north and is unlit; placement overrides only FACING, so a newly
        // placed workbench always starts unlit.
        registerDefaultState(defaultBlockState().setValue(FACING, Direction.NORTH).setValue(LIT, false));
    }

    @Override
    protected MapCodec<? extends BaseEntityBlock> codec() {
        return CODEC;
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        // The placer's horizontal facing is reversed so the front looks back at them: a player
        // facing east places it facing west.
        return defaultBlockState().setValue(FACING, context.getHorizontalDirection().getOpposite());
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        // The menu opens only on the server, which syncs it to the client; if the block entity at
        // pos is missing or of another type, nothing opens.
        if (!level.isClientSide() && player instanceof ServerPlayer serverPlayer
                && level.getBlockEntity(pos) instanceof ArcaneWorkbenchBlockEntity workbench) {
            serverPlayer.openMenu(workbench);
        }
        // SUCCESS is returned on both sides, even when no menu opened, so the click is consumed
        // and the hand swings.
        return InteractionResult.SUCCESS;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        // Both properties must be declared here, or the setValue calls above throw.
        builder.add(FACING, LIT);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new ArcaneWorkbenchBlockEntity(pos, state);
    }

    /**
     * Only clients tick: the craft pulse fades there; the server works when the grid changes.
     */
    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // createTickerHelper returns a ticker only when type is the workbench's registered block
        // entity type, and null otherwise.
        return level.isClientSide()
                ? createTickerHelper(type, NeoForgeBlockEntities.ARCANE_WORKBENCH.get(), ArcaneWorkbenchBlockEntity::clientTick)
                : null;
    }
}
