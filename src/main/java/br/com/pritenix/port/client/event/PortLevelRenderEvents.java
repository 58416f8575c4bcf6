/*
 * Turns two NeoForge level-render stages into this package's events. At AFTER_SKY it starts a new
 * LevelRenderState and posts ExtractLevelRenderStateEvent; at AFTER_PARTICLES it posts
 * SubmitCustomGeometryEvent with that same state, then draws what was submitted. The static frame
 * is how data set during extraction reaches the submission listeners, so extraction must run first
 * within a frame. Both stages do nothing while the client has no level.
 */
package br.com.pritenix.port.client.event;

import br.com.pritenix.port.client.SubmitNodeCollector;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;
import net.neoforged.neoforge.common.NeoForge;

/**
 * Bridges two level-render stages to the extract and custom-geometry events.
 */
public final class PortLevelRenderEvents {
    /**
     * Replaced at each AFTER_SKY stage; until the first one, submission listeners see the empty
     * bag made at class load.
     */
    private static LevelRenderState frame = new LevelRenderState();

    private PortLevelRenderEvents() {
    }

    /**
     * Registers the stage listener on the game event bus.
     */
    public static void register() {
        NeoForge.EVENT_BUS.addListener(PortLevelRenderEvents::onStage);
    }

    private static void onStage(RenderLevelStageEvent event) {
        Minecraft minecraft = Minecraft.getInstance();
        ClientLevel level = minecraft.level;
        if (level == null) {
            return;
        }
        if (event.getStage() == RenderLevelStageEvent.Stage.AFTER_SKY) {
            frame = new LevelRenderState();
            float partialTick = event.getPartialTick().getGameTimeDeltaPartialTick(false);
            PortCamera camera = new PortCamera(event.getCamera(),
                    PortCamera.currentFov(event.getCamera(), partialTick));
            NeoForge.EVENT_BUS.post(new ExtractLevelRenderStateEvent(level, camera,
                    event.getPartialTick(), frame));
        } else if (event.getStage() == RenderLevelStageEvent.Stage.AFTER_PARTICLES) {
            PoseStack poseStack = new PoseStack();
            MultiBufferSource.BufferSource buffers = minecraft.renderBuffers().bufferSource();
            SubmitNodeCollector collector = new SubmitNodeCollector(buffers);
            NeoForge.EVENT_BUS.post(new SubmitCustomGeometryEvent(level, frame, poseStack, collector));
            // Flushing before endBatch means anything the collector writes into the shared buffer
            // source is drawn in this same stage.
            collector.flush();
            buffers.endBatch();
        }
    }
}
