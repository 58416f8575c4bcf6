// Stand-in for the game's ItemStackRenderState: the model resolved for one item stack, submitted later. A
// special model draws itself; any other item is drawn as one flat quad with its item texture.
package net.minecraft.client.renderer.item;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.special.SpecialModelRenderer;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;
import org.jspecify.annotations.Nullable;

public class ItemStackRenderState {
    private ItemStack stack = ItemStack.EMPTY;
    @Nullable
    private SpecialModelRenderer<Object> special;
    @Nullable
    private Object argument;

    public void clear() {
        stack = ItemStack.EMPTY;
        special = null;
        argument = null;
    }

    public boolean isEmpty() {
        return stack.isEmpty();
    }

    @SuppressWarnings("unchecked")
    void set(ItemStack stack, @Nullable SpecialModelRenderer<?> special) {
        this.stack = stack;
        this.special = (SpecialModelRenderer<Object>) special;
        this.argument = special == null ? null : special.extractArgument(stack);
    }

    public void submit(PoseStack poseStack, SubmitNodeCollector collector, int lightCoords, int overlayCoords, int outlineColor) {
        if (special != null) {
            // Foil is always passed as false here; the game passes whether the stack has a glint.
            special.submit(argument, poseStack, collector, lightCoords, overlayCoords, false, outlineColor);
        } else if (!stack.isEmpty()) {
            Identifier item = BuiltInRegistries.ITEM.getKey(stack.getItem());
            // The texture is built from the item id here; the game takes it from the item's model
            // file.
            Identifier texture = Identifier.fromNamespaceAndPath(item.getNamespace(), "textures/item/" + item.getPath() + ".png");
            collector.submitCustomGeometry(poseStack, RenderTypes.entityCutout(texture), (pose, consumer) -> {
                float[][] corners = {{0, 0}, {0, 1}, {1, 1}, {1, 0}};
                for (float[] corner : corners) {
                    consumer.addVertex(pose, corner[0] - 0.5F, corner[1] - 0.5F, 0.0F).setColor(-1)
                            .setUv(corner[0], 1.0F - corner[1]).setOverlay(overlayCoords).setLight(lightCoords)
                            .setNormal(pose, 0.0F, 0.0F, 1.0F);
                }
            });
        }
    }
}
