package br.com.pritenix.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

/**
 * Draws the ice bow: a dark grip and two pale ice limbs bent back from it in the solid pass, and
 * the frost string, full bright, in the emissive pass.
 */
public final class IceBowRenderer implements ArcaneDynamicItemRenderer {
    private static final int GRIP = 0xFF2B3446;
    private static final int ICE = 0xFFB8E8FF;
    private static final int FROST = 0xFFE8FBFF;

    @Override
    public void render(ItemStack stack, ItemDisplayContext displayContext, PoseStack poseStack, SubmitNodeCollector submitNodeCollector, int lightCoords, int overlayCoords) {
        poseStack.pushPose();
        poseStack.translate(0.5F, 0.5F, 0.5F);
        ArcaneRenderSubmission.submit(poseStack, submitNodeCollector, ArcaneGliderModelRenderer.SOLID_LAYER, (local, vertices) -> {
            ArcaneGliderModelRenderer.cuboid(local, vertices, lightCoords, overlayCoords, 0.0F, 0.0F, 0.0F, 0.08F, 0.20F, 0.08F, GRIP);
            // side -1 gives the lower limb and +1 the upper one. Each limb is offset 0.10 from the
            // grip centre before it tilts, so it turns about that point.
            for (float side : new float[] {-1.0F, 1.0F}) {
                local.pushPose();
                local.translate(0.0F, side * 0.10F, 0.0F);
                // Each limb leans back from the grip by 20 degrees, toward the string side.
                local.mulPose(Axis.XP.rotationDegrees(side * 20.0F));
                ArcaneGliderModelRenderer.cuboid(local, vertices, lightCoords, overlayCoords, 0.0F, side * 0.20F, 0.0F, 0.06F, 0.40F, 0.06F, ICE);
                local.popPose();
            }
        });
        // The string sits 0.18 behind the grip on Z and is 0.76 tall, long enough to reach both
        // limbs. It is full bright whatever the light.
        ArcaneRenderSubmission.submit(poseStack, submitNodeCollector, ArcaneGliderModelRenderer.EMISSIVE_LAYER,
                (local, vertices) -> ArcaneGliderModelRenderer.cuboid(local, vertices, 15728880, overlayCoords,
                        0.0F, 0.0F, 0.18F, 0.015F, 0.76F, 0.015F, FROST));
        poseStack.popPose();
    }
}
