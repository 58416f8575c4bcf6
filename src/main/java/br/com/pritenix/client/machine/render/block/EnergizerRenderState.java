/*
 * Carries the energizer values from extraction to submit. The item state is reused across frames
 * and cleared at the start of every extraction.
 */
package br.com.pritenix.client.machine.render.block;

import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;
import net.minecraft.client.renderer.item.ItemStackRenderState;
import net.minecraft.core.Direction;

public final class EnergizerRenderState extends BlockEntityRenderState {
    public boolean active;
    public Direction facing = Direction.NORTH;
    public final ItemStackRenderState item = new ItemStackRenderState();
    public float time;
}
