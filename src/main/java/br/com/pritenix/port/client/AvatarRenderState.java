/*
 * Captures a per-frame snapshot of a living entity for rendering: the factory copies its id, main
 * arm, position and invisibility, plus an age that blends the tick count with the current partial
 * tick.
 */
package br.com.pritenix.port.client;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;

public class AvatarRenderState extends EntityRenderState {

    public static AvatarRenderState of(LivingEntity entity) {
        var state = new AvatarRenderState();
        // The partial tick is read once and reused for both partialTick and ageInTicks, so the two
        // agree; for example, tickCount 40 and partial 0.25 give an ageInTicks of 40.25.
        var partialTicks = Minecraft.getInstance().getTimer().getGameTimeDeltaPartialTick(true);
        state.id = entity.getId();
        state.mainArm = entity.getMainArm();
        state.partialTick = partialTicks;
        state.ageInTicks = (float) entity.tickCount + partialTicks;
        state.x = entity.getX();
        state.y = entity.getY();
        state.z = entity.getZ();
        state.isInvisible = entity.isInvisible();
        return state;
    }

    public int id;
    /**
     * Right is the default when a state is created without of.
     */
    public HumanoidArm mainArm = HumanoidArm.RIGHT;
}
