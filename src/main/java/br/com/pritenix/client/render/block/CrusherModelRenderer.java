/*
 * Builds the crusher's geometry from the cube table in CrusherModelData. It draws the model either
 * as a placed block, turned to its facing with the wheels animated by time, or as an item, with a
 * display-context transform and time zero. Every draw submits two passes that share one atlas
 * texture: a cutout pass lit by world light and an emissive translucent pass at full brightness.
 * Each pass walks all cubes but emits only the faces whose material belongs to it. For each cube,
 * the pose is turned by the wheel spin and by the cube's own rotation, six faces are built from
 * its corners, and each face's material picks a tile in the atlas.
 */
package br.com.pritenix.client.render.block;

import br.com.pritenix.client.render.ArcaneRenderSubmission;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.core.Direction;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Mth;
import net.minecraft.world.item.ItemDisplayContext;

public final class CrusherModelRenderer {
    private static final Identifier MATERIAL_TEXTURE =
            Identifier.fromNamespaceAndPath("arcane_realms", "textures/block/crusher/crusher_atlas.png");
    private static final RenderType SOLID_LAYER = RenderTypes.entityCutout(MATERIAL_TEXTURE);
    private static final RenderType EMISSIVE_LAYER = RenderTypes.entityTranslucentEmissive(MATERIAL_TEXTURE);
    /**
     * Packed light with the block and sky values both at 15, used for the emissive pass whatever
     * the world light is.
     */
    private static final int FULL_LIGHT = 0x00F000F0;
    /**
     * At 9 degrees per tick a wheel makes one full turn every 40 ticks.
     */
    private static final float WHEEL_DEGREES_PER_TICK = 9.0F;

    private CrusherModelRenderer() {
    }

    public static void renderPlaced(
            Direction facing,
            float time,
            PoseStack poseStack,
            SubmitNodeCollector collector,
            int light,
            int overlay) {
        // Pushing and popping keeps the facing rotation from leaking into the caller's pose stack.
        poseStack.pushPose();
        rotateToFacing(poseStack, facing);
        renderModel(time, poseStack, collector, light, overlay);
        poseStack.popPose();
    }

    public static void renderItem(
            ItemDisplayContext displayContext,
            PoseStack poseStack,
            SubmitNodeCollector collector,
            int light,
            int overlay) {
        poseStack.pushPose();
        applyItemTransform(displayContext, poseStack);
        // A time of zero makes applyWheelRotation return early, so item renders show the wheels at
        // rest.
        renderModel(0.0F, poseStack, collector, light, overlay);
        poseStack.popPose();
    }

    private static void renderModel(
            float time,
            PoseStack poseStack,
            SubmitNodeCollector collector,
            int light,
            int overlay) {
        // The solid pass uses the caller's light, while the emissive pass below uses FULL_LIGHT. A
        // cube whose materials mix both layers contributes faces to each pass.
        ArcaneRenderSubmission.submit(
                poseStack,
                collector,
                SOLID_LAYER,
                (localPoseStack, vertices) -> renderLayer(
                        CrusherModelData.Layer.SOLID,
                        time,
                        localPoseStack,
                        vertices,
                        light,
                        overlay));
        ArcaneRenderSubmission.submit(
                poseStack,
                collector,
                EMISSIVE_LAYER,
                (localPoseStack, vertices) -> renderLayer(
                        CrusherModelData.Layer.EMISSIVE,
                        time,
                        localPoseStack,
                        vertices,
                        FULL_LIGHT,
                        overlay));
    }

    private static void renderLayer(
            CrusherModelData.Layer layer,
            float time,
            PoseStack poseStack,
            VertexConsumer vertices,
            int light,
            int overlay) {
        for (CrusherModelData.Cube cube : CrusherModelData.CUBES) {
            if (hasLayer(cube, layer)) {
                renderCube(cube, layer, time, poseStack, vertices, light, overlay);
            }
        }
    }

    /**
     * Lets renderLayer skip a cube that has no face in this layer before any pose push or corner
     * math.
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
        // A material index selects both a MATERIALS entry and, through atlasU and atlasV, a tile
        // position in the atlas.
        return CrusherModelData.MATERIALS[material].layer();
    }

    private static void renderCube(
            CrusherModelData.Cube cube,
            CrusherModelData.Layer layer,
            float time,
            PoseStack poseStack,
            VertexConsumer vertices,
            int light,
            int overlay) {
        poseStack.pushPose();
        // Wheel spin is pushed before the element rotation, so each vertex is first turned about
        // the cube's own origin and then about the wheel pivot.
        applyWheelRotation(poseStack, cube.part(), time);
        applyElementRotation(poseStack, cube.origin(), cube.rotation());

        float[] from = cube.from();
        float[] to = cube.to();
        // Corners are in blocks. n and s are the from and to z sides, b and t the from and to y
        // sides, and l and r the from and to x sides.
        Point nbl = point(from[0], from[1], from[2]);
        Point nbr = point(to[0], from[1], from[2]);
        Point ntl = point(from[0], to[1], from[2]);
        Point ntr = point(to[0], to[1], from[2]);
        Point sbl = point(from[0], from[1], to[2]);
        Point sbr = point(to[0], from[1], to[2]);
        Point stl = point(from[0], to[1], to[2]);
        Point str = point(to[0], to[1], to[2]);
        // The face order is north, east, south, west, up, down, and it must match the order of the
        // materials, the four-per-face uvs and the faceOffsets in the cube data. When from is
        // below to on every axis, the winding gives outward normals; for example, north gives (0,
        // 0, -1) and east gives (1, 0, 0).
        Point[][] faces = {
            {nbl, ntl, ntr, nbr},
            {nbr, ntr, str, sbr},
            {sbr, str, stl, sbl},
            {sbl, stl, ntl, nbl},
            {ntl, stl, str, ntr},
            {nbl, nbr, sbr, sbl}
        };

        for (int faceIndex = 0; faceIndex < faces.length; faceIndex++) {
            int material = cube.materials()[faceIndex];
            // Faces of the other layer are skipped, so across both passes each face is drawn
            // exactly once.
            if (materialLayer(material) != layer) {
                continue;
            }
            // Each face owns four uv values; for example, face 2 (south) reads uvs[8] to uvs[11].
            int uvOffset = faceIndex * 4;
            float[] uvs = cube.uvs();
            emitQuad(
                    poseStack.last(),
                    vertices,
                    light,
                    overlay,
                    material,
                    faces[faceIndex],
                    new float[] {uvs[uvOffset], uvs[uvOffset + 1], uvs[uvOffset + 2], uvs[uvOffset + 3]},
                    cube.faceOffsets()[faceIndex]);
        }

        poseStack.popPose();
    }

    private static void applyWheelRotation(PoseStack poseStack, CrusherModelData.Part part, float time) {
        // Static parts and a time of zero leave the pose untouched.
        if (part == CrusherModelData.Part.STATIC || time == 0.0F) {
            return;
        }
        float[] pivot = part == CrusherModelData.Part.LEFT_WHEEL
                ? CrusherModelData.LEFT_WHEEL_PIVOT
                : CrusherModelData.RIGHT_WHEEL_PIVOT;
        float direction = part == CrusherModelData.Part.LEFT_WHEEL ? -1.0F : 1.0F;
        translateModelUnits(poseStack, pivot[0], pivot[1], pivot[2]);
        // Spins about +Z through the pivot. At time 30 the right wheel gets 270 degrees, which
        // wraps to -90, and the left wheel gets -270, which wraps to 90.
        poseStack.mulPose(Axis.ZP.rotationDegrees(Mth.wrapDegrees(time * WHEEL_DEGREES_PER_TICK * direction)));
        translateModelUnits(poseStack, -pivot[0], -pivot[1], -pivot[2]);
    }

    private static void applyElementRotation(PoseStack poseStack, float[] origin, float[] rotation) {
        // When all angles are zero, the method returns before any translate. Because the X, Y and
        // Z multiplications are pushed in that order, a vertex is turned about Z first, then Y,
        // then X, all about origin in model units.
        if (rotation[0] == 0.0F && rotation[1] == 0.0F && rotation[2] == 0.0F) {
            return;
        }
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

    private static void emitQuad(
            PoseStack.Pose pose,
            VertexConsumer vertices,
            int light,
            int overlay,
            int material,
            Point[] points,
            float[] uv,
            float depthOffsetModelUnits) {
        // The normal comes from the first three corners. depthOffset pushes every corner along it;
        // for example, 0.5 model units moves the face 0.03125 blocks outward, and a negative value
        // moves it inward.
        Normal normal = normal(points[0], points[1], points[2]);
        float depthOffset = depthOffsetModelUnits / 16.0F;
        // The first corner takes (uv[0], uv[3]) and the third takes (uv[2], uv[1]). For side
        // faces, whose first corner is at the lower y, uv[3] therefore maps to the bottom edge.
        float[][] coordinates = {
            {uv[0], uv[3]},
            {uv[0], uv[1]},
            {uv[2], uv[1]},
            {uv[2], uv[3]}
        };
        for (int index = 0; index < 4; index++) {
            Point point = points[index];
            vertices.addVertex(
                            pose,
                            point.x() + normal.x() * depthOffset,
                            point.y() + normal.y() * depthOffset,
                            point.z() + normal.z() * depthOffset)
                    .setColor(0xFFFFFFFF)
                    .setUv(
                            atlasU(material, coordinates[index][0]),
                            atlasV(material, coordinates[index][1]))
                    .setOverlay(overlay)
                    .setLight(light)
                    .setNormal(pose, normal.x(), normal.y(), normal.z());
        }
    }

    /**
     * A source u from 0 to 32 maps onto one tile of a 288-pixel-wide atlas with four 72-pixel
     * columns, skipping a 4-pixel border and spanning 63 pixels from a pixel centre; values
     * outside 0 to 32 are clamped. For example, material 5 with u 16 is column 1: 72 + 4.5 + 31.5
     * = 108 pixels, or 0.375.
     */
    private static float atlasU(int material, float sourceU) {
        int tileX = material % 4;
        float normalized = Mth.clamp(sourceU / 32.0F, 0.0F, 1.0F);
        float pixel = tileX * 72 + 4 + 0.5F + normalized * 63.0F;
        return pixel / 288.0F;
    }

    /**
     * Uses the same layout vertically, with the row at material / 4 in a 216-pixel-high atlas that
     * fits three 72-pixel rows. For example, material 5 with v 0 gives 72 + 4.5 = 76.5 pixels,
     * about 0.354.
     */
    private static float atlasV(int material, float sourceV) {
        int tileY = material / 4;
        float normalized = Mth.clamp(sourceV / 32.0F, 0.0F, 1.0F);
        float pixel = tileY * 72 + 4 + 0.5F + normalized * 63.0F;
        return pixel / 216.0F;
    }

    /**
     * Yaws about the vertical line through the block centre, so the model stays inside its block.
     * UP and DOWN keep the NORTH orientation.
     */
    private static void rotateToFacing(PoseStack poseStack, Direction facing) {
        float yawDegrees = switch (facing) {
            case EAST -> -90.0F;
            case SOUTH -> 180.0F;
            case WEST -> 90.0F;
            case NORTH, UP, DOWN -> 0.0F;
        };
        poseStack.translate(0.5F, 0.0F, 0.5F);
        poseStack.mulPose(Axis.YP.rotationDegrees(yawDegrees));
        poseStack.translate(-0.5F, 0.0F, -0.5F);
    }

    private static void applyItemTransform(ItemDisplayContext displayContext, PoseStack poseStack) {
        // Transforms are applied about the block centre by translating there first and back at the
        // end. Any context not listed uses a 0.68 scale.
        poseStack.translate(0.5F, 0.5F, 0.5F);
        switch (displayContext) {
            case GUI -> {
                poseStack.mulPose(Axis.XP.rotationDegrees(24.0F));
                poseStack.mulPose(Axis.YP.rotationDegrees(36.0F));
                poseStack.scale(0.72F, 0.72F, 0.72F);
            }
            case GROUND -> poseStack.scale(0.46F, 0.46F, 0.46F);
            case FIXED -> {
                poseStack.mulPose(Axis.YP.rotationDegrees(180.0F));
                poseStack.scale(0.78F, 0.78F, 0.78F);
            }
            case FIRST_PERSON_RIGHT_HAND, FIRST_PERSON_LEFT_HAND -> {
                poseStack.mulPose(Axis.YP.rotationDegrees(180.0F));
                poseStack.translate(0.0F, -0.08F, 0.18F);
                poseStack.scale(0.58F, 0.58F, 0.58F);
            }
            case THIRD_PERSON_RIGHT_HAND, THIRD_PERSON_LEFT_HAND -> {
                poseStack.translate(0.0F, -0.15F, 0.05F);
                poseStack.scale(0.55F, 0.55F, 0.55F);
            }
            case HEAD -> poseStack.scale(0.62F, 0.62F, 0.62F);
            default -> poseStack.scale(0.68F, 0.68F, 0.68F);
        }
        poseStack.translate(-0.5F, -0.5F, -0.5F);
    }

    private static void translateModelUnits(PoseStack poseStack, float x, float y, float z) {
        // There are 16 model units per block, so a pivot of 8 moves half a block.
        float scale = 1.0F / 16.0F;
        poseStack.translate(x * scale, y * scale, z * scale);
    }

    private static Point point(float x, float y, float z) {
        // For example, point(16, 8, 0) becomes (1, 0.5, 0) in block units.
        float scale = 1.0F / 16.0F;
        return new Point(x * scale, y * scale, z * scale);
    }

    /**
     * Takes the cross product of (second - first) and (third - first) and normalizes it. A face
     * with near-zero area gets an up normal instead of a division by zero.
     */
    private static Normal normal(Point first, Point second, Point third) {
        float ux = second.x() - first.x();
        float uy = second.y() - first.y();
        float uz = second.z() - first.z();
        float vx = third.x() - first.x();
        float vy = third.y() - first.y();
        float vz = third.z() - first.z();
        float x = uy * vz - uz * vy;
        float y = uz * vx - ux * vz;
        float z = ux * vy - uy * vx;
        float length = (float) Math.sqrt(x * x + y * y + z * z);
        return length < 0.000001F ? new Normal(0.0F, 1.0F, 0.0F) : new Normal(x / length, y / length, z / length);
    }

    private record Point(float x, float y, float z) {
    }

    private record Normal(float x, float y, float z) {
    }
}
