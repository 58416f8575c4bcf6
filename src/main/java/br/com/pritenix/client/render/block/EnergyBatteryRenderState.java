/*
 * Carries the battery's facing, stored energy fraction and game time plus partial ticks from
 * extraction to drawing.
 */
package br.com.pritenix.client.render.block;

import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;
import net.minecraft.core.Direction;

public final class EnergyBatteryRenderState extends BlockEntityRenderState {
    public Direction facing = Direction.NORTH;
    public float energyFraction;
    public float time;
}
