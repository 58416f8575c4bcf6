/*
 * Converts an axis-aligned box into camera-ready quads, one face at a time. emitFace scales box
 * corners from model units to blocks and picks the four corners and fixed normal for the face
 * index. emitQuad pins each corner to a UV corner, and vertex writes position, colour, UV,
 * overlay, light and normal through the current pose.
 */
package br.com.pritenix.client.machine.render.block;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

/** Emits textured cuboid faces with per-face normals. */
final class GeneratedCuboidGeometry {
    private GeneratedCuboidGeometry() {
    }

    /**
     * Face indices are 0 north (-Z), 1 east (+X), 2 south (+Z), 3 west (-X), 4 up (+Y) and 5 down
     * (-Y), the same order MachineLightProbe uses. With unitsPerBlock 16, a coordinate of 2
     * becomes 0.125 block. A nonzero depth offset pushes the face outward along its own normal.
     */
    static void emitFace(
            PoseStack.Pose pose,
            VertexConsumer vertices,
            int light,
            int overlay,
            int color,
            float[] from,
            float[] to,
            int face,
            float u0,
            float v0,
            float u1,
            float v1,
            float unitsPerBlock,
            float depthOffsetModelUnits) {
        float scale = 1F / unitsPerBlock;
        float x0 = from[0] * scale;
        float y0 = from[1] * scale;
        float z0 = from[2] * scale;
        float x1 = to[0] * scale;
        float y1 = to[1] * scale;
        float z1 = to[2] * scale;
        float offset = depthOffsetModelUnits * scale;
        switch (face) {
            case 0 -> emitQuad(pose, vertices, light, overlay, color,
                    x0, y0, z0 - offset, x0, y1, z0 - offset, x1, y1, z0 - offset, x1, y0, z0 - offset,
                    0F, 0F, -1F, u0, v0, u1, v1);
            case 1 -> emitQuad(pose, vertices, light, overlay, color,
                    x1 + offset, y0, z0, x1 + offset, y1, z0, x1 + offset, y1, z1, x1 + offset, y0, z1,
                    1F, 0F, 0F, u0, v0, u1, v1);
            case 2 -> emitQuad(pose, vertices, light, overlay, color,
                    x1, y0, z1 + offset, x1, y1, z1 + offset, x0, y1, z1 + offset, x0, y0, z1 + offset,
                    0F, 0F, 1F, u0, v0, u1, v1);
            case 3 -> emitQuad(pose, vertices, light, overlay, color,
                    x0 - offset, y0, z1, x0 - offset, y1, z1, x0 - offset, y1, z0, x0 - offset, y0, z0,
                    -1F, 0F, 0F, u0, v0, u1, v1);
            case 4 -> emitQuad(pose, vertices, light, overlay, color,
                    x0, y1 + offset, z0, x0, y1 + offset, z1, x1, y1 + offset, z1, x1, y1 + offset, z0,
                    0F, 1F, 0F, u0, v0, u1, v1);
            case 5 -> emitQuad(pose, vertices, light, overlay, color,
                    x0, y0 - offset, z0, x1, y0 - offset, z0, x1, y0 - offset, z1, x0, y0 - offset, z1,
                    0F, -1F, 0F, u0, v0, u1, v1);
            // Any index outside 0 to 5 throws rather than emitting nothing.
            default -> throw new IllegalArgumentException("Invalid cuboid face " + face);
        }
    }

    /**
     * The first corner gets (u0, v1), the second (u0, v0), the third (u1, v0) and the fourth (u1,
     * v1). For the north face, whose second and third corners lie at y1, this puts v0 at the top
     * edge of the texture.
     */
    private static void emitQuad(
            PoseStack.Pose pose,
            VertexConsumer vertices,
            int light,
            int overlay,
            int color,
            float x0,
            float y0,
            float z0,
            float x1,
            float y1,
            float z1,
            float x2,
            float y2,
            float z2,
            float x3,
            float y3,
            float z3,
            float normalX,
            float normalY,
            float normalZ,
            float u0,
            float v0,
            float u1,
            float v1) {
        vertex(pose, vertices, light, overlay, color, x0, y0, z0, u0, v1, normalX, normalY, normalZ);
        vertex(pose, vertices, light, overlay, color, x1, y1, z1, u0, v0, normalX, normalY, normalZ);
        vertex(pose, vertices, light, overlay, color, x2, y2, z2, u1, v0, normalX, normalY, normalZ);
        vertex(pose, vertices, light, overlay, color, x3, y3, z3, u1, v1, normalX, normalY, normalZ);
    }

    /**
     * Each vertex begins with addVertex, and the attribute setters that follow apply to it. The
     * normal is transformed by the same pose as the position.
     */
    private static void vertex(
            PoseStack.Pose pose,
            VertexConsumer vertices,
            int light,
            int overlay,
            int color,
            float x,
            float y,
            float z,
            float u,
            float v,
            float normalX,
            float normalY,
            float normalZ) {
        vertices.addVertex(pose, x, y, z);
        vertices.setColor(color);
        vertices.setUv(u, v);
        vertices.setOverlay(overlay);
        vertices.setLight(light);
        vertices.setNormal(pose, normalX, normalY, normalZ);
    }
}
