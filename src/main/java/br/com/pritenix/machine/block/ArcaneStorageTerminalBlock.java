package br.com.pritenix.machine.block;

import br.com.pritenix.machine.block.entity.ArcaneStorageTerminalBlockEntity;
import br.com.pritenix.machine.registry.TechnologyBlockEntities;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;

import org.jetbrains.annotations.Nullable;

/**
 * Full-cube storage terminal block. It faces the placer, opens the terminal menu on use and ticks
 * its block entity on the server; ACTIVE is kept by the block entity while its upkeep is paid.
 */
public final class ArcaneStorageTerminalBlock extends MachineBlock {
    /**
     * The codec rebuilds the block from its properties alone; the terminal takes no other
     * constructor arguments.
     */
    public static final MapCodec<ArcaneStorageTerminalBlock> CODEC = simpleCodec(ArcaneStorageTerminalBlock::new);
    public static final BooleanProperty ACTIVE = BooleanProperty.create("active");

    public ArcaneStorageTerminalBlock(BlockBehaviour.Properties properties) {
        // No outline data is passed, so outline, collision and occlusion stay the full cube.
        super(properties, null);
        // Builds on the parent default, so FACING stays NORTH and only ACTIVE is added, starting
        // off.
        registerDefaultState(defaultBlockState().setValue(ACTIVE, false));
    }

    @Override
    protected MapCodec<? extends BaseEntityBlock> codec() {
        return CODEC;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        // The parent adds FACING; without this call FACING would be unknown to the state and the
        // defaults could not be set.
        super.createBlockStateDefinition(builder);
        builder.add(ACTIVE);
    }

    @Nullable
    @Override
    public BlockEntity newBlockEntity(BlockPos position, BlockState state) {
        return new ArcaneStorageTerminalBlockEntity(position, state);
    }

    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(
            Level level,
            BlockState state,
            BlockEntityType<T> type) {
        // Upkeep and storage discovery run on the server only; the client renders from ACTIVE.
        return serverTicker(level, type, TechnologyBlockEntities.ARCANE_STORAGE_TERMINAL.get(), ArcaneStorageTerminalBlockEntity::serverTick);
    }
}
