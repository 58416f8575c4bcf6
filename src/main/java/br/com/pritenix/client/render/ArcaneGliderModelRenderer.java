/*
 * Entry points for drawing the glider as a vehicle, as a folded item and as a focus worn on a
 * player's arm. The vehicle and item meshes come from ArcaneGliderBlockbenchRenderer, and the
 * vehicle adds full-bright cuboids chosen by the entity's casting spell. The focus path reads an
 * animation pose from GliderFocusAnimationManager, places and mirrors it for the given arm, and
 * passes its wing angles and age to ArcaneGliderFocusRenderer. Spell cuboids are built from a unit
 * cube with fixed per-face shading and normals computed from each face's corners.
 */
package br.com.pritenix.client.render;

import br.com.pritenix.client.GliderFocusAnimationManager;
import br.com.pritenix.entity.ArcaneGliderEntity;
import br.com.pritenix.magic.GliderSpell;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.item.ItemStack;

public final class ArcaneGliderModelRenderer {
    /**
     * Texture under every spell cuboid face; vertex colours tint it, and each face maps the full
     * 0..1 UV range onto it.
     */
    public static final Identifier WHITE_TEXTURE = Identifier.fromNamespaceAndPath("minecraft", "textures/block/lightning_rod_on.png");
    public static final RenderType SOLID_LAYER = RenderTypes.entityCutout(WHITE_TEXTURE);
    public static final RenderType EMISSIVE_LAYER = RenderTypes.entityTranslucentEmissive(WHITE_TEXTURE);

    /**
     * ARGB colours, all fully opaque.
     */
    private static final int VIOLET = 0xFF8D4ED0;
    private static final int CYAN = 0xFF39DCE5;
    private static final int CYAN_LIGHT = 0xFFB8FFFF;
    /**
     * Sideways offset of the focus from the arm centre; the sign is flipped for the right arm.
     */
    private static final double FOCUS_ARM_DORSAL_ANCHOR_X = 0.145D;
    private static final float FOCUS_ARM_ALIGNMENT_Y_DEGREES = 90.0F;
    private static final float FOCUS_MODEL_ALIGNMENT_X_DEGREES = 90.0F;
    private static final float FOCUS_FIRST_PERSON_SCALE = 0.50F;
    private static final float FOCUS_THIRD_PERSON_SCALE = 0.46F;

    private ArcaneGliderModelRenderer() {}

    /**
     * Age is tickCount plus tickDelta, so spell motion stays smooth between ticks; the energy goes
     * in a separate emissive submission after the mesh.
     */
    public static void renderVehicle(ArcaneGliderEntity entity, float tickDelta, PoseStack matrices, SubmitNodeCollector submitNodeCollector, int light) {
        ArcaneGliderBlockbenchRenderer.renderVehicle(entity, tickDelta, matrices, submitNodeCollector, light, OverlayTexture.NO_OVERLAY);
        // cast energy is drawn with a full-bright packed lightmap
        ArcaneRenderSubmission.submit(
                matrices,
                submitNodeCollector,
                EMISSIVE_LAYER,
                (pose, vertices) -> renderCastEnergy(pose, vertices, 15728880, OverlayTexture.NO_OVERLAY, entity, entity.tickCount + tickDelta)
        );
    }

    public static void renderFoldedItem(PoseStack matrices, SubmitNodeCollector submitNodeCollector, int light, int overlay) {
        ArcaneGliderBlockbenchRenderer.renderFoldedItem(matrices, submitNodeCollector, light, overlay);
    }

    public static void renderFocusAttached(
            PoseStack matrices,
            SubmitNodeCollector submitNodeCollector,
            int light,
            int overlay,
            HumanoidArm arm,
            boolean firstPerson,
            ItemStack stack,
            float tickDelta
    ) {
        // The animation pose is read from the stack before any transform is pushed.
        GliderFocusAnimationManager.FocusRenderPose pose = GliderFocusAnimationManager.renderPose(stack, tickDelta);
        matrices.pushPose();
        // Left arm gives +0.145 and right arm -0.145, and the right arm also gets a 180 degree Y
        // turn, so the focus is mirrored across the two arms.
        double armCenterX = arm == HumanoidArm.RIGHT ? -FOCUS_ARM_DORSAL_ANCHOR_X : FOCUS_ARM_DORSAL_ANCHOR_X;
        // First person places the focus slightly lower (0.405) than third person (0.420).
        matrices.translate(armCenterX, firstPerson ? 0.405D : 0.420D, 0.0D);
        if (arm == HumanoidArm.RIGHT) {
            matrices.mulPose(Axis.YP.rotationDegrees(180.0F));
        }
        // Rotations compose in call order, so this X alignment reaches the model first, then the Y
        // alignment, then the mirror turn.
        matrices.mulPose(Axis.YP.rotationDegrees(FOCUS_ARM_ALIGNMENT_Y_DEGREES));
        matrices.mulPose(Axis.XP.rotationDegrees(FOCUS_MODEL_ALIGNMENT_X_DEGREES));
        float scale = firstPerson ? FOCUS_FIRST_PERSON_SCALE : FOCUS_THIRD_PERSON_SCALE;
        matrices.scale(scale, scale, scale);
        ArcaneGliderFocusRenderer.render(
                matrices,
                submitNodeCollector,
                light,
                overlay,
                pose.leftWingDegrees(),
                pose.rightWingDegrees(),
                pose.age(),
                pose.animateCore()
        );
        matrices.popPose();
    }

    /**
     * Draws nothing when the entity has no casting spell.
     */
    private static void renderCastEnergy(PoseStack matrices, VertexConsumer vertices, int light, int overlay, ArcaneGliderEntity entity, float age) {
        GliderSpell spell = entity.getCastingSpell();
        if (spell == null) {
            return;
        }
        // sin runs from -1 to 1, so pulse stays between 0.57 and 0.93.
        float pulse = 0.75F + Mth.sin(age * 0.9F) * 0.18F;
        switch (spell) {
            case SLIPSTREAM_BLADE -> {
                // Two thin blades placed symmetrically at x = -0.88 and x = 0.88.
                cuboid(matrices, vertices, light, overlay, -0.88F, 0.12F, -0.34F, 0.32F, 0.035F, 0.10F, CYAN_LIGHT);
                cuboid(matrices, vertices, light, overlay, 0.88F, 0.12F, -0.34F, 0.32F, 0.035F, 0.10F, CYAN_LIGHT);
            }
            case COMET_DRIVE -> {
                // Length is fixed at 1.25 while comet driving and otherwise breathes between
                // 0.4925 and 0.5825. Centring at 0.62 + length / 2 keeps the near end at z = 0.62,
                // so 1.25 spans z from 0.62 to 1.87.
                float length = entity.isCometDriving() ? 1.25F : 0.35F + pulse * 0.25F;
                cuboid(matrices, vertices, light, overlay, -0.18F, 0.02F, 0.62F + length * 0.5F, 0.12F, 0.08F, length, CYAN);
                cuboid(matrices, vertices, light, overlay, 0.18F, 0.02F, 0.62F + length * 0.5F, 0.12F, 0.08F, length, VIOLET);
            }
            case RUPTURE_CONSTELLATION -> {
                // Three orbs sit 120 degrees apart and advance 5 degrees per age tick. Translating
                // after the rotation makes each circle the Y axis at radius 0.42 and height 0.26.
                // Indices 0 and 2 are cyan and index 1 is violet.
                for (int index = 0; index < 3; index++) {
                    float angle = age * 5.0F + index * 120.0F;
                    matrices.pushPose();
                    matrices.mulPose(Axis.YP.rotationDegrees(angle));
                    matrices.translate(0.42F, 0.26F, 0.0F);
                    cuboid(matrices, vertices, light, overlay, 0.0F, 0.0F, 0.0F, 0.09F, 0.09F, 0.09F, index % 2 == 0 ? CYAN : VIOLET);
                    matrices.popPose();
                }
            }
            // Any other spell adds no energy effect.
            default -> {
            }
        }
    }

    /**
     * Because the unit cube spans -0.5 to 0.5, the box is centred on (x, y, z) with full sizes
     * width, height and depth; a width of 0.32 covers x - 0.16 to x + 0.16.
     */
    public static void cuboid(PoseStack matrices, VertexConsumer vertices, int light, int overlay, float x, float y, float z, float width, float height, float depth, int color) {
        matrices.pushPose();
        matrices.translate(x, y, z);
        matrices.scale(width, height, depth);
        emitUnitCuboid(matrices.last(), vertices, light, overlay, color);
        matrices.popPose();
    }

    /**
     * Corner names give x, y, z in order, with 0 for min and 1 for max. Every face lists its
     * corners counter-clockwise seen from outside, so normal() returns the outward normal. Shading
     * is +Z 1.0, -Z 0.68, -X 0.78, +X 0.90, +Y 1.12 (brightened, clamped at 255) and -Y 0.62.
     */
    private static void emitUnitCuboid(PoseStack.Pose entry, VertexConsumer vertices, int light, int overlay, int color) {
        float min = -0.5F;
        float max = 0.5F;
        Point p000 = new Point(min, min, min);
        Point p001 = new Point(min, min, max);
        Point p010 = new Point(min, max, min);
        Point p011 = new Point(min, max, max);
        Point p100 = new Point(max, min, min);
        Point p101 = new Point(max, min, max);
        Point p110 = new Point(max, max, min);
        Point p111 = new Point(max, max, max);

        emitQuad(vertices, entry, light, overlay, color, p001, p101, p111, p011);
        emitQuad(vertices, entry, light, overlay, shade(color, 0.68F), p100, p000, p010, p110);
        emitQuad(vertices, entry, light, overlay, shade(color, 0.78F), p000, p001, p011, p010);
        emitQuad(vertices, entry, light, overlay, shade(color, 0.90F), p101, p100, p110, p111);
        emitQuad(vertices, entry, light, overlay, shade(color, 1.12F), p010, p011, p111, p110);
        emitQuad(vertices, entry, light, overlay, shade(color, 0.62F), p000, p100, p101, p001);
    }

    /**
     * One flat normal per face, taken from its first three corners, with the corners mapped to the
     * four UV corners.
     */
    private static void emitQuad(VertexConsumer vertices, PoseStack.Pose entry, int light, int overlay, int color, Point a, Point b, Point c, Point d) {
        Normal normal = normal(a, b, c);
        vertex(vertices, entry, light, overlay, color, a, 0.0F, 1.0F, normal);
        vertex(vertices, entry, light, overlay, color, b, 0.0F, 0.0F, normal);
        vertex(vertices, entry, light, overlay, color, c, 1.0F, 0.0F, normal);
        vertex(vertices, entry, light, overlay, color, d, 1.0F, 1.0F, normal);
    }

    /**
     * Position goes through the pose matrix and the normal through the pose's normal transform.
     */
    private static void vertex(VertexConsumer vertices, PoseStack.Pose entry, int light, int overlay, int color, Point point, float u, float v, Normal normal) {
        vertices.addVertex(entry, point.x(), point.y(), point.z())
                .setColor(color)
                .setUv(u, v)
                .setOverlay(overlay)
                .setLight(light)
                .setNormal(entry, normal.x(), normal.y(), normal.z());
    }

    /**
     * Normalised cross product of (b - a) and (c - a). For a = p001, b = p101, c = p111 it gives
     * (0, 0, 1); a degenerate face falls back to straight up.
     */
    private static Normal normal(Point a, Point b, Point c) {
        float ux = b.x() - a.x();
        float uy = b.y() - a.y();
        float uz = b.z() - a.z();
        float vx = c.x() - a.x();
        float vy = c.y() - a.y();
        float vz = c.z() - a.z();
        float x = uy * vz - uz * vy;
        float y = uz * vx - ux * vz;
        float z = ux * vy - uy * vx;
        float length = (float) Math.sqrt(x * x + y * y + z * z);
        if (length < 0.000001F) {
            return new Normal(0.0F, 1.0F, 0.0F);
        }
        return new Normal(x / length, y / length, z / length);
    }

    /**
     * Scales red, green and blue and keeps alpha, read with an unsigned shift. Example: CYAN times
     * 1.12 gives red 57 to 63, green 220 to 246, and blue 229 to 256, which clamps to 255.
     */
    private static int shade(int color, float factor) {
        int alpha = color >>> 24;
        int red = Mth.clamp((int) (((color >>> 16) & 0xFF) * factor), 0, 255);
        int green = Mth.clamp((int) (((color >>> 8) & 0xFF) * factor), 0, 255);
        int blue = Mth.clamp((int) ((color & 0xFF) * factor), 0, 255);
        return (alpha << 24) | (red << 16) | (green << 8) | blue;
    }

    private record Point(float x, float y, float z) {
    }

    private record Normal(float x, float y, float z) {
    }
}
