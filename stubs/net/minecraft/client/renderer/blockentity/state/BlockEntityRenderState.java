// Stand-in for the game's BlockEntityRenderState: what every block entity renderer extracts before submitting;
// of it, this mod's renderers read the packed light.
package net.minecraft.client.renderer.blockentity.state;

public class BlockEntityRenderState {
    public int lightCoords;
}
