/*
 * Connects the mana drill to the item model's special renderer hook. Unbaked is decoded through
 * MAP_CODEC, and bake builds a renderer that holds a new ManaDrillRenderer and the decoded display
 * context. At draw time extractArgument copies the stack, and submit forwards that copy with the
 * baked context to ManaDrillRenderer.render.
 */
package br.com.pritenix.client.render.manadrill;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.function.Consumer;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.special.SpecialModelRenderer;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

import org.joml.Vector3f;
import org.joml.Vector3fc;
import org.jspecify.annotations.Nullable;

public final class ManaDrillSpecialItemRenderer implements SpecialModelRenderer<ItemStack> {
    private final ManaDrillRenderer renderer;
    private final ItemDisplayContext displayContext;

    private ManaDrillSpecialItemRenderer(
            ManaDrillRenderer renderer,
            ItemDisplayContext displayContext
    ) {
        this.renderer = renderer;
        this.displayContext = displayContext;
    }

    @Override
    public void submit(
            @Nullable ItemStack argument,
            PoseStack poseStack,
            SubmitNodeCollector submitNodeCollector,
            int lightCoords,
            int overlayCoords,
            boolean hasFoil,
            int outlineColor
    ) {
        // A null argument draws nothing.
        if (argument == null) {
            return;
        }
        // The display context passed on is the one fixed at bake time, not one from the caller.
        renderer.render(
                argument,
                displayContext,
                poseStack,
                submitNodeCollector,
                lightCoords,
                overlayCoords
        );
    }

    /**
     * Reports the model's extent as the unit cube from (0, 0, 0) to (1, 1, 1).
     */
    public void getExtents(Consumer<Vector3fc> output) {
        output.accept(new Vector3f(0.0f, 0.0f, 0.0f));
        output.accept(new Vector3f(1.0f, 1.0f, 1.0f));
    }

    @Override
    public ItemStack extractArgument(ItemStack stack) {
        // Hands the renderer a copy, so rendering reads a snapshot of the stack, including its
        // rotor flag, rather than the live stack.
        return stack.copy();
    }

    public record Unbaked(ItemDisplayContext displayContext)
            implements SpecialModelRenderer.Unbaked<ItemStack> {
        /**
         * A missing display_context field decodes to ItemDisplayContext.NONE, and encoding reads
         * the field back through the displayContext getter.
         */
        public static final MapCodec<ManaDrillSpecialItemRenderer.Unbaked> MAP_CODEC =
                RecordCodecBuilder.mapCodec(
                        instance -> instance.group(
                                ItemDisplayContext.CODEC.optionalFieldOf(
                                        "display_context",
                                        ItemDisplayContext.NONE
                                ).forGetter(ManaDrillSpecialItemRenderer.Unbaked::displayContext)
                        ).apply(instance, ManaDrillSpecialItemRenderer.Unbaked::new)
                );

        /**
         * Each bake returns a new renderer with its own ManaDrillRenderer.
         */
        public @Nullable SpecialModelRenderer<ItemStack> bake(SpecialModelRenderer.BakingContext context) {
            return new ManaDrillSpecialItemRenderer(
                    new ManaDrillRenderer(),
                    displayContext
            );
        }

        /**
         * Returns the codec that identifies this unbaked renderer type.
         */
        public MapCodec<? extends SpecialModelRenderer.Unbaked<ItemStack>> type() {
            return MAP_CODEC;
        }
    }
}
