// Stand-in for the game's InterpolationHandler: the client's smoothing toward the last synced position; the
// stand-in places entities directly, so the target is always where the entity is.
package net.minecraft.world.entity;

import net.minecraft.world.phys.Vec3;

public class InterpolationHandler {
    private final Entity entity;

    public InterpolationHandler(Entity entity, int steps) {
        // The step count is ignored here.
        this.entity = entity;
    }

    /** Nothing is left to ease toward: the entity already stands at its target. */
    public void interpolate() {
    }

    public Vec3 position() {
        return entity.position();
    }

    public float xRot() {
        return entity.getXRot();
    }

    public float yRot() {
        return entity.getYRot();
    }
}
