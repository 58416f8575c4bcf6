/*
 * Per-frame terminal snapshot: facing starts as NORTH and active starts false.
 */
package br.com.pritenix.client.machine.render.block;

import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;
import net.minecraft.core.Direction;

public final class ArcaneStorageTerminalRenderState extends BlockEntityRenderState {
    public Direction facing = Direction.NORTH;
    public boolean active;
}
