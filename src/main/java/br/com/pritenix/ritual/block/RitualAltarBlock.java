/*
 * Defines the ritual altar, a block backed by a block entity. It has an on/off state and one fixed
 * multi-box shape, used both for its outline and for collision. When a player uses an
 * activator-tagged item on it, the server asks the block entity to start a ritual and shows any
 * failure reason as an overlay message. Each tick is handed to the block entity's static client or
 * server tick method, depending on the side.
 */
package br.com.pritenix.ritual.block;

import br.com.pritenix.ritual.BossRitualFailure;
import br.com.pritenix.ritual.BossRitualTags;
import br.com.pritenix.ritual.block.entity.RitualAltarBlockEntity;
import br.com.pritenix.ritual.registry.RitualBlockEntities;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jetbrains.annotations.Nullable;

public final class RitualAltarBlock extends BaseEntityBlock {
    public static final MapCodec<RitualAltarBlock> CODEC = simpleCodec(RitualAltarBlock::new);
    /**
     * Reuses the vanilla ENABLED boolean property instead of declaring a new one, so the active
     * flag is stored under that property's name.
     */
    public static final BooleanProperty ACTIVE = BlockStateProperties.ENABLED;
    /**
     * 12/16 = 0.75 of a block, which is the same height as the top of the central pillar box (y 8
     * to 12) in SHAPE.
     */
    public static final double FOCUS_HEIGHT = 12.0d / 16.0d;
    /**
     * Block.box takes pixel units from 0 to 16. The union stacks a base, a rim, a thin inner
     * floor, small rim studs, a central pillar and four capped corner posts, reaching 13/16 of a
     * block at its highest.
     */
    private static final VoxelShape SHAPE = Shapes.or(
            Block.box(0.0d, 0.0d, 0.0d, 16.0d, 3.0d, 16.0d),
            Block.box(1.0d, 3.0d, 1.0d, 15.0d, 5.0d, 15.0d),
            Block.box(2.0d, 5.0d, 2.0d, 14.0d, 8.0d, 14.0d),
            Block.box(1.0d, 8.0d, 1.0d, 15.0d, 10.0d, 3.0d),
            Block.box(1.0d, 8.0d, 13.0d, 15.0d, 10.0d, 15.0d),
            Block.box(1.0d, 8.0d, 3.0d, 3.0d, 10.0d, 13.0d),
            Block.box(13.0d, 8.0d, 3.0d, 15.0d, 10.0d, 13.0d),
            Block.box(3.0d, 8.0d, 3.0d, 13.0d, 8.1875d, 13.0d),
            Block.box(6.5d, 10.0d, 1.25d, 9.5d, 10.25d, 2.75d),
            Block.box(6.5d, 10.0d, 13.25d, 9.5d, 10.25d, 14.75d),
            Block.box(1.25d, 10.0d, 6.5d, 2.75d, 10.25d, 9.5d),
            Block.box(13.25d, 10.0d, 6.5d, 14.75d, 10.25d, 9.5d),
            Block.box(5.0d, 8.0d, 5.0d, 11.0d, 12.0d, 11.0d),
            Block.box(1.0d, 10.0d, 1.0d, 4.0d, 13.0d, 4.0d),
            Block.box(12.0d, 10.0d, 1.0d, 15.0d, 13.0d, 4.0d),
            Block.box(1.0d, 10.0d, 12.0d, 4.0d, 13.0d, 15.0d),
            Block.box(12.0d, 10.0d, 12.0d, 15.0d, 13.0d, 15.0d),
            Block.box(0.75d, 12.5d, 0.75d, 4.25d, 13.0d, 4.25d),
            Block.box(11.75d, 12.5d, 0.75d, 15.25d, 13.0d, 4.25d),
            Block.box(0.75d, 12.5d, 11.75d, 4.25d, 13.0d, 15.25d),
            Block.box(11.75d, 12.5d, 11.75d, 15.25d, 13.0d, 15.25d));

    public RitualAltarBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // ACTIVE can be set here because createBlockStateDefinition has already added it, so a
        // newly placed altar starts inactive.
        registerDefaultState(stateDefinition.any().setValue(ACTIVE, false));
    }

    @Override
    protected MapCodec<? extends BaseEntityBlock> codec() {
        // Returns the codec that simpleCodec builds from the properties-only constructor.
        return CODEC;
    }

    @Override
    protected RenderShape getRenderShape(BlockState state) {
        // Draws the block with its normal baked model.
        return RenderShape.MODEL;
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return SHAPE;
    }

    @Override
    protected VoxelShape getCollisionShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // Collision uses the same detailed union as the outline, so entities stand on the actual
        // parts instead of a full cube.
        return SHAPE;
    }

    @Override
    protected InteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
        if (!stack.is(BossRitualTags.ACTIVATORS)) {
            // For any item outside the activator tag, the game falls back to its empty-hand
            // interaction.
            return InteractionResult.TRY_WITH_EMPTY_HAND;
        }
        if (level.isClientSide()) {
            // The client reports success without checking anything, and only the server's checks
            // decide whether a ritual starts.
            return InteractionResult.SUCCESS;
        }
        // Fails if the user is not a server player or the block entity at pos is absent or of
        // another type.
        if (!(player instanceof ServerPlayer serverPlayer) || !(level.getBlockEntity(pos) instanceof RitualAltarBlockEntity altar)) {
            return InteractionResult.FAIL;
        }

        // NONE means the ritual started. Any other value carries a translation key that is shown
        // to the player.
        BossRitualFailure failure = altar.tryStart(serverPlayer, stack);
        if (failure != BossRitualFailure.NONE) {
            serverPlayer.sendOverlayMessage(Component.translatable(failure.translationKey()));
            return InteractionResult.FAIL;
        }
        return InteractionResult.SUCCESS_SERVER;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        // Adds ACTIVE to the state definition. Without this, the default-state setup in the
        // constructor could not set the property.
        builder.add(ACTIVE);
    }

    @Nullable
    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new RitualAltarBlockEntity(pos, state);
    }

    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // createTickerHelper returns a ticker only when type matches RITUAL_ALTAR, and the casts
        // in both lambdas rely on that match. The side is chosen once, when the ticker is
        // requested, not on every tick.
        return createTickerHelper(type, RitualBlockEntities.RITUAL_ALTAR.get(),
                level.isClientSide()
                        ? (tickLevel, tickState, tickPos, tickEntity) -> RitualAltarBlockEntity.clientTick(tickLevel, tickState, tickPos, (RitualAltarBlockEntity) tickEntity)
                        : (tickLevel, tickState, tickPos, tickEntity) -> RitualAltarBlockEntity.serverTick(tickLevel, tickState, tickPos, (RitualAltarBlockEntity) tickEntity));
    }
}
