/*
 * Draws the terminal's glowing cuboids at full brightness for a placed block. renderPlaced turns
 * the pose to the block's facing around the block centre and then submits two batches, first
 * amethyst and then cyan. Each batch is a callback that scans every cube and emits the ones with
 * that material. For each cube it applies the cube's own pivot rotation and emits six faces, with
 * uvs scaled to 0..1. Material indices and sprite ids are resolved once, when the class is
 * initialized.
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

public final class ArcaneStorageTerminalModelRenderer {
    /**
     * Packed light 0xF000F0, with block and sky light both at 15, so these parts ignore the
     * world's lighting.
     */
    private static final int FULL_LIGHT = 15728880;
    private static final RenderType FULLBRIGHT_DEPTH_LAYER = TechnologyMachineRenderTypes.SOLID;
    /**
     * Static fields initialize in textual order, so the two indices must be declared above the
     * sprite fields that use them. If a name is missing, materialIndex throws during class
     * initialization, which fails the class with ExceptionInInitializerError.
     */
    private static final int AMETHYST_MATERIAL = materialIndex("terminal_amethyst");
    private static final int CYAN_MATERIAL = materialIndex("terminal_channel_cyan");
    private static final Identifier AMETHYST_SPRITE = texture(AMETHYST_MATERIAL);
    private static final Identifier CYAN_SPRITE = texture(CYAN_MATERIAL);

    private ArcaneStorageTerminalModelRenderer() {
    }

    public static void renderPlaced(
            Direction facing,
            PoseStack poseStack,
            SubmitNodeCollector collector,
            int overlay
    ) {
        // The push and pop pair keeps the facing rotation from leaking into the caller's pose
        // stack.
        poseStack.pushPose();
        rotateToFacing(poseStack, facing);
        submitMaterial(AMETHYST_MATERIAL, AMETHYST_SPRITE, poseStack, collector, overlay);
        submitMaterial(CYAN_MATERIAL, CYAN_SPRITE, poseStack, collector, overlay);
        poseStack.popPose();
    }

    private static void submitMaterial(
            int material,
            Identifier sprite,
            PoseStack poseStack,
            SubmitNodeCollector collector,
            int overlay
    ) {
        // The lambda captures material and overlay but transforms the pose stack handed to it, and
        // it draws into the vertex consumer after that consumer is wrapped for the sprite.
        ArcaneRenderSubmission.submit(
                poseStack,
                collector,
                FULLBRIGHT_DEPTH_LAYER,
                (localPoseStack, vertices) -> renderMaterial(
                        material,
                        localPoseStack,
                        TechnologyMachineRenderTypes.wrapSprite(sprite, vertices),
                        overlay
                )
        );
    }

    private static void renderMaterial(int material, PoseStack poseStack, VertexConsumer vertices, int overlay) {
        // Each call scans the whole list, so the two calls from renderPlaced draw each amethyst or
        // cyan cube exactly once, and cubes with any other material index are never drawn.
        for (ArcaneStorageTerminalModelData.Cube cube : ArcaneStorageTerminalModelData.EMISSIVE_CUBES) {
            if (cube.material() == material) {
                renderCube(cube, poseStack, vertices, overlay);
            }
        }
    }

    private static void renderCube(
            ArcaneStorageTerminalModelData.Cube cube,
            PoseStack poseStack,
            VertexConsumer vertices,
            int overlay
    ) {
        float[] origin = cube.origin();
        float[] rotation = cube.rotation();
        // Unrotated cubes skip the push and pop entirely. The same flag decides the matching
        // popPose below, which keeps the stack balanced.
        boolean rotated = rotation[0] != 0.0F || rotation[1] != 0.0F || rotation[2] != 0.0F;

        if (rotated) {
            // Rotate around the cube's pivot, converted from model units to blocks
            poseStack.pushPose();
            // Translating to the pivot, rotating, and translating back makes the cube turn around
            // origin rather than around the block corner. For example, the crafting cells pivot at
            // (0.5, 0.8625, 0.8125) blocks and tilt by -22.5 degrees about X.
            poseStack.translate(
                    origin[0] / ArcaneStorageTerminalModelData.UNITS_PER_BLOCK,
                    origin[1] / ArcaneStorageTerminalModelData.UNITS_PER_BLOCK,
                    origin[2] / ArcaneStorageTerminalModelData.UNITS_PER_BLOCK
            );

            if (rotation[0] != 0.0F) {
                poseStack.mulPose(Axis.XP.rotationDegrees(rotation[0]));
            }
            if (rotation[1] != 0.0F) {
                poseStack.mulPose(Axis.YP.rotationDegrees(rotation[1]));
            }
            if (rotation[2] != 0.0F) {
                poseStack.mulPose(Axis.ZP.rotationDegrees(rotation[2]));
            }

            poseStack.translate(
                    -origin[0] / ArcaneStorageTerminalModelData.UNITS_PER_BLOCK,
                    -origin[1] / ArcaneStorageTerminalModelData.UNITS_PER_BLOCK,
                    -origin[2] / ArcaneStorageTerminalModelData.UNITS_PER_BLOCK
            );
        }

        float[] uvs = cube.uvs();
        for (int face = 0; face < 6; face++) {
            // Each face uses four uvs, so face 2 reads uvs[8] to uvs[11].
            int offset = face * 4;
            GeneratedCuboidGeometry.emitFace(
                    poseStack.last(),
                    vertices,
                    FULL_LIGHT,
                    overlay,
                    -1,
                    cube.from(),
                    cube.to(),
                    face,
                    uv(uvs[offset]),
                    uv(uvs[offset + 1]),
                    uv(uvs[offset + 2]),
                    uv(uvs[offset + 3]),
                    ArcaneStorageTerminalModelData.UNITS_PER_BLOCK,
                    0.0F
            );
        }

        if (rotated) {
            poseStack.popPose();
        }
    }

    /**
     * For example, 27.54 / 32 = 0.860625.
     */
    private static float uv(float value) {
        return value / ArcaneStorageTerminalModelData.LOGICAL_TEXTURE_SIZE;
    }

    /**
     * Uses a linear search by name and returns the first match. An unknown name throws instead of
     * falling back to a default index.
     */
    private static int materialIndex(String name) {
        for (int index = 0; index < ArcaneStorageTerminalModelData.MATERIALS.length; index++) {
            if (ArcaneStorageTerminalModelData.MATERIALS[index].name().equals(name)) {
                return index;
            }
        }
        throw new IllegalStateException("Missing terminal material " + name);
    }

    private static Identifier texture(int material) {
        return TechnologyContentIds.id(
                "block/arcane_storage_terminal/" + ArcaneStorageTerminalModelData.MATERIALS[material].texture()
        );
    }

    private static void rotateToFacing(PoseStack poseStack, Direction facing) {
        // NORTH and any other value, such as UP or DOWN, keep 0 degrees. The translate, rotate,
        // translate sequence turns the model about the vertical line through the block centre, so
        // it stays inside its own cell.
        float degrees = switch (facing) {
            case EAST -> -90.0F;
            case SOUTH -> 180.0F;
            case WEST -> 90.0F;
            default -> 0.0F;
        };
        poseStack.translate(0.5F, 0.0F, 0.5F);
        poseStack.mulPose(Axis.YP.rotationDegrees(degrees));
        poseStack.translate(-0.5F, 0.0F, -0.5F);
    }
}
