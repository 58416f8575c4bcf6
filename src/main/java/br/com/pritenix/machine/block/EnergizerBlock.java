package br.com.pritenix.machine.block;

import br.com.pritenix.machine.block.entity.EnergizerBlockEntity;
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
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jetbrains.annotations.Nullable;

/**
 * Energizer machine block. It faces the placer, opens the energizer menu on use and ticks its
 * block entity on the server; ACTIVE is kept by the block entity while it is energizing. Its
 * outline stands on four corner feet plus a front block, so the shape has gaps at ground level.
 */
public final class EnergizerBlock extends MachineBlock {
    /**
     * The codec rebuilds the block from its properties alone; the energizer takes no other
     * constructor arguments.
     */
    public static final MapCodec<EnergizerBlock> CODEC = simpleCodec(EnergizerBlock::new);
    public static final BooleanProperty ACTIVE = BooleanProperty.create("active");
    /**
     * The outline data faces north; one rotated copy per horizontal facing is built once here.
     */
    private static final Map<Direction, VoxelShape> SHAPES =
            MachineShapeRotation.horizontal(MachineOutlineData.ENERGIZER);

    public EnergizerBlock(BlockBehaviour.Properties properties) {
        // Passing the rotated shapes makes outline, collision and occlusion follow FACING, so the
        // gaps between the feet stay open for collision as well.
        super(properties, SHAPES);
        // Builds on the parent default, so FACING stays NORTH and ACTIVE starts off.
        registerDefaultState(defaultBlockState().setValue(ACTIVE, false));
    }

    @Override
    protected MapCodec<? extends BaseEntityBlock> codec() {
        return CODEC;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        // The parent adds FACING; dropping this call leaves FACING out of the state and the
        // defaults below fail.
        super.createBlockStateDefinition(builder);
        builder.add(ACTIVE);
    }

    @Nullable
    @Override
    public BlockEntity newBlockEntity(BlockPos position, BlockState state) {
        return new EnergizerBlockEntity(position, state);
    }

    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(
            Level level,
            BlockState state,
            BlockEntityType<T> type) {
        // The client animates from ACTIVE and needs no ticker.
        return serverTicker(level, type, TechnologyBlockEntities.ENERGIZER.get(), EnergizerBlockEntity::serverTick);
    }
}
