/*
 * Turns the container's cube tables into vertices in two passes inside one rotated pose: a solid
 * pass lit by the light probe and an emissive pass at full light. renderPlaced rotates the model
 * about the block centre, then each pass filters cubes by the layer of their face materials and
 * emits only matching faces. Lift cubes are shifted up by the lift offset in both passes, while
 * fixed emissive cubes stay in place. Each face's UVs are remapped from its material's 32px source
 * into a shared atlas of 4 by 2 tiles.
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
 * Emits the Arcane Container's data-owned model.
 */
public final class ArcaneContainerModelRenderer {
    private static final Identifier MATERIAL_SPRITE = TechnologyContentIds.id(
            "block/arcane_container/arcane_container_atlas");
    private static final RenderType SOLID_LAYER = TechnologyMachineRenderTypes.SOLID;
    private static final RenderType FULLBRIGHT_DEPTH_LAYER = TechnologyMachineRenderTypes.SOLID;
    /**
     * Packed light used for emissive faces in place of a probe value; it reaches renderCube as
     * fallbackLight with a null probe.
     */
    private static final int FULL_LIGHT = 0x00F000F0;

    private ArcaneContainerModelRenderer() {
    }

    public static void renderPlaced(
            Direction facing,
            float liftOffset,
            PoseStack poseStack,
            SubmitNodeCollector collector,
            MachineLightProbe lighting,
            int overlayCoords) {
        // Pushed here and popped at the end so the facing rotation does not leak into the caller's
        // pose stack.
        poseStack.pushPose();
        rotateToFacing(poseStack, facing);
        // Solid pass: only lift cubes are drawn, each face lit by the probe; the fallback light of
        // 0 would apply only if lighting were null.
        ArcaneRenderSubmission.submit(poseStack, collector, SOLID_LAYER, (pose, sink) ->
                renderLiftLayer(ArcaneContainerModelData.Layer.SOLID, facing, liftOffset, lighting, pose,
                        TechnologyMachineRenderTypes.wrapSprite(MATERIAL_SPRITE, sink), 0,
                        overlayCoords));
        ArcaneRenderSubmission.submit(poseStack, collector, FULLBRIGHT_DEPTH_LAYER, (pose, sink) -> {
            VertexConsumer consumer = TechnologyMachineRenderTypes.wrapSprite(MATERIAL_SPRITE, sink);
            // Passing null lighting makes renderCube use FULL_LIGHT for every face, so these faces
            // ignore surrounding light.
            renderCubes(ArcaneContainerModelData.FIXED_EMISSIVE_CUBES,
                    ArcaneContainerModelData.Layer.EMISSIVE, facing, null, pose, consumer,
                    FULL_LIGHT, overlayCoords);
            // The fixed cubes above are drawn before this translation; push and pop keep the lift
            // offset from staying on the pose after the callback.
            pose.pushPose();
            pose.translate(0.0F, liftOffset, 0.0F);
            renderCubes(ArcaneContainerModelData.LIFT_CUBES,
                    ArcaneContainerModelData.Layer.EMISSIVE, facing, null, pose, consumer,
                    FULL_LIGHT, overlayCoords);
            pose.popPose();
        });
        poseStack.popPose();
    }

    private static void renderLiftLayer(
            ArcaneContainerModelData.Layer layer,
            Direction facing,
            float liftOffset,
            MachineLightProbe lighting,
            PoseStack pose,
            VertexConsumer consumer,
            int fallbackLight,
            int overlayCoords) {
        pose.pushPose();
        pose.translate(0.0F, liftOffset, 0.0F);
        renderCubes(ArcaneContainerModelData.LIFT_CUBES, layer, facing, lighting, pose, consumer,
                fallbackLight, overlayCoords);
        pose.popPose();
    }

    private static void renderCubes(
            ArcaneContainerModelData.Cube[] cubes,
            ArcaneContainerModelData.Layer layer,
            Direction facing,
            MachineLightProbe lighting,
            PoseStack pose,
            VertexConsumer consumer,
            int fallbackLight,
            int overlayCoords) {
        for (ArcaneContainerModelData.Cube cube : cubes) {
            // Cubes with no face in the requested layer are skipped whole; renderCube still checks
            // each face because one cube may mix layers.
            if (!hasLayer(cube, layer)) {
                continue;
            }
            renderCube(cube, layer, facing, lighting, pose, consumer, fallbackLight, overlayCoords);
        }
    }

    private static boolean hasLayer(ArcaneContainerModelData.Cube cube, ArcaneContainerModelData.Layer layer) {
        for (int material : cube.materials()) {
            // Each value in a cube's materials is used directly as an index into MATERIALS, so it
            // must be a valid index into that table.
            if (ArcaneContainerModelData.MATERIALS[material].layer() == layer) {
                return true;
            }
        }
        return false;
    }

    private static void renderCube(
            ArcaneContainerModelData.Cube cube,
            ArcaneContainerModelData.Layer layer,
            Direction facing,
            MachineLightProbe lighting,
            PoseStack pose,
            VertexConsumer consumer,
            int fallbackLight,
            int overlayCoords) {
        float[] from = cube.from();
        float[] to = cube.to();
        float[] uvs = cube.uvs();

        // Faces are numbered 0 to 5; materials holds one index per face and uvs four values per
        // face (u0, v0, u1, v1), so a cube needs at least 6 and 24 entries.
        for (int cullFace = 0; cullFace < 6; cullFace++) {
            int materialIndex = cube.materials()[cullFace];
            if (ArcaneContainerModelData.MATERIALS[materialIndex].layer() != layer) {
                continue;
            }

            int uvIndex = cullFace * 4;
            // The probe is asked with the model-local face number plus the facing, because the
            // face has been rotated to that facing before it is drawn.
            int packedLight = lighting == null
                    ? fallbackLight
                    : lighting.forLocalFace(cullFace, facing);
            GeneratedCuboidGeometry.emitFace(
                    pose.last(),
                    consumer,
                    packedLight,
                    overlayCoords,
                    -1,
                    from,
                    to,
                    cullFace,
                    atlasU(materialIndex, uvs[uvIndex]),
                    atlasV(materialIndex, uvs[uvIndex + 1]),
                    atlasU(materialIndex, uvs[uvIndex + 2]),
                    atlasV(materialIndex, uvs[uvIndex + 3]),
                    16.0F,
                    0.0F);
        }
    }

    // Atlas holds four 80px tiles per row; each material's 32px source maps into the tile with an 8px inset.
    private static float atlasU(int materialIndex, float u) {
        // Example: material 5 with u = 16 gives column 1, localU 0.5 and pixel 80 + 8 + 0.5 + 31.5
        // = 120, so U = 120 / 320 = 0.375. The 0.5 offset and 63 span keep samples between pixels
        // 8.5 and 71.5 of the tile, half a pixel inside its 64px inner area; u outside 0..32 is
        // clamped to that edge.
        int column = materialIndex % 4;
        float localU = Mth.clamp(u / 32.0F, 0.0F, 1.0F);
        float pixel = column * 80
                + 8
                + 0.5F
                + localU * 63.0F;
        return pixel / 320.0F;
    }

    private static float atlasV(int materialIndex, float v) {
        // Dividing by 160 fits two rows, so only material indices 0 to 7 land inside the atlas
        // height. Example: material 5 with v = 32 gives row 1 and pixel 80 + 8.5 + 63 = 151.5, so
        // V is about 0.947.
        int row = materialIndex / 4;
        float localV = Mth.clamp(v / 32.0F, 0.0F, 1.0F);
        float pixel = row * 80
                + 8
                + 0.5F
                + localV * 63.0F;
        return pixel / 160.0F;
    }

    private static void rotateToFacing(PoseStack pose, Direction facing) {
        // Yaw turns the model away from its north-facing layout, e.g. EAST gives -90 degrees about
        // +Y; NORTH and the vertical directions keep 0.
        float yaw = switch (facing) {
            case EAST -> -90.0F;
            case SOUTH -> 180.0F;
            case WEST -> 90.0F;
            default -> 0.0F;
        };
        // Translating to the block centre and back makes the rotation pivot about (0.5, y, 0.5)
        // instead of the block corner, so the model stays inside its own block.
        pose.translate(0.5F, 0.0F, 0.5F);
        pose.mulPose(Axis.YP.rotationDegrees(yaw));
        pose.translate(-0.5F, 0.0F, -0.5F);
    }
}
