/*
 * Values copied for each frame for the battery renderer: block facing, a light probe reused from
 * frame to frame, the energy fraction, and the animation time.
 */
package br.com.pritenix.client.machine.render.block;

import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;
import net.minecraft.core.Direction;

/** Per-frame state for the technological Energy Battery renderer. */
public final class EnergyBatteryRenderState extends BlockEntityRenderState {
    public Direction facing = Direction.NORTH;
    public final MachineLightProbe lighting = new MachineLightProbe();
    public float energyFraction;
    public float time;
}
