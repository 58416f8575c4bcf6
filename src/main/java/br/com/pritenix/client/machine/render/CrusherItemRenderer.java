/*
 * Draws the crusher item by handing pose, collector, light and overlay to the shared crusher model
 * renderer. The stack and display context are ignored, so every crusher item looks identical
 * wherever it appears.
 */
package br.com.pritenix.client.machine.render;

import br.com.pritenix.client.machine.render.block.CrusherModelRenderer;
import br.com.pritenix.client.render.ArcaneDynamicItemRenderer;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

public final class CrusherItemRenderer implements ArcaneDynamicItemRenderer {
    @Override
    public void render(
            ItemStack stack,
            ItemDisplayContext displayContext,
            PoseStack poseStack,
            SubmitNodeCollector collector,
            int light,
            int overlay) {
        // Same model path as the block form, so item and block renders stay in sync.
        CrusherModelRenderer.renderItem(poseStack, collector, light, overlay);
    }
}
