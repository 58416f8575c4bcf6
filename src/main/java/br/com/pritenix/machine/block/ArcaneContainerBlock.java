package br.com.pritenix.machine.block;

import br.com.pritenix.machine.block.entity.ArcaneContainerBlockEntity;
import br.com.pritenix.machine.registry.TechnologyBlockEntities;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;

import org.jetbrains.annotations.Nullable;

/**
 * Full-cube arcane container block with a lifting lid. OPEN is set by the block entity while
 * players view it, counted by the menu; the block itself only opens the menu, re-checks viewers
 * on scheduled ticks and gives the client a ticker for the lid animation. The block entity drops
 * its slots on removal.
 */
public final class ArcaneContainerBlock extends MachineBlock {
    public static final MapCodec<ArcaneContainerBlock> CODEC = simpleCodec(ArcaneContainerBlock::new);
    public static final BooleanProperty OPEN = BlockStateProperties.OPEN;

    public ArcaneContainerBlock(BlockBehaviour.Properties properties) {
        // Passes no shape map, unlike the furnace; the class comment calls this block a full cube.
        super(properties, null);
        // A placed container starts closed; only the block entity sets OPEN.
        registerDefaultState(defaultBlockState().setValue(OPEN, false));
    }

    @Override
    protected MapCodec<? extends BaseEntityBlock> codec() {
        return CODEC;
    }

    @Override
    protected void tick(BlockState state, ServerLevel level, BlockPos position, RandomSource random) {
        // Scheduled by the block entity when it loads open, and by its openers counter while it
        // is viewed: closes the lid once nobody is left looking into the container.
        if (level.getBlockEntity(position) instanceof ArcaneContainerBlockEntity container) {
            // If the block entity is missing or of another type, the scheduled tick does nothing.
            container.recheckOpeners();
        }
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        // The super call comes first so MachineBlock's own properties stay in the definition.
        super.createBlockStateDefinition(builder);
        builder.add(OPEN);
    }

    @Nullable
    @Override
    public BlockEntity newBlockEntity(BlockPos position, BlockState state) {
        return new ArcaneContainerBlockEntity(position, state);
    }

    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(
            Level level,
            BlockState state,
            BlockEntityType<T> type) {
        // Only the client ticks, to animate the lid toward OPEN. The server side has nothing to
        // do per tick: viewers are tracked by the menu and re-checked on scheduled ticks.
        if (!level.isClientSide()) {
            // Returning null gives the server no ticker at all.
            return null;
        }
        // The helper binds clientTick only when the type is ARCANE_CONTAINER.
        return createTickerHelper(
                type,
                TechnologyBlockEntities.ARCANE_CONTAINER.get(),
                ArcaneContainerBlockEntity::clientTick);
    }
}
