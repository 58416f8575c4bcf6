package br.com.pritenix.port.client.event;

import br.com.pritenix.port.client.ContextKey;

import java.util.IdentityHashMap;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

/** Small client-only typed data bag shared through one top-level level-render event frame. */
public final class LevelRenderState {
    /**
     * Identity map: keys match by instance, so two equal but distinct ContextKey objects address
     * different entries.
     */
    private final Map<ContextKey<?>, Object> data = new IdentityHashMap<>();

    /**
     * A second put with the same key replaces the earlier value.
     */
    public <T> void setRenderData(ContextKey<T> key, T value) {
        this.data.put(key, value);
    }

    /**
     * Returns null when nothing was stored under the key for this frame.
     */
    @Nullable
    @SuppressWarnings("unchecked")
    public <T> T getRenderData(ContextKey<T> key) {
        return (T) this.data.get(key);
    }
}
