// Stand-in for the game's BlockEntityRenderers: the renderer provider registered for each block entity type.
package net.minecraft.client.renderer.blockentity;

import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import org.jspecify.annotations.Nullable;

public final class BlockEntityRenderers {
    private static final Map<BlockEntityType<?>, BlockEntityRendererProvider<?, ?>> PROVIDERS = new LinkedHashMap<>();

    private BlockEntityRenderers() {
    }

    public static <T extends BlockEntity, S extends BlockEntityRenderState> void register(
            BlockEntityType<? extends T> type, BlockEntityRendererProvider<T, S> provider) {
        PROVIDERS.put(type, provider);
    }

    // Looked up by the client's renderer for whichever block entity it draws.
    @SuppressWarnings("unchecked")
    public static @Nullable BlockEntityRendererProvider<BlockEntity, BlockEntityRenderState> provider(BlockEntityType<?> type) {
        return (BlockEntityRendererProvider<BlockEntity, BlockEntityRenderState>) PROVIDERS.get(type);
    }
}
