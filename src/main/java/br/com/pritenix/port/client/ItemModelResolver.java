/*
 * Fills an item render state with a copy of the stack, the display context, the level and a seed;
 * the entity variants take the level from the entity and use its id as the seed.
 */
package br.com.pritenix.port.client;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

public final class ItemModelResolver {
    public void updateForTopItem(ItemStackRenderState renderState, ItemStack stack, ItemDisplayContext displayContext,
                                 @Nullable Level level, @Nullable Object holder, int seed) {
        // The stack is copied, so later edits to the caller's stack do not change what is
        // rendered.
        renderState.stack = stack.copy();
        renderState.context = displayContext;
        renderState.level = level;
        renderState.seed = seed;
    }

    public void updateForNonLiving(ItemStackRenderState renderState, ItemStack stack, ItemDisplayContext displayContext,
                                   Entity entity) {
        // Living and non-living entities both route through updateForTopItem with the entity id as
        // the seed, so one entity gets the same seed every frame.
        updateForTopItem(renderState, stack, displayContext, entity.level(), entity, entity.getId());
    }

    public void updateForLiving(ItemStackRenderState renderState, ItemStack stack, ItemDisplayContext displayContext,
                                LivingEntity entity) {
        updateForTopItem(renderState, stack, displayContext, entity.level(), entity, entity.getId());
    }
}
