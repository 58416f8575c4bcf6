/*
 * Builds the mana drill's geometry by hand from the cube table in ManaDrillModelData, one textured
 * quad per cube face. renderMaterial filters that table by material and by body or rotor part.
 * renderCube expands each cube's two corner arrays into eight scaled points and six faces.
 * emitQuad writes four vertices with a flat normal and inset texture coordinates. Nothing is
 * cached, so each call walks the whole table again.
 */
package br.com.pritenix.client.render.manadrill;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.util.Mth;

final class ManaDrillBlockbenchRenderer {
    private ManaDrillBlockbenchRenderer() {
    }

    static void renderMaterial(
            ManaDrillModelData.Material material,
            boolean body,
            boolean rotor,
            PoseStack poseStack,
            VertexConsumer vertexConsumer,
            int lightCoords,
            int overlayCoords
    ) {
        for (ManaDrillModelData.Cube cube : ManaDrillModelData.CUBES) {
            // Skips cubes of another material. It also skips rotor cubes when rotor is false and
            // non-rotor cubes when body is false; with both flags true, every cube of the material
            // is drawn.
            if (cube.material() != material || (cube.rotor() ? !rotor : !body)) {
                continue;
            }
            // Takes the pose on top of the stack at this moment, so any transform the caller
            // pushed first, such as the rotor spin, applies to these vertices.
            renderCube(cube, poseStack.last(), vertexConsumer, lightCoords, overlayCoords);
        }
    }

    private static void renderCube(
            ManaDrillModelData.Cube cube,
            PoseStack.Pose pose,
            VertexConsumer vertexConsumer,
            int lightCoords,
            int overlayCoords
    ) {
        float[] from = cube.from();
        float[] to = cube.to();
        // The eight corners cover every combination of from and to on each axis, converted from
        // model pixels to block units by point.
        Point nbl = point(from[0], from[1], from[2]);
        Point nbr = point(to[0], from[1], from[2]);
        Point ntl = point(from[0], to[1], from[2]);
        Point ntr = point(to[0], to[1], from[2]);
        Point sbl = point(from[0], from[1], to[2]);
        Point sbr = point(to[0], from[1], to[2]);
        Point stl = point(from[0], to[1], to[2]);
        Point str = point(to[0], to[1], to[2]);

        // Each face lists its four corners in a fixed winding order. The winding sets the normal's
        // direction and which uv corner each vertex gets.
        Point[][] faces = {
                {nbl, ntl, ntr, nbr},
                {nbr, ntr, str, sbr},
                {sbr, str, stl, sbl},
                {sbl, stl, ntl, nbl},
                {ntl, stl, str, ntr},
                {nbl, nbr, sbr, sbl},
        };
        for (int face = 0; face < faces.length; face++) {
            // Each face takes four consecutive uv values, so cube.uvs() needs at least 24 entries
            // in this same face order. Example: face 2 reads uv[8] through uv[11].
            int offset = face * 4;
            float[] uv = cube.uvs();
            emitQuad(
                    pose,
                    vertexConsumer,
                    lightCoords,
                    overlayCoords,
                    faces[face],
                    new float[]{uv[offset], uv[offset + 1], uv[offset + 2], uv[offset + 3]}
            );
        }
    }

    private static void emitQuad(
            PoseStack.Pose pose,
            VertexConsumer vertexConsumer,
            int lightCoords,
            int overlayCoords,
            Point[] points,
            float[] uv
    ) {
        // The normal comes from the first three corners, so all four vertices of the quad share
        // one flat normal.
        Normal normal = normal(points[0], points[1], points[2]);
        // Spreads the rectangle (u1, v1, u2, v2) over the winding. The first corner gets u1,v2,
        // the second u1,v1, the third u2,v1 and the fourth u2,v2.
        float[][] uvs = {
                {uv[0], uv[3]},
                {uv[0], uv[1]},
                {uv[2], uv[1]},
                {uv[2], uv[3]},
        };
        for (int i = 0; i < points.length; i++) {
            Point point = points[i];
            // A color of -1 has every channel at full value, so vertex color leaves the texture
            // unchanged.
            vertexConsumer.addVertex(pose, point.x(), point.y(), point.z())
                    .setColor(-1)
                    .setUv(textureCoordinate(uvs[i][0]), textureCoordinate(uvs[i][1]))
                    .setOverlay(overlayCoords)
                    .setLight(lightCoords)
                    .setNormal(pose, normal.x(), normal.y(), normal.z());
        }
    }

    // Converte o pixel de origem (0-16) para UV com meio pixel de margem nas bordas.
    private static float textureCoordinate(float uv) {
        // Example: pixel 16 clamps to 1.0, becomes 15.5 and returns 0.96875, while pixel 0 returns
        // 0.03125 and pixel 8 returns 0.5. Input outside 0 to 16 is clamped first.
        float clamped = Mth.clamp(uv / 16.0f, 0.0f, 1.0f);
        float safePixel = 0.5f + clamped * 15.0f;
        return safePixel / 16.0f;
    }

    private static Point point(float x, float y, float z) {
        // 0.0625 is 1/16, so 8 model pixels become 0.5 blocks.
        final float scale = 0.0625f;
        return new Point(x * scale, y * scale, z * scale);
    }

    private static Normal normal(Point a, Point b, Point c) {
        float ux = b.x() - a.x();
        float uy = b.y() - a.y();
        float uz = b.z() - a.z();
        float vx = c.x() - a.x();
        float vy = c.y() - a.y();
        float vz = c.z() - a.z();
        // Cross product of the edges a→b and a→c, so the corner order decides whether the normal
        // points out of the face or into it.
        float x = uy * vz - uz * vy;
        float y = uz * vx - ux * vz;
        float z = ux * vy - uy * vx;
        float length = (float) Math.sqrt(x * x + y * y + z * z);
        // A zero-thickness face has corners that coincide and a cross product near zero. It falls
        // back to an upward normal instead of dividing by that tiny length.
        if (length < 1.0E-6f) {
            return new Normal(0.0f, 1.0f, 0.0f);
        }
        return new Normal(x / length, y / length, z / length);
    }

    private record Point(float x, float y, float z) {
    }

    private record Normal(float x, float y, float z) {
    }
}
