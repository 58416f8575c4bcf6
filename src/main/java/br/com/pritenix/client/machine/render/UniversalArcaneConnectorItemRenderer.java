package br.com.pritenix.client.machine.render;

import br.com.pritenix.client.machine.render.block.UniversalArcaneConnectorModelRenderer;
import br.com.pritenix.client.render.ArcaneDynamicItemRenderer;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

/**
 * Draws the universal arcane connector item by sending pose, collector, light and overlay to the
 * shared connector model renderer. The stack and display context are ignored, so the item always
 * draws the same model.
 */
public final class UniversalArcaneConnectorItemRenderer implements ArcaneDynamicItemRenderer {
    @Override
    public void render(
            ItemStack stack,
            ItemDisplayContext displayContext,
            PoseStack poseStack,
            SubmitNodeCollector collector,
            int light,
            int overlay) {
        // This is the smaller model whose extents TechnologySpecialItemRenderer reports as a
        // reduced box.
        UniversalArcaneConnectorModelRenderer.renderItem(poseStack, collector, light, overlay);
    }
}
