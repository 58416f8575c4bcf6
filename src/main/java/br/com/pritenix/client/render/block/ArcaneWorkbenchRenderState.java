/*
 * Per-frame snapshot of a workbench, filled by
 * ArcaneWorkbenchBlockEntityRenderer.extractRenderState and read by submit; ingredient entries
 * start null, and submit skips null entries.
 */
package br.com.pritenix.client.render.block;

import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;
import net.minecraft.client.renderer.item.ItemStackRenderState;
import net.minecraft.core.Direction;

public final class ArcaneWorkbenchRenderState extends BlockEntityRenderState {
    public Direction facing = Direction.NORTH;
    public final ItemStackRenderState[] ingredients = new ItemStackRenderState[9];
    public ItemStackRenderState result = new ItemStackRenderState();
    public float time;
    public float craftPulse;
}
