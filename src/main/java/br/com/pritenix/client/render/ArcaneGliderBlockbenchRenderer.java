/*
 * Draws the arcane glider model from the static cube and mesh tables in ArcaneGliderModelData,
 * both as a ridden vehicle and as a folded item. Each call submits three layers (cutout,
 * translucent and emissive) that sample one texture atlas. For each layer it walks the body, both
 * wings and the core, and emits only the faces whose material belongs to that layer. Wings turn
 * about their pivots on Z, and the core spins on Y and pulses, driven by the age in ticks.
 * Positions are stored in sixteenths of a block and divided by 16 before use, and a material index
 * picks a 16-pixel tile in an 8-column atlas.
 */
package br.com.pritenix.client.render;

import br.com.pritenix.entity.ArcaneGliderEntity;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Mth;

public final class ArcaneGliderBlockbenchRenderer {
    public static final Identifier MATERIAL_TEXTURE = Identifier.fromNamespaceAndPath("arcane_realms", "textures/entity/arcane_glider/material_atlas.png");

    /**
     * The three layers share MATERIAL_TEXTURE and differ only in how the game blends and lights
     * them.
     */
    private static final RenderType SOLID_LAYER = RenderTypes.entityCutout(MATERIAL_TEXTURE);
    private static final RenderType TRANSLUCENT_LAYER = RenderTypes.entityTranslucent(MATERIAL_TEXTURE);
    private static final RenderType EMISSIVE_LAYER = RenderTypes.entityTranslucentEmissive(MATERIAL_TEXTURE);
    /**
     * Period of the idle motion: the wing breathing and core pulse repeat, and the core makes one
     * full turn, every 64 ticks.
     */
    private static final float IDLE_DURATION_TICKS = 64.0F;

    private ArcaneGliderBlockbenchRenderer() {
    }

    public static void renderVehicle(ArcaneGliderEntity entity, float tickDelta, PoseStack matrices, SubmitNodeCollector submitNodeCollector, int light, int overlay) {
        // The right wing gets the negated fold so the wings mirror each other, and adding
        // tickDelta to tickCount keeps the motion smooth between ticks.
        render(matrices, submitNodeCollector, light, overlay, entity.getRenderWingFold(tickDelta), -entity.getRenderWingFold(tickDelta), entity.tickCount + tickDelta, true);
    }

    public static void renderFoldedItem(PoseStack matrices, SubmitNodeCollector submitNodeCollector, int light, int overlay) {
        // The item form uses a fixed 66-degree fold, age 0 and no animation, so the core neither
        // spins nor pulses and no idle fold is added.
        render(matrices, submitNodeCollector, light, overlay, 66.0F, -66.0F, 0.0F, false);
    }

    private static void render(PoseStack matrices, SubmitNodeCollector submitNodeCollector, int light, int overlay, float leftWingDegrees, float rightWingDegrees, float age, boolean animate) {
        ArcaneRenderSubmission.submit(matrices, submitNodeCollector, SOLID_LAYER, (localMatrices, vertices) -> renderLayer(ArcaneGliderModelData.Layer.SOLID, localMatrices, vertices, light, overlay, leftWingDegrees, rightWingDegrees, age, animate));
        ArcaneRenderSubmission.submit(matrices, submitNodeCollector, TRANSLUCENT_LAYER, (localMatrices, vertices) -> renderLayer(ArcaneGliderModelData.Layer.TRANSLUCENT, localMatrices, vertices, light, overlay, leftWingDegrees, rightWingDegrees, age, animate));
        // The emissive layer ignores world light and uses 0xF000F0, the maximum packed block and
        // sky light.
        ArcaneRenderSubmission.submit(matrices, submitNodeCollector, EMISSIVE_LAYER, (localMatrices, vertices) -> renderLayer(ArcaneGliderModelData.Layer.EMISSIVE, localMatrices, vertices, 0xF000F0, overlay, leftWingDegrees, rightWingDegrees, age, animate));
    }

    private static void renderLayer(ArcaneGliderModelData.Layer layer, PoseStack matrices, VertexConsumer vertices, int light, int overlay, float leftWingDegrees, float rightWingDegrees, float age, boolean animate) {
        renderPart(ArcaneGliderModelData.Part.BODY, layer, matrices, vertices, light, overlay);
        // The idle fold applies only while animating with the wings nearly level; with mirrored
        // angles, left - right is twice the fold, so it must be under 1 degree. It then runs from
        // 0 at age 0 to (1 - cos π) * 0.9 = 1.8 degrees at age 32.
        float idleFold = animate && Math.abs(leftWingDegrees - rightWingDegrees) < 2.0F ? (1.0F - Mth.cos(age / IDLE_DURATION_TICKS * (float) Math.PI * 2.0F)) * 0.9F : 0.0F;
        renderWing(ArcaneGliderModelData.Part.LEFT_WING, ArcaneGliderModelData.LEFT_WING_PIVOT, leftWingDegrees + idleFold, layer, matrices, vertices, light, overlay);
        // Subtracting on the right wing keeps the idle offset mirrored.
        renderWing(ArcaneGliderModelData.Part.RIGHT_WING, ArcaneGliderModelData.RIGHT_WING_PIVOT, rightWingDegrees - idleFold, layer, matrices, vertices, light, overlay);
        float phase = age / IDLE_DURATION_TICKS * (float) Math.PI * 2.0F;
        // The spin grows without bound as age grows, for example 720 degrees at age 128.
        float coreRotation = animate ? age / IDLE_DURATION_TICKS * 360.0F : 0.0F;
        // The pulse ranges from 0.96 when cos is 1 to 0.96 + 2 * 0.045 = 1.05 when cos is -1.
        float corePulse = animate ? 0.96F + (1.0F - Mth.cos(phase)) * 0.045F : 1.0F;
        // Only the emissive core is scaled, so its glow swells and shrinks around a core that
        // stays at full size in the other layers.
        renderCore(layer, coreRotation, layer == ArcaneGliderModelData.Layer.EMISSIVE ? corePulse : 1.0F, matrices, vertices, light, overlay);
    }

    /**
     * Translating to the pivot, rotating and translating back turns the wing about its hinge
     * instead of the model origin, and the push/pop keeps that rotation off the parts drawn later.
     */
    private static void renderWing(ArcaneGliderModelData.Part part, float[] pivot, float rotation, ArcaneGliderModelData.Layer layer, PoseStack matrices, VertexConsumer vertices, int light, int overlay) {
        matrices.pushPose();
        translateModelUnits(matrices, pivot[0], pivot[1], pivot[2]);
        matrices.mulPose(Axis.ZP.rotationDegrees(rotation));
        translateModelUnits(matrices, -pivot[0], -pivot[1], -pivot[2]);
        renderPart(part, layer, matrices, vertices, light, overlay);
        matrices.popPose();
    }

    private static void renderCore(ArcaneGliderModelData.Layer layer, float rotation, float scale, PoseStack matrices, VertexConsumer vertices, int light, int overlay) {
        float[] pivot = ArcaneGliderModelData.CORE_PIVOT;
        matrices.pushPose();
        translateModelUnits(matrices, pivot[0], pivot[1], pivot[2]);
        matrices.mulPose(Axis.YP.rotationDegrees(rotation));
        // Scaling between the two pivot translations makes the core grow and shrink about its own
        // centre.
        matrices.scale(scale, scale, scale);
        translateModelUnits(matrices, -pivot[0], -pivot[1], -pivot[2]);
        renderPart(ArcaneGliderModelData.Part.CORE, layer, matrices, vertices, light, overlay);
        matrices.popPose();
    }

    /**
     * Scans every cube and mesh in the tables for each part and layer, drawing those tagged with
     * this part that have at least one face in this layer.
     */
    private static void renderPart(ArcaneGliderModelData.Part part, ArcaneGliderModelData.Layer layer, PoseStack matrices, VertexConsumer vertices, int light, int overlay) {
        for (ArcaneGliderModelData.Cube cube : ArcaneGliderModelData.CUBES) {
            if (cube.part() == part && hasLayer(cube, layer)) {
                renderCube(cube, layer, matrices, vertices, light, overlay);
            }
        }
        for (ArcaneGliderModelData.Mesh mesh : ArcaneGliderModelData.MESHES) {
            if (mesh.part() == part && hasLayer(mesh, layer)) renderMesh(mesh, layer, matrices, vertices, light, overlay);
        }
    }

    /**
     * True when any of the cube's six face materials maps to the layer. This lets renderPart skip
     * cubes with nothing to draw without pushing a pose.
     */
    private static boolean hasLayer(ArcaneGliderModelData.Cube cube, ArcaneGliderModelData.Layer layer) {
        for (int material : cube.materials()) {
            if (materialLayer(material) == layer) return true;
        }
        return false;
    }

    /**
     * Package-level entry for drawing one cube outside the CUBES scan, with the same layer filter.
     */
    static void renderGeneratedCube(ArcaneGliderModelData.Cube cube, ArcaneGliderModelData.Layer layer, PoseStack matrices, VertexConsumer vertices, int light, int overlay) {
        if (hasLayer(cube, layer)) renderCube(cube, layer, matrices, vertices, light, overlay);
    }

    private static boolean hasLayer(ArcaneGliderModelData.Mesh mesh, ArcaneGliderModelData.Layer layer) {
        for (ArcaneGliderModelData.MeshFace face : mesh.faces()) {
            if (materialLayer(face.material()) == layer) return true;
        }
        return false;
    }

    private static ArcaneGliderModelData.Layer materialLayer(int material) {
        // Material indices address MATERIALS directly, so an index outside that array throws
        // ArrayIndexOutOfBoundsException.
        return ArcaneGliderModelData.MATERIALS[material].layer();
    }

    private static void renderCube(ArcaneGliderModelData.Cube cube, ArcaneGliderModelData.Layer layer, PoseStack matrices, VertexConsumer vertices, int light, int overlay) {
        matrices.pushPose();
        applyElementRotation(matrices, cube.origin(), cube.rotation());
        float[] from = cube.from();
        float[] to = cube.to();
        // In corner names, n or s means from or to on z, b or t means from or to on y, and l or r
        // means from or to on x; stRight is the all-to corner.
        Point nbl = point(from[0], from[1], from[2]);
        Point nbr = point(to[0], from[1], from[2]);
        Point ntl = point(from[0], to[1], from[2]);
        Point ntr = point(to[0], to[1], from[2]);
        Point sbl = point(from[0], from[1], to[2]);
        Point sbr = point(to[0], from[1], to[2]);
        Point stl = point(from[0], to[1], to[2]);
        Point stRight = point(to[0], to[1], to[2]);

        // Face order is from-z, to-x, to-z, from-x, top (to-y) and bottom (from-y).
        // cube.materials() is indexed in this order, and cube.uvs() holds four floats per face in
        // the same order.
        Point[][] faces = {
                { nbl, ntl, ntr, nbr },
                { nbr, ntr, stRight, sbr },
                { sbr, stRight, stl, sbl },
                { sbl, stl, ntl, nbl },
                { ntl, stl, stRight, ntr },
                { nbl, nbr, sbr, sbl }
        };
        for (int faceIndex = 0; faceIndex < faces.length; faceIndex++) {
            int material = cube.materials()[faceIndex];
            if (materialLayer(material) != layer) continue;
            // Face 2 (the to-z side), for example, reads uvs[8] through uvs[11].
            int uvOffset = faceIndex * 4;
            float[] uv = cube.uvs();
            emitQuad(matrices.last(), vertices, light, overlay, material, faces[faceIndex], new float[] { uv[uvOffset], uv[uvOffset + 1], uv[uvOffset + 2], uv[uvOffset + 3] });
        }
        matrices.popPose();
    }

    private static void renderMesh(ArcaneGliderModelData.Mesh mesh, ArcaneGliderModelData.Layer layer, PoseStack matrices, VertexConsumer vertices, int light, int overlay) {
        matrices.pushPose();
        applyElementRotation(matrices, mesh.origin(), mesh.rotation());
        for (ArcaneGliderModelData.MeshFace face : mesh.faces()) {
            if (materialLayer(face.material()) == layer) emitMeshFace(matrices.last(), vertices, light, overlay, face);
        }
        matrices.popPose();
    }

    private static void applyElementRotation(PoseStack matrices, float[] origin, float[] rotation) {
        // With no rotation, the pivot translations are skipped entirely. Otherwise the rotations
        // are applied in X, Y, Z order about the element's origin.
        if (rotation[0] != 0.0F || rotation[1] != 0.0F || rotation[2] != 0.0F) {
            translateModelUnits(matrices, origin[0], origin[1], origin[2]);
            if (rotation[0] != 0.0F) matrices.mulPose(Axis.XP.rotationDegrees(rotation[0]));
            if (rotation[1] != 0.0F) matrices.mulPose(Axis.YP.rotationDegrees(rotation[1]));
            if (rotation[2] != 0.0F) matrices.mulPose(Axis.ZP.rotationDegrees(rotation[2]));
            translateModelUnits(matrices, -origin[0], -origin[1], -origin[2]);
        }
    }

    private static void emitMeshFace(PoseStack.Pose entry, VertexConsumer vertices, int light, int overlay, ArcaneGliderModelData.MeshFace face) {
        float[] positions = face.positions();
        float[] uvs = face.uvs();
        // Positions are xyz triples and uvs are uv pairs, one per vertex, so a triangle carries 9
        // positions and 6 uv values.
        int vertexCount = positions.length / 3;
        Point[] points = new Point[vertexCount];
        for (int index = 0; index < vertexCount; index++) {
            points[index] = point(positions[index * 3], positions[index * 3 + 1], positions[index * 3 + 2]);
        }
        // One normal from the first three points serves the whole face, so its direction depends
        // on the winding of those points.
        Normal normal = normal(points[0], points[1], points[2]);
        for (int index = 0; index < vertexCount; index++) {
            emitVertex(vertices, entry, light, overlay, face.material(), points[index], uvs[index * 2], uvs[index * 2 + 1], normal);
        }
        // Triangles are sent as degenerate quads by repeating the last vertex
        if (vertexCount == 3) {
            emitVertex(vertices, entry, light, overlay, face.material(), points[2], uvs[4], uvs[5], normal);
        }
    }

    private static void emitQuad(PoseStack.Pose entry, VertexConsumer vertices, int light, int overlay, int material, Point[] points, float[] uv) {
        Normal normal = normal(points[0], points[1], points[2]);
        // The uv array is u1, v1, u2, v2. Vertex 0 gets (u1, v2), vertex 1 gets (u1, v1), vertex 2
        // gets (u2, v1) and vertex 3 gets (u2, v2), so for the from-z face the bottom corners take
        // v2 and the top corners take v1.
        float[][] coordinates = { { uv[0], uv[3] }, { uv[0], uv[1] }, { uv[2], uv[1] }, { uv[2], uv[3] } };
        for (int index = 0; index < 4; index++) {
            emitVertex(vertices, entry, light, overlay, material, points[index], coordinates[index][0], coordinates[index][1], normal);
        }
    }

    private static void emitVertex(VertexConsumer vertices, PoseStack.Pose entry, int light, int overlay, int material, Point point, float sourceU, float sourceV, Normal normal) {
        // The white vertex colour leaves texture colours unchanged.
        vertices.addVertex(entry, point.x(), point.y(), point.z())
                .setColor(0xFFFFFFFF)
                .setUv(atlasU(material, sourceU), atlasV(material, sourceV))
                .setOverlay(overlay)
                .setLight(light)
                .setNormal(entry, normal.x(), normal.y(), normal.z());
    }

    private static float atlasU(int material, float sourceU) {
        int tileX = material % 8;
        // The column is material % 8, and a source U of 0 to 16 is clamped and mapped onto 15
        // pixels starting half a pixel into the tile. For material 10 with U 8 this gives tile 2,
        // pixel 32 + 0.5 + 7.5 = 40, and 40 / 128 = 0.3125.
        float pixel = tileX * 16 + 0.5F + Mth.clamp(sourceU / 16.0F, 0.0F, 1.0F) * 15.0F;
        return pixel / 128.0F;
    }

    private static float atlasV(int material, float sourceV) {
        int tileY = material / 8;
        float pixel = tileY * 16 + 0.5F + Mth.clamp(sourceV / 16.0F, 0.0F, 1.0F) * 15.0F;
        // The row is material / 8 in an atlas 48 pixels tall, so three rows hold materials 0 to
        // 23. For material 10 with V 16 this gives row 1, pixel 16 + 0.5 + 15 = 31.5, and 31.5 /
        // 48 = 0.65625.
        return pixel / 48.0F;
    }

    private static void translateModelUnits(PoseStack matrices, float x, float y, float z) {
        // Model data is in sixteenths of a block, so 16 units move one block.
        float scale = 1.0F / 16.0F;
        matrices.translate(x * scale, y * scale, z * scale);
    }

    private static Point point(float x, float y, float z) {
        float scale = 1.0F / 16.0F;
        return new Point(x * scale, y * scale, z * scale);
    }

    /**
     * Takes the cross product of (second - first) and (third - first) and normalises it; swapping
     * the order of the points flips the result.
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
        // When the points are collinear or repeated, the length is near zero, and dividing would
        // give NaN, so the normal falls back to straight up.
        if (length < 0.000001F) return new Normal(0.0F, 1.0F, 0.0F);
        return new Normal(x / length, y / length, z / length);
    }

    /**
     * Holds a position already scaled to block units by point().
     */
    private record Point(float x, float y, float z) {
    }

    private record Normal(float x, float y, float z) {
    }
}
