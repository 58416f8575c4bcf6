// Stand-in for the game's LivingEntityRenderState: the render state of a living entity; the mod's renderers read
// only what every entity render state holds.
package net.minecraft.client.renderer.entity.state;

public class LivingEntityRenderState extends EntityRenderState {
}
