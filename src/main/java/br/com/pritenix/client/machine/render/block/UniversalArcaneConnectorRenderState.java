/*
 * Render state for the connector: its facing (north until set) and one light probe instance that
 * stays with the state object.
 */
package br.com.pritenix.client.machine.render.block;

import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;
import net.minecraft.core.Direction;

public final class UniversalArcaneConnectorRenderState extends BlockEntityRenderState {
    public Direction facing = Direction.NORTH;
    public final MachineLightProbe lighting = new MachineLightProbe();
}
