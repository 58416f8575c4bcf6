/*
 * Holds the values that extraction copies from the container and submit reads; the light probe is
 * created once and updated in place each frame.
 */
package br.com.pritenix.client.machine.render.block;

import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;
import net.minecraft.core.Direction;

/**
 * Render state for the Arcane Container.
 */
public final class ArcaneContainerRenderState extends BlockEntityRenderState {
    public Direction facing = Direction.NORTH;
    public final MachineLightProbe lighting = new MachineLightProbe();
    public float liftOffset;
}
