/*
 * Holds a copy of a camera's block position, position, pitch, yaw, initialization flag and
 * rotation, built either from a given camera or from the game renderer's main camera.
 */
package br.com.pritenix.port.client;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.Vec3;

import org.joml.Quaternionf;

public class CameraRenderState {
    public BlockPos blockPos = BlockPos.ZERO;
    public Vec3 pos = Vec3.ZERO;
    public float xRot;
    public float yRot;
    public boolean initialized;
    /**
     * This is the identity rotation until of replaces it.
     */
    public Quaternionf orientation = new Quaternionf();

    public static CameraRenderState of(Camera camera) {
        var state = new CameraRenderState();
        state.blockPos = camera.getBlockPosition();
        state.pos = camera.getPosition();
        state.xRot = camera.getXRot();
        state.yRot = camera.getYRot();
        state.initialized = camera.isInitialized();
        // The rotation is copied into a new quaternion, so later changes to the camera's rotation
        // do not alter this state.
        state.orientation = new Quaternionf(camera.rotation());
        return state;
    }

    public static CameraRenderState current() {
        return of(Minecraft.getInstance().gameRenderer.getMainCamera());
    }
}
