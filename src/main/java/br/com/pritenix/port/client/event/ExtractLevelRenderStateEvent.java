package br.com.pritenix.port.client.event;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.multiplayer.ClientLevel;
import net.neoforged.bus.api.Event;

/**
 * World-render snapshot for the current top-level frame.
 */
public final class ExtractLevelRenderStateEvent extends Event {
    /**
     * Fields are set once by the package-private constructor, so listeners can read but never
     * replace them.
     */
    private final ClientLevel level;
    private final PortCamera camera;
    private final DeltaTracker deltaTracker;
    private final LevelRenderState renderState;

    /**
     * Only PortLevelRenderEvents builds this, once per frame at the after-sky stage.
     */
    ExtractLevelRenderStateEvent(
            ClientLevel level, PortCamera camera, DeltaTracker deltaTracker, LevelRenderState renderState) {
        this.level = level;
        this.camera = camera;
        this.deltaTracker = deltaTracker;
        this.renderState = renderState;
    }

    public ClientLevel getLevel() {
        return this.level;
    }

    /** The camera for the level frame being rendered. */
    public PortCamera getCamera() {
        return this.camera;
    }

    /** Partial-tick source for this frame. */
    public DeltaTracker getDeltaTracker() {
        return this.deltaTracker;
    }

    /** Alias for {@link #getDeltaTracker()}. */
    public DeltaTracker getTimer() {
        return this.deltaTracker;
    }

    /**
     * The same bag later handed to SubmitCustomGeometryEvent for this frame, so data stored here
     * is readable at the after-particles stage.
     */
    public LevelRenderState getRenderState() {
        return this.renderState;
    }
}
