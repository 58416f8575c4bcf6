/*
 * Gives geometry code a view of the vanilla camera together with a field of view fixed when the
 * object is made. Position, rotation and direction getters read the wrapped camera on each call,
 * so they follow it if it moves later; only the field of view is frozen. The render bridge builds
 * one at each AFTER_SKY stage, using currentFov for the value.
 */
package br.com.pritenix.port.client.event;

import br.com.pritenix.port.client.PortGameRenderState;

import net.minecraft.client.Camera;
import net.minecraft.world.phys.Vec3;

import org.joml.Quaternionf;
import org.joml.Vector3f;

/** The camera view for geometry consumers, with the field of view captured for the frame. */
public final class PortCamera {
    private final Camera camera;
    private final float fov;

    PortCamera(Camera camera, float fov) {
        this.camera = camera;
        this.fov = fov;
    }

    public Camera camera() {
        return this.camera;
    }

    public Vec3 position() {
        return this.camera.getPosition();
    }

    public Vec3 getPosition() {
        return this.camera.getPosition();
    }

    public float xRot() {
        return this.camera.getXRot();
    }

    public float yRot() {
        return this.camera.getYRot();
    }

    public Quaternionf rotation() {
        return this.camera.rotation();
    }

    public Vector3f getLeftVector() {
        return this.camera().getLeftVector();
    }

    public Vector3f getUpVector() {
        return this.camera().getUpVector();
    }

    public Vector3f getLookVector() {
        return this.camera().getLookVector();
    }

    public float getFov() {
        return this.fov;
    }

    /**
     * Delegates to PortGameRenderState.worldFov; the caller chooses the partial tick, and the
     * bridge passes the one taken from the stage event.
     */
    static float currentFov(Camera camera, float partialTick) {
        return PortGameRenderState.worldFov(camera, partialTick);
    }
}
