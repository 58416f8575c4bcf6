// Stand-in for the game's EntityRenderState: what a frame extracted from an entity for its renderer.
package net.minecraft.client.renderer.entity.state;

public class EntityRenderState {
    public int lightCoords;
    public float partialTick;
}
