package br.com.pritenix.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

/**
 * Draws the arcane wand: a dark shaft with a gold grip and collar in the solid pass, and the
 * violet focus crystal at its tip, full bright, in the emissive pass. The geometry runs up the Y
 * axis from the grip at the origin, so a holder can place it in a hand.
 */
public final class ArcaneWandRenderer implements ArcaneDynamicItemRenderer {
    /**
     * Colours are ARGB, and alpha 0xFF makes them opaque.
     */
    private static final int SHAFT = 0xFF2A1B38;
    private static final int GOLD = 0xFFC59536;
    private static final int CRYSTAL = 0xFFB15CFF;
    private static final int CRYSTAL_CORE = 0xFFF0E5FF;

    @Override
    public void render(ItemStack stack, ItemDisplayContext displayContext, PoseStack poseStack, SubmitNodeCollector submitNodeCollector, int lightCoords, int overlayCoords) {
        poseStack.pushPose();
        // Stands the wand upright in the middle of the item's block space, tilted like a held tool.
        poseStack.translate(0.5F, 0.12F, 0.5F);
        poseStack.mulPose(Axis.ZP.rotationDegrees(-30.0F));
        // Both submissions capture the tilted pose now. The popPose below therefore does not
        // affect them.
        ArcaneRenderSubmission.submit(poseStack, submitNodeCollector, ArcaneGliderModelRenderer.SOLID_LAYER,
                (local, vertices) -> renderSolidGeometry(local, vertices, lightCoords, overlayCoords));
        ArcaneRenderSubmission.submit(poseStack, submitNodeCollector, ArcaneGliderModelRenderer.EMISSIVE_LAYER,
                (local, vertices) -> renderCrystalGeometry(local, vertices, overlayCoords));
        poseStack.popPose();
    }

    /**
     * Positions are in the tilted space set up in render, where Y runs along the wand.
     */
    public static void renderSolidGeometry(PoseStack matrices, VertexConsumer vertices, int light, int overlay) {
        ArcaneGliderModelRenderer.cuboid(matrices, vertices, light, overlay, 0.0F, 0.40F, 0.0F, 0.07F, 0.80F, 0.07F, SHAFT);
        ArcaneGliderModelRenderer.cuboid(matrices, vertices, light, overlay, 0.0F, 0.10F, 0.0F, 0.09F, 0.20F, 0.09F, GOLD);
        ArcaneGliderModelRenderer.cuboid(matrices, vertices, light, overlay, 0.0F, 0.80F, 0.0F, 0.14F, 0.05F, 0.14F, GOLD);
    }

    /**
     * Always full bright: the crystal glows whatever the light around it.
     */
    public static void renderCrystalGeometry(PoseStack matrices, VertexConsumer vertices, int overlay) {
        // 15728880 is the packed maximum block and sky light. The light passed in is ignored here.
        ArcaneGliderModelRenderer.cuboid(matrices, vertices, 15728880, overlay, 0.0F, 0.92F, 0.0F, 0.12F, 0.20F, 0.12F, CRYSTAL);
        // The core is narrower (0.05) but taller (0.24) than the crystal at the same spot, so it
        // pokes out of the crystal's top and bottom.
        ArcaneGliderModelRenderer.cuboid(matrices, vertices, 15728880, overlay, 0.0F, 0.92F, 0.0F, 0.05F, 0.24F, 0.05F, CRYSTAL_CORE);
    }
}
