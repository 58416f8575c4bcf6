/*
 * Carries the crusher values from extraction to submit. The light probe is created once and
 * updated in place every frame.
 */
package br.com.pritenix.client.machine.render.block;

import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;
import net.minecraft.core.Direction;

public final class CrusherRenderState extends BlockEntityRenderState {
    public Direction facing = Direction.NORTH;
    public final MachineLightProbe lighting = new MachineLightProbe();
    public float time;
    public boolean active;
}
