package br.com.pritenix.client;

import net.minecraft.world.phys.Vec3;

/** Orientation of Boreal Crescent visuals along the path they follow. */
public final class BorealCrescentVfxManager {
    private BorealCrescentVfxManager() {
    }

    /**
     * The rotation about Y, in radians, that turns a visual's +Z axis onto the horizontal part of
     * the direction: +Z gives 0, +X gives a quarter turn.
     */
    public static float yaw(Vec3 direction) {
        // Only x and z are read, so neither y nor the vector's length changes the yaw.
        return (float) Math.atan2(direction.x, direction.z);
    }
}
