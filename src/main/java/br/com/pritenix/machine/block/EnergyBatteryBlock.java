package br.com.pritenix.machine.block;

import br.com.pritenix.machine.block.entity.EnergyBatteryBlockEntity;
import br.com.pritenix.machine.registry.TechnologyBlockEntities;

import com.mojang.serialization.MapCodec;

import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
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
 * Owner-bound energy battery block. It faces the placer, opens the battery menu on use and ticks
 * its block entity on the server; ACTIVE is kept by the block entity while it absorbs mana. The
 * player who places it becomes the owner whose mana it converts.
 */
public final class EnergyBatteryBlock extends MachineBlock {
    /**
     * The codec rebuilds the block from its properties alone; the battery takes no other
     * constructor arguments.
     */
    public static final MapCodec<EnergyBatteryBlock> CODEC = simpleCodec(EnergyBatteryBlock::new);
    public static final BooleanProperty ACTIVE = BooleanProperty.create("active");
    /**
     * The outline data faces north; one rotated copy per horizontal facing is built once here.
     */
    private static final Map<Direction, VoxelShape> SHAPES =
            MachineShapeRotation.horizontal(MachineOutlineData.ENERGY_BATTERY);

    public EnergyBatteryBlock(BlockBehaviour.Properties properties) {
        // Passing the rotated shapes makes outline, collision and occlusion follow FACING instead
        // of the full cube.
        super(properties, SHAPES);
        // Builds on the parent default, so FACING stays NORTH and ACTIVE starts off.
        registerDefaultState(defaultBlockState().setValue(ACTIVE, false));
    }

    @Override
    protected MapCodec<? extends BaseEntityBlock> codec() {
        return CODEC;
    }

    @Override
    public void setPlacedBy(
            Level level,
            BlockPos position,
            BlockState state,
            LivingEntity placer,
            ItemStack stack) {
        super.setPlacedBy(level, position, state, placer, stack);
        // The owner is set only when a server player places the block. Other placers, such as
        // dispensers, leave it unassigned, and only ambient absorption can then charge it.
        if (!level.isClientSide()
                && placer instanceof ServerPlayer player
                && level.getBlockEntity(position) instanceof EnergyBatteryBlockEntity battery) {
            // The block entity is matched by type; if it is missing or of another kind, no owner
            // is set and the battery stays unassigned.
            battery.assignOwner(player);
        }
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        // The parent adds FACING; dropping this call leaves FACING out of the state and the
        // defaults fail.
        super.createBlockStateDefinition(builder);
        builder.add(ACTIVE);
    }

    @Nullable
    @Override
    public BlockEntity newBlockEntity(BlockPos position, BlockState state) {
        return new EnergyBatteryBlockEntity(position, state);
    }

    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(
            Level level,
            BlockState state,
            BlockEntityType<T> type) {
        // Storage, conversion and output run on the server only.
        return serverTicker(level, type, TechnologyBlockEntities.ENERGY_BATTERY.get(), EnergyBatteryBlockEntity::serverTick);
    }
}
