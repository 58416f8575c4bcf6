package br.com.pritenix.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

/**
 * Manually rendered Codeblade item.
 *
 * Geometry is drawn in two passes: a solid cutout pass for the metal and
 * handle, and an emissive translucent pass for the energy accents.
 */
public final class CodebladeRenderer implements ArcaneDynamicItemRenderer {
    /**
     * Texture for the solid pass. Every quad maps its corners to the full 0..1 UV square, so each
     * face samples the whole image, tinted by the vertex color.
     */
    private static final Identifier MATERIAL_TEXTURE = Identifier.fromNamespaceAndPath("arcane_realms", "textures/item/codeblade/material_detail.png");
    /**
     * Texture for the emissive translucent pass, sampled the same way as the solid texture.
     */
    private static final Identifier EMISSIVE_TEXTURE = Identifier.fromNamespaceAndPath("arcane_realms", "textures/item/codeblade/emissive_detail.png");
    /**
     * Cutout layer used for the pommel, grip, guard, blade plates, tip frame and the SOLID_RIB
     * rear overlays.
     */
    private static final RenderType SOLID_LAYER = RenderTypes.entityCutout(MATERIAL_TEXTURE);
    /**
     * Translucent emissive layer used for the beams, nodes, runes, fragments and every rear
     * overlay that is not SOLID_RIB; its halos rely on this layer's translucency for their reduced
     * alpha.
     */
    private static final RenderType ENERGY_LAYER = RenderTypes.entityTranslucentEmissive(EMISSIVE_TEXTURE);

    /**
     * ARGB vertex colors with full alpha; shade() rescales only the RGB bytes and keeps alpha as
     * given.
     */
    private static final int OBSIDIAN_EDGE = 0xFF100F18;
    private static final int OBSIDIAN_DEEP = 0xFF191824;
    private static final int OBSIDIAN_MAIN = 0xFF262636;
    private static final int OBSIDIAN_LIGHT = 0xFF39394C;
    private static final int SLATE_EDGE = 0xFF202331;
    private static final int SLATE_MAIN = 0xFF34394A;
    private static final int SLATE_LIGHT = 0xFF4A5063;
    private static final int GRIP_DEEP = 0xFF17131D;
    private static final int GRIP_MAIN = 0xFF28232F;
    private static final int GRIP_WRAP = 0xFF3A3042;
    private static final int GRIP_HIGHLIGHT = 0xFF54465D;
    private static final int ENERGY_TEAL = 0xFF2BC6C5;
    private static final int ENERGY_CYAN = 0xFF66F1E5;
    private static final int ENERGY_MINT = 0xFFB0FFE7;
    private static final int ENERGY_FOCUS = 0xFFE0FFF1;
    private static final int VIOLET = 0xFFA56BDE;
    private static final int VIOLET_FOCUS = 0xFFD2ADFF;
    /**
     * Alpha-only mask: renderNeonRuneStroke ORs it onto a color's RGB, so ENERGY_MINT's halo
     * becomes 0x42B0FFE7.
     */
    private static final int RUNE_HALO_ALPHA = 0x42000000;
    /**
     * Rear rune halo color; it uses the same alpha byte as RUNE_HALO_ALPHA.
     */
    private static final int REAR_RUNE_HALO = 0x4226E3FF;

    /**
     * Used as the half depth of each blade plate, so the plates span z = -0.052 to 0.052. The
     * front runes at -0.059 and the rear overlays from about 0.054 outward sit just outside this
     * slab.
     */
    private static final float BLADE_DEPTH = 0.052F;
    /**
     * Inner X edge of each blade plate; the left plate uses its negation. This leaves a 0.09-wide
     * channel along the center line for the energy beam, whose radius is at most 0.036.
     */
    private static final float PLATE_INNER_X = 0.045F;

    // Front-facing rune strokes, one per blade segment.
    private static final RuneSpec[] BLADE_RUNES = {
            new RuneSpec(-0.100F, 0.640F, 0.070F, -28.0F, ENERGY_MINT),
            new RuneSpec(0.108F, 0.805F, 0.078F, 24.0F, ENERGY_CYAN),
            new RuneSpec(-0.118F, 0.956F, 0.068F, 32.0F, ENERGY_TEAL),
            new RuneSpec(0.118F, 1.120F, 0.074F, -25.0F, VIOLET),
            new RuneSpec(-0.105F, 1.282F, 0.066F, -38.0F, ENERGY_CYAN),
            new RuneSpec(0.108F, 1.434F, 0.064F, 35.0F, ENERGY_MINT),
            new RuneSpec(-0.095F, 1.578F, 0.058F, 18.0F, VIOLET_FOCUS),
            new RuneSpec(0.090F, 1.715F, 0.050F, -34.0F, ENERGY_TEAL)
    };

    // Back-only marks taken from Blockbench elements whose names end with
    // "_back". Coordinates are Blockbench-local (x, y, z) and rotation is in
    // degrees around Z. Render X = localX * 0.075, render
    // Y = 0.60625 + localY/32 and render Z = -localZ/10.
    private static final float BLOCKBENCH_REAR_X_SCALE = 0.075F;
    /**
     * Blockbench Y units become render Y at 1/32 each before the offset below is added.
     */
    private static final float BLOCKBENCH_REAR_Y_SCALE = 1.0F / 32.0F;
    /**
     * Example: segment_01_shadow_rib_back has origin Y 1.385, so its pivot sits at 0.60625 +
     * 1.385/32 ≈ 0.6495, inside segment 0's 0.585–0.715 span.
     */
    private static final float BLOCKBENCH_REAR_Y_OFFSET = 0.60625F;
    /**
     * Combined with the Z mirroring in renderRearCuboid, local Z -0.73..-0.54 lands at render z
     * 0.054..0.073, behind the +Z face of the plates.
     */
    private static final float BLOCKBENCH_REAR_Z_SCALE = 0.10F;
    /**
     * Checked by the static initializer: 8 ribs, 9 spines, 21 rune strokes and 3 inlays make 41.
     */
    private static final int EXPECTED_REAR_OVERLAY_COUNT = 41;

    /**
     * Length of one float cycle in seconds. render() wraps System.nanoTime() to this period, so
     * animationTime stays in [0, 3.2).
     */
    private static final float FLOAT_CYCLE_SECONDS = 3.2F;
    /**
     * About 1.9635 rad/s, so animationTime * FLOAT_ANGULAR_SPEED sweeps 0..2π exactly once per
     * wrap, and the sine-based motion has no jump when the time wraps.
     */
    private static final float FLOAT_ANGULAR_SPEED =
            (float) ((Math.PI * 2.0D) / FLOAT_CYCLE_SECONDS);

    /**
     * Blade plate pairs from bottom to top, each with Y bounds and the outer X reach of the left
     * and right plates at bottom and top. X values are magnitudes, and the left side is negated
     * when drawn. Neighbouring segments leave 0.03 gaps, where renderGapNodes places its glowing
     * bars. The array index doubles as the piece index for applyBladePieceMotion, and index
     * BLADE_SEGMENTS.length means the tip.
     */
    private static final BladeSegment[] BLADE_SEGMENTS = {
            new BladeSegment(0.585F, 0.715F, 0.155F, 0.145F, 0.130F, 0.165F, OBSIDIAN_MAIN),
            new BladeSegment(0.745F, 0.875F, 0.145F, 0.185F, 0.165F, 0.135F, SLATE_MAIN),
            new BladeSegment(0.905F, 1.035F, 0.185F, 0.145F, 0.135F, 0.180F, OBSIDIAN_MAIN),
            new BladeSegment(1.065F, 1.195F, 0.145F, 0.175F, 0.180F, 0.140F, SLATE_MAIN),
            new BladeSegment(1.225F, 1.345F, 0.175F, 0.130F, 0.140F, 0.170F, OBSIDIAN_MAIN),
            new BladeSegment(1.375F, 1.495F, 0.130F, 0.155F, 0.170F, 0.120F, SLATE_MAIN),
            new BladeSegment(1.525F, 1.635F, 0.155F, 0.110F, 0.120F, 0.145F, OBSIDIAN_MAIN),
            new BladeSegment(1.665F, 1.775F, 0.110F, 0.075F, 0.145F, 0.080F, SLATE_MAIN)
    };

    /**
     * Rear marks given in Blockbench units: name, piece index, kind, box corners from/to, pivot
     * origin and Z rotation. renderRearOverlays converts them with the scale constants above. The
     * kind selects both the render pass and the face colors.
     */
    private static final RearOverlaySpec[] REAR_OVERLAYS = {
            new RearOverlaySpec("segment_01_shadow_rib_back", 0, RearOverlayKind.SOLID_RIB,
                    0.66F, 1.195F, -0.64F, 1.5F, 1.575F, -0.53F, 1.08F, 1.385F, -0.585F, 0.0F),
            new RearOverlaySpec("energy_spine_segment_01_back", 0, RearOverlayKind.ENERGY_SPINE,
                    -0.24F, -0.99F, -0.73F, 0.24F, 3.76F, -0.54F, 0.0F, 1.385F, -0.635F, 0.0F),
            new RearOverlaySpec("segment_02_shadow_rib_back", 1, RearOverlayKind.SOLID_RIB,
                    -1.78F, 6.4F, -0.64F, -0.66F, 6.78F, -0.53F, -1.22F, 6.59F, -0.585F, 0.0F),
            new RearOverlaySpec("energy_spine_segment_02_back", 1, RearOverlayKind.ENERGY_SPINE,
                    -0.24F, 4.64F, -0.73F, 0.24F, 8.54F, -0.54F, 0.0F, 6.59F, -0.635F, 0.0F),
            new RearOverlaySpec("segment_03_shadow_rib_back", 2, RearOverlayKind.SOLID_RIB,
                    0.66F, 11.245F, -0.64F, 1.67F, 11.625F, -0.53F, 1.165F, 11.435F, -0.585F, 0.0F),
            new RearOverlaySpec("energy_spine_segment_03_back", 2, RearOverlayKind.ENERGY_SPINE,
                    -0.24F, 9.38F, -0.73F, 0.24F, 13.49F, -0.54F, 0.0F, 11.435F, -0.635F, 0.0F),
            new RearOverlaySpec("segment_04_shadow_rib_back", 3, RearOverlayKind.SOLID_RIB,
                    -1.85F, 16.11F, -0.64F, -0.66F, 16.49F, -0.53F, -1.255F, 16.3F, -0.585F, 0.0F),
            new RearOverlaySpec("energy_spine_segment_04_back", 3, RearOverlayKind.ENERGY_SPINE,
                    -0.24F, 14.34F, -0.73F, 0.24F, 18.26F, -0.54F, 0.0F, 16.3F, -0.635F, 0.0F),
            new RearOverlaySpec("segment_05_shadow_rib_back", 4, RearOverlayKind.SOLID_RIB,
                    0.66F, 21.01F, -0.64F, 1.54F, 21.39F, -0.53F, 1.1F, 21.2F, -0.585F, 0.0F),
            new RearOverlaySpec("energy_spine_segment_05_back", 4, RearOverlayKind.ENERGY_SPINE,
                    -0.24F, 19.12F, -0.73F, 0.24F, 23.28F, -0.54F, 0.0F, 21.2F, -0.635F, 0.0F),
            new RearOverlaySpec("segment_06_shadow_rib_back", 5, RearOverlayKind.SOLID_RIB,
                    -1.68F, 25.89F, -0.64F, -0.66F, 26.27F, -0.53F, -1.17F, 26.08F, -0.585F, 0.0F),
            new RearOverlaySpec("energy_spine_segment_06_back", 5, RearOverlayKind.ENERGY_SPINE,
                    -0.24F, 24.16F, -0.73F, 0.24F, 28.0F, -0.54F, 0.0F, 26.08F, -0.635F, 0.0F),
            new RearOverlaySpec("segment_07_shadow_rib_back", 6, RearOverlayKind.SOLID_RIB,
                    0.66F, 30.51F, -0.64F, 1.4F, 30.89F, -0.53F, 1.03F, 30.7F, -0.585F, 0.0F),
            new RearOverlaySpec("energy_spine_segment_07_back", 6, RearOverlayKind.ENERGY_SPINE,
                    -0.24F, 28.88F, -0.73F, 0.24F, 32.52F, -0.54F, 0.0F, 30.7F, -0.635F, 0.0F),
            new RearOverlaySpec("segment_08_shadow_rib_back", 7, RearOverlayKind.SOLID_RIB,
                    -1.42F, 34.85F, -0.64F, -0.66F, 35.23F, -0.53F, -1.04F, 35.04F, -0.585F, 0.0F),
            new RearOverlaySpec("energy_spine_segment_08_back", 7, RearOverlayKind.ENERGY_SPINE,
                    -0.24F, 33.4F, -0.73F, 0.24F, 36.68F, -0.54F, 0.0F, 35.04F, -0.635F, 0.0F),
            new RearOverlaySpec("energy_spine_segment_09_back", 8, RearOverlayKind.ENERGY_SPINE,
                    -0.24F, 37.54F, -0.73F, 0.24F, 40.26F, -0.54F, 0.0F, 38.9F, -0.635F, 0.0F),
            new RearOverlaySpec("rune_01_a_back", 0, RearOverlayKind.RUNE,
                    -1.48F, -0.32F, -0.72F, -1.24F, 2.78F, -0.54F, -1.36F, 1.23F, -0.63F, 0.0F),
            new RearOverlaySpec("rune_01_b_back", 0, RearOverlayKind.RUNE,
                    -1.46F, 1.0F, -0.72F, -0.82F, 1.26F, -0.54F, -1.14F, 1.13F, -0.63F, 0.0F),
            new RearOverlaySpec("rune_02_a_back", 1, RearOverlayKind.RUNE,
                    1.08F, 5.18F, -0.72F, 1.32F, 8.0F, -0.54F, 1.2F, 6.59F, -0.63F, 0.0F),
            new RearOverlaySpec("rune_02_b_back", 1, RearOverlayKind.RUNE,
                    1.08F, 7.74F, -0.72F, 1.82F, 8.0F, -0.54F, 1.45F, 7.87F, -0.63F, 0.0F),
            new RearOverlaySpec("rune_03_a_back", 2, RearOverlayKind.RUNE,
                    -2.08F, 10.04F, -0.72F, -0.88F, 10.3F, -0.54F, -1.48F, 10.17F, -0.63F, 0.0F),
            new RearOverlaySpec("rune_03_b_back", 2, RearOverlayKind.RUNE,
                    -2.08F, 12.66F, -0.72F, -0.98F, 12.92F, -0.54F, -1.53F, 12.79F, -0.63F, 0.0F),
            new RearOverlaySpec("rune_03_c_back", 2, RearOverlayKind.RUNE,
                    -2.08F, 10.04F, -0.72F, -1.84F, 12.92F, -0.54F, -1.96F, 11.48F, -0.63F, 0.0F),
            new RearOverlaySpec("rune_04_a_back", 3, RearOverlayKind.RUNE,
                    1.26F, 15.22F, -0.72F, 1.5F, 17.42F, -0.54F, 1.38F, 16.32F, -0.63F, 34.0F),
            new RearOverlaySpec("rune_04_b_back", 3, RearOverlayKind.RUNE,
                    1.26F, 15.22F, -0.72F, 1.5F, 17.42F, -0.54F, 1.38F, 16.32F, -0.63F, -34.0F),
            new RearOverlaySpec("rune_05_a_back", 4, RearOverlayKind.RUNE,
                    -1.88F, 19.86F, -0.72F, -1.64F, 22.68F, -0.54F, -1.76F, 21.27F, -0.63F, 0.0F),
            new RearOverlaySpec("rune_05_b_back", 4, RearOverlayKind.RUNE,
                    -1.1F, 19.86F, -0.72F, -0.86F, 22.68F, -0.54F, -0.98F, 21.27F, -0.63F, 0.0F),
            new RearOverlaySpec("rune_05_c_back", 4, RearOverlayKind.RUNE,
                    -1.88F, 21.16F, -0.72F, -0.86F, 21.42F, -0.54F, -1.37F, 21.29F, -0.63F, 0.0F),
            new RearOverlaySpec("rune_06_a_back", 5, RearOverlayKind.RUNE,
                    0.8F, 24.78F, -0.72F, 1.04F, 27.42F, -0.54F, 0.92F, 26.1F, -0.63F, 0.0F),
            new RearOverlaySpec("rune_06_b_back", 5, RearOverlayKind.RUNE,
                    0.8F, 27.18F, -0.72F, 1.72F, 27.42F, -0.54F, 1.26F, 27.3F, -0.63F, 0.0F),
            new RearOverlaySpec("rune_06_c_back", 5, RearOverlayKind.RUNE,
                    1.46F, 25.74F, -0.72F, 1.72F, 27.42F, -0.54F, 1.59F, 26.58F, -0.63F, 0.0F),
            new RearOverlaySpec("rune_07_a_back", 6, RearOverlayKind.RUNE,
                    -1.44F, 29.54F, -0.72F, -1.2F, 31.92F, -0.54F, -1.32F, 30.73F, -0.63F, 0.0F),
            new RearOverlaySpec("rune_07_b_back", 6, RearOverlayKind.RUNE,
                    -1.52F, 31.28F, -0.72F, -1.28F, 32.0F, -0.54F, -1.4F, 31.64F, -0.63F, -35.0F),
            new RearOverlaySpec("rune_08_a_back", 7, RearOverlayKind.RUNE,
                    1.0F, 33.9F, -0.72F, 1.24F, 36.14F, -0.54F, 1.12F, 35.02F, -0.63F, 0.0F),
            new RearOverlaySpec("rune_08_b_back", 7, RearOverlayKind.RUNE,
                    0.8F, 33.9F, -0.72F, 1.46F, 34.14F, -0.54F, 1.13F, 34.02F, -0.63F, 0.0F),
            new RearOverlaySpec("rune_09_a_back", 8, RearOverlayKind.RUNE,
                    0.68F, 38.22F, -0.72F, 0.9F, 39.18F, -0.54F, 0.79F, 38.7F, -0.63F, 0.0F),
            new RearOverlaySpec("rune_09_b_back", 8, RearOverlayKind.RUNE,
                    0.68F, 38.94F, -0.72F, 1.08F, 39.18F, -0.54F, 0.88F, 39.06F, -0.63F, 0.0F),
            new RearOverlaySpec("violet_inlay_segment_03_back", 2, RearOverlayKind.VIOLET_INLAY,
                    1.02F, 10.68F, -0.71F, 1.52F, 11.18F, -0.54F, 1.27F, 10.93F, -0.625F, 45.0F),
            new RearOverlaySpec("violet_inlay_segment_06_back", 5, RearOverlayKind.VIOLET_INLAY,
                    -1.4F, 26.48F, -0.71F, -0.94F, 26.94F, -0.54F, -1.17F, 26.71F, -0.625F, 45.0F),
            new RearOverlaySpec("violet_inlay_segment_08_back", 7, RearOverlayKind.VIOLET_INLAY,
                    -1.16F, 34.52F, -0.71F, -0.76F, 34.92F, -0.54F, -0.96F, 34.72F, -0.625F, 45.0F)
    };

    // Sanity checks on the rear overlay table; segment index BLADE_SEGMENTS.length is the tip piece.
    static {
        // Runs during class initialization. It must stay textually below REAR_OVERLAYS and
        // BLADE_SEGMENTS, since static fields initialize in source order and both arrays are read
        // here. A throw here surfaces as an ExceptionInInitializerError when the class loads.
        if (REAR_OVERLAYS.length != EXPECTED_REAR_OVERLAY_COUNT) {
            throw new IllegalStateException("Expected " + EXPECTED_REAR_OVERLAY_COUNT
                    + " Codeblade rear overlays, found " + REAR_OVERLAYS.length);
        }
        // Each spec must carry the "_back" suffix and a piece index from 0 to 8. Index 8 equals
        // BLADE_SEGMENTS.length, which applyBladePieceMotion treats as the tip piece, so the spine
        // and runes tagged 09 are accepted.
        for (RearOverlaySpec spec : REAR_OVERLAYS) {
            if (!spec.sourceName().endsWith("_back") || spec.segmentIndex() < 0
                    || spec.segmentIndex() > BLADE_SEGMENTS.length) {
                throw new IllegalStateException("Invalid Codeblade rear overlay: " + spec.sourceName());
            }
        }
    }

    /**
     * Eight entries, one per side of the 8-sided prisms; renderTaperedPrism picks colors[index %
     * colors.length], so a shorter array would repeat colors.
     */
    private static final int[] HANDLE_FACES = {GRIP_HIGHLIGHT, GRIP_MAIN, GRIP_DEEP,
            GRIP_MAIN, GRIP_WRAP, GRIP_DEEP, GRIP_MAIN, GRIP_WRAP};
    private static final int[] METAL_FACES = {SLATE_LIGHT, SLATE_MAIN,
            OBSIDIAN_MAIN, OBSIDIAN_DEEP, OBSIDIAN_EDGE, OBSIDIAN_DEEP,
            SLATE_MAIN, OBSIDIAN_MAIN};

    /**
     * Draws the item in block-unit space. The pose is centered at x = z = 0.5 so the geometry,
     * built around the origin, sits in the middle of the item's unit cube.
     */
    @Override
    public void render(ItemStack stack, ItemDisplayContext mode, PoseStack matrices,
                       SubmitNodeCollector submitNodeCollector, int light, int overlay) {
        matrices.pushPose();
        matrices.translate(0.5D, 0.0D, 0.5D);
        // nanoTime is taken modulo about 3.2e9 ns and converted to seconds. One value is captured
        // here and shared by both passes, so solid plates and their energy details move in step.
        float animationTime = (System.nanoTime() % (long) (FLOAT_CYCLE_SECONDS * 1_000_000_000L))
                / 1_000_000_000.0F;

        // The solid pass receives the caller's light. The energy pass below does not take it and
        // uses a fixed full-bright value instead.
        ArcaneRenderSubmission.submit(matrices, submitNodeCollector, SOLID_LAYER,
                (localMatrices, vertices) -> renderSolidGeometry(localMatrices, vertices,
                        light, overlay, animationTime));
        ArcaneRenderSubmission.submit(matrices, submitNodeCollector, ENERGY_LAYER,
                (localMatrices, vertices) -> renderEnergyGeometry(localMatrices, vertices,
                        overlay, animationTime));
        // Matches the pushPose above, so the caller's pose stack is left as it was found.
        matrices.popPose();
    }

    /**
     * Draw order for the cutout layer: static handle parts first, then each blade segment and the
     * tip inside their own push/pop so each piece's float motion stays local, then the rear ribs.
     */
    private static void renderSolidGeometry(PoseStack matrices, VertexConsumer vertices,
                                            int light, int overlay, float animationTime) {
        renderPommel(matrices, vertices, light, overlay);
        renderGrip(matrices, vertices, light, overlay);
        renderGuard(matrices, vertices, light, overlay);
        // The loop index is passed both to the motion and to renderBladeSegment, whose shading
        // alternates on index parity.
        for (int index = 0; index < BLADE_SEGMENTS.length; index++) {
            matrices.pushPose();
            applyBladePieceMotion(matrices, index, animationTime);
            renderBladeSegment(matrices, vertices, light, overlay, BLADE_SEGMENTS[index], index);
            matrices.popPose();
        }
        matrices.pushPose();
        // Piece index BLADE_SEGMENTS.length selects the tip's own pivot and a slightly larger
        // sway.
        applyBladePieceMotion(matrices, BLADE_SEGMENTS.length, animationTime);
        renderBladeTipFrame(matrices, vertices, light, overlay);
        matrices.popPose();
        // true selects only SOLID_RIB overlays; the energy pass passes false for the rest.
        renderRearOverlays(matrices, vertices, light, overlay, animationTime, true);
    }

    /**
     * Two stacked octagonal frustums. The lower one widens from radius 0.070 to 0.105 between y
     * -0.105 and -0.035, and the upper one narrows back to 0.068 at y 0.055, overlapping the
     * grip's bottom at 0.045.
     */
    private static void renderPommel(PoseStack matrices, VertexConsumer vertices, int light, int overlay) {
        renderTaperedPrism(matrices, vertices, light, overlay, -0.105F, -0.035F,
                0.070F, 0.105F, METAL_FACES, OBSIDIAN_EDGE, SLATE_LIGHT);
        renderTaperedPrism(matrices, vertices, light, overlay, -0.035F, 0.055F,
                0.105F, 0.068F, METAL_FACES, OBSIDIAN_DEEP, SLATE_MAIN);
    }

    /**
     * Grip core runs from y 0.045 to 0.455, with radius tapering 0.060 to 0.055. Six wrap bands
     * 0.028 tall sit on top of it.
     */
    private static void renderGrip(PoseStack matrices, VertexConsumer vertices, int light, int overlay) {
        renderTaperedPrism(matrices, vertices, light, overlay, 0.045F, 0.455F,
                0.060F, 0.055F, HANDLE_FACES, GRIP_DEEP, GRIP_MAIN);
        float[] wrapCenters = {0.095F, 0.160F, 0.225F, 0.290F, 0.355F, 0.420F};
        for (int index = 0; index < wrapCenters.length; index++) {
            float center = wrapCenters[index];
            // Even bands use radius 0.068 and odd bands 0.064, both wider than the core, so the
            // bands stand out in an alternating rhythm. The first band spans 0.081–0.109.
            float radius = index % 2 == 0 ? 0.068F : 0.064F;
            renderTaperedPrism(matrices, vertices, light, overlay, center - 0.014F,
                    center + 0.014F, radius, radius, HANDLE_FACES, GRIP_DEEP, GRIP_HIGHLIGHT);
        }
    }

    /**
     * The collar box spans y 0.445–0.555 and covers the grip's top. Each extruded arm starts at
     * the collar and ends under a small cuboid cap; the left cap (x -0.410..-0.335) encloses the
     * left arm's far point at -0.390, and the right cap (0.295..0.365) covers the right arm's tip
     * at 0.345.
     */
    private static void renderGuard(PoseStack matrices, VertexConsumer vertices, int light, int overlay) {
        FaceColors collarColors = new FaceColors(SLATE_LIGHT, OBSIDIAN_EDGE, SLATE_MAIN,
                OBSIDIAN_DEEP, SLATE_MAIN, OBSIDIAN_DEEP);
        renderCuboid(matrices, vertices, light, overlay,
                -0.115F, 0.445F, -0.080F, 0.115F, 0.555F, 0.080F, collarColors);

        // Asymmetric guard arms extend to each side of the collar.
        renderExtrudedQuad(matrices, vertices, light, overlay,
                new Point2(-0.065F, 0.465F), new Point2(-0.390F, 0.405F),
                new Point2(-0.310F, 0.565F), new Point2(-0.070F, 0.545F),
                0.068F, SLATE_MAIN, OBSIDIAN_DEEP, OBSIDIAN_EDGE);
        // The right arm's outline differs from the left's, giving the guard its uneven silhouette,
        // and its front uses OBSIDIAN_MAIN instead of SLATE_MAIN.
        renderExtrudedQuad(matrices, vertices, light, overlay,
                new Point2(0.065F, 0.465F), new Point2(0.345F, 0.435F),
                new Point2(0.275F, 0.585F), new Point2(0.070F, 0.545F),
                0.068F, OBSIDIAN_MAIN, OBSIDIAN_DEEP, OBSIDIAN_EDGE);

        FaceColors guardTipColors = new FaceColors(SLATE_LIGHT, OBSIDIAN_EDGE,
                SLATE_MAIN, OBSIDIAN_DEEP, SLATE_MAIN, OBSIDIAN_DEEP);
        renderCuboid(matrices, vertices, light, overlay,
                -0.410F, 0.405F, -0.075F, -0.335F, 0.500F, 0.075F, guardTipColors);
        renderCuboid(matrices, vertices, light, overlay,
                0.295F, 0.430F, -0.075F, 0.365F, 0.525F, 0.075F, guardTipColors);
    }

    /**
     * Builds one segment as a left and right extruded plate meeting the center channel at
     * ±PLATE_INNER_X, plus a raised facet bar on each plate.
     */
    private static void renderBladeSegment(PoseStack matrices, VertexConsumer vertices,
                                           int light, int overlay, BladeSegment segment, int index) {
        // Even segments are lit brighter on the left and darker on the right; odd ones are plain
        // on the left and slightly brighter on the right. The shading alternates from segment to
        // segment even where the base color repeats.
        int leftFront = index % 2 == 0 ? shade(segment.color(), 1.08F) : segment.color();
        int rightFront = index % 2 == 0 ? shade(segment.color(), 0.92F)
                : shade(segment.color(), 1.06F);
        int back = shade(segment.color(), 0.72F);
        // Segments 0, 3 and 6 get the slate edge and the rest obsidian; this cycle of three does
        // not line up with the two-color cycle of the base colors.
        int edge = index % 3 == 0 ? SLATE_EDGE : OBSIDIAN_EDGE;

        // The outer corners are nudged up 0.008 at the bottom and down 0.006 at the top, slanting
        // the plate's outer edge. The right plate uses the opposite amounts.
        renderExtrudedQuad(matrices, vertices, light, overlay,
                new Point2(-PLATE_INNER_X, segment.bottomY()),
                new Point2(-segment.leftBottomX(), segment.bottomY() + 0.008F),
                new Point2(-segment.leftTopX(), segment.topY() - 0.006F),
                new Point2(-PLATE_INNER_X, segment.topY()),
                BLADE_DEPTH, leftFront, back, edge);
        renderExtrudedQuad(matrices, vertices, light, overlay,
                new Point2(PLATE_INNER_X, segment.bottomY()),
                new Point2(segment.rightBottomX(), segment.bottomY() + 0.006F),
                new Point2(segment.rightTopX(), segment.topY() - 0.008F),
                new Point2(PLATE_INNER_X, segment.topY()),
                BLADE_DEPTH, rightFront, back, edge);

        // Facet X is the midpoint between the plate's inner edge and its outer bottom corner. For
        // segment 0: left = -(0.155 + 0.045)/2 = -0.100, right = (0.130 + 0.045)/2 = 0.0875.
        float leftFacetX = -(segment.leftBottomX() + PLATE_INNER_X) * 0.5F;
        float rightFacetX = (segment.rightBottomX() + PLATE_INNER_X) * 0.5F;
        FaceColors facetColors = new FaceColors(SLATE_LIGHT, OBSIDIAN_EDGE,
                shade(segment.color(), 1.18F), shade(segment.color(), 0.66F),
                shade(segment.color(), 1.04F), shade(segment.color(), 0.70F));
        // Facets span z ±0.055, 0.003 past each plate face, so they stay visible in front of and
        // behind the plate surfaces instead of coinciding with them.
        renderCuboid(matrices, vertices, light, overlay,
                leftFacetX - 0.012F, segment.bottomY() + 0.018F, -0.055F,
                leftFacetX + 0.012F, segment.topY() - 0.025F, 0.055F, facetColors);
        renderCuboid(matrices, vertices, light, overlay,
                rightFacetX - 0.010F, segment.bottomY() + 0.025F, -0.055F,
                rightFacetX + 0.010F, segment.topY() - 0.018F, 0.055F, facetColors);
    }

    /**
     * Two thin triangles close the blade above the last segment, from y 1.790 up to 1.915. Their
     * apexes stop 0.012 short of center, so the central channel stays open for the energy tip.
     */
    private static void renderBladeTipFrame(PoseStack matrices, VertexConsumer vertices,
                                            int light, int overlay) {
        renderExtrudedTriangle(matrices, vertices, light, overlay,
                new Point2(-PLATE_INNER_X, 1.790F), new Point2(-0.078F, 1.790F),
                new Point2(-0.012F, 1.915F), BLADE_DEPTH, SLATE_LIGHT,
                OBSIDIAN_DEEP, OBSIDIAN_EDGE);
        renderExtrudedTriangle(matrices, vertices, light, overlay,
                new Point2(PLATE_INNER_X, 1.790F), new Point2(0.080F, 1.790F),
                new Point2(0.012F, 1.915F), BLADE_DEPTH, OBSIDIAN_MAIN,
                OBSIDIAN_DEEP, OBSIDIAN_EDGE);
    }

    /**
     * Draw order for the emissive layer. Only the beams, tip, front runes and rear overlays follow
     * the per-piece float; the lowest beam, gap nodes and rune pairs stay fixed, and the fragments
     * drift on their own motion.
     */
    private static void renderEnergyGeometry(PoseStack matrices, VertexConsumer vertices,
                                             int overlay, float animationTime) {
        // Packed lightmap coordinates with block and sky light both at 15 (0xF0 = 15 << 4 in each
        // 16-bit half), so the energy parts ignore world lighting.
        int light = 0x00F000F0;
        // Short fixed beam between the collar top (0.555) and the first segment's bottom (0.585),
        // bridging the guard and blade.
        renderDiamondBeam(matrices, vertices, light, overlay,
                0.530F, 0.580F, 0.036F, 0.036F);

        for (int index = 0; index < BLADE_SEGMENTS.length; index++) {
            BladeSegment segment = BLADE_SEGMENTS[index];
            // Runs from 0 at the bottom segment to 1 at the top. It divides by
            // BLADE_SEGMENTS.length - 1, so at least two segments are needed; with one, 0f/0 gives
            // NaN.
            float progress = (float) index / (BLADE_SEGMENTS.length - 1);
            // The radius tapers from 0.036 to 0.026: segment 7 gets bottom 0.026 and top 0.025.
            // The 0.005 inset at each end keeps each beam inside its own segment's span while that
            // segment moves.
            float bottomRadius = 0.036F - progress * 0.010F;
            float topRadius = bottomRadius - 0.001F;
            matrices.pushPose();
            applyBladePieceMotion(matrices, index, animationTime);
            renderDiamondBeam(matrices, vertices, light, overlay,
                    segment.bottomY() + 0.005F, segment.topY() - 0.005F,
                    bottomRadius, topRadius);
            matrices.popPose();
        }

        matrices.pushPose();
        applyBladePieceMotion(matrices, BLADE_SEGMENTS.length, animationTime);
        // The tip pyramid rises from 1.795 to 1.935, past the solid tip frame's 1.915, so the glow
        // caps the blade.
        renderEnergyTip(matrices, vertices, light, overlay);
        matrices.popPose();

        renderGapNodes(matrices, vertices, light, overlay);
        renderRunes(matrices, vertices, light, overlay, animationTime);
        renderSpectralFragments(matrices, vertices, light, overlay, animationTime);

        // Emissive rear overlays follow the motion of their blade segment.
        renderRearOverlays(matrices, vertices, light, overlay, animationTime, false);
    }

    /**
     * Each overlay is placed with its segment's float motion, then moved to its scaled Blockbench
     * pivot, scaled to render units and rotated about Z at that pivot. Its box is then drawn
     * relative to the pivot, so rotation happens around the pivot and not the item origin.
     */
    private static void renderRearOverlays(PoseStack matrices, VertexConsumer vertices,
                                           int light, int overlay, float animationTime,
                                           boolean solidPass) {
        for (RearOverlaySpec spec : REAR_OVERLAYS) {
            boolean solidOverlay = spec.kind() == RearOverlayKind.SOLID_RIB;
            // SOLID_RIB goes only to the cutout pass and every other kind only to the emissive
            // pass, so each overlay is drawn once across the two passes.
            if (solidOverlay != solidPass) {
                continue;
            }
            matrices.pushPose();
            applyBladePieceMotion(matrices, spec.segmentIndex(), animationTime);
            // The translation is the pivot's render position. Later coordinates are multiplied by
            // the scale below, and subtracting the pivot in renderRearCuboid cancels out. Net
            // result: render X = 0.075·x, Y = 0.60625 + y/32, Z = -0.1·z, as the comment above the
            // constants states.
            matrices.translate(spec.originX() * BLOCKBENCH_REAR_X_SCALE,
                    BLOCKBENCH_REAR_Y_OFFSET + spec.originY() * BLOCKBENCH_REAR_Y_SCALE,
                    -spec.originZ() * BLOCKBENCH_REAR_Z_SCALE);
            matrices.scale(BLOCKBENCH_REAR_X_SCALE, BLOCKBENCH_REAR_Y_SCALE,
                    BLOCKBENCH_REAR_Z_SCALE);
            // The zero check only skips an identity rotation; rune_04_a/b (±34°), rune_07_b (-35°)
            // and the three inlays (45°) are the rotated entries.
            if (spec.rotationZ() != 0.0F) {
                matrices.mulPose(Axis.ZP.rotationDegrees(spec.rotationZ()));
            }
            if (spec.kind() == RearOverlayKind.RUNE) {
                // The halo is drawn before the rune box, in the same transformed space, so it
                // shares the rune's rotation and follows the rune's float motion.
                renderRearRuneHalo(matrices, vertices, light, overlay, spec);
            }
            renderRearOverlayCuboid(matrices, vertices, light, overlay, spec,
                    rearOverlayColors(spec.kind()));
            matrices.popPose();
        }
    }

    /**
     * Grows the box 0.1 Blockbench units on each side in X and Y and turns it into a slab between
     * fromZ - 0.06 and fromZ - 0.01. After the Z mirroring, a rune with fromZ -0.72 gets a halo at
     * render z 0.073–0.078, just beyond the rune's outer face at 0.072.
     */
    private static void renderRearRuneHalo(PoseStack matrices, VertexConsumer vertices,
                                           int light, int overlay, RearOverlaySpec spec) {
        renderRearCuboid(matrices, vertices, light, overlay, spec,
                spec.fromX() - 0.100F, spec.fromY() - 0.100F, spec.fromZ() - 0.060F,
                spec.toX() + 0.100F, spec.toY() + 0.100F, spec.fromZ() - 0.010F,
                uniformFaceColors(REAR_RUNE_HALO));
    }

    private static void renderRearOverlayCuboid(PoseStack matrices, VertexConsumer vertices,
                                                int light, int overlay,
                                                RearOverlaySpec spec, FaceColors colors) {
        renderRearCuboid(matrices, vertices, light, overlay, spec,
                spec.fromX(), spec.fromY(), spec.fromZ(),
                spec.toX(), spec.toY(), spec.toZ(), colors);
    }

    /**
     * Subtracting the pivot from X and Y matches the translate in renderRearOverlays. Z is
     * mirrored as origin - z, so from and to swap roles: minZ comes from toZ and maxZ from fromZ,
     * keeping min ≤ max whenever fromZ ≤ toZ.
     */
    private static void renderRearCuboid(PoseStack matrices, VertexConsumer vertices,
                                         int light, int overlay,
                                         RearOverlaySpec spec,
                                         float fromX, float fromY, float fromZ,
                                         float toX, float toY, float toZ,
                                         FaceColors colors) {
        // Coordinates are taken relative to the Blockbench pivot, with Z
        // mirrored around it.
        renderCuboid(matrices, vertices, light, overlay,
                fromX - spec.originX(), fromY - spec.originY(), spec.originZ() - toZ,
                toX - spec.originX(), toY - spec.originY(), spec.originZ() - fromZ,
                colors);
    }

    /**
     * The switch covers all four enum constants, so no default is needed. Adding a kind makes this
     * expression fail to compile until a case is added.
     */
    private static FaceColors rearOverlayColors(RearOverlayKind kind) {
        return switch (kind) {
            case SOLID_RIB -> new FaceColors(OBSIDIAN_DEEP, OBSIDIAN_EDGE,
                    OBSIDIAN_DEEP, SLATE_EDGE, SLATE_MAIN, OBSIDIAN_DEEP);
            case ENERGY_SPINE -> uniformFaceColors(ENERGY_TEAL);
            case RUNE -> uniformFaceColors(ENERGY_CYAN);
            case VIOLET_INLAY -> uniformFaceColors(VIOLET);
        };
    }

    private static FaceColors uniformFaceColors(int color) {
        return new FaceColors(color, color, color, color, color, color);
    }

    /**
     * Seven thin glowing bars, each centered in a gap between adjacent segments (for example 0.730
     * is midway between 0.715 and 0.745). Bar widths alternate 0.060 and 0.052. The bars are drawn
     * without piece motion, so the segments float around fixed nodes.
     */
    private static void renderGapNodes(PoseStack matrices, VertexConsumer vertices,
                                       int light, int overlay) {
        FaceColors nodeColors = new FaceColors(ENERGY_FOCUS, ENERGY_TEAL,
                ENERGY_MINT, ENERGY_CYAN, ENERGY_MINT, ENERGY_TEAL);
        float[] centers = {0.730F, 0.890F, 1.050F, 1.210F, 1.360F, 1.510F, 1.650F};
        for (int index = 0; index < centers.length; index++) {
            float halfWidth = index % 2 == 0 ? 0.060F : 0.052F;
            renderCuboid(matrices, vertices, light, overlay,
                    -halfWidth, centers[index] - 0.008F, -0.028F,
                    halfWidth, centers[index] + 0.008F, 0.028F, nodeColors);
        }
        // Band across the collar at mid-height. Its Z extent of ±0.083 is 0.003 beyond the
        // collar's ±0.080, so it shows on the collar's front and back.
        renderCuboid(matrices, vertices, light, overlay,
                -0.080F, 0.486F, -0.083F, 0.080F, 0.514F, 0.083F, nodeColors);
        // Glowing cap under the pommel, spanning y -0.105 to -0.052 and flush with the pommel's
        // bottom.
        renderCuboid(matrices, vertices, light, overlay,
                -0.040F, -0.105F, -0.040F, 0.040F, -0.052F, 0.040F, nodeColors);
    }

    private static void renderRunes(PoseStack matrices, VertexConsumer vertices,
                                    int light, int overlay, float animationTime) {
        // Front runes only; rear marks come from the *_back overlays.
        for (int index = 0; index < BLADE_RUNES.length; index++) {
            // The rune's array index is used as its segment index, so rune i floats with segment
            // i. Its y values, such as 0.640 for segment 0's 0.585–0.715 span, keep each rune on
            // its own segment.
            RuneSpec rune = BLADE_RUNES[index];
            renderFloatingFrontRune(matrices, vertices, light, overlay, animationTime, index,
                    rune.x(), rune.y(), rune.length(), rune.rotation(), rune.color());
        }

        // Double-sided rune pairs near the guard.
        renderRunePair(matrices, vertices, light, overlay,
                -0.125F, 0.475F, 0.080F, 78.0F, ENERGY_CYAN);
        // The rune pairs near the guard get no piece motion, matching the static guard geometry
        // around them.
        renderRunePair(matrices, vertices, light, overlay,
                0.118F, 0.486F, 0.060F, -70.0F, VIOLET);
    }

    private static void renderFloatingFrontRune(PoseStack matrices, VertexConsumer vertices,
                                                int light, int overlay, float animationTime,
                                                int segmentIndex, float x, float y,
                                                float length, float rotation, int color) {
        matrices.pushPose();
        applyBladePieceMotion(matrices, segmentIndex, animationTime);
        renderFrontRune(matrices, vertices, light, overlay, x, y, length, rotation, color);
        matrices.popPose();
    }

    /**
     * A main stroke plus a shorter branch, 0.42 of its length and turned 58° more. The branch is
     * shifted toward the upper end by 0.28·length·(0.45, 0.20); for length 0.070 that is about
     * (0.0088, 0.0039). The branch sits at z -0.060000002, a hair farther out than the main stroke
     * at -0.059.
     */
    private static void renderFrontRune(PoseStack matrices, VertexConsumer vertices,
                                        int light, int overlay, float x, float y,
                                        float length, float rotation, int color) {
        renderNeonRuneStroke(matrices, vertices, light, overlay, x, y, -0.059F,
                length, 0.014F, rotation, color, false);
        float branchOffset = length * 0.28F;
        renderNeonRuneStroke(matrices, vertices, light, overlay,
                x + branchOffset * 0.45F, y + branchOffset * 0.20F, -0.060000002F,
                length * 0.42F, 0.012F, rotation + 58.0F, color, false);
    }

    /**
     * The same stroke and branch as renderFrontRune, drawn again at +z with reversed winding. The
     * mark reads from both sides, with each copy's normal matching its side.
     */
    private static void renderRunePair(PoseStack matrices, VertexConsumer vertices,
                                       int light, int overlay, float x, float y,
                                       float length, float rotation, int color) {
        renderNeonRuneStroke(matrices, vertices, light, overlay, x, y, -0.059F,
                length, 0.014F, rotation, color, false);
        renderNeonRuneStroke(matrices, vertices, light, overlay, x, y, 0.059F,
                length, 0.014F, rotation, color, true);
        float branchOffset = length * 0.28F;
        renderNeonRuneStroke(matrices, vertices, light, overlay, x + branchOffset * 0.45F,
                y + branchOffset * 0.20F, -0.060000002F, length * 0.42F, 0.012F,
                rotation + 58.0F, color, false);
        renderNeonRuneStroke(matrices, vertices, light, overlay, x + branchOffset * 0.45F,
                y + branchOffset * 0.20F, 0.060000002F, length * 0.42F, 0.012F,
                rotation + 58.0F, color, true);
    }

    private static void renderNeonRuneStroke(PoseStack matrices, VertexConsumer vertices,
                                             int light, int overlay, float x, float y,
                                             float z, float length, float width, float rotation,
                                             int color, boolean reverse) {
        // Keeps the stroke's RGB and swaps in the halo alpha. The halo is 10% longer and 2.75
        // times wider, and is drawn first under the stroke.
        int haloColor = RUNE_HALO_ALPHA | (color & 0x00FFFFFF);
        // copySign moves the halo 0.0015 away from the blade on whichever side z is, so front
        // halos go more negative and back halos more positive.
        float haloZ = z + Math.copySign(0.0015F, z);
        renderRuneStroke(matrices, vertices, light, overlay, x, y, haloZ,
                length * 1.10F, width * 2.75F, rotation, haloColor, reverse);
        renderRuneStroke(matrices, vertices, light, overlay, x, y, z,
                length, width, rotation, color, reverse);
    }

    /**
     * Builds a width × length rectangle centered on the origin in the XY plane, then places it
     * with translate and Z rotation. Translating before rotating makes the stroke spin about its
     * own center.
     */
    private static void renderRuneStroke(PoseStack matrices, VertexConsumer vertices,
                                         int light, int overlay, float x, float y, float z,
                                         float length, float width, float rotation,
                                         int color, boolean reverse) {
        matrices.pushPose();
        matrices.translate(x, y, z);
        matrices.mulPose(Axis.ZP.rotationDegrees(rotation));
        Point first = new Point(-width * 0.5F, -length * 0.5F, 0.0F);
        Point second = new Point(width * 0.5F, -length * 0.5F, 0.0F);
        Point third = new Point(width * 0.5F, length * 0.5F, 0.0F);
        Point fourth = new Point(-width * 0.5F, length * 0.5F, 0.0F);
        // Listing the corners in the opposite order flips the winding, and with it the normal
        // computed in emitQuad, so a back-side stroke's normal points the other way.
        if (reverse) {
            emitQuad(vertices, matrices.last(), light, overlay, color,
                    fourth, third, second, first);
        } else {
            emitQuad(vertices, matrices.last(), light, overlay, color,
                    first, second, third, fourth);
        }
        matrices.popPose();
    }

    /**
     * Three small extruded shards, each with its own drift phase; they translate only and never
     * rotate.
     */
    private static void renderSpectralFragments(PoseStack matrices, VertexConsumer vertices,
                                                int light, int overlay, float animationTime) {
        matrices.pushPose();
        applySpectralFragmentMotion(matrices, 0, animationTime);
        renderExtrudedTriangle(matrices, vertices, light, overlay,
                new Point2(-0.232F, 0.835F), new Point2(-0.202F, 0.875F),
                new Point2(-0.252F, 0.902F), 0.018F, ENERGY_TEAL,
                ENERGY_CYAN, ENERGY_MINT);
        matrices.popPose();

        matrices.pushPose();
        applySpectralFragmentMotion(matrices, 1, animationTime);
        renderExtrudedTriangle(matrices, vertices, light, overlay,
                new Point2(0.218F, 1.295F), new Point2(0.255F, 1.330F),
                new Point2(0.212F, 1.365F), 0.016F, VIOLET,
                VIOLET_FOCUS, ENERGY_CYAN);
        matrices.popPose();

        matrices.pushPose();
        applySpectralFragmentMotion(matrices, 2, animationTime);
        renderExtrudedTriangle(matrices, vertices, light, overlay,
                new Point2(-0.172F, 1.565F), new Point2(-0.202F, 1.602F),
                new Point2(-0.162F, 1.628F), 0.014F, ENERGY_CYAN,
                ENERGY_MINT, ENERGY_TEAL);
        matrices.popPose();
    }

    /**
     * Translating by drift plus the pivot, rotating, then translating back by -pivotY rotates the
     * piece about its own center height, shifted by the drift. Reordering these steps would swing
     * the piece around the item origin. Each piece is offset by 0.83 rad of phase, and its
     * amplitude and tilt grow with the index: piece 0 moves ±0.0036 and tilts ±0.26°, the tip
     * (index 8) moves ±0.00536 and tilts ±0.46°.
     */
    private static void applyBladePieceMotion(PoseStack matrices, int pieceIndex,
                                              float animationTime) {
        float phase = animationTime * FLOAT_ANGULAR_SPEED + pieceIndex * 0.830F;
        float amplitude = 0.0036F + pieceIndex * 0.00022F;
        float driftX = (float) Math.cos(phase + pieceIndex * 0.17F) * amplitude * 0.42F;
        float lift = (float) Math.sin(phase) * amplitude;
        float driftZ = (float) Math.sin(phase + 1.31F) * amplitude * 0.28F;
        float tilt = (float) Math.sin(phase + 0.62F) * (0.26F + pieceIndex * 0.025F);
        // Segment pivots are the midpoints of their Y spans, such as 0.65 for segment 0. Any index
        // of BLADE_SEGMENTS.length or more uses 1.8525, the midpoint of the tip frame's
        // 1.790–1.915.
        float pivotY = pieceIndex < BLADE_SEGMENTS.length
                ? (BLADE_SEGMENTS[pieceIndex].bottomY() + BLADE_SEGMENTS[pieceIndex].topY()) * 0.5F
                : 1.8525F;

        // Each part translates and rotates around its own center.
        matrices.translate(driftX, pivotY + lift, driftZ);
        matrices.mulPose(Axis.ZP.rotationDegrees(tilt));
        matrices.translate(0.0F, -pivotY, 0.0F);
    }

    private static void applySpectralFragmentMotion(PoseStack matrices, int fragmentIndex,
                                                    float animationTime) {
        // Phases differ by 2.15 rad per fragment, so the three shards are out of step. Each traces
        // a small ellipse-like loop of at most 0.0025 in X, 0.0045 in Y and 0.0020 in Z.
        float phase = animationTime * FLOAT_ANGULAR_SPEED + fragmentIndex * 2.150F;
        matrices.translate(Math.cos(phase) * 0.0025F,
                Math.sin(phase) * 0.0045F,
                Math.sin(phase + 0.80F) * 0.0020F);
    }

    /**
     * Builds a four-sided beam between two diamond cross-sections. Quad i joins corner i and the
     * next corner on both levels, wrapping from 3 back to 0 via the modulo. Colors come from the
     * fixed list by side.
     */
    private static void renderDiamondBeam(PoseStack matrices, VertexConsumer vertices,
                                          int light, int overlay, float bottomY, float topY,
                                          float bottomRadius, float topRadius) {
        Point[] bottom = diamondPoints(bottomY, bottomRadius);
        Point[] top = diamondPoints(topY, topRadius);
        int[] colors = {ENERGY_MINT, ENERGY_CYAN, ENERGY_TEAL, ENERGY_CYAN};
        PoseStack.Pose entry = matrices.last();
        for (int index = 0; index < bottom.length; index++) {
            int next = (index + 1) % bottom.length;
            emitQuad(vertices, entry, light, overlay, colors[index],
                    bottom[index], top[index], top[next], bottom[next]);
        }
    }

    /**
     * A four-sided pyramid on a diamond base. Each triangle runs base corner, apex, next corner,
     * and the modulo closes the ring.
     */
    private static void renderEnergyTip(PoseStack matrices, VertexConsumer vertices,
                                        int light, int overlay) {
        Point[] base = diamondPoints(1.795F, 0.035F);
        Point tip = new Point(0.0F, 1.935F, 0.0F);
        int[] colors = {ENERGY_FOCUS, ENERGY_MINT, ENERGY_TEAL, ENERGY_CYAN};
        PoseStack.Pose entry = matrices.last();
        for (int index = 0; index < base.length; index++) {
            int next = (index + 1) % base.length;
            emitTriangle(vertices, entry, light, overlay, colors[index],
                    base[index], tip, base[next]);
        }
    }

    /**
     * Corners go -X, -Z, +X, +Z. Depth is 0.78 of the width, so the cross-section is a rhombus
     * thinner front-to-back than side-to-side.
     */
    private static Point[] diamondPoints(float y, float radius) {
        return new Point[]{
                new Point(-radius, y, 0.0F),
                new Point(0.0F, y, -radius * 0.78F),
                new Point(radius, y, 0.0F),
                new Point(0.0F, y, radius * 0.78F)
        };
    }

    /**
     * Octagonal frustum with flat caps. Each of the 8 sides emits one side quad and one triangle
     * on each cap, both fanned from the axis center. The top cap lists next before index, the
     * reverse of the bottom cap, so the two caps wind in opposite directions.
     */
    private static void renderTaperedPrism(PoseStack matrices, VertexConsumer vertices,
                                           int light, int overlay, float bottomY, float topY,
                                           float bottomRadius, float topRadius, int[] colors,
                                           int bottomColor, int topColor) {
        int sides = 8;
        // With 8 sides, the 22.5° offset places corners at ±22.5° around each axis, so the flat
        // faces, not corners, point along ±X and ±Z.
        Point[] bottom = polygonInXz(sides, bottomRadius, bottomY, 22.5F);
        Point[] top = polygonInXz(sides, topRadius, topY, 22.5F);
        Point bottomCenter = new Point(0.0F, bottomY, 0.0F);
        Point topCenter = new Point(0.0F, topY, 0.0F);
        PoseStack.Pose entry = matrices.last();

        for (int index = 0; index < sides; index++) {
            int next = (index + 1) % sides;
            emitQuad(vertices, entry, light, overlay, colors[index % colors.length],
                    bottom[index], top[index], top[next], bottom[next]);
            emitTriangle(vertices, entry, light, overlay, bottomColor, bottomCenter,
                    bottom[index], bottom[next]);
            emitTriangle(vertices, entry, light, overlay, topColor, topCenter,
                    top[next], top[index]);
        }
    }

    /**
     * Corner i is at angle offset + i·360/sides in the XZ plane, at height y. Corners progress
     * from +X toward +Z.
     */
    private static Point[] polygonInXz(int sides, float radius, float y, float offsetDegrees) {
        Point[] points = new Point[sides];
        for (int index = 0; index < sides; index++) {
            double angle = Math.toRadians(offsetDegrees + index * (360.0D / sides));
            points[index] = new Point((float) Math.cos(angle) * radius, y,
                    (float) Math.sin(angle) * radius);
        }
        return points;
    }

    /**
     * Extrudes a flat four-corner outline: the front copy at z = -halfDepth, the back at
     * +halfDepth. The back lists its corners in reverse, so its winding and normal oppose the
     * front's. Each outline edge becomes a side quad, with edge 1–2 lightened by 1.12 and edge 4–1
     * darkened by 0.78 to fake lighting on the rim.
     */
    private static void renderExtrudedQuad(PoseStack matrices, VertexConsumer vertices,
                                           int light, int overlay, Point2 first, Point2 second,
                                           Point2 third, Point2 fourth, float halfDepth,
                                           int frontColor, int backColor, int edgeColor) {
        Point frontFirst = first.atZ(-halfDepth);
        Point frontSecond = second.atZ(-halfDepth);
        Point frontThird = third.atZ(-halfDepth);
        Point frontFourth = fourth.atZ(-halfDepth);
        Point backFirst = first.atZ(halfDepth);
        Point backSecond = second.atZ(halfDepth);
        Point backThird = third.atZ(halfDepth);
        Point backFourth = fourth.atZ(halfDepth);
        PoseStack.Pose entry = matrices.last();
        emitQuad(vertices, entry, light, overlay, frontColor,
                frontFirst, frontSecond, frontThird, frontFourth);
        emitQuad(vertices, entry, light, overlay, backColor,
                backFourth, backThird, backSecond, backFirst);
        emitQuad(vertices, entry, light, overlay, edgeColor,
                frontFirst, backFirst, backSecond, frontSecond);
        emitQuad(vertices, entry, light, overlay, shade(edgeColor, 1.12F),
                frontSecond, backSecond, backThird, frontThird);
        emitQuad(vertices, entry, light, overlay, edgeColor,
                frontThird, backThird, backFourth, frontFourth);
        emitQuad(vertices, entry, light, overlay, shade(edgeColor, 0.78F),
                frontFourth, backFourth, backFirst, frontFirst);
    }

    /**
     * The triangle counterpart of renderExtrudedQuad: reversed back face and three rim quads, with
     * the third rim darkened by 0.82 instead of 0.78.
     */
    private static void renderExtrudedTriangle(PoseStack matrices, VertexConsumer vertices,
                                               int light, int overlay, Point2 first, Point2 second,
                                               Point2 third, float halfDepth, int frontColor,
                                               int backColor, int edgeColor) {
        Point frontFirst = first.atZ(-halfDepth);
        Point frontSecond = second.atZ(-halfDepth);
        Point frontThird = third.atZ(-halfDepth);
        Point backFirst = first.atZ(halfDepth);
        Point backSecond = second.atZ(halfDepth);
        Point backThird = third.atZ(halfDepth);
        PoseStack.Pose entry = matrices.last();
        emitTriangle(vertices, entry, light, overlay, frontColor,
                frontFirst, frontSecond, frontThird);
        emitTriangle(vertices, entry, light, overlay, backColor,
                backThird, backSecond, backFirst);
        emitQuad(vertices, entry, light, overlay, edgeColor,
                frontFirst, backFirst, backSecond, frontSecond);
        emitQuad(vertices, entry, light, overlay, shade(edgeColor, 1.12F),
                frontSecond, backSecond, backThird, frontThird);
        emitQuad(vertices, entry, light, overlay, shade(edgeColor, 0.82F),
                frontThird, backThird, backFirst, frontFirst);
    }

    /**
     * Corner names use n/f for minZ/maxZ, b/t for minY/maxY and l/r for minX/maxX. Each face takes
     * the FaceColors entry matching its side, north being the minZ face.
     */
    private static void renderCuboid(PoseStack matrices, VertexConsumer vertices,
                                     int light, int overlay, float minX, float minY, float minZ,
                                     float maxX, float maxY, float maxZ, FaceColors colors) {
        PoseStack.Pose entry = matrices.last();
        Point nbl = new Point(minX, minY, minZ);
        Point nbr = new Point(maxX, minY, minZ);
        Point ntl = new Point(minX, maxY, minZ);
        Point ntr = new Point(maxX, maxY, minZ);
        Point fbl = new Point(minX, minY, maxZ);
        Point fbr = new Point(maxX, minY, maxZ);
        Point ftl = new Point(minX, maxY, maxZ);
        Point ftr = new Point(maxX, maxY, maxZ);

        emitQuad(vertices, entry, light, overlay, colors.north(), nbl, nbr, ntr, ntl);
        emitQuad(vertices, entry, light, overlay, colors.south(), fbr, fbl, ftl, ftr);
        emitQuad(vertices, entry, light, overlay, colors.west(), fbl, nbl, ntl, ftl);
        emitQuad(vertices, entry, light, overlay, colors.east(), nbr, fbr, ftr, ntr);
        emitQuad(vertices, entry, light, overlay, colors.up(), ntl, ntr, ftr, ftl);
        emitQuad(vertices, entry, light, overlay, colors.down(), fbl, fbr, nbr, nbl);
    }

    /**
     * The entity render types take quads, so a triangle is sent as a quad whose fourth vertex
     * repeats the third, collapsing that corner to a point.
     */
    private static void emitTriangle(VertexConsumer vertices, PoseStack.Pose entry,
                                     int light, int overlay, int color, Point first,
                                     Point second, Point third) {
        Normal normal = normal(first, second, third);
        emitVertex(vertices, entry, light, overlay, color, first, 0.5F, 0.0F, normal);
        emitVertex(vertices, entry, light, overlay, color, second, 0.0F, 1.0F, normal);
        emitVertex(vertices, entry, light, overlay, color, third, 1.0F, 1.0F, normal);
        emitVertex(vertices, entry, light, overlay, color, third, 1.0F, 1.0F, normal);
    }

    /**
     * The normal comes from the first three corners only and is shared by all four vertices, so
     * quads are assumed flat. UVs map the corners to the texture's full square.
     */
    private static void emitQuad(VertexConsumer vertices, PoseStack.Pose entry,
                                 int light, int overlay, int color, Point first, Point second,
                                 Point third, Point fourth) {
        Normal normal = normal(first, second, third);
        emitVertex(vertices, entry, light, overlay, color, first, 0.0F, 1.0F, normal);
        emitVertex(vertices, entry, light, overlay, color, second, 0.0F, 0.0F, normal);
        emitVertex(vertices, entry, light, overlay, color, third, 1.0F, 0.0F, normal);
        emitVertex(vertices, entry, light, overlay, color, fourth, 1.0F, 1.0F, normal);
    }

    /**
     * Position and normal are both given the pose entry, so the current transform, including the
     * float motion and rear overlay scaling, applies to both.
     */
    private static void emitVertex(VertexConsumer vertices, PoseStack.Pose entry,
                                   int light, int overlay, int color, Point point, float u,
                                   float v, Normal normal) {
        vertices.addVertex(entry, point.x(), point.y(), point.z())
                .setColor(color)
                .setUv(u, v)
                .setOverlay(overlay)
                .setLight(light)
                .setNormal(entry, normal.x(), normal.y(), normal.z());
    }

    /**
     * Cross product of (second - first) × (third - first), normalized. Its direction follows the
     * winding order, which is why reversed corner lists flip normals. A near-zero length from
     * degenerate points falls back to +Z instead of dividing by zero.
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
        return length < 0.000001F ? new Normal(0.0F, 0.0F, 1.0F)
                : new Normal(x / length, y / length, z / length);
    }

    /**
     * Multiplies each RGB byte by the factor, truncates, and clamps to 0..255; alpha is untouched.
     * Example: OBSIDIAN_MAIN's red 0x26 = 38 × 0.72 = 27.36 becomes 27.
     */
    private static int shade(int color, float factor) {
        int alpha = color >>> 24;
        int red = Math.max(0, Math.min(255, (int) ((color >>> 16 & 0xFF) * factor)));
        int green = Math.max(0, Math.min(255, (int) ((color >>> 8 & 0xFF) * factor)));
        int blue = Math.max(0, Math.min(255, (int) ((color & 0xFF) * factor)));
        return (alpha << 24) | (red << 16) | (green << 8) | blue;
    }

    /**
     * Y span plus the outer X reach of each plate at bottom and top. X values are positive
     * magnitudes, and renderBladeSegment negates the left ones.
     */
    private record BladeSegment(float bottomY, float topY, float leftBottomX, float leftTopX,
                                float rightBottomX, float rightTopX, int color) {
    }

    /**
     * Front rune center, stroke length, Z rotation in degrees and color; its array index also
     * names the segment it floats with.
     */
    private record RuneSpec(float x, float y, float length, float rotation, int color) {
    }

    private enum RearOverlayKind {
        SOLID_RIB,
        ENERGY_SPINE,
        RUNE,
        VIOLET_INLAY
    }

    /**
     * Blockbench box corners (from/to), pivot origin and Z rotation in degrees, all in Blockbench
     * units. segmentIndex picks the float motion to follow, with 8 meaning the tip.
     */
    private record RearOverlaySpec(String sourceName, int segmentIndex, RearOverlayKind kind,
                                   float fromX, float fromY, float fromZ,
                                   float toX, float toY, float toZ,
                                   float originX, float originY, float originZ,
                                   float rotationZ) {
    }

    /**
     * Colors per cuboid side: north/south are the minZ/maxZ faces, west/east minX/maxX, up/down
     * maxY/minY.
     */
    private record FaceColors(int north, int south, int west, int east, int up, int down) {
    }

    private record Normal(float x, float y, float z) {
    }

    private record Point(float x, float y, float z) {
    }

    private record Point2(float x, float y) {
        /**
         * Lifts a 2D outline corner to a 3D point at the given depth; the extrusion helpers call
         * it once with -halfDepth and once with +halfDepth.
         */
        private Point atZ(float z) {
            return new Point(x, y, z);
        }
    }
}
