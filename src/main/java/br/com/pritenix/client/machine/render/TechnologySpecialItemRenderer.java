/*
 * A special item model renderer chosen by data. Unbaked is decoded from a renderer kind and an
 * optional display context, and bake turns it into one ArcaneDynamicItemRenderer wrapped here. At
 * draw time submit hands the stack to that renderer together with the display context fixed at
 * bake time. getExtents reports the corner points of the box the model occupies, which is smaller
 * for the connector.
 */
package br.com.pritenix.client.machine.render;

import br.com.pritenix.client.render.ArcaneDynamicItemRenderer;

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

public final class TechnologySpecialItemRenderer implements SpecialModelRenderer<ItemStack> {
    private final ArcaneDynamicItemRenderer renderer;
    private final RendererKind rendererKind;
    private final ItemDisplayContext displayContext;

    private TechnologySpecialItemRenderer(
            ArcaneDynamicItemRenderer renderer,
            RendererKind rendererKind,
            ItemDisplayContext displayContext) {
        this.renderer = renderer;
        this.rendererKind = rendererKind;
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
        // A missing stack draws nothing instead of reaching the delegate.
        if (stack == null) {
            return;
        }

        // The display context comes from the decoded data, not from the current draw. Foil and
        // outline color are not forwarded.
        renderer.render(stack, displayContext, poseStack, submitNodeCollector, lightCoords, overlayCoords);
    }

    @Override
    public void getExtents(Consumer<Vector3fc> output) {
        // The connector fills a smaller box: x and y from 0.25 to 0.75 and z from 0.75 to 1. The
        // other kinds fill the whole unit cube.
        boolean connector = rendererKind == RendererKind.UNIVERSAL_ARCANE_CONNECTOR;
        float minX = connector ? 0.25F : 0.0F;
        float minY = connector ? 0.25F : 0.0F;
        float minZ = connector ? 0.75F : 0.0F;
        float maxX = connector ? 0.75F : 1.0F;
        float maxY = connector ? 0.75F : 1.0F;

        // Emits the 8 corners of the box. For the connector these run from (0.25, 0.25, 0.75) to
        // (0.75, 0.75, 1.0); for the others, from (0, 0, 0) to (1, 1, 1). The z maximum is 1 in
        // both cases.
        for (float x : new float[] {minX, maxX}) {
            for (float y : new float[] {minY, maxY}) {
                for (float z : new float[] {minZ, 1.0F}) {
                    output.accept(new Vector3f(x, y, z));
                }
            }
        }
    }

    @Override
    public ItemStack extractArgument(ItemStack stack) {
        // Hands submit a copy, so later changes to the original stack do not reach the render.
        return stack.copy();
    }

    public enum RendererKind implements StringRepresentable {
        CRUSHER("crusher"),
        ENERGY_BATTERY("energy_battery"),
        UNIVERSAL_ARCANE_CONNECTOR("universal_arcane_connector");

        /**
         * Decodes by the serialized names below. An unlisted name fails to decode.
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
         * "renderer" is required. "display_context" may be left out and then defaults to NONE.
         */
        public static final MapCodec<Unbaked> MAP_CODEC = RecordCodecBuilder.mapCodec(instance -> instance.group(
                        RendererKind.CODEC.fieldOf("renderer").forGetter(Unbaked::renderer),
                        ItemDisplayContext.CODEC.optionalFieldOf("display_context", ItemDisplayContext.NONE)
                                .forGetter(Unbaked::displayContext))
                .apply(instance, Unbaked::new));

        @Override
        public @Nullable SpecialModelRenderer<ItemStack> bake(SpecialModelRenderer.BakingContext context) {
            // The switch has no default, so a new RendererKind constant will not compile until it
            // gets a case here. Each bake creates a new delegate.
            ArcaneDynamicItemRenderer dynamicRenderer = switch (renderer) {
                case CRUSHER -> new CrusherItemRenderer();
                case ENERGY_BATTERY -> new EnergyBatteryItemRenderer();
                case UNIVERSAL_ARCANE_CONNECTOR -> new UniversalArcaneConnectorItemRenderer();
            };
            return new TechnologySpecialItemRenderer(dynamicRenderer, renderer, displayContext);
        }

        @Override
        public MapCodec<? extends SpecialModelRenderer.Unbaked<ItemStack>> type() {
            return MAP_CODEC;
        }
    }
}
