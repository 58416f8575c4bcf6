/*
 * Draws the altar's prismatic channeling effect on the client in two stages: extractRenderState
 * copies altar values into a RitualAltarRenderState, and submit reads only that state. While
 * channeling, each reagent source gets a curved two-layer beam to the shared FOCUS point,
 * travelling motes unless paused, and two counter-rotating focus rings. A positive completionPulse
 * adds an expanding ring pair and a central spark. All shapes go into one deferred vertex consumer
 * on RitualVfx.LAYER.
 */
package br.com.pritenix.client.ritual;

import br.com.pritenix.client.render.ArcaneRenderSubmission;
import br.com.pritenix.machine.TechnologyContentIds;
import br.com.pritenix.ritual.block.entity.RitualAltarBlockEntity;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.feature.ModelFeatureRenderer;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

public final class RitualAltarBlockEntityRenderer
        implements BlockEntityRenderer<RitualAltarBlockEntity, RitualAltarRenderState> {
    /**
     * Only altars whose visual profile equals this id get the channeling visuals.
     */
    private static final Identifier PRISMATIC_SUCTION = TechnologyContentIds.id("prismatic_suction");
    private static final int CYAN = 0x29DCE8;
    private static final int VIOLET = 0xB36CFF;
    /**
     * Block-local point above the altar centre where every stream, mote path and ring converges.
     */
    private static final Vec3 FOCUS = new Vec3(0.5D, 0.75D, 0.5D);
    private static final int CURVE_SEGMENTS = 12;
    private static final int RING_SEGMENTS = 20;

    public RitualAltarBlockEntityRenderer(BlockEntityRendererProvider.Context context) {
    }

    @Override
    public RitualAltarRenderState createRenderState() {
        return new RitualAltarRenderState();
    }

    @Override
    public void extractRenderState(RitualAltarBlockEntity altar, RitualAltarRenderState state, float partialTick,
            Vec3 cameraPosition, ModelFeatureRenderer.@Nullable CrumblingOverlay breakProgress) {
        BlockEntityRenderer.super.extractRenderState(altar, state, partialTick, cameraPosition, breakProgress);
        // Cleared first so that positions from an earlier extraction into the same state object do
        // not pile up.
        state.sources.clear();
        state.channeling = altar.isChanneling() && PRISMATIC_SUCTION.equals(altar.visualProfile());
        state.paused = altar.isPaused();
        state.progress = altar.visualProgress(partialTick);
        state.time = altar.visualTicks(partialTick);
        state.completionPulse = altar.completionPulse(partialTick);
        // Pulse, progress and time are already copied, so a completion pulse still renders after
        // channeling stops.
        if (!state.channeling) {
            return;
        }

        BlockPos origin = altar.getBlockPos();
        for (BlockPos source : altar.visualSourcePositions()) {
            // Stored relative to the altar block origin and raised to 14.25/16 of the source
            // block: a source at origin + (3, 0, -2) becomes (3.5, 0.890625, -1.5).
            state.sources.add(new Vec3(
                    source.getX() - origin.getX() + 0.5D,
                    source.getY() - origin.getY() + 14.25D / 16.0D,
                    source.getZ() - origin.getZ() + 0.5D));
        }
    }

    @Override
    public void submit(
            RitualAltarRenderState state,
            PoseStack poseStack,
            SubmitNodeCollector commandQueue,
            CameraRenderState camera) {
        // Nothing is drawn unless the altar is channeling with at least one source, or the
        // completion pulse is still positive.
        if (!state.channeling || state.sources.isEmpty()) {
            if (state.completionPulse <= 0.0F) {
                return;
            }
        }

        VertexConsumer vertices = ArcaneRenderSubmission.deferred(poseStack, commandQueue, RitualVfx.LAYER);
        PoseStack.Pose pose = poseStack.last();
        if (state.channeling) {
            renderChanneling(pose, vertices, state);
        }
        if (state.completionPulse > 0.0F) {
            renderCompletionPulse(pose, vertices, state.completionPulse);
        }
    }

    @Override
    public boolean shouldRenderOffScreen() {
        // Streams reach reagents away from the altar block, so culling by the altar's own bounds
        // would clip them.
        return true;
    }

    @Override
    public int getViewDistance() {
        return 96;
    }

    private static void renderChanneling(PoseStack.Pose pose, VertexConsumer vertices, RitualAltarRenderState state) {
        float easedProgress = RitualVfx.smoothstep(state.progress);
        // Pausing dims every channeling alpha to 38%: a core alpha of 237 at full progress drops
        // to 90.
        float pausedScale = state.paused ? 0.38F : 1.0F;
        for (int index = 0; index < state.sources.size(); index++) {
            Vec3 source = state.sources.get(index);
            int color = index % 2 == 0 ? CYAN : VIOLET;
            // Pulse swings between 0.64 and 1.0, and the 1.73 phase step per index keeps
            // neighbouring streams out of step.
            float pulse = 0.82F + 0.18F * Mth.sin(state.time * 0.34F + index * 1.73F);
            // At full eased progress and before pausing, the outer alpha ranges from about 111 to
            // 174 while the core stays at 237.
            int outerAlpha = Math.round((82.0F + easedProgress * 92.0F) * pulse * pausedScale);
            int coreAlpha = Math.round((155.0F + easedProgress * 82.0F) * pausedScale);
            // Stream radius grows from 0.013 at zero eased progress to 0.034 at one.
            double radius = 0.013D + easedProgress * 0.021D;
            renderCurvedStream(pose, vertices, source, index, state.time, radius,
                    RitualVfx.withAlpha(color, outerAlpha), RitualVfx.withAlpha(0xE7FFFF, coreAlpha));
            if (!state.paused) {
                renderMotes(pose, vertices, source, index, state.time, easedProgress, color);
            }
        }
        renderFocus(pose, vertices, state, easedProgress, pausedScale);
    }

    private static void renderCurvedStream(
            PoseStack.Pose pose, VertexConsumer vertices, Vec3 source, int sourceIndex, float time,
            double radius, int outerColor, int coreColor) {
        Vec3 previous = source;
        // Starts at t = 1/12 because the first segment begins at the source itself; t = 1 ends at
        // FOCUS, giving 12 segments.
        for (int segment = 1; segment <= CURVE_SEGMENTS; segment++) {
            double t = segment / (double) CURVE_SEGMENTS;
            Vec3 current = RitualVfx.curvePoint(source, FOCUS, t, sourceIndex, time);
            RitualVfx.beam(pose, vertices, previous, current, radius, outerColor);
            // The bright core is 31% of the outer radius but never thinner than 0.004, so an outer
            // radius of 0.013 gives 0.00403.
            RitualVfx.beam(pose, vertices, previous, current, Math.max(0.004D, radius * 0.31D), coreColor);
            previous = current;
        }
    }

    private static void renderMotes(
            PoseStack.Pose pose, VertexConsumer vertices, Vec3 source, int sourceIndex, float time,
            float progress, int color) {
        // A third mote appears once eased progress passes 0.62.
        int moteCount = progress > 0.62F ? 3 : 2;
        float speed = 0.038F + progress * 0.032F;
        for (int mote = 0; mote < moteCount; mote++) {
            // Motes sit 1/moteCount apart along the curve, and positiveModulo wraps t into [0, 1),
            // so each mote reaches the focus and restarts at the source. At speed 0.038 one loop
            // takes about 26 time units.
            float t = Mth.positiveModulo(time * speed + sourceIndex * 0.173F + mote / (float) moteCount, 1.0F);
            Vec3 point = RitualVfx.curvePoint(source, FOCUS, t, sourceIndex, time);
            double size = 0.022D + progress * 0.012D;
            RitualVfx.spark(pose, vertices, point, size, RitualVfx.withAlpha(color, 220));
            RitualVfx.spark(pose, vertices, point, size * 0.42D, RitualVfx.withAlpha(0xE7FFFF, 245));
        }
    }

    private static void renderFocus(
            PoseStack.Pose pose, VertexConsumer vertices, RitualAltarRenderState state, float progress,
            float pausedScale) {
        // Ring radius grows from 0.105 to 0.2 with progress and wobbles by up to 0.012 either way
        // over time.
        double radius = 0.105D + progress * 0.095D + Math.sin(state.time * 0.28D) * 0.012D;
        int alpha = Math.round((112.0F + progress * 110.0F) * pausedScale);
        RitualVfx.ring(pose, vertices, FOCUS, radius, state.time * 0.075D, 0.011D + progress * 0.006D,
                RitualVfx.withAlpha(CYAN, alpha), RitualVfx.RingPlane.HORIZONTAL, RING_SEGMENTS);
        // The second ring lies in the VERTICAL_X plane, is 78% as large, and its angle advances
        // the opposite way.
        RitualVfx.ring(pose, vertices, FOCUS, radius * 0.78D, -state.time * 0.092D, 0.009D + progress * 0.005D,
                RitualVfx.withAlpha(VIOLET, alpha), RitualVfx.RingPlane.VERTICAL_X, RING_SEGMENTS);
    }

    /**
     * age = 1 - remaining and expansion = 1 - remaining squared, so as remaining falls the radius
     * moves from 0.16 toward 1.34 and the ring alpha fades quadratically. At remaining 0.5 this
     * gives radius 1.045, ring alpha 60 and core alpha 95.
     */
    private static void renderCompletionPulse(PoseStack.Pose pose, VertexConsumer vertices, float remaining) {
        float age = 1.0F - remaining;
        float expansion = 1.0F - (1.0F - age) * (1.0F - age);
        double radius = 0.16D + expansion * 1.18D;
        int alpha = Math.round(238.0F * remaining * remaining);
        int coreAlpha = Math.round(190.0F * remaining);
        RitualVfx.ring(pose, vertices, FOCUS, radius, age * 0.8D, 0.018D + remaining * 0.018D,
                RitualVfx.withAlpha(CYAN, alpha), RitualVfx.RingPlane.HORIZONTAL, RING_SEGMENTS);
        RitualVfx.ring(pose, vertices, FOCUS, radius * 0.82D, -age, 0.013D + remaining * 0.014D,
                RitualVfx.withAlpha(VIOLET, alpha), RitualVfx.RingPlane.VERTICAL_Z, RING_SEGMENTS);
        RitualVfx.spark(pose, vertices, FOCUS, 0.055D + remaining * 0.095D,
                RitualVfx.withAlpha(0xE7FFFF, coreAlpha));
    }
}
