// Stand-in for the game's CameraRenderState: the camera as extracted for a frame; no renderer of this mod reads
// it, so it carries nothing.
package net.minecraft.client.renderer.state.level;

public class CameraRenderState {
}
