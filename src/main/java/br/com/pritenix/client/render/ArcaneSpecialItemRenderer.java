/*
 * Connects item model JSON to the mod's own item renderers. Unbaked is decoded by MAP_CODEC from a
 * required renderer kind and an optional display context. bake turns it into one
 * ArcaneDynamicItemRenderer chosen by that kind. The baked instance forwards every submit call to
 * that renderer, along with the context stored at bake time and the light and overlay it was
 * given. extractArgument hands the renderer a copy of the stack rather than the stack itself.
 */
package br.com.pritenix.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.function.Consumer;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.special.SpecialModelRenderer;
import net.minecraft.util.StringRepresentable;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

import org.joml.Vector3f;
import org.joml.Vector3fc;
import org.jspecify.annotations.Nullable;

/**
 * The "dynamic_item" special model: hands the item stack to the arcane item's own renderer, with
 * the display context fixed when the model is baked.
 */
public final class ArcaneSpecialItemRenderer implements SpecialModelRenderer<ItemStack> {
    /**
     * Chosen once in bake and reused for every submit call on this baked model.
     */
    private final ArcaneDynamicItemRenderer renderer;
    private final ItemDisplayContext displayContext;

    /**
     * Private, so instances come only from Unbaked.bake.
     */
    private ArcaneSpecialItemRenderer(ArcaneDynamicItemRenderer renderer, ItemDisplayContext displayContext) {
        this.renderer = renderer;
        this.displayContext = displayContext;
    }

    @Override
    public void submit(
            @Nullable ItemStack stack,
            PoseStack poseStack,
            SubmitNodeCollector submitNodeCollector,
            int lightCoords,
            int overlayCoords,
            boolean hasFoil,
            int outlineColor) {
        // The stack argument may be null; in that case nothing is drawn rather than passing null
        // to the item renderer.
        if (stack != null) {
            renderer.render(stack, displayContext, poseStack, submitNodeCollector, lightCoords, overlayCoords);
        }
    }

    /**
     * Every kind draws within the item's unit cube.
     */
    @Override
    public void getExtents(Consumer<Vector3fc> output) {
        // Emits the eight corners of the 0..1 cube, one for each choice of x, y and z from {0, 1},
        // for example (0, 1, 0) and (1, 1, 1).
        for (float x : new float[] {0.0F, 1.0F}) {
            for (float y : new float[] {0.0F, 1.0F}) {
                for (float z : new float[] {0.0F, 1.0F}) {
                    output.accept(new Vector3f(x, y, z));
                }
            }
        }
    }

    @Override
    public ItemStack extractArgument(ItemStack stack) {
        // ItemStack.copy gives the renderer its own stack, separate from the one passed in.
        return stack.copy();
    }

    /**
     * Serialized names are the item ids, and the values item model JSON uses in its "renderer"
     * field.
     */
    public enum RendererKind implements StringRepresentable {
        ARCANE_WAND("arcane_wand"),
        ARCANE_GLIDER("arcane_glider"),
        CRYSTAL_BRACELET("crystal_bracelet"),
        CODEBLADE("codeblade"),
        ICE_BOW("ice_bow");

        /**
         * fromEnum matches names through getSerializedName, so the JSON must use the lowercase ids
         * below, and a name outside the list fails to decode.
         */
        public static final Codec<RendererKind> CODEC = StringRepresentable.fromEnum(RendererKind::values);

        private final String serializedName;

        RendererKind(String serializedName) {
            this.serializedName = serializedName;
        }

        @Override
        public String getSerializedName() {
            return serializedName;
        }
    }

    public record Unbaked(
            RendererKind renderer,
            ItemDisplayContext displayContext) implements SpecialModelRenderer.Unbaked<ItemStack> {
        /**
         * "renderer" must be present. "display_context" may be left out, in which case it becomes
         * ItemDisplayContext.NONE.
         */
        public static final MapCodec<Unbaked> MAP_CODEC = RecordCodecBuilder.mapCodec(instance -> instance.group(
                        RendererKind.CODEC.fieldOf("renderer").forGetter(Unbaked::renderer),
                        ItemDisplayContext.CODEC.optionalFieldOf("display_context", ItemDisplayContext.NONE)
                                .forGetter(Unbaked::displayContext))
                .apply(instance, Unbaked::new));

        @Override
        public @Nullable SpecialModelRenderer<ItemStack> bake(SpecialModelRenderer.BakingContext context) {
            // The switch expression has no default, so it must cover every RendererKind; a new
            // kind does not compile until a case is added here. Each bake builds a fresh renderer.
            ArcaneDynamicItemRenderer dynamicRenderer = switch (renderer) {
                case ARCANE_WAND -> new ArcaneWandRenderer();
                case ARCANE_GLIDER -> new ArcaneGliderItemRenderer();
                case CRYSTAL_BRACELET -> new CrystalBraceletRenderer();
                case CODEBLADE -> new CodebladeRenderer();
                case ICE_BOW -> new IceBowRenderer();
            };
            // Every kind reaches this line, so bake never returns null even though its signature
            // allows null.
            return new ArcaneSpecialItemRenderer(dynamicRenderer, displayContext);
        }

        @Override
        public MapCodec<? extends SpecialModelRenderer.Unbaked<ItemStack>> type() {
            return MAP_CODEC;
        }
    }
}
