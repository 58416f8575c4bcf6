// Stand-in for the game's LevelRenderState: what a frame extracted from the level, with NeoForge's render data
// that mods attach under their own keys.
package net.minecraft.client.renderer.state.level;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.util.context.ContextKey;
import org.jspecify.annotations.Nullable;

public class LevelRenderState {
    private final Map<ContextKey<?>, Object> renderData = new HashMap<>();

    public <T> void setRenderData(ContextKey<T> key, T data) {
        renderData.put(key, data);
    }

    @SuppressWarnings("unchecked")
    public <T> @Nullable T getRenderData(ContextKey<T> key) {
        return (T) renderData.get(key);
    }
}
