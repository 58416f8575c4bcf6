// Stand-in for the game's EntityRendererProvider: builds an entity renderer from the context the client hands in.
package net.minecraft.client.renderer.entity;

import net.minecraft.client.renderer.item.ItemModelResolver;
import net.minecraft.world.entity.Entity;

@FunctionalInterface
public interface EntityRendererProvider<T extends Entity> {
    EntityRenderer<T, ?> create(Context context);

    // The stand-in client hands over only its item model resolver (no model set or resource manager).
    record Context(ItemModelResolver itemModelResolver) {
    }
}
