/*
 * Draws a small glider focus model in three passes (cutout, translucent and emissive), each
 * submitted through ArcaneRenderSubmission with a callback that replays the same geometry for one
 * ArcaneGliderModelData.Layer. Within a pass, the body is drawn unmoved and each wing is turned
 * about its pivot by an amount derived from the incoming wing angle. The core is then spun and, in
 * the emissive pass, pulsed, both driven by age. Cubes come from ArcaneGliderFocusModelData.CUBES
 * and are emitted by ArcaneGliderBlockbenchRenderer.renderGeneratedCube. Each wing and core
 * transform is pushed and popped, so one part's pose never reaches the next.
 */
package br.com.pritenix.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.util.Mth;

final class ArcaneGliderFocusRenderer {
    /**
     * The three render types share one texture and differ only in blending; render pairs each one
     * with the model layer of the same kind.
     */
    private static final RenderType SOLID_LAYER = RenderTypes.entityCutout(ArcaneGliderBlockbenchRenderer.MATERIAL_TEXTURE);
    private static final RenderType TRANSLUCENT_LAYER = RenderTypes.entityTranslucent(ArcaneGliderBlockbenchRenderer.MATERIAL_TEXTURE);
    private static final RenderType EMISSIVE_LAYER = RenderTypes.entityTranslucentEmissive(ArcaneGliderBlockbenchRenderer.MATERIAL_TEXTURE);

    /**
     * Age ticks for one full core turn and one full pulse cycle.
     */
    private static final float IDLE_DURATION_TICKS = 64.0F;
    /**
     * A left wing input of 66 degrees maps to fully closed and 66 - 56 = 10 degrees to fully open;
     * the right wing mirrors this with -66 and -10.
     */
    private static final float FOLDED_LEFT_DEGREES = 66.0F;
    private static final float FOLDED_RIGHT_DEGREES = -66.0F;
    private static final float FOCUS_TIMELINE_SPAN_DEGREES = 56.0F;
    /**
     * Largest turn, in degrees, that a micro wing reaches when fully open.
     */
    private static final float MICRO_WING_OPEN_DEGREES = 28.0F;

    private ArcaneGliderFocusRenderer() {
    }

    /**
     * The same wing angles, age and flag go to all three passes; only the emissive pass swaps the
     * caller's light for a fixed value.
     */
    static void render(
            PoseStack matrices,
            SubmitNodeCollector submitNodeCollector,
            int light,
            int overlay,
            float leftWingDegrees,
            float rightWingDegrees,
            float age,
            boolean animateCore
    ) {
        ArcaneRenderSubmission.submit(
                matrices,
                submitNodeCollector,
                SOLID_LAYER,
                (pose, vertices) -> renderLayer(
                        ArcaneGliderModelData.Layer.SOLID,
                        pose,
                        vertices,
                        light,
                        overlay,
                        leftWingDegrees,
                        rightWingDegrees,
                        age,
                        animateCore
                )
        );
        ArcaneRenderSubmission.submit(
                matrices,
                submitNodeCollector,
                TRANSLUCENT_LAYER,
                (pose, vertices) -> renderLayer(
                        ArcaneGliderModelData.Layer.TRANSLUCENT,
                        pose,
                        vertices,
                        light,
                        overlay,
                        leftWingDegrees,
                        rightWingDegrees,
                        age,
                        animateCore
                )
        );
        ArcaneRenderSubmission.submit(
                matrices,
                submitNodeCollector,
                EMISSIVE_LAYER,
                (pose, vertices) -> renderLayer(
                        ArcaneGliderModelData.Layer.EMISSIVE,
                        pose,
                        vertices,
                        // full-bright packed lightmap
                        15728880,
                        overlay,
                        leftWingDegrees,
                        rightWingDegrees,
                        age,
                        animateCore
                )
        );
    }

    /**
     * Draws body, wings and core for one layer, passing the layer down to renderGeneratedCube for
     * every matching cube.
     */
    private static void renderLayer(
            ArcaneGliderModelData.Layer layer,
            PoseStack matrices,
            VertexConsumer vertices,
            int light,
            int overlay,
            float leftWingDegrees,
            float rightWingDegrees,
            float age,
            boolean animateCore
    ) {
        renderPart(ArcaneGliderModelData.Part.BODY, layer, matrices, vertices, light, overlay);

        // Example: leftWingDegrees 38 gives (66 - 38) / 56 = 0.5, so the left wing turns -14
        // degrees; inputs outside the span clamp, so 80 gives 0 and 0 gives 1.
        float leftOpen = Mth.clamp((FOLDED_LEFT_DEGREES - leftWingDegrees) / FOCUS_TIMELINE_SPAN_DEGREES, 0.0F, 1.0F);
        float rightOpen = Mth.clamp((rightWingDegrees - FOLDED_RIGHT_DEGREES) / FOCUS_TIMELINE_SPAN_DEGREES, 0.0F, 1.0F);
        // Opposite signs about Z make the two wings swing out as mirror images.
        renderWing(ArcaneGliderModelData.Part.LEFT_WING, ArcaneGliderFocusModelData.LEFT_WING_PIVOT, -MICRO_WING_OPEN_DEGREES * leftOpen, layer, matrices, vertices, light, overlay);
        renderWing(ArcaneGliderModelData.Part.RIGHT_WING, ArcaneGliderFocusModelData.RIGHT_WING_PIVOT, MICRO_WING_OPEN_DEGREES * rightOpen, layer, matrices, vertices, light, overlay);

        // Age 16 gives phase pi/2, and age 64 completes one cycle at 2 pi.
        float phase = age / IDLE_DURATION_TICKS * Mth.TWO_PI;
        // Age 32 gives a 180 degree spin; with animateCore false the core stays still.
        float rotation = animateCore ? age / IDLE_DURATION_TICKS * 360.0F : 0.0F;
        // Because cos(phase) runs from -1 to 1, the scale runs from 0.970 at phase 0 to 0.970 + 2
        // * 0.035 = 1.040 at phase pi. Only the emissive layer pulses, so the solid and
        // translucent core cubes keep scale 1.
        float pulse = animateCore && layer == ArcaneGliderModelData.Layer.EMISSIVE
                ? 0.970F + (1.0F - Mth.cos(phase)) * 0.035F
                : 1.0F;
        renderCore(layer, rotation, pulse, matrices, vertices, light, overlay);
    }

    /**
     * Translating to the pivot, rotating about Z and translating back turns the part around its
     * pivot rather than the model origin. The pivot needs at least three entries, in model units.
     */
    private static void renderWing(
            ArcaneGliderModelData.Part part,
            float[] pivot,
            float rotation,
            ArcaneGliderModelData.Layer layer,
            PoseStack matrices,
            VertexConsumer vertices,
            int light,
            int overlay
    ) {
        matrices.pushPose();
        translateModelUnits(matrices, pivot[0], pivot[1], pivot[2]);
        matrices.mulPose(Axis.ZP.rotationDegrees(rotation));
        translateModelUnits(matrices, -pivot[0], -pivot[1], -pivot[2]);
        renderPart(part, layer, matrices, vertices, light, overlay);
        matrices.popPose();
    }

    private static void renderCore(
            ArcaneGliderModelData.Layer layer,
            float rotation,
            float scale,
            PoseStack matrices,
            VertexConsumer vertices,
            int light,
            int overlay
    ) {
        // Both the Y spin and the scale are applied between the two pivot translations, so the
        // core turns and swells in place about its pivot.
        float[] pivot = ArcaneGliderFocusModelData.CORE_PIVOT;
        matrices.pushPose();
        translateModelUnits(matrices, pivot[0], pivot[1], pivot[2]);
        matrices.mulPose(Axis.YP.rotationDegrees(rotation));
        matrices.scale(scale, scale, scale);
        translateModelUnits(matrices, -pivot[0], -pivot[1], -pivot[2]);
        renderPart(ArcaneGliderModelData.Part.CORE, layer, matrices, vertices, light, overlay);
        matrices.popPose();
    }

    /**
     * Scans the whole cube list on every call and emits only the cubes tagged with the requested
     * part; a part with no cubes draws nothing.
     */
    private static void renderPart(
            ArcaneGliderModelData.Part part,
            ArcaneGliderModelData.Layer layer,
            PoseStack matrices,
            VertexConsumer vertices,
            int light,
            int overlay
    ) {
        for (ArcaneGliderModelData.Cube cube : ArcaneGliderFocusModelData.CUBES) {
            if (cube.part() == part) {
                ArcaneGliderBlockbenchRenderer.renderGeneratedCube(cube, layer, matrices, vertices, light, overlay);
            }
        }
    }

    /**
     * Model units are sixteenths of a block, so 8 units become 0.5.
     */
    private static void translateModelUnits(PoseStack matrices, float x, float y, float z) {
        float scale = 0.0625F;
        matrices.translate(x * scale, y * scale, z * scale);
    }
}
