/*
 * Draws the energy battery item by passing pose, collector, light and overlay to the shared
 * battery model renderer. The stack and display context are ignored, so stored contents do not
 * change how the item looks.
 */
package br.com.pritenix.client.machine.render;

import br.com.pritenix.client.machine.render.block.EnergyBatteryModelRenderer;
import br.com.pritenix.client.render.ArcaneDynamicItemRenderer;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

public final class EnergyBatteryItemRenderer implements ArcaneDynamicItemRenderer {
    @Override
    public void render(
            ItemStack stack,
            ItemDisplayContext displayContext,
            PoseStack poseStack,
            SubmitNodeCollector collector,
            int light,
            int overlay) {
        // Uses the same model as the placed battery.
        EnergyBatteryModelRenderer.renderItem(poseStack, collector, light, overlay);
    }
}
