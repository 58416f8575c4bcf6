/*
 * An invisible, sky-transparent block that carries a light level (LEVEL) and a countdown (AGE).
 * refreshedState gives a state at full age with a bounded light level. After a tick has been
 * scheduled, each tick lowers AGE by one and schedules the next, and a tick at AGE zero removes
 * the block.
 */
package br.com.pritenix.block;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.IntegerProperty;

public final class BorealWitchlightLightBlock extends Block {
    public static final IntegerProperty LEVEL = BlockStateProperties.LEVEL;
    public static final IntegerProperty AGE = BlockStateProperties.AGE_3;
    public static final int MAX_AGE = 3;
    public static final int DECAY_INTERVAL_TICKS = 4;

    public BorealWitchlightLightBlock(Properties properties) {
        super(properties);
        registerDefaultState(defaultBlockState().setValue(LEVEL, 9).setValue(AGE, MAX_AGE));
    }

    /**
     * Clamps into 1..15 and resets AGE to MAX_AGE, so refreshing restarts the countdown. For
     * example, 20 becomes 15 and 0 becomes 1, so this never yields an unlit state.
     */
    public BlockState refreshedState(int lightLevel) {
        return defaultBlockState()
                .setValue(LEVEL, Math.clamp(lightLevel, 1, 15))
                .setValue(AGE, MAX_AGE);
    }

    @Override
    protected RenderShape getRenderShape(BlockState state) {
        return RenderShape.INVISIBLE;
    }

    @Override
    protected boolean propagatesSkylightDown(BlockState state) {
        return true;
    }

    @Override
    protected void tick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        int age = state.getValue(AGE);
        // Removal comes one tick after AGE reaches zero. From MAX_AGE 3, ticks at ages 3, 2 and 1
        // lower it, and the fourth tick, 12 ticks after the first, removes the block.
        if (age <= 0) {
            level.removeBlock(pos, false);
            return;
        }

        // Only AGE changes here; the light level is kept. The next tick is rescheduled right
        // after, so the countdown keeps running without outside calls.
        level.setBlock(pos, state.setValue(AGE, age - 1), Block.UPDATE_CLIENTS | Block.UPDATE_INVISIBLE);
        level.scheduleTick(pos, this, DECAY_INTERVAL_TICKS);
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(LEVEL, AGE);
    }
}
