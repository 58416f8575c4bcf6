// Stand-in for the game's BlockEntityRendererProvider: builds a renderer from the context the client hands in.
package net.minecraft.client.renderer.blockentity;

import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;
import net.minecraft.client.renderer.item.ItemModelResolver;
import net.minecraft.world.level.block.entity.BlockEntity;

@FunctionalInterface
public interface BlockEntityRendererProvider<T extends BlockEntity, S extends BlockEntityRenderState> {
    BlockEntityRenderer<T, S> create(Context context);

    /**
     * Only the item model resolver, unlike the game's context.
     */
    record Context(ItemModelResolver itemModelResolver) {
    }
}
