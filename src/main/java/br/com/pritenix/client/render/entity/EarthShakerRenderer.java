/*
 * Draws a ground-hugging stone effect: a small ring of plates around the entity plus a main ring
 * and an aftershock ring whose radii come from the entity each frame, each plate capped by a
 * glowing rune strip. For every ring, submit first raycasts down through the ground under each
 * segment, then feeds those same height offsets to a solid pass on a cutout layer and a rune pass
 * on a translucent emissive layer, so plates and runes stay aligned. A segment whose probe finds
 * no dry ground gets NaN and is skipped in both passes. All shapes are one unit cube placed,
 * rotated and scaled through the pose stack.
 */
package br.com.pritenix.client.render.entity;

import br.com.pritenix.client.render.ArcaneEntityRenderState;
import br.com.pritenix.client.render.ArcaneRenderSubmission;
import br.com.pritenix.entity.EarthShakerEntity;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Mth;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public final class EarthShakerRenderer extends EntityRenderer<EarthShakerEntity, ArcaneEntityRenderState<EarthShakerEntity>> {

    /**
     * Each quad maps this whole texture from 0 to 1 in both directions; the per-vertex color tints
     * it.
     */
    private static final Identifier WHITE_TEXTURE = Identifier.fromNamespaceAndPath("minecraft", "textures/block/lightning_rod_on.png");
    private static final RenderType SOLID_LAYER = RenderTypes.entityCutout(WHITE_TEXTURE);
    private static final RenderType EMISSIVE_LAYER = RenderTypes.entityTranslucentEmissive(WHITE_TEXTURE);

    /**
     * Plates per wave ring; AFTERSHOCK_ANGLE_OFFSET below becomes 360 / 16 / 2 = 11.25 degrees,
     * half a segment.
     */
    private static final int WAVE_SEGMENTS = 16;
    private static final int CENTER_SEGMENTS = 8;
    /**
     * Lifts the whole effect slightly off the ground, and is also the step above a hit point that
     * isDrySurface checks for fluid.
     */
    private static final float SURFACE_EPSILON = 0.012F;
    /**
     * Ground rays start 1.55 above and end 1.55 below the entity's Y, so terrain outside that band
     * leaves a segment unrendered.
     */
    private static final float GROUND_PROBE_RANGE = 1.55F;
    /**
     * Thickness of every rune strip, in blocks before the pose scale.
     */
    private static final float RUNE_HEIGHT = 0.018F;
    private static final float AFTERSHOCK_ANGLE_OFFSET = 360.0F / WAVE_SEGMENTS / 2.0F;

    /**
     * Packed ARGB colors; glow colors have their top byte scaled by withAlpha when faded.
     */
    private static final int STONE_LIGHT = -9345967;
    private static final int STONE_MAIN = -11187651;
    private static final int STONE_DARK = -13423318;
    private static final int STONE_DEEP = -14607072;
    private static final int OCHRE = -3831246;
    private static final int AMBER = -935861;
    private static final int TEAL = -399255596;
    private static final int CYAN = -394595073;
    private static final int VIOLET = -660772622;

    public EarthShakerRenderer(EntityRendererProvider.Context context) {
        super(context);
        // No shadow is drawn under the effect.
        this.shadowRadius = 0.0F;
    }

    @Override
    protected boolean affectedByCulling(EarthShakerEntity entity) {
        // The waves extend far past the entity's hitbox, so the renderer is never frustum-culled.
        return false;
    }

    @Override
    public ArcaneEntityRenderState<EarthShakerEntity> createRenderState() {
        return new ArcaneEntityRenderState<>();
    }

    @Override
    public void extractRenderState(EarthShakerEntity entity, ArcaneEntityRenderState<EarthShakerEntity> reusableState, float partialTicks) {
        super.extractRenderState(entity, reusableState, partialTicks);
        reusableState.entity = entity;
        reusableState.yaw = entity.getYRot(partialTicks);
    }

    @Override
    public void submit(
        ArcaneEntityRenderState<EarthShakerEntity> state,
        PoseStack matrixStack,
        SubmitNodeCollector submitNodeCollector,
        CameraRenderState cameraRenderState
    ) {
        EarthShakerEntity entity = state.entity;
        float yaw = state.yaw;
        float partialTicks = state.partialTick;
        int packedLight = state.lightCoords;
        // The epsilon lift is pushed here and popped before super.submit, so the base rendering
        // sees the unshifted pose.
        matrixStack.pushPose();
        matrixStack.translate(0.0, SURFACE_EPSILON, 0.0);

        // Fractional age drives the rune pulse and flicker sines, so they animate smoothly between
        // ticks.
        float age = entity.tickCount + partialTicks;
        float charge = entity.getChargeProgress(partialTicks);
        float fade = entity.getVisualFade(partialTicks);
        
        double mainRadius = entity.getMainWaveRadius(partialTicks);
        double aftershockRadius = entity.getAftershockWaveRadius(partialTicks);
        // The center ring radius 0.27 is repeated in renderCenterSolid and renderCenterRunes; all
        // three must change together or probes and plates will disagree.
        float[] centerGroundOffsets = sampleGroundOffsets(entity, CENTER_SEGMENTS, 0.27, false);
        float[] mainGroundOffsets = sampleGroundOffsets(entity, WAVE_SEGMENTS, mainRadius, false);
        float[] aftershockGroundOffsets = sampleGroundOffsets(entity, WAVE_SEGMENTS, aftershockRadius, true);
        // Solid plates go to the cutout layer first; runes go to the emissive layer after, on top
        // of them.
        VertexConsumer solidVertices = ArcaneRenderSubmission.deferred(matrixStack, submitNodeCollector, SOLID_LAYER);

        renderCenterSolid(matrixStack, solidVertices, packedLight, charge, fade, centerGroundOffsets);
        renderWaveSolid(matrixStack, solidVertices, packedLight, mainRadius, entity.getEffectiveRadius(), mainGroundOffsets, false);
        renderWaveSolid(matrixStack, solidVertices, packedLight, aftershockRadius, entity.getEffectiveRadius(), aftershockGroundOffsets, true);

        VertexConsumer emissiveVertices = ArcaneRenderSubmission.deferred(matrixStack, submitNodeCollector, EMISSIVE_LAYER);

        renderCenterRunes(matrixStack, emissiveVertices, charge, fade, age, centerGroundOffsets);
        renderWaveRunes(matrixStack, emissiveVertices, mainRadius, entity.getEffectiveRadius(), fade, age, mainGroundOffsets, false);
        renderWaveRunes(matrixStack, emissiveVertices, aftershockRadius, entity.getEffectiveRadius(), fade, age, aftershockGroundOffsets, true);

        matrixStack.popPose();
        super.submit(state, matrixStack, submitNodeCollector, cameraRenderState);
    }

    private static void renderCenterSolid(PoseStack matrixStack, VertexConsumer vertexConsumer, int packedLight, float charge, float fade, float[] groundOffsets) {
        // Charge 0 gives 0.82 and charge 1 gives 1.0, so the plates swell horizontally as the
        // charge builds.
        float breathe = 0.82F + charge * 0.18F;
        // Height never drops below 35% of 0.08; at fade 0.2 it is 0.028, not 0.016.
        float height = 0.08F * Math.max(0.35F, fade);

        for (int i = 0; i < CENTER_SEGMENTS; i++) {
            float groundOffset = groundOffsets[i];
            // NaN marks a segment with no dry ground within probe range.
            if (!Float.isFinite(groundOffset)) {
                continue;
            }
            float angleDegrees = segmentAngle(i, CENTER_SEGMENTS, false);
            float angle = angleDegrees * Mth.DEG_TO_RAD;
            matrixStack.pushPose();
            // Centers the plate half its height above the sampled ground so its bottom rests on
            // the surface, then raises it up to 0.025 with charge.
            matrixStack.translate(Mth.cos(angle) * 0.27F, groundOffset + height * 0.5F + charge * 0.025F, Mth.sin(angle) * 0.27F);
            // Rotating by the negative angle turns the local X axis to point outward along the
            // segment's direction, so scale X is radial and scale Z tangential.
            matrixStack.mulPose(Axis.YP.rotationDegrees(-angleDegrees));
            matrixStack.scale(0.34F * breathe, height, 0.22F * breathe);
            emitUnitCuboid(matrixStack.last(), vertexConsumer, packedLight, OverlayTexture.NO_OVERLAY, stoneColors(i));
            matrixStack.popPose();
        }
    }

    private static void renderWaveSolid(PoseStack matrixStack, VertexConsumer vertexConsumer, int packedLight, double radius, double effectiveRadius, float[] groundOffsets, boolean aftershock) {
        // A zero or negative radius means the wave is not active, so nothing is drawn.
        if (radius <= 0.0) {
            return;
        }
        float progress = Mth.clamp((float) (radius / effectiveRadius), 0.0F, 1.0F);
        // Lift follows a sine arch over the wave's travel: zero at start and end, peaking at
        // halfway, where the main wave is raised 0.13 and the aftershock 0.08.
        float lift = Mth.sin(progress * Mth.PI) * (aftershock ? 0.08F : 0.13F);

        for (int i = 0; i < WAVE_SEGMENTS; i++) {
            float groundOffset = groundOffsets[i];
            if (!Float.isFinite(groundOffset)) {
                continue;
            }
            float angleDegrees = segmentAngle(i, WAVE_SEGMENTS, aftershock);
            float angle = angleDegrees * Mth.DEG_TO_RAD;
            // The scale depends only on index and ring, so each plate keeps the same size every
            // frame while neighbours differ by up to 7%.
            float width = (aftershock ? 0.4F : 0.48F) * stableScale(i, aftershock, 0.07F);
            float height = aftershock ? 0.10F : 0.14F;
            float depth = (aftershock ? 0.28F : 0.36F) * stableScale(i + 7, aftershock, 0.06F);
            // Example: at lift 0.13 the tilt is 4 + 3.9 = 7.9 degrees, alternating sign between
            // neighbouring plates.
            float roll = plateTilt(i, lift);
            // Raising the center by the tilted half height keeps the lowest corner of the rolled
            // plate on the ground instead of sinking into it.
            float tiltedHalfHeight = rotatedHalfHeight(width, height, roll);
            matrixStack.pushPose();
            matrixStack.translate(Mth.cos(angle) * radius, groundOffset + tiltedHalfHeight + lift, Mth.sin(angle) * radius);
            matrixStack.mulPose(Axis.YP.rotationDegrees(-angleDegrees));
            // Roll is applied after the yaw, about the local Z axis, so the plate tips along its
            // radial width; scaling comes last so the rotations do not shear the box.
            matrixStack.mulPose(Axis.ZP.rotationDegrees(roll));
            matrixStack.scale(width, height, depth);
            // The aftershock shifts the palette by two so its plates do not repeat the main ring's
            // color pattern.
            emitUnitCuboid(matrixStack.last(), vertexConsumer, packedLight, OverlayTexture.NO_OVERLAY, stoneColors(i + (aftershock ? 2 : 0)));
            matrixStack.popPose();
        }
    }

    private static void renderCenterRunes(PoseStack matrixStack, VertexConsumer vertexConsumer, float charge, float fade, float age, float[] groundOffsets) {
        int packedLight = 15728880;
        int overlay = OverlayTexture.NO_OVERLAY;
        // Base size grows from 0.78 to 1.02 with charge, with a small 0.035 sine ripple over time.
        float pulse = 0.78F + charge * 0.24F + Mth.sin(age * 0.72F) * 0.035F;
        float height = 0.08F * Math.max(0.35F, fade);

        for (int i = 0; i < CENTER_SEGMENTS; i++) {
            float groundOffset = groundOffsets[i];
            if (!Float.isFinite(groundOffset)) {
                continue;
            }
            float angleDegrees = segmentAngle(i, CENTER_SEGMENTS, false);
            float angle = angleDegrees * Mth.DEG_TO_RAD;
            matrixStack.pushPose();
            matrixStack.translate(Mth.cos(angle) * 0.27F, groundOffset + height * 0.5F + charge * 0.025F, Mth.sin(angle) * 0.27F);
            matrixStack.mulPose(Axis.YP.rotationDegrees(-angleDegrees));
            // After the yaw, the rune is moved up by half the plate height plus half its own
            // height plus 0.002, so it sits just above the plate's top face rather than inside it.
            matrixStack.translate(0.0F, (height + RUNE_HEIGHT) * 0.5F + 0.002F, 0.0F);
            matrixStack.scale(0.24F * pulse, RUNE_HEIGHT, 0.055F);
            // Even segments glow one color and odd segments the other.
            emitUnitCuboid(matrixStack.last(), vertexConsumer, packedLight, overlay, glowColors(i % 2 == 0 ? TEAL : AMBER, fade));
            matrixStack.popPose();
        }
    }

    private static void renderWaveRunes(PoseStack matrixStack, VertexConsumer vertexConsumer, double radius, double effectiveRadius, float fade, float age, float[] groundOffsets, boolean aftershock) {
        // Must mirror renderWaveSolid's placement exactly, so any change to plate size, lift, tilt
        // or position there must be repeated here.
        if (radius <= 0.0) {
            return;
        }
        int packedLight = 15728880;
        int overlay = OverlayTexture.NO_OVERLAY;
        float progress = Mth.clamp((float) (radius / effectiveRadius), 0.0F, 1.0F);
        float lift = Mth.sin(progress * Mth.PI) * (aftershock ? 0.08F : 0.13F);

        for (int i = 0; i < WAVE_SEGMENTS; i++) {
            float groundOffset = groundOffsets[i];
            if (!Float.isFinite(groundOffset)) {
                continue;
            }
            float angleDegrees = segmentAngle(i, WAVE_SEGMENTS, aftershock);
            float angle = angleDegrees * Mth.DEG_TO_RAD;
            // Flicker swings between 0.66 and 0.90, with each segment's phase offset by its index
            // so the ring does not blink in unison.
            float flicker = 0.78F + Mth.sin(age * 0.86F + i) * 0.12F;
            float width = (aftershock ? 0.4F : 0.48F) * stableScale(i, aftershock, 0.07F);
            float height = aftershock ? 0.10F : 0.14F;
            float roll = plateTilt(i, lift);
            float tiltedHalfHeight = rotatedHalfHeight(width, height, roll);
            matrixStack.pushPose();
            matrixStack.translate(Mth.cos(angle) * radius, groundOffset + tiltedHalfHeight + lift, Mth.sin(angle) * radius);
            matrixStack.mulPose(Axis.YP.rotationDegrees(-angleDegrees));
            matrixStack.mulPose(Axis.ZP.rotationDegrees(roll));
            // This lift happens in the rolled frame, so the rune lies flat on the plate's tilted
            // top face.
            matrixStack.translate(0.0F, (height + RUNE_HEIGHT) * 0.5F + 0.002F, 0.0F);
            matrixStack.scale(aftershock ? 0.31F : 0.38F, RUNE_HEIGHT, 0.048F);
            // Main ring uses amber on every third segment, otherwise teal; the aftershock
            // alternates cyan and violet.
            int color = aftershock ? (i % 2 == 0 ? CYAN : VIOLET) : (i % 3 == 0 ? AMBER : TEAL);
            emitUnitCuboid(matrixStack.last(), vertexConsumer, packedLight, overlay, glowColors(color, fade * flicker));
            matrixStack.popPose();
        }
    }

    private static float[] sampleGroundOffsets(EarthShakerEntity entity, int segments, double radius, boolean aftershock) {
        float[] offsets = new float[segments];
        // For a non-positive radius the array stays all zeros; the wave render methods return
        // early for that radius anyway.
        if (radius <= 0.0) {
            return offsets;
        }
        for (int i = 0; i < segments; i++) {
            float angle = segmentAngle(i, segments, aftershock) * Mth.DEG_TO_RAD;
            // Uses the same segmentAngle as the render passes, so each offset matches the plate
            // drawn at index i.
            offsets[i] = groundOffset(entity, Mth.cos(angle) * radius, Mth.sin(angle) * radius);
        }
        return offsets;
    }

    /**
     * Probes straight down through the given horizontal offset and returns the height of the dry terrain surface
     * relative to the entity, or NaN when no dry surface lies within the probe range.
     */
    private static float groundOffset(EarthShakerEntity entity, double dx, double dz) {
        double x = entity.getX() + dx;
        double z = entity.getZ() + dz;
        Vec3 start = new Vec3(x, entity.getY() + GROUND_PROBE_RANGE, z);
        Vec3 end = new Vec3(x, entity.getY() - GROUND_PROBE_RANGE, z);
        // Fluids are ignored by the ray, so a hit can be a block under water; isDrySurface checks
        // for that afterwards.
        BlockHitResult hit = entity.level().clip(new ClipContext(start, end, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, entity));
        if (hit.getType() != HitResult.Type.BLOCK || !isDrySurface(entity, hit)) {
            return Float.NaN;
        }
        float offset = (float) (hit.getLocation().y - entity.getY());
        // Offsets outside the probe band also become NaN.
        return Math.abs(offset) <= GROUND_PROBE_RANGE ? offset : Float.NaN;
    }

    private static boolean isDrySurface(EarthShakerEntity entity, BlockHitResult hit) {
        BlockPos blockPos = hit.getBlockPos();
        // The probe sits exactly on the block-face boundary. Inspect the small amount of space above it too.
        BlockPos surfacePos = BlockPos.containing(
            hit.getLocation().x,
            hit.getLocation().y + SURFACE_EPSILON,
            hit.getLocation().z
        );
        // Both the hit block and the cell just above the hit point must hold no fluid, so for
        // example stone under water is rejected.
        return entity.level().getFluidState(blockPos).isEmpty() && entity.level().getFluidState(surfacePos).isEmpty();
    }

    private static float segmentAngle(int index, int segments, boolean aftershock) {
        float aftershockOffset = aftershock ? AFTERSHOCK_ANGLE_OFFSET : 0.0F;

        // The aftershock ring is rotated by half a wave segment relative to the main ring.
        return index * (360.0F / segments) + aftershockOffset;
    }

    private static float stableScale(int index, boolean aftershock, float variation) {
        // Example: main ring index 1 gives phase 1.73, sin about 0.987, so with variation 0.07 the
        // scale is about 1.069.
        float phase = index * 1.73F + (aftershock ? 0.91F : 0.0F);

        return 1.0F + Mth.sin(phase) * variation;
    }

    private static float plateTilt(int index, float lift) {
        // Even indices tilt one way and odd the other, by at least 4 degrees plus 30 times the
        // lift.
        return (index % 2 == 0 ? 1.0F : -1.0F) * (4.0F + lift * 30.0F);
    }

    private static float rotatedHalfHeight(float width, float height, float tiltDegrees) {
        float tilt = Math.abs(tiltDegrees) * Mth.DEG_TO_RAD;
        // Vertical half-extent of a width by height rectangle tilted by the given angle. Example:
        // width 0.48, height 0.14, tilt 7.9 degrees gives about 0.069 + 0.033 = 0.102.
        return Mth.cos(tilt) * height * 0.5F + Mth.sin(tilt) * width * 0.5F;
    }

    private static FaceColors stoneColors(int index) {
        // floorMod keeps the case in 0 to 3 for any index, giving a four-plate color cycle.
        return switch (Math.floorMod(index, 4)) {
            case 0 -> new FaceColors(STONE_LIGHT, STONE_DEEP, STONE_MAIN, OCHRE);
            case 1 -> new FaceColors(STONE_MAIN, STONE_DARK, STONE_DEEP, STONE_LIGHT);
            case 2 -> new FaceColors(STONE_DARK, STONE_DEEP, STONE_MAIN, OCHRE);
            default -> new FaceColors(STONE_MAIN, STONE_DEEP, STONE_DARK, STONE_LIGHT);
        };
    }

    private static FaceColors glowColors(int argbColor, float alphaFactor) {
        int color = withAlpha(argbColor, alphaFactor);
        return new FaceColors(color, color, color, color);
    }

    private static int withAlpha(int argbColor, float alphaFactor) {
        // The factor is clamped to 0 to 1 before scaling the alpha byte; example: alpha 200 with
        // factor 0.5 becomes 100, RGB untouched.
        int alpha = Mth.clamp(Math.round((argbColor >>> 24) * Mth.clamp(alphaFactor, 0.0F, 1.0F)), 0, 255);
        return (alpha << 24) | (argbColor & 0x00FFFFFF);
    }

    private static void emitUnitCuboid(PoseStack.Pose pose, VertexConsumer vertexConsumer, int packedLight, int overlay, FaceColors colors) {
        // The cube spans -0.5 to 0.5, so the pose's translation is its center and its scale gives
        // its size directly.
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

        // Vertex order is chosen so the cross-product normal points outward: front is +Z, back -Z,
        // side -X, highlight +X and top, and the back color also paints the bottom.
        emitQuad(vertexConsumer, pose, packedLight, overlay, colors.front(), p001, p101, p111, p011);
        emitQuad(vertexConsumer, pose, packedLight, overlay, colors.back(), p100, p000, p010, p110);
        emitQuad(vertexConsumer, pose, packedLight, overlay, colors.side(), p000, p001, p011, p010);
        emitQuad(vertexConsumer, pose, packedLight, overlay, colors.highlight(), p101, p100, p110, p111);
        emitQuad(vertexConsumer, pose, packedLight, overlay, colors.highlight(), p010, p011, p111, p110);
        emitQuad(vertexConsumer, pose, packedLight, overlay, colors.back(), p000, p100, p101, p001);
    }

    private static void emitQuad(VertexConsumer vertexConsumer, PoseStack.Pose pose, int packedLight, int overlay, int color, Point a, Point b, Point c, Point d) {
        // One flat normal per quad, from its first three corners.
        Normal normal = normal(a, b, c);
        // Corners get UVs (0,1), (0,0), (1,0), (1,1), stretching the full texture over each face.
        emitVertex(vertexConsumer, pose, packedLight, overlay, color, a, 0.0F, 1.0F, normal);
        emitVertex(vertexConsumer, pose, packedLight, overlay, color, b, 0.0F, 0.0F, normal);
        emitVertex(vertexConsumer, pose, packedLight, overlay, color, c, 1.0F, 0.0F, normal);
        emitVertex(vertexConsumer, pose, packedLight, overlay, color, d, 1.0F, 1.0F, normal);
    }

    private static void emitVertex(VertexConsumer vertexConsumer, PoseStack.Pose pose, int packedLight, int overlay, int color, Point point, float u, float v, Normal normal) {
        // The pose transforms both position and normal, so the scale and rotations set before
        // emitUnitCuboid apply to each.
        vertexConsumer.addVertex(pose, point.x(), point.y(), point.z())
            .setColor(color)
            .setUv(u, v)
            .setOverlay(overlay)
            .setLight(packedLight)
            .setNormal(pose, normal.x(), normal.y(), normal.z());
    }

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
        // Normalized cross product of the two edges from a; a near-zero length, such as collinear
        // points, falls back to straight up to avoid dividing by zero.
        return length < 0.000001F ? new Normal(0.0F, 1.0F, 0.0F) : new Normal(x / length, y / length, z / length);
    }

    public Identifier getTextureLocation(EarthShakerEntity entity) {
        return WHITE_TEXTURE;
    }

    private record Point(float x, float y, float z) {
    }

    private record Normal(float x, float y, float z) {
    }

    /**
     * Colors for the four face roles that emitUnitCuboid assigns to the cube's six faces.
     */
    private record FaceColors(int front, int back, int side, int highlight) {
    }
}
