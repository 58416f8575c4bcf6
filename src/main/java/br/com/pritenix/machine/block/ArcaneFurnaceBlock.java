package br.com.pritenix.machine.block;

import br.com.pritenix.machine.block.entity.ArcaneFurnaceBlockEntity;
import br.com.pritenix.machine.registry.TechnologyBlockEntities;

import com.mojang.serialization.MapCodec;

import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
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
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jetbrains.annotations.Nullable;

/**
 * Arcane furnace block. It faces the placer, opens the furnace menu on use and ticks its block
 * entity on the server; LIT is kept by the block entity while it is cooking. Stored experience is
 * dropped by the block entity itself when the block is removed.
 */
public final class ArcaneFurnaceBlock extends MachineBlock {
    public static final MapCodec<ArcaneFurnaceBlock> CODEC = simpleCodec(ArcaneFurnaceBlock::new);
    public static final BooleanProperty LIT = BlockStateProperties.LIT;
    /**
     * The outline data faces north; one rotated copy per horizontal facing is built once here.
     */
    private static final Map<Direction, VoxelShape> SHAPES =
            MachineShapeRotation.horizontal(MachineOutlineData.ARCANE_FURNACE);

    public ArcaneFurnaceBlock(BlockBehaviour.Properties properties) {
        super(properties, SHAPES);
        // A placed furnace starts unlit; the block entity sets LIT while cooking.
        registerDefaultState(defaultBlockState().setValue(LIT, false));
    }

    @Override
    protected MapCodec<? extends BaseEntityBlock> codec() {
        return CODEC;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        super.createBlockStateDefinition(builder);
        builder.add(LIT);
    }

    @Nullable
    @Override
    public BlockEntity newBlockEntity(BlockPos position, BlockState state) {
        return new ArcaneFurnaceBlockEntity(position, state);
    }

    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(
            Level level,
            BlockState state,
            BlockEntityType<T> type) {
        // The client draws the flame from LIT and needs no ticker.
        return serverTicker(level, type, TechnologyBlockEntities.ARCANE_FURNACE.get(), ArcaneFurnaceBlockEntity::serverTick);
    }
}
