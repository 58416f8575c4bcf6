/*
 * Holds the values a renderer reads for a coordinator block: network and flow flags, wall
 * mounting, facing, a time value and a list of Flow records. Facing starts at NORTH and flows at
 * an empty immutable list, so an unfilled state has no null fields.
 */
package br.com.pritenix.client.machine.render.block;

import java.util.List;

import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;
import net.minecraft.client.renderer.item.ItemStackRenderState;
import net.minecraft.core.Direction;
import net.minecraft.world.phys.Vec3;

public final class ArcaneCoordinatorRenderState extends BlockEntityRenderState {
    public boolean networkActive;
    public boolean flowActive;
    public boolean wallMounted;
    public Direction facing = Direction.NORTH;
    public List<Flow> flows = List.of();
    public float time;

    public record Flow(Vec3 source, Vec3 destination, ItemStackRenderState item, int kind, int sequence) {}
}
