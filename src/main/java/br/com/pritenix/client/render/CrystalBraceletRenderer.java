/*
 * Draws a bracelet centred in the item's block space as two submissions on the same starting pose.
 * Each piece is a cuboid offset along +Z and then swung about the Y axis, which places it on a
 * ring around the centre.
 */
package br.com.pritenix.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

/**
 * Draws the crystal bracelet: a ring of eight gold links in the solid pass and three amethyst
 * crystals set on it, full bright, in the emissive pass.
 */
public final class CrystalBraceletRenderer implements ArcaneDynamicItemRenderer {
    private static final int GOLD = 0xFFC59536;
    private static final int AMETHYST = 0xFFB15CFF;

    @Override
    public void render(ItemStack stack, ItemDisplayContext displayContext, PoseStack poseStack, SubmitNodeCollector submitNodeCollector, int lightCoords, int overlayCoords) {
        poseStack.pushPose();
        // Moving to the cube's middle makes both rings turn about the item's centre rather than a
        // corner.
        poseStack.translate(0.5F, 0.5F, 0.5F);
        ArcaneRenderSubmission.submit(poseStack, submitNodeCollector, ArcaneGliderModelRenderer.SOLID_LAYER, (local, vertices) -> {
            for (int link = 0; link < 8; link++) {
                // The push and pop keep each link's rotation from adding onto the next link's.
                local.pushPose();
                // Eight steps of 45 degrees cover the full 360, so the links close the ring at
                // 0.30 from the centre.
                local.mulPose(Axis.YP.rotationDegrees(link * 45.0F));
                ArcaneGliderModelRenderer.cuboid(local, vertices, lightCoords, overlayCoords, 0.0F, 0.0F, 0.30F, 0.25F, 0.10F, 0.06F, GOLD);
                local.popPose();
            }
        });
        ArcaneRenderSubmission.submit(poseStack, submitNodeCollector, ArcaneGliderModelRenderer.EMISSIVE_LAYER, (local, vertices) -> {
            for (int crystal = 0; crystal < 3; crystal++) {
                local.pushPose();
                // The crystals sit at -45, 0 and 45 degrees, an arc centred on +Z. At 0.36 they
                // sit just outside the gold links at 0.30.
                local.mulPose(Axis.YP.rotationDegrees(-45.0F + crystal * 45.0F));
                ArcaneGliderModelRenderer.cuboid(local, vertices, 15728880, overlayCoords, 0.0F, 0.0F, 0.36F, 0.08F, 0.14F, 0.08F, AMETHYST);
                local.popPose();
            }
        });
        poseStack.popPose();
    }
}
