package br.com.pritenix.port.mixin;

import br.com.pritenix.port.world.PortRemovalHook;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * On the server, notifies a {@link PortRemovalHook} block entity before its block is
 * replaced by a different block, by hooking {@link BlockBehaviour#onRemove} at HEAD.
 */
@Mixin(BlockBehaviour.class)
abstract class BlockRemovalMixin {

    /**
     * HEAD runs before the block entity is removed, so it can still be looked up at pos.
     */
    @Inject(method = "onRemove", at = @At("HEAD"))
    private void priteNix$preRemoveSideEffects(BlockState state, Level level, BlockPos pos,
                                                   BlockState newState, boolean movedByPiston, CallbackInfo info) {
        // Skips client worlds and same-block state changes, so the hook fires only when the block
        // itself is replaced.
        if (!level.isClientSide && !state.is(newState.getBlock())
                && level.getBlockEntity(pos) instanceof PortRemovalHook host) {
            host.preRemoveSideEffects(pos, state);
        }
    }
}
