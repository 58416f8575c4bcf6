// Stand-in for the game's EntityRenderState: what a frame extracted from an entity for its renderer.
package net.minecraft.client.renderer.entity.state;

import com.geckolib.renderer.base.GeoRenderState;

// GeckoLib adds its render state interface to every entity render state.
public class EntityRenderState implements GeoRenderState {
    public int lightCoords;
    public float partialTick;
    public float ageInTicks;
}
