/*
 * Builds the crusher's cuboid model, placed in the world or as an item, by walking the cube tables
 * of CrusherModelData and emitting one face at a time. renderPlaced and renderItem set up the pose
 * and hand off to renderModel. renderModel submits a solid pass every time and an emissive pass
 * only when active. Each pass keeps only the cubes and faces whose material belongs to its layer.
 * Inside a per-cube pushed pose, roller spin and the element's own rotation are applied, and face
 * UVs are remapped into one tile of the material atlas.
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

/**
 * Modelo 3D compartilhado do Esmagador.
 *
 * <p>Layer solid e layer emissive sao renderizadas separadamente: as neon
 * permanecem luminescentes enquanto a maquina esta ativa sem depender da luz da
 * chamber.</p>
 */
public final class CrusherModelRenderer {
    private static final Identifier MATERIAL_SPRITE = TechnologyContentIds.id("block/crusher/crusher_atlas");
    private static final RenderType SOLID_LAYER = TechnologyMachineRenderTypes.SOLID;
    private static final RenderType EMISSIVE_LAYER = TechnologyMachineRenderTypes.EMISSIVE;
    private static final int FULL_LIGHT = 15728880;
    /** Velocidade dos roletes, em graus por tick. */
    private static final float ROLLER_DEGREES_PER_TICK = 9.0F;

    private CrusherModelRenderer() {
    }

    public static void renderPlaced(
            Direction facing,
            float time,
            boolean active,
            PoseStack poseStack,
            SubmitNodeCollector collector,
            MachineLightProbe lighting,
            int overlay
    ) {
        // The push and pop keep the facing turn from leaking into the caller's pose stack.
        poseStack.pushPose();
        rotateToFacing(poseStack, facing);
        // Light is 0 here because, with a non-null probe, renderCube takes each face's light from
        // the probe and never reads this value.
        renderModel(time, active, true, facing, lighting, 0, poseStack, collector, overlay);
        poseStack.popPose();
    }

    public static void renderItem(
            PoseStack poseStack,
            SubmitNodeCollector collector,
            int light,
            int overlay
    ) {
        poseStack.pushPose();
        // No probe, no facing turn and inactive: faces use the caller's light, rollers stay still
        // because time is 0, and the emissive pass is skipped.
        renderModel(0.0F, false, false, Direction.NORTH, null, light, poseStack, collector, overlay);
        poseStack.popPose();
    }

    private static void renderModel(
            float time,
            boolean active,
            boolean placed,
            Direction facing,
            MachineLightProbe lighting,
            int light,
            PoseStack poseStack,
            SubmitNodeCollector collector,
            int overlay
    ) {
        ArcaneRenderSubmission.submit(poseStack, collector, SOLID_LAYER,
                (localPoseStack, vertices) -> renderLayer(
                        CrusherModelData.Layer.SOLID, time, placed, facing, lighting, localPoseStack,
                        TechnologyMachineRenderTypes.wrapSprite(MATERIAL_SPRITE, vertices), light, overlay));
        // The emissive pass gets a null probe together with FULL_LIGHT, which makes renderCube
        // skip the per-face probe lookup and use that fixed value for every face.
        if (active) {
            ArcaneRenderSubmission.submit(poseStack, collector, EMISSIVE_LAYER,
                    (localPoseStack, vertices) -> renderLayer(
                            CrusherModelData.Layer.EMISSIVE, time, placed, facing, null, localPoseStack,
                            TechnologyMachineRenderTypes.wrapSprite(MATERIAL_SPRITE, vertices), FULL_LIGHT, overlay));
        }
    }

    private static void renderLayer(
            CrusherModelData.Layer layer,
            float time,
            boolean placed,
            Direction facing,
            MachineLightProbe lighting,
            PoseStack poseStack,
            VertexConsumer vertices,
            int light,
            int overlay
    ) {
        // Placed rendering reads the per-layer cube lists. The item path reads the full CUBES
        // list, which the hasLayer check below narrows to cubes with at least one face in this
        // layer.
        CrusherModelData.Cube[] cubes = placed
                ? layer == CrusherModelData.Layer.SOLID
                ? CrusherModelData.PLACED_SOLID_CUBES
                : CrusherModelData.PLACED_EMISSIVE_CUBES
                : CrusherModelData.CUBES;
        for (CrusherModelData.Cube cube : cubes) {
            if (hasLayer(cube, layer)) {
                renderCube(cube, layer, time, facing, lighting, poseStack, vertices, light, overlay);
            }
        }
    }

    /**
     * Returns true at the first face material in the layer, so a cube with mixed materials is
     * visited by both passes.
     */
    private static boolean hasLayer(CrusherModelData.Cube cube, CrusherModelData.Layer layer) {
        for (int material : cube.materials()) {
            if (materialLayer(material) == layer) {
                return true;
            }
        }
        return false;
    }

    private static CrusherModelData.Layer materialLayer(int material) {
        return CrusherModelData.MATERIALS[material].layer();
    }

    private static void renderCube(
            CrusherModelData.Cube cube,
            CrusherModelData.Layer layer,
            float time,
            Direction facing,
            MachineLightProbe lighting,
            PoseStack poseStack,
            VertexConsumer vertices,
            int light,
            int overlay
    ) {
        // Pushed per cube so the roller spin and the element rotation apply only to this cube's
        // faces.
        poseStack.pushPose();
        applyRollerRotation(poseStack, cube.part(), time);
        applyElementRotation(poseStack, cube.origin(), cube.rotation());

        float[] from = cube.from();
        float[] to = cube.to();
        float[] uvs = cube.uvs();
        for (int faceIndex = 0; faceIndex < 6; faceIndex++) {
            int material = cube.materials()[faceIndex];
            if (materialLayer(material) != layer) {
                continue;
            }
            // uvs holds four values per face, u0 v0 u1 v1, so face 2 reads indices 8 to 11.
            int uvOffset = faceIndex * 4;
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
                    cube.faceOffsets()[faceIndex]
            );
        }
        poseStack.popPose();
    }

    private static void applyRollerRotation(PoseStack poseStack, CrusherModelData.Part part, float time) {
        // Static parts, and time 0 (which the item path always passes), leave the pose unchanged.
        if (part == CrusherModelData.Part.STATIC || time == 0.0F) {
            return;
        }
        if (part != CrusherModelData.Part.FRONT_ROLLER && part != CrusherModelData.Part.REAR_ROLLER) {
            return;
        }
        float[] pivot = part == CrusherModelData.Part.FRONT_ROLLER
                ? CrusherModelData.FRONT_ROLLER_PIVOT
                : CrusherModelData.REAR_ROLLER_PIVOT;
        // The rollers turn in opposite senses. At time 25 the front roller is at 225 degrees,
        // wrapped to -135, and the rear roller at -225, wrapped to 135.
        float direction = part == CrusherModelData.Part.FRONT_ROLLER ? 1.0F : -1.0F;
        // Moving to the pivot, rotating about X and moving back spins the roller about its own
        // axle rather than about the model origin.
        translateModelUnits(poseStack, pivot[0], pivot[1], pivot[2]);
        poseStack.mulPose(Axis.XP.rotationDegrees(Mth.wrapDegrees(time * ROLLER_DEGREES_PER_TICK * direction)));
        translateModelUnits(poseStack, -pivot[0], -pivot[1], -pivot[2]);
    }

    private static void applyElementRotation(PoseStack poseStack, float[] origin, float[] rotation) {
        if (rotation[0] == 0.0F && rotation[1] == 0.0F && rotation[2] == 0.0F) {
            return;
        }
        translateModelUnits(poseStack, origin[0], origin[1], origin[2]);
        // The X, Y and Z turns are multiplied in this fixed order, so reordering them changes the
        // result for elements rotated on more than one axis.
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

    /**
     * The atlas is four 80-pixel tiles wide (320 pixels). Material m sits in column m % 4, and its
     * clamped 0-32 source range maps onto a 64-pixel area 8 pixels into the tile, inset by half a
     * pixel. Material 5 with sourceU 16 gives column 1 and pixel 80 + 8 + 0.5 + 31.5 = 120, so U =
     * 0.375.
     */
    private static float atlasU(int material, float sourceU) {
        int tileX = material % 4;
        float normalized = Mth.clamp(sourceU / 32.0F, 0.0F, 1.0F);
        float pixel = tileX * 80 + 8 + 0.5F + normalized * (64 - 1.0F);
        return pixel / 320.0F;
    }

    /**
     * The same layout runs vertically over 240 pixels, so rows 0 to 2 (materials 0 to 11) fit.
     * Material 5 with sourceV 32 gives row 1 and pixel 151.5, so V is about 0.631.
     */
    private static float atlasV(int material, float sourceV) {
        int tileY = material / 4;
        float normalized = Mth.clamp(sourceV / 32.0F, 0.0F, 1.0F);
        float pixel = tileY * 80 + 8 + 0.5F + normalized * (64 - 1.0F);
        return pixel / 240.0F;
    }

    private static void rotateToFacing(PoseStack poseStack, Direction facing) {
        // The model is authored facing north. The turn is about the block's vertical centre line,
        // and UP and DOWN get no turn.
        float rotation = switch (facing) {
            case EAST -> -90.0F;
            case SOUTH -> 180.0F;
            case WEST -> 90.0F;
            case NORTH, UP, DOWN -> 0.0F;
        };
        poseStack.translate(0.5F, 0.0F, 0.5F);
        poseStack.mulPose(Axis.YP.rotationDegrees(rotation));
        poseStack.translate(-0.5F, 0.0F, -0.5F);
    }

    private static void translateModelUnits(PoseStack poseStack, float x, float y, float z) {
        float scale = 1.0F / 16.0F;
        poseStack.translate(x * scale, y * scale, z * scale);
    }
}
