package br.com.pritenix.client.render.entity;

import br.com.pritenix.client.render.ArcaneRenderSubmission;
import br.com.pritenix.machine.TechnologyContentIds;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.util.Mth;

/**
 * The frost a Boreal Crescent leaves behind, over its 40-tick life: a flat patch on the ground
 * and ice ribs standing along its flanks. A frame is the shape at one age; submit draws it
 * around the pose's origin, the patch 1.5 blocks deep along +Z.
 */
public final class BorealCrescentVfxRenderer {
    private static final float LIFETIME = 40.0F;
    private static final RenderType RENDER_TYPE = RenderTypes.entityTranslucentEmissive(
            TechnologyContentIds.id("textures/entity/boreal_crescent.png"));
    /**
     * Only 24 bits of colour: alpha is ORed into the top byte in submit.
     */
    private static final int PATCH_COLOR = 0x67e8ff;
    private static final int RIB_COLOR = 0xcff8ff;

    private BorealCrescentVfxRenderer() {
    }

    /**
     * The patch spreads to full width over its first 4 ticks and fades out over the last 16.
     */
    public static Frame patch(float age) {
        // The +1 makes the first frame visible: age 0 gives 0.25 of the width and age 3 gives the
        // full width.
        float grow = Mth.clamp((age + 1.0F) / 4.0F, 0.0F, 1.0F);
        // The patch is flat (height 0), 1.5 blocks deep (half length 0.75), and at most 0.55
        // opaque.
        return new Frame(0.95F * grow, 0.75F, 0.0F, fade(age, 16.0F) * 0.55F, PATCH_COLOR);
    }

    /**
     * A rib shoots up to 0.6 blocks over its first 6 ticks and sinks back over the last 16.
     */
    public static Frame rib(float age) {
        // For example, age 30 gives a fade of (40 - 30) / 16 = 0.625, so the rib stands at 0.375
        // blocks.
        float rise = Mth.clamp((age + 1.0F) / 6.0F, 0.0F, 1.0F) * fade(age, 16.0F);
        // The rib starts sinking at age 24 but only starts to turn transparent at age 28, over the
        // last 12 ticks.
        return new Frame(0.09F, 0.09F, 0.6F * rise, fade(age, 12.0F) * 0.8F, RIB_COLOR);
    }

    /**
     * 1 until the last ticks of the life, then down to 0 at its end.
     */
    private static float fade(float age, float ticks) {
        // Ages past 40 go negative and clamp to 0, so submit draws nothing. Age 32 with 16 fade
        // ticks gives 0.5.
        return Mth.clamp((LIFETIME - age) / ticks, 0.0F, 1.0F);
    }

    /**
     * A frame with nothing to show (no width, no alpha) submits nothing. A flat frame is one
     * quad on the ground; a standing one is two upright quads crossing at its centre.
     */
    public static void submit(Frame frame, PoseStack matrices, SubmitNodeCollector collector, int light) {
        // Catches frames past the end of the life and any frame with no width, such as a patch at
        // age -1.
        if (frame.halfWidth() <= 0.0F || frame.alpha() <= 0.0F) {
            return;
        }
        // For example, alpha 0.55 becomes round(140.25) = 140 in the top byte.
        int color = Math.round(frame.alpha() * 255.0F) << 24 | frame.rgb();
        ArcaneRenderSubmission.submit(matrices, collector, RENDER_TYPE, (pose, vertices) -> {
            float w = frame.halfWidth();
            float l = frame.halfLength();
            float h = frame.height();
            if (h <= 0.0F) {
                // Lifted 0.02 above the origin, so the patch does not fight the ground surface it
                // lies on.
                quad(pose.last(), vertices, color, light, -w, 0.02F, -l, w, 0.02F, -l, w, 0.02F, l, -w, 0.02F, l, 0.0F, 1.0F, 0.0F);
            } else {
                // The two quads cross at the centre: one across X facing +Z, and one along Z
                // facing +X.
                quad(pose.last(), vertices, color, light, -w, 0.0F, 0.0F, w, 0.0F, 0.0F, w, h, 0.0F, -w, h, 0.0F, 0.0F, 0.0F, 1.0F);
                quad(pose.last(), vertices, color, light, 0.0F, 0.0F, -l, 0.0F, 0.0F, l, 0.0F, h, l, 0.0F, h, -l, 1.0F, 0.0F, 0.0F);
            }
        });
    }

    private static void quad(PoseStack.Pose pose, VertexConsumer vertices, int color, int light,
                             float x0, float y0, float z0, float x1, float y1, float z1,
                             float x2, float y2, float z2, float x3, float y3, float z3,
                             float nx, float ny, float nz) {
        // Each quad spans the whole texture.
        float[][] corners = {{x0, y0, z0, 0.0F, 0.0F}, {x1, y1, z1, 1.0F, 0.0F}, {x2, y2, z2, 1.0F, 1.0F}, {x3, y3, z3, 0.0F, 1.0F}};
        for (float[] corner : corners) {
            vertices.addVertex(pose, corner[0], corner[1], corner[2]).setColor(color).setUv(corner[3], corner[4])
                    .setOverlay(OverlayTexture.NO_OVERLAY).setLight(light).setNormal(pose, nx, ny, nz);
        }
    }

    /**
     * The shape at one age: half the width across and half the depth along the path, the height
     * (0 for the flat patch), the opacity from 0 to 1 and the colour.
     */
    public record Frame(float halfWidth, float halfLength, float height, float alpha, int rgb) {
    }
}
