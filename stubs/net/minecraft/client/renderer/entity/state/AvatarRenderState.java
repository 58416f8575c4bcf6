// Stand-in for the game's AvatarRenderState: a player's frame, with the id of the player it was extracted from.
package net.minecraft.client.renderer.entity.state;

public class AvatarRenderState extends LivingEntityRenderState {
    public int id;
}
