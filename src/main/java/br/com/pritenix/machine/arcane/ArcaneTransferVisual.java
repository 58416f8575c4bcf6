/*
 * Holds an item in transit between two positions for drawing. Progress is clamped to 0–1, and the
 * record keeps its own copy of the display stack.
 */
package br.com.pritenix.machine.arcane;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;

public record ArcaneTransferVisual(BlockPos source, BlockPos destination, float progress, ItemStack displayStack) {
    public ArcaneTransferVisual {
        progress = Math.max(0F, Math.min(1F, progress));
        displayStack = displayStack.copy();
    }
}
