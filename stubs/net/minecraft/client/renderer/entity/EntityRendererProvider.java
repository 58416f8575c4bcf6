// Stand-in for the game's EntityRendererProvider: builds an entity renderer from the context the client hands in.
package net.minecraft.client.renderer.entity;

import net.minecraft.world.entity.Entity;

@FunctionalInterface
public interface EntityRendererProvider<T extends Entity> {
    EntityRenderer<T, ?> create(Context context);

    // The stand-in client has no model set or resource manager to hand over.
    record Context() {
    }
}
