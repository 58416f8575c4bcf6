// Stand-in for the game's SpecialModelRenderers: the codec registered for each special item model type.
package net.minecraft.client.renderer.special;

import com.mojang.serialization.MapCodec;
import java.util.HashMap;
import java.util.Map;
import net.minecraft.resources.Identifier;
import org.jspecify.annotations.Nullable;

public final class SpecialModelRenderers {
    /**
     * Starts empty here, while the game's table already holds the vanilla special model types.
     */
    private static final Map<Identifier, MapCodec<? extends SpecialModelRenderer.Unbaked<?>>> TYPES = new HashMap<>();

    private SpecialModelRenderers() {
    }

    public static void register(Identifier type, MapCodec<? extends SpecialModelRenderer.Unbaked<?>> codec) {
        TYPES.put(type, codec);
    }

    public static @Nullable MapCodec<? extends SpecialModelRenderer.Unbaked<?>> codec(Identifier type) {
        return TYPES.get(type);
    }
}
