/*
 * Draws the glider as an item. It moves near the centre of the item's block space, tilts 18
 * degrees about X and 35 about Y, and shrinks to 0.62. It then hands off to
 * ArcaneGliderModelRenderer.renderFoldedItem and pops the pose again.
 */
package br.com.pritenix.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

public final class ArcaneGliderItemRenderer implements ArcaneDynamicItemRenderer {
    @Override
    public void render(ItemStack stack, ItemDisplayContext mode, PoseStack matrices, SubmitNodeCollector submitNodeCollector, int light, int overlay) {
        matrices.pushPose();
        matrices.translate(0.5F, 0.36F, 0.5F);
        matrices.mulPose(Axis.XP.rotationDegrees(18.0F));
        matrices.mulPose(Axis.YP.rotationDegrees(35.0F));
        matrices.scale(0.62F, 0.62F, 0.62F);
        ArcaneGliderModelRenderer.renderFoldedItem(matrices, submitNodeCollector, light, overlay);
        matrices.popPose();
    }
}
