/*
 * Carries what custom geometry listeners need at the AFTER_PARTICLES stage: the client level, the
 * LevelRenderState filled by the extract event earlier in the same frame, a PoseStack created new
 * for each post, and the collector whose output the bridge flushes and draws once all listeners
 * return.
 */
package br.com.pritenix.port.client.event;

import br.com.pritenix.port.client.SubmitNodeCollector;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.multiplayer.ClientLevel;
import net.neoforged.bus.api.Event;

/** Geometry submission stage posted after particles are rendered. */
public final class SubmitCustomGeometryEvent extends Event {
    private final ClientLevel level;
    private final LevelRenderState levelRenderState;
    private final PoseStack poseStack;
    private final SubmitNodeCollector collector;

    /**
     * Package-private, so only the render bridge in this package posts it.
     */
    SubmitCustomGeometryEvent(ClientLevel level, LevelRenderState levelRenderState,
            PoseStack poseStack, SubmitNodeCollector collector) {
        this.level = level;
        this.levelRenderState = levelRenderState;
        this.poseStack = poseStack;
        this.collector = collector;
    }

    public ClientLevel getLevel() {
        return this.level;
    }

    public LevelRenderState getLevelRenderState() {
        return this.levelRenderState;
    }

    public PoseStack getPoseStack() {
        return this.poseStack;
    }

    public SubmitNodeCollector getSubmitNodeCollector() {
        return this.collector;
    }
}
