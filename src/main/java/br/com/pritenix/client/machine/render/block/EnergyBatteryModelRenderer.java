/*
 * Draws the Energy Battery from the cube tables in EnergyBatteryModelData, both as a placed block
 * and as an item. Each draw is two submissions to ArcaneRenderSubmission: a solid layer lit by the
 * world, and an emissive layer at full light. Each submission's callback walks the cube list and
 * asks renderedMaterial which faces belong to that pass. It then emits those faces through
 * GeneratedCuboidGeometry, with their UVs moved into one tile of the material atlas. An amethyst
 * cell face switches from the solid amethyst material to the active emissive one as charge crosses
 * its third of the range.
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

import org.jspecify.annotations.Nullable;

/** Shared placed/inventory renderer of the Energy Battery model. */
public final class EnergyBatteryModelRenderer {
    private static final Identifier MATERIAL_SPRITE = TechnologyContentIds.id(
            "block/energy_battery/energy_battery_atlas");
    private static final RenderType SOLID_LAYER = TechnologyMachineRenderTypes.SOLID;
    private static final RenderType EMISSIVE_LAYER = TechnologyMachineRenderTypes.EMISSIVE;
    /**
     * Packed light with the block and sky halves both at 240, the game's full-bright value, used
     * so the emissive pass ignores world light.
     */
    private static final int FULL_LIGHT = 0x00F0_00F0;
    /**
     * Indices are resolved by name when the class loads; a name absent from MATERIALS makes
     * materialIndex throw, so class initialisation fails instead of drawing the wrong tile.
     */
    private static final int AMETHYST = materialIndex("battery_amethyst");
    private static final int ACTIVE_AMETHYST = materialIndex("battery_amethyst_active");
    private static final int ARCANE_CYAN = materialIndex("battery_arcane_cyan");

    private EnergyBatteryModelRenderer() {
    }

    /**
     * Pushes the pose, turns it about the block's vertical centre line to the facing, and renders
     * with placed cubes. The solid pass takes per-face light from the probe, so the 0 passed as
     * light is never read there.
     */
    public static void renderPlaced(
            Direction facing,
            float time,
            float energyFraction,
            PoseStack poseStack,
            SubmitNodeCollector collector,
            MachineLightProbe lighting,
            int overlay) {
        poseStack.pushPose();
        rotateToFacing(poseStack, facing);
        renderModel(time, energyFraction, true, facing, lighting, 0, poseStack, collector, overlay);
        poseStack.popPose();
    }

    /**
     * Item form: no rotation, charge fixed at 1 so every cell shows as active, time 0, and no
     * probe, so every solid face gets the single light value passed in.
     */
    public static void renderItem(
            PoseStack poseStack,
            SubmitNodeCollector collector,
            int light,
            int overlay) {
        poseStack.pushPose();
        renderModel(0F, 1F, false, Direction.NORTH, null, light, poseStack, collector, overlay);
        poseStack.popPose();
    }

    private static void renderModel(
            float time,
            float energyFraction,
            boolean placed,
            Direction facing,
            @Nullable MachineLightProbe lighting,
            int light,
            PoseStack poseStack,
            SubmitNodeCollector collector,
            int overlay) {
        // Clamping keeps cellActivation inside its range and keeps the square root in
        // emissiveColor away from negative input, which would give NaN.
        float charge = Mth.clamp(energyFraction, 0F, 1F);
        ArcaneRenderSubmission.submit(poseStack, collector, SOLID_LAYER, (localPoseStack, vertices) -> renderLayer(
                Pass.SOLID,
                time,
                charge,
                placed,
                facing,
                lighting,
                localPoseStack,
                TechnologyMachineRenderTypes.wrapSprite(MATERIAL_SPRITE, vertices),
                light,
                overlay));
        // The emissive pass runs at any charge: glow parts keep their colour floor when empty.
        ArcaneRenderSubmission.submit(poseStack, collector, EMISSIVE_LAYER, (localPoseStack, vertices) -> renderLayer(
                Pass.EMISSIVE,
                time,
                charge,
                placed,
                facing,
                null,
                localPoseStack,
                TechnologyMachineRenderTypes.wrapSprite(MATERIAL_SPRITE, vertices),
                FULL_LIGHT,
                overlay));
    }

    /**
     * Placed blocks use separate solid and emissive cube lists; the item form uses one combined
     * list and relies on the per-face filter to split it between passes.
     */
    private static void renderLayer(
            Pass pass,
            float time,
            float charge,
            boolean placed,
            Direction facing,
            @Nullable MachineLightProbe lighting,
            PoseStack poseStack,
            VertexConsumer vertices,
            int light,
            int overlay) {
        EnergyBatteryModelData.Cube[] cubes = placed
                ? pass == Pass.SOLID
                        ? EnergyBatteryModelData.PLACED_SOLID_CUBES
                        : EnergyBatteryModelData.PLACED_EMISSIVE_CUBES
                : EnergyBatteryModelData.CUBES;
        for (EnergyBatteryModelData.Cube cube : cubes) {
            // Cubes with no face in this pass are skipped, so no pose push or rotation is done for
            // them.
            if (hasLayer(cube, pass, charge, placed)) {
                renderCube(cube, pass, time, charge, placed, facing, lighting, poseStack, vertices, light, overlay);
            }
        }
    }

    /**
     * True when at least one of the cube's six face materials maps to a drawable material in this
     * pass.
     */
    private static boolean hasLayer(
            EnergyBatteryModelData.Cube cube, Pass pass, float charge, boolean placed) {
        for (int material : cube.materials()) {
            if (renderedMaterial(cube, material, pass, charge, placed) >= 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the atlas material to draw for a face in this pass, or -1 to skip the face. In the
     * placed solid pass only amethyst faces can draw. Amethyst is drawn as solid while its cell is
     * inactive and as the active material in the emissive pass once it is active. Every other
     * material is drawn only in the pass matching its layer. At charge 0.5, the three cells have
     * activations 1, 0.5 and 0: the first two draw as active amethyst, and the third draws as
     * solid amethyst.
     */
    private static int renderedMaterial(
            EnergyBatteryModelData.Cube cube, int sourceMaterial, Pass pass, float charge, boolean placed) {
        if (placed && pass == Pass.SOLID && sourceMaterial != AMETHYST) {
            return -1;
        }
        if (sourceMaterial == AMETHYST) {
            // The 0.025 threshold means the first cell turns active once charge exceeds about
            // 0.0083, since 3 × 0.0083 ≈ 0.025.
            boolean active = cellActivation(cube.name(), charge) > 0.025F;
            if (pass == Pass.SOLID) {
                return active ? -1 : AMETHYST;
            }
            return active ? ACTIVE_AMETHYST : -1;
        }
        EnergyBatteryModelData.Layer layer = EnergyBatteryModelData.MATERIALS[sourceMaterial].layer();
        if (pass == Pass.SOLID) {
            return layer == EnergyBatteryModelData.Layer.SOLID ? sourceMaterial : -1;
        }
        return layer == EnergyBatteryModelData.Layer.EMISSIVE ? sourceMaterial : -1;
    }

    /**
     * Applies the cube's own rotation, then emits each of its six faces that maps to a material in
     * this pass. Light comes from the probe, rotated by facing, when one is given, otherwise from
     * the single light value. Coordinates are in sixteenths of a block, with no depth offset.
     */
    private static void renderCube(
            EnergyBatteryModelData.Cube cube,
            Pass pass,
            float time,
            float charge,
            boolean placed,
            Direction facing,
            @Nullable MachineLightProbe lighting,
            PoseStack poseStack,
            VertexConsumer vertices,
            int light,
            int overlay) {
        poseStack.pushPose();
        applyElementRotation(poseStack, cube.origin(), cube.rotation());
        float[] from = cube.from();
        float[] to = cube.to();
        float[] uvs = cube.uvs();
        for (int faceIndex = 0; faceIndex < 6; faceIndex++) {
            int sourceMaterial = cube.materials()[faceIndex];
            int material = renderedMaterial(cube, sourceMaterial, pass, charge, placed);
            if (material >= 0) {
                // The UV array holds four floats per face, u0, v0, u1, v1, in the face index order
                // 0 to 5.
                int uvOffset = faceIndex * 4;
                int faceLight = lighting == null
                        ? light
                        : lighting.forLocalFace(faceIndex, facing);
                // Solid faces use opaque white, so the texture is drawn untinted. Emissive faces
                // get the grey brightness from emissiveColor.
                GeneratedCuboidGeometry.emitFace(
                        poseStack.last(),
                        vertices,
                        faceLight,
                        overlay,
                        pass == Pass.EMISSIVE ? emissiveColor(cube, sourceMaterial, charge, time) : 0xFFFF_FFFF,
                        from,
                        to,
                        faceIndex,
                        atlasU(material, uvs[uvOffset]),
                        atlasV(material, uvs[uvOffset + 1]),
                        atlasU(material, uvs[uvOffset + 2]),
                        atlasV(material, uvs[uvOffset + 3]),
                        16F,
                        0F);
            }
        }
        poseStack.popPose();
    }

    /**
     * The cell number comes from the cube name; a name with no cell marker counts as cell 1. Each
     * cell fills over its own third of the charge. At charge 0.8, the values before clamping are
     * 2.4, 1.4 and 0.4, giving activations 1, 1 and 0.4.
     */
    private static float cellActivation(String cubeName, float charge) {
        int cell = cubeName.contains("cell_1_") ? 1 : cubeName.contains("cell_2_") ? 2 : cubeName.contains("cell_3_") ? 3 : 1;
        return Mth.clamp(charge * 3F - (cell - 1), 0F, 1F);
    }

    /**
     * Grey brightness between 142 and 255. Amethyst follows its cell activation, and other glow
     * parts follow the square root of charge. A slow pulse scales this by 0.88 to 1.0. At charge
     * 0.25 with the pulse at 1.0, a non-amethyst part gets sqrt = 0.5, and lerp(0.5, 142, 255) =
     * 198.5, which rounds to 199, or 0xFFC7C7C7. At zero charge the result is 142, the floor.
     */
    private static int emissiveColor(
            EnergyBatteryModelData.Cube cube, int sourceMaterial, float charge, float time) {
        float intensity = sourceMaterial == AMETHYST
                ? cellActivation(cube.name(), charge)
                : (float) Math.sqrt(charge);
        float pulse = 0.94F + Mth.sin(time * 0.12F) * 0.06F;
        int channel = Math.round(Mth.lerp(Mth.clamp(intensity * pulse, 0F, 1F), 142F, 255F));
        // The same channel goes into red, green and blue under full alpha.
        return 0xFF00_0000 | channel << 16 | channel << 8 | channel;
    }

    /**
     * Rotates about the cube's origin, given in model units, by moving there, turning and moving
     * back. The turns are composed in X, Y, Z order, so changing that order changes the result for
     * cubes rotated on more than one axis. An all-zero rotation leaves the pose untouched.
     */
    private static void applyElementRotation(PoseStack poseStack, float[] origin, float[] rotation) {
        if (rotation[0] == 0F && rotation[1] == 0F && rotation[2] == 0F) {
            return;
        }
        translateModelUnits(poseStack, origin[0], origin[1], origin[2]);
        if (rotation[0] != 0F) {
            poseStack.mulPose(Axis.XP.rotationDegrees(rotation[0]));
        }
        if (rotation[1] != 0F) {
            poseStack.mulPose(Axis.YP.rotationDegrees(rotation[1]));
        }
        if (rotation[2] != 0F) {
            poseStack.mulPose(Axis.ZP.rotationDegrees(rotation[2]));
        }
        translateModelUnits(poseStack, -origin[0], -origin[1], -origin[2]);
    }

    /**
     * The atlas is 320 by 160 pixels, in four columns and two rows of 80-pixel tiles, chosen by
     * material % 4 and material / 4. Source UVs from 0 to 32 map to pixels 8.5 to 71.5 inside the
     * tile. For material 5 with U at 16: 80 + 8.5 + 31.5 = 120, and 120 / 320 = 0.375.
     */
    private static float atlasU(int material, float sourceU) {
        int tileX = material % 4;
        float normalized = Mth.clamp(sourceU / 32F, 0F, 1F);
        float pixel = tileX * 80 + 8 + 0.5F + normalized * 63F;
        return pixel / 320F;
    }

    /**
     * Same mapping on the row axis over a height of 160. For material 5 with V at 16: row 1 gives
     * 80 + 8.5 + 31.5 = 120, and 120 / 160 = 0.75.
     */
    private static float atlasV(int material, float sourceV) {
        int tileY = material / 4;
        float normalized = Mth.clamp(sourceV / 32F, 0F, 1F);
        float pixel = tileY * 80 + 8 + 0.5F + normalized * 63F;
        return pixel / 160F;
    }

    /**
     * Linear search in which the first material with a matching name wins.
     */
    private static int materialIndex(String name) {
        for (int index = 0; index < EnergyBatteryModelData.MATERIALS.length; index++) {
            if (EnergyBatteryModelData.MATERIALS[index].name().equals(name)) {
                return index;
            }
        }
        throw new IllegalStateException("Missing Energy Battery material: " + name);
    }

    /**
     * Turns about the vertical axis through the block centre, (0.5, 0, 0.5). NORTH, UP and DOWN
     * all fall to the default and are not rotated.
     */
    private static void rotateToFacing(PoseStack poseStack, Direction facing) {
        float rotation = switch (facing) {
            case EAST -> -90F;
            case SOUTH -> 180F;
            case WEST -> 90F;
            default -> 0F;
        };
        poseStack.translate(0.5F, 0F, 0.5F);
        poseStack.mulPose(Axis.YP.rotationDegrees(rotation));
        poseStack.translate(-0.5F, 0F, -0.5F);
    }

    /**
     * Model units are sixteenths of a block.
     */
    private static void translateModelUnits(PoseStack poseStack, float x, float y, float z) {
        float scale = 1F / 16F;
        poseStack.translate(x * scale, y * scale, z * scale);
    }

    /**
     * Selects which cube list, layer and lighting rule a submission uses.
     */
    private enum Pass {
        SOLID,
        EMISSIVE
    }
}
