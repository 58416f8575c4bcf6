/*
 * Snapshots the window size and the HUD field of view for the current frame, nested as window and
 * level-camera holders, and gives the world-projection FOV through a separate static method. Both
 * FOV values come from the game renderer through a mixin invoker and differ only in its final
 * boolean flag.
 */
package br.com.pritenix.port.client;

import br.com.pritenix.port.mixin.GameRendererInvoker;

import net.minecraft.client.Minecraft;

/** Snapshot of window size and HUD FOV for the current frame. */
public final class PortGameRenderState {
    /** Window dimensions. */
    public final Window windowRenderState;
    /** Level state holding the camera values. */
    public final Level levelRenderState;

    /**
     * Builds the nested holders; the camera holder carries only the HUD FOV.
     */
    private PortGameRenderState(int width, int height, float hudFov) {
        this.windowRenderState = new Window(width, height);
        this.levelRenderState = new Level(new Camera(hudFov));
    }

    public static PortGameRenderState current() {
        var minecraft = Minecraft.getInstance();
        float partialTick = minecraft.getTimer().getGameTimeDeltaPartialTick(true);
        // The false flag asks for the HUD FOV, while worldFov passes true for the world
        // projection.
        float hudFov = (float) ((GameRendererInvoker) minecraft.gameRenderer)
                .priteNix$getFov(minecraft.gameRenderer.getMainCamera(), partialTick, false);
        // Width and height are the window's values at the moment of this call.
        return new PortGameRenderState(minecraft.getWindow().getWidth(), minecraft.getWindow().getHeight(), hudFov);
    }

    /** FOV used for the world projection. */
    public static float worldFov(net.minecraft.client.Camera camera, float partialTick) {
        // The caller supplies the camera and partial tick, and the game renderer's shared instance
        // computes the FOV.
        return (float) ((GameRendererInvoker) Minecraft.getInstance().gameRenderer).priteNix$getFov(camera, partialTick, true);
    }

    public static final class Window {
        public final int width;
        public final int height;

        Window(int width, int height) {
            this.width = width;
            this.height = height;
        }
    }

    /**
     * This nesting gives the access path levelRenderState.cameraRenderState.hudFov.
     */
    public static final class Level {
        public final Camera cameraRenderState;

        Level(Camera cameraRenderState) {
            this.cameraRenderState = cameraRenderState;
        }
    }

    public static final class Camera {
        /** FOV used for the HUD. */
        public final float hudFov;

        Camera(float hudFov) {
            this.hudFov = hudFov;
        }
    }
}
