/*
 * Holds the crusher's facing, wheel animation time and active flag, copied from the block entity
 * before drawing.
 */
package br.com.pritenix.client.render.block;

import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;
import net.minecraft.core.Direction;

public final class CrusherRenderState extends BlockEntityRenderState {
    public Direction facing = Direction.NORTH;
    public float time;
    public boolean active;
}
