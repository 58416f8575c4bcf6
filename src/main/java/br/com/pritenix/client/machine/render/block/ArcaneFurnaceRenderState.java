/*
 * Per-frame furnace values that the renderer fills in: facing (default NORTH), whether the block
 * is lit, and the animation time in ticks.
 */
package br.com.pritenix.client.machine.render.block;

import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;
import net.minecraft.core.Direction;

public final class ArcaneFurnaceRenderState extends BlockEntityRenderState {
    public Direction facing = Direction.NORTH;
    public boolean lit;
    public float time;
}
