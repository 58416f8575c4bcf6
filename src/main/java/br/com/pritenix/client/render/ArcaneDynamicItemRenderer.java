/*
 * Declares the contract for an item renderer that draws one stack into a submit node collector,
 * given its display context, pose stack and packed light and overlay values.
 */
package br.com.pritenix.client.render;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

public interface ArcaneDynamicItemRenderer {
    void render(
            ItemStack stack,
            ItemDisplayContext displayContext,
            PoseStack poseStack,
            SubmitNodeCollector submitNodeCollector,
            int lightCoords,
            int overlayCoords
    );
}
