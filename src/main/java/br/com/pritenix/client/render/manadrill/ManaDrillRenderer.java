/*
 * Draws the mana drill item as a static body plus a spinning rotor, with one submission per
 * material. render positions the model and reads the stack's rotor flag. submitBody and
 * submitRotor are also called by the rotor projectile renderer. Both go through submit, which
 * loops over every material, takes its render type from LAYERS and hands
 * ManaDrillBlockbenchRenderer a callback that emits only the matching cubes.
 */
package br.com.pritenix.client.render.manadrill;

import br.com.pritenix.client.render.ArcaneDynamicItemRenderer;
import br.com.pritenix.client.render.ArcaneRenderSubmission;
import br.com.pritenix.item.manadrill.ManaDrillContent;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Util;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

public final class ManaDrillRenderer implements ArcaneDynamicItemRenderer {
    private static final String NAMESPACE = "arcane_realms";
    private static final String TEXTURE_ROOT = "textures/item/mana_drill/";

    // Pivô do rotor, em pixels do modelo.
    private static final float ROTOR_PIVOT_Y = 7.4f;
    private static final float ROTOR_PIVOT_Z = 5.95f;

    /**
     * Built once when the class loads, and Map.copyOf makes it unmodifiable. Every Material value
     * that submit loops over needs an entry here.
     */
    private static final Map<ManaDrillModelData.Material, RenderType> LAYERS = layers();

    @Override
    public void render(
            ItemStack stack,
            ItemDisplayContext displayContext,
            PoseStack poseStack,
            SubmitNodeCollector submitNodeCollector,
            int lightCoords,
            int overlayCoords
    ) {
        // `deployed`:
        //   - true  = rotor escondido;
        //   - false = rotor visível e rodando.
        boolean isRotorDeployed =
                stack.getOrDefault(ManaDrillContent.MANA_DRILL_ROTOR_DEPLOYED.get(), false);

        // The push and pop pair keeps the offset local to this item. The offset moves the model
        // origin half a block in x and 0.32 blocks in z.
        poseStack.pushPose();
        poseStack.translate(0.5d, 0.0d, 0.32d);
        submitBody(poseStack, submitNodeCollector, lightCoords, overlayCoords);
        if (!isRotorDeployed) {
            // The angle follows the wall clock rather than game ticks. Millis modulo 1200 times
            // 0.3 runs from 0 to 359.7 degrees, one turn every 1.2 seconds; for example, 600 ms
            // gives 180 degrees.
            float angle = (Util.getMillis() % 1200L) * 0.3f;
            submitRotor(poseStack, submitNodeCollector, lightCoords, overlayCoords, angle);
        }
        poseStack.popPose();
    }

    public static void submitBody(
            PoseStack poseStack,
            SubmitNodeCollector submitNodeCollector,
            int lightCoords,
            int overlayCoords
    ) {
        // Submits only the non-rotor cubes of each material.
        submit(poseStack, submitNodeCollector, lightCoords, overlayCoords, true, false);
    }

    public static void submitRotor(
            PoseStack poseStack,
            SubmitNodeCollector submitNodeCollector,
            int lightCoords,
            int overlayCoords,
            float rotationAngleDegrees
    ) {
        poseStack.pushPose();
        // Moves to the pivot, rotates about Z and moves back, so the rotor turns around (0, 7.4,
        // 5.95) pixels instead of the model origin. Dividing by 16 converts pixels to blocks.
        poseStack.translate(0.0d, ROTOR_PIVOT_Y / 16.0f, ROTOR_PIVOT_Z / 16.0f);
        poseStack.mulPose(Axis.ZP.rotationDegrees(rotationAngleDegrees));
        poseStack.translate(0.0d, -(ROTOR_PIVOT_Y / 16.0f), -(ROTOR_PIVOT_Z / 16.0f));
        submit(poseStack, submitNodeCollector, lightCoords, overlayCoords, false, true);
        poseStack.popPose();
    }

    private static void submit(
            PoseStack poseStack,
            SubmitNodeCollector submitNodeCollector,
            int lightCoords,
            int overlayCoords,
            boolean renderBody,
            boolean renderRotor
    ) {
        // Each material is submitted on its own because each has its own texture and render type.
        // The lambda captures material, part flags and light, so the callback needs no other
        // state.
        for (ManaDrillModelData.Material material : ManaDrillModelData.Material.values()) {
            // O material de brilho usa luz máxima.
            int materialLight = material == ManaDrillModelData.Material.MANA_GLOW
                    ? 15728880
                    : lightCoords;
            ArcaneRenderSubmission.submit(
                    poseStack,
                    submitNodeCollector,
                    LAYERS.get(material),
                    (pose, vertexConsumer) -> ManaDrillBlockbenchRenderer.renderMaterial(
                            material,
                            renderBody,
                            renderRotor,
                            pose,
                            vertexConsumer,
                            materialLight,
                            overlayCoords
                    )
            );
        }
    }

    private static Map<ManaDrillModelData.Material, RenderType> layers() {
        EnumMap<ManaDrillModelData.Material, RenderType> layers =
                new EnumMap<>(ManaDrillModelData.Material.class);
        // Six materials share the cutout entity type, each with its own texture file. MANA_GLOW
        // alone uses the translucent emissive type.
        layers.put(ManaDrillModelData.Material.DEEPSLATE_DARK, cutout("deepslate_dark.png"));
        layers.put(ManaDrillModelData.Material.DEEPSLATE_EDGE, cutout("deepslate_edge.png"));
        layers.put(ManaDrillModelData.Material.COPPER, cutout("resonant_copper.png"));
        layers.put(ManaDrillModelData.Material.AMETHYST_DARK, cutout("amethyst_shadow.png"));
        layers.put(ManaDrillModelData.Material.AMETHYST_MID, cutout("amethyst_mid.png"));
        layers.put(ManaDrillModelData.Material.AMETHYST_LIGHT, cutout("amethyst_light.png"));
        layers.put(
                ManaDrillModelData.Material.MANA_GLOW,
                RenderTypes.entityTranslucentEmissive(texture("mana_cyan.png"))
        );
        return Map.copyOf(layers);
    }

    private static RenderType cutout(String fileName) {
        return RenderTypes.entityCutout(texture(fileName));
    }

    private static Identifier texture(String fileName) {
        // Example: "copper.png" resolves to arcane_realms:textures/item/mana_drill/copper.png.
        return Identifier.fromNamespaceAndPath(NAMESPACE, TEXTURE_ROOT + fileName);
    }
}
