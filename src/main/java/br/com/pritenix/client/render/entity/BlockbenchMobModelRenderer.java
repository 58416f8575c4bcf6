package br.com.pritenix.client.render.entity;

import br.com.pritenix.client.render.ArcaneRenderSubmission;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Mth;

import org.joml.Quaternionf;

/**
 * Draws a Blockbench mob model: each group turns about its pivot by its rest rotation plus the
 * pose the caller gives for the group's name, and carries its cubes and child groups with it. A
 * cube is posed on its own under the name "element:" plus its name, about its origin. Positions
 * are Blockbench pixels (1/16 block) with the feet at y 0, and angles are degrees.
 */
final class BlockbenchMobModelRenderer {
    /**
     * 16 Blockbench pixels per block.
     */
    private static final float PIXEL = 1.0F / 16.0F;

    private BlockbenchMobModelRenderer() {
    }

    static void render(
            Model model,
            Identifier texture,
            PoseStack matrices,
            SubmitNodeCollector submitNodeCollector,
            int light,
            int overlay,
            Function<String, Pose> poses
    ) {
        // One submission for the whole model, so every cube uses the same cutout render type and
        // the same texture.
        ArcaneRenderSubmission.submit(matrices, submitNodeCollector, RenderTypes.entityCutout(texture), (local, vertices) -> {
            for (Group group : model.groups()) {
                renderGroup(model, group, local, vertices, light, overlay, poses);
            }
        });
    }

    /**
     * Applies the transforms of every group from the root down to the named one, so what is drawn
     * next follows that group. An unknown name leaves the stack as it was.
     */
    static void applyGroupPose(Model model, String groupName, PoseStack matrices, Function<String, Pose> poses) {
        // Only group poses apply here; the "element:" cube poses do not. With duplicate names, the
        // first match in depth-first order wins.
        List<Group> path = new ArrayList<>();
        if (findPath(model.groups(), groupName, path)) {
            for (Group group : path) {
                applyPose(matrices, group.pivot(), group.rotation(), poses.apply(group.name()));
            }
        }
    }

    private static boolean findPath(Group[] groups, String groupName, List<Group> path) {
        for (Group group : groups) {
            path.add(group);
            // The name is checked before the children, so a group that matches is never searched
            // further down.
            if (group.name().equals(groupName) || findPath(group.children(), groupName, path)) {
                return true;
            }
            // Backtracks when neither this group nor its subtree holds the name, so the path keeps
            // only the ancestors of the target plus the target itself.
            path.remove(path.size() - 1);
        }
        return false;
    }

    private static void renderGroup(
            Model model,
            Group group,
            PoseStack matrices,
            VertexConsumer vertices,
            int light,
            int overlay,
            Function<String, Pose> poses
    ) {
        // Pushed so the group's transform covers its cubes and children but not its siblings.
        matrices.pushPose();
        applyPose(matrices, group.pivot(), group.rotation(), poses.apply(group.name()));
        for (Cube cube : group.cubes()) {
            // Each cube gets its own push, so its element pose reaches neither the next cube nor
            // the child groups.
            matrices.pushPose();
            // Group.box gives its cube the group's name, so "element:head" poses the head cube
            // alone and "head" poses the whole group.
            applyPose(matrices, cube.origin(), cube.rotation(), poses.apply("element:" + cube.name()));
            renderCube(model, cube, matrices.last(), vertices, light, overlay);
            matrices.popPose();
        }
        // Drawn inside the group's push, so children inherit its transform.
        for (Group child : group.children()) {
            renderGroup(model, child, matrices, vertices, light, overlay, poses);
        }
        matrices.popPose();
    }

    /**
     * The pose's offset moves the part; rest and pose angles add up and turn it about the pivot in
     * Z, Y, X order, and the pose's scale grows it about the same point.
     */
    private static void applyPose(PoseStack matrices, float[] pivot, float[] rotation, Pose pose) {
        // The offset comes before the pivot and rotation, so it moves the part in the parent's
        // axes, not its own turned axes.
        matrices.translate(pose.x() * PIXEL, pose.y() * PIXEL, pose.z() * PIXEL);
        matrices.translate(pivot[0] * PIXEL, pivot[1] * PIXEL, pivot[2] * PIXEL);
        // Rest and pose degrees are summed before conversion to radians. For example, a rest pitch
        // of 10 plus a pose pitch of 20 turns 30 degrees.
        matrices.mulPose(new Quaternionf().rotationZYX(
                (rotation[2] + pose.roll()) * Mth.DEG_TO_RAD,
                (rotation[1] + pose.yaw()) * Mth.DEG_TO_RAD,
                (rotation[0] + pose.pitch()) * Mth.DEG_TO_RAD));
        // Scaling after the rotation scales along the part's own axes, about the pivot. A zero
        // scale collapses the part.
        matrices.scale(pose.scaleX(), pose.scaleY(), pose.scaleZ());
        // Moving back by the pivot makes the turn and scale happen about it. The head's pivot (0,
        // 24, 0) turns it about a point 1.5 blocks up.
        matrices.translate(-pivot[0] * PIXEL, -pivot[1] * PIXEL, -pivot[2] * PIXEL);
    }

    private static void renderCube(Model model, Cube cube, PoseStack.Pose pose, VertexConsumer vertices, int light, int overlay) {
        float[] from = cube.from();
        float[] to = cube.to();
        // Pixels to blocks: a from of -4 becomes -0.25.
        float x0 = from[0] * PIXEL;
        float y0 = from[1] * PIXEL;
        float z0 = from[2] * PIXEL;
        float x1 = to[0] * PIXEL;
        float y1 = to[1] * PIXEL;
        float z1 = to[2] * PIXEL;
        // Face order, as in the UV array: north, east, south, west, up, down; corners go
        // bottom-left, top-left, top-right, bottom-right seen from outside.
        float[][] faces = {
                {x0, y0, z0, x0, y1, z0, x1, y1, z0, x1, y0, z0, 0, 0, -1},
                {x1, y0, z0, x1, y1, z0, x1, y1, z1, x1, y0, z1, 1, 0, 0},
                {x1, y0, z1, x1, y1, z1, x0, y1, z1, x0, y0, z1, 0, 0, 1},
                {x0, y0, z1, x0, y1, z1, x0, y1, z0, x0, y0, z0, -1, 0, 0},
                {x0, y1, z0, x0, y1, z1, x1, y1, z1, x1, y1, z0, 0, 1, 0},
                {x0, y0, z0, x1, y0, z0, x1, y0, z1, x0, y0, z1, 0, -1, 0}
        };
        float[] uvs = cube.uvs();
        for (int face = 0; face < faces.length; face++) {
            // Dividing by the texture size gives 0 to 1. The 0 to 16 UVs of Group.box on a 16-wide
            // texture cover the whole texture.
            float u0 = uvs[face * 4] / model.textureWidth();
            float v0 = uvs[face * 4 + 1] / model.textureHeight();
            float u1 = uvs[face * 4 + 2] / model.textureWidth();
            float v1 = uvs[face * 4 + 3] / model.textureHeight();
            // Texture v grows downward, so the bottom corners take v1 and the top corners take v0.
            // This follows the corner order of each face row.
            float[][] corners = {{u0, v1}, {u0, v0}, {u1, v0}, {u1, v1}};
            float[] points = faces[face];
            for (int corner = 0; corner < 4; corner++) {
                // A white colour leaves the texture unchanged. The normal at positions 12 to 14 is
                // shared by the face's four corners and is transformed by the pose.
                vertices.addVertex(pose, points[corner * 3], points[corner * 3 + 1], points[corner * 3 + 2])
                        .setColor(0xFFFFFFFF)
                        .setUv(corners[corner][0], corners[corner][1])
                        .setOverlay(overlay)
                        .setLight(light)
                        .setNormal(pose, points[12], points[13], points[14]);
            }
        }
    }

    /**
     * UVs are in texture pixels of a textureWidth by textureHeight texture.
     */
    record Model(int textureWidth, int textureHeight, Group[] groups) {
    }

    record Group(String name, float[] pivot, float[] rotation, Cube[] cubes, Group[] children) {
        /**
         * An unrotated group holding one cube of its own name, each face mapped onto a whole 16 by
         * 16 texture: the shape the placeholder models are made of.
         */
        static Group box(String name, float[] pivot, float[] from, float[] to, Group... children) {
            // 24 floats hold 4 per face for 6 faces. Per face, u1 and v1 stay 0 and u2 and v2 are
            // 16.
            float[] uvs = new float[24];
            for (int face = 0; face < 6; face++) {
                uvs[face * 4 + 2] = 16.0F;
                uvs[face * 4 + 3] = 16.0F;
            }
            float[] none = {0.0F, 0.0F, 0.0F};
            // The group and its cube share the pivot and none arrays, so changing one in place
            // changes both.
            return new Group(name, pivot, none, new Cube[] {new Cube(name, from, to, pivot, none, uvs)}, children);
        }
    }

    /**
     * uvs holds u1, v1, u2, v2 for each face, in the order north, east, south, west, up, down.
     */
    record Cube(String name, float[] from, float[] to, float[] origin, float[] rotation, float[] uvs) {
    }

    /**
     * An offset in pixels, angles in degrees added to the rest rotation, and a scale per axis.
     */
    record Pose(float x, float y, float z, float pitch, float yaw, float roll, float scaleX, float scaleY, float scaleZ) {
        /**
         * Scale is 1, not 0, so an unposed group is drawn unchanged.
         */
        static final Pose IDENTITY = new Pose(0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 1.0F, 1.0F, 1.0F);

        /**
         * Scale 1 and no offset, so only the angles change.
         */
        static Pose rotation(float pitch, float yaw, float roll) {
            return new Pose(0.0F, 0.0F, 0.0F, pitch, yaw, roll, 1.0F, 1.0F, 1.0F);
        }

        static Pose transform(float x, float y, float z, float pitch, float yaw, float roll, float scaleX, float scaleY, float scaleZ) {
            return new Pose(x, y, z, pitch, yaw, roll, scaleX, scaleY, scaleZ);
        }
    }
}
