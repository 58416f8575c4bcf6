/*
 * Draws the universal arcane connector's cuboid model from static cube data, in one or two render
 * passes: a solid pass lit normally and an emissive pass at full brightness. Item rendering
 * submits both passes over the full cube list, using one light value for every face. Placed
 * rendering first rotates the pose about the block centre to the block's facing, then submits only
 * the emissive pass over the placed cube list. Each cube may be rotated about its own origin, and
 * then each face whose material belongs to the current pass is emitted with its UVs remapped into
 * that material's tile of a shared atlas.
 */
package br.com.pritenix.client.machine.render.block;

import br.com.pritenix.client.render.ArcaneRenderSubmission;
import br.com.pritenix.machine.TechnologyContentIds;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.core.Direction;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Mth;

public final class UniversalArcaneConnectorModelRenderer {
    private static final Identifier MATERIAL_SPRITE = TechnologyContentIds.id(
            "block/universal_arcane_connector/universal_arcane_connector_atlas"
    );
    private static final RenderType SOLID_LAYER = TechnologyMachineRenderTypes.SOLID;
    private static final RenderType EMISSIVE_LAYER = TechnologyMachineRenderTypes.EMISSIVE;
    /**
     * Packed light with block and sky light both at maximum, so faces drawn with it ignore world
     * lighting.
     */
    private static final int FULL_LIGHT = 0x00F000F0;

    private UniversalArcaneConnectorModelRenderer() {
    }

    public static void renderPlaced(
            Direction facing,
            PoseStack poseStack,
            SubmitNodeCollector collector,
            MachineLightProbe lighting,
            int overlay
    ) {
        // Push and pop keep the facing rotation from leaking into whatever the caller draws next.
        poseStack.pushPose();
        rotateToFacing(poseStack, facing);
        // The light argument of 0 is never read here, because only the solid pass uses it and that
        // pass is not submitted for placed blocks.
        renderModel(true, facing, lighting, 0, poseStack, collector, overlay);
        poseStack.popPose();
    }

    public static void renderItem(
            PoseStack poseStack,
            SubmitNodeCollector collector,
            int light,
            int overlay
    ) {
        poseStack.pushPose();
        // With null lighting, every face uses the given light. The facing is only passed on to the
        // light probe, which is null here, so the item model stays in its unrotated pose.
        renderModel(false, Direction.NORTH, null, light, poseStack, collector, overlay);
        poseStack.popPose();
    }

    private static void renderModel(
            boolean placed,
            Direction facing,
            MachineLightProbe lighting,
            int light,
            PoseStack poseStack,
            SubmitNodeCollector collector,
            int overlay
    ) {
        // The solid pass is submitted only for the item form. A placed connector submits the
        // emissive pass alone.
        if (!placed) {
            ArcaneRenderSubmission.submit(
                    poseStack,
                    collector,
                    SOLID_LAYER,
                    (localPoseStack, vertices) -> renderLayer(
                            UniversalArcaneConnectorModelData.Layer.SOLID,
                            false,
                            facing,
                            lighting,
                            localPoseStack,
                            TechnologyMachineRenderTypes.wrapSprite(MATERIAL_SPRITE, vertices),
                            light,
                            overlay
                    )
            );
        }
        // The emissive pass gets null lighting and FULL_LIGHT, so each emissive face skips the
        // probe and renders fully bright whether the connector is placed or not.
        ArcaneRenderSubmission.submit(
                poseStack,
                collector,
                EMISSIVE_LAYER,
                (localPoseStack, vertices) -> renderLayer(
                        UniversalArcaneConnectorModelData.Layer.EMISSIVE,
                        placed,
                        facing,
                        null,
                        localPoseStack,
                        TechnologyMachineRenderTypes.wrapSprite(MATERIAL_SPRITE, vertices),
                        FULL_LIGHT,
                        overlay
                )
        );
    }

    private static void renderLayer(
            UniversalArcaneConnectorModelData.Layer layer,
            boolean placed,
            Direction facing,
            MachineLightProbe lighting,
            PoseStack poseStack,
            VertexConsumer vertices,
            int light,
            int overlay
    ) {
        // The placed flag picks the cube array: PLACED_EMISSIVE_CUBES for a placed block, the full
        // CUBES array otherwise.
        UniversalArcaneConnectorModelData.Cube[] cubes = placed
                ? UniversalArcaneConnectorModelData.PLACED_EMISSIVE_CUBES
                : UniversalArcaneConnectorModelData.CUBES;
        for (UniversalArcaneConnectorModelData.Cube cube : cubes) {
            // Cubes with no face on this layer are skipped, so no pose push or rotation is spent
            // on them.
            if (hasLayer(cube, layer)) {
                renderCube(cube, layer, facing, lighting, poseStack, vertices, light, overlay);
            }
        }
    }

    private static boolean hasLayer(
            UniversalArcaneConnectorModelData.Cube cube,
            UniversalArcaneConnectorModelData.Layer layer
    ) {
        // Each entry of materials is an index into MATERIALS. The cube qualifies as soon as any
        // one of its faces maps to the requested layer.
        for (int material : cube.materials()) {
            if (UniversalArcaneConnectorModelData.MATERIALS[material].layer() == layer) {
                return true;
            }
        }
        return false;
    }

    private static void renderCube(
            UniversalArcaneConnectorModelData.Cube cube,
            UniversalArcaneConnectorModelData.Layer layer,
            Direction facing,
            MachineLightProbe lighting,
            PoseStack poseStack,
            VertexConsumer vertices,
            int light,
            int overlay
    ) {
        poseStack.pushPose();
        // The element rotation is applied inside this cube's own push/pop, so it never carries
        // over to the next cube.
        applyElementRotation(poseStack, cube.origin(), cube.rotation());

        float[] from = cube.from();
        float[] to = cube.to();
        float[] uvs = cube.uvs();
        // faceIndex runs over six faces and indexes both materials and uvs. The uvs array holds
        // four values per face (u0, v0, u1, v1), so each cube needs 6 materials and 24 UV values.
        for (int faceIndex = 0; faceIndex < 6; faceIndex++) {
            int material = cube.materials()[faceIndex];
            if (UniversalArcaneConnectorModelData.MATERIALS[material].layer() != layer) {
                continue;
            }
            int uvOffset = faceIndex * 4;
            // With a probe, light is looked up per face from its local index and the block facing.
            // Without one, every face gets the flat light value.
            int faceLight = lighting == null ? light : lighting.forLocalFace(faceIndex, facing);
            GeneratedCuboidGeometry.emitFace(
                    poseStack.last(),
                    vertices,
                    faceLight,
                    overlay,
                    -1,
                    from,
                    to,
                    faceIndex,
                    atlasU(material, uvs[uvOffset]),
                    atlasV(material, uvs[uvOffset + 1]),
                    atlasU(material, uvs[uvOffset + 2]),
                    atlasV(material, uvs[uvOffset + 3]),
                    16.0F,
                    0.0F
            );
        }

        poseStack.popPose();
    }

    private static void applyElementRotation(PoseStack poseStack, float[] origin, float[] rotation) {
        // An all-zero rotation returns before translating, leaving the pose untouched.
        if (rotation[0] == 0.0F
                && rotation[1] == 0.0F
                && rotation[2] == 0.0F) {
            return;
        }
        // The rotation pivots about the element origin: move to the origin in model units, rotate
        // about X, then Y, then Z, and move back.
        translateModelUnits(poseStack, origin[0], origin[1], origin[2]);
        if (rotation[0] != 0.0F) {
            poseStack.mulPose(Axis.XP.rotationDegrees(rotation[0]));
        }
        if (rotation[1] != 0.0F) {
            poseStack.mulPose(Axis.YP.rotationDegrees(rotation[1]));
        }
        if (rotation[2] != 0.0F) {
            poseStack.mulPose(Axis.ZP.rotationDegrees(rotation[2]));
        }
        translateModelUnits(poseStack, -origin[0], -origin[1], -origin[2]);
    }

    // Maps a 0..32 model UV into the material's 80px tile of a 4x2 atlas (320x160), inset past the tile margin.
    private static float atlasU(int material, float sourceU) {
        // Example: material 5 gives tile column 1 (and, in atlasV, row 1). A source U of 16
        // normalizes to 0.5, so the pixel is 80 + 8.5 + 31.5 = 120, and 120 / 320 = 0.375. Samples
        // stay between 8.5 and 71.5 pixels into the tile, and source values outside 0..32 are
        // clamped.
        int tileX = material % 4;
        float normalized = Mth.clamp(sourceU / 32.0F, 0.0F, 1.0F);
        float pixel = tileX * 80
                + 8
                + 0.5F
                + normalized * 63.0F;
        return pixel / 320.0F;
    }

    /**
     * This mirrors atlasU, with the row taken from material / 4 and divided by the atlas height of
     * 160. Example: material 5 at V 0 gives 80 + 8.5 = 88.5, and 88.5 / 160 ≈ 0.553. Material
     * indexes 0..7 cover the eight tiles.
     */
    private static float atlasV(int material, float sourceV) {
        int tileY = material / 4;
        float normalized = Mth.clamp(sourceV / 32.0F, 0.0F, 1.0F);
        float pixel = tileY * 80
                + 8
                + 0.5F
                + normalized * 63.0F;
        return pixel / 160.0F;
    }

    private static void rotateToFacing(PoseStack poseStack, Direction facing) {
        // The rotation is about the block centre: translate to (0.5, 0.5, 0.5), rotate, then
        // translate back. NORTH falls through to no rotation, so the cube data is in its
        // north-facing pose.
        poseStack.translate(0.5F, 0.5F, 0.5F);
        switch (facing) {
            case EAST -> poseStack.mulPose(Axis.YP.rotationDegrees(-90.0F));
            case SOUTH -> poseStack.mulPose(Axis.YP.rotationDegrees(180.0F));
            case WEST -> poseStack.mulPose(Axis.YP.rotationDegrees(90.0F));
            case UP -> poseStack.mulPose(Axis.XP.rotationDegrees(90.0F));
            case DOWN -> poseStack.mulPose(Axis.XP.rotationDegrees(-90.0F));
            default -> {
            }
        }
        poseStack.translate(-0.5F, -0.5F, -0.5F);
    }

    private static void translateModelUnits(PoseStack poseStack, float x, float y, float z) {
        // 0.0625 is 1/16, which turns model units (16 per block) into block units. For example, an
        // origin of 8 becomes 0.5.
        float scale = 0.0625F;
        poseStack.translate(x * scale, y * scale, z * scale);
    }
}
