/*
 * Draws five specific items by picking one of five renderer objects per stack and handing the
 * whole render call to it. Stacks matching none of them draw nothing. The renderers are created
 * once with this object and reused for every call.
 */
package br.com.pritenix.client.render;

import br.com.pritenix.neoforge.registry.NeoForgeItems;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

/**
 * Built-in item renderer that dispatches arcane items to their dynamic renderers.
 */
public final class ArcaneItemsBewlr extends BlockEntityWithoutLevelRenderer {
    /**
     * Each renderer is built once here and shared by every stack of its item, so any state it
     * keeps lasts across render calls.
     */
    private final ArcaneWandRenderer wand = new ArcaneWandRenderer();
    private final ArcaneGliderItemRenderer glider = new ArcaneGliderItemRenderer();
    private final CrystalBraceletRenderer bracelet = new CrystalBraceletRenderer();
    private final CodebladeRenderer codeblade = new CodebladeRenderer();
    private final IceBowRenderer iceBow = new IceBowRenderer();

    public ArcaneItemsBewlr() {
        // Takes the dispatcher and entity models from the running client instance, so this object
        // can only be built once that client exists.
        super(Minecraft.getInstance().getBlockEntityRenderDispatcher(), Minecraft.getInstance().getEntityModels());
    }

    @Override
    public void renderByItem(
            ItemStack stack,
            ItemDisplayContext displayContext,
            PoseStack poseStack,
            MultiBufferSource buffers,
            int packedLight,
            int packedOverlay) {
        ArcaneDynamicItemRenderer renderer = rendererFor(stack);
        // A null here means the stack is none of the five handled items, and nothing is drawn.
        if (renderer != null) {
            renderer.render(stack, displayContext, poseStack, buffers, packedLight, packedOverlay);
        }
    }

    /**
     * Compares the stack's item with each registered item in a fixed order and returns the first
     * match. For example, an ICE_BOW stack fails the first four checks and gets iceBow.
     */
    private ArcaneDynamicItemRenderer rendererFor(ItemStack stack) {
        if (stack.is((Item) NeoForgeItems.ARCANE_WAND.get())) {
            return wand;
        }
        if (stack.is((Item) NeoForgeItems.ARCANE_GLIDER.get())) {
            return glider;
        }
        if (stack.is((Item) NeoForgeItems.CRYSTAL_BRACELET.get())) {
            return bracelet;
        }
        if (stack.is((Item) NeoForgeItems.CODEBLADE.get())) {
            return codeblade;
        }
        if (stack.is((Item) NeoForgeItems.ICE_BOW.get())) {
            return iceBow;
        }
        return null;
    }
}
