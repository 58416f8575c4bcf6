/*
 * Draws a light beam entity as a glowing ray from the entity's position to its end point, with a
 * small glowing cube at the end. extractRenderState stores the entity and its interpolated yaw in
 * the shared render state, and submit later reads the entity back from that state, so extraction
 * must run first for the same state. submit layers three crossed-quad beams of shrinking radius
 * and rising opacity, then the end cube, all into one translucent emissive layer. The static
 * helpers below turn points of a small float vector record into double-sided quads with computed
 * normals.
 */
package br.com.pritenix.client.render.entity;

import br.com.pritenix.client.render.ArcaneEntityRenderState;
import br.com.pritenix.client.render.ArcaneRenderSubmission;
import br.com.pritenix.entity.LightBeamVisualEntity;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

public final class LightBeamVisualRenderer extends EntityRenderer<LightBeamVisualEntity, ArcaneEntityRenderState<LightBeamVisualEntity>> {
    private static final Identifier WHITE_TEXTURE = Identifier.fromNamespaceAndPath(
            "minecraft",
            "textures/block/lightning_rod_on.png"
    );
    /**
     * Every beam and focus quad goes into this one translucent emissive layer, so the RGB
     * constants below tint the texture while their alpha byte, set by withAlpha, controls the
     * fade.
     */
    private static final RenderType BEAM_LAYER = RenderTypes.entityTranslucentEmissive(WHITE_TEXTURE);
    private static final int VIOLET = 0xff9d68f2;
    private static final int CYAN = 0xff5fe7f2;
    private static final int WHITE = 0xfff3ffff;

    public LightBeamVisualRenderer(EntityRendererProvider.Context context) {
        super(context);
        this.shadowRadius = 0.0f;
    }

    @Override
    public ArcaneEntityRenderState<LightBeamVisualEntity> createRenderState() {
        return new ArcaneEntityRenderState<>();
    }

    /**
     * Copies the entity reference and yaw into the state; submit dereferences state.entity
     * directly, so it relies on this having run for the same state.
     */
    @Override
    public void extractRenderState(LightBeamVisualEntity entity, ArcaneEntityRenderState<LightBeamVisualEntity> state, float partialTicks) {
        super.extractRenderState(entity, state, partialTicks);
        state.entity = entity;
        state.yaw = entity.getYRot(partialTicks);
    }

    @Override
    public void submit(
            ArcaneEntityRenderState<LightBeamVisualEntity> state,
            PoseStack poseStack,
            SubmitNodeCollector submitNodeCollector,
            CameraRenderState cameraState
    ) {
        LightBeamVisualEntity entity = state.entity;
        float bodyYaw = state.yaw;
        float partialTick = state.partialTick;
        int packedLight = state.lightCoords;
        // The end point becomes an offset from the entity's own position, so the beam starts at
        // the pose origin, used as start below.
        Vec3 end = entity.getEnd().subtract(entity.position());
        float alphaScale = entity.getVisualStrength(partialTick);

        // A near-zero beam (squared length under 1e-6) or a fully faded strength draws nothing;
        // this early return also skips super.submit.
        if (end.lengthSqr() < 1.0e-6 || alphaScale <= 0.0f) {
            return;
        }

        // Refracted beams are thinned to 64% in every layer; e.g. the outer radius 0.070 becomes
        // about 0.045 at full pulse.
        float scale = entity.isRefracted() ? 0.64f : 1.0f;
        // pulse swings between 0.84 and 1.0, and at 1.8 radians per tick one cycle lasts about 3.5
        // ticks; only the outer violet layer and the end cube use it.
        float pulse = 0.92f + Mth.sin((entity.tickCount + partialTick) * 1.8f) * 0.08f;
        Point start = new Point(0.0f, 0.0f, 0.0f);
        Point endPoint = new Point((float) end.x, (float) end.y, (float) end.z);
        // packed light value for full block and sky brightness
        int fullBright = 0x00f000f0;

        // Three coaxial beams go from wide and faint to thin and nearly opaque: violet 0.070 at
        // alpha 148, cyan 0.036 at 224, white 0.012 at 250, each alpha scaled by strength, so
        // strength 0.5 gives violet alpha 74.
        poseStack.pushPose();
        VertexConsumer beamConsumer = ArcaneRenderSubmission.deferred(poseStack, submitNodeCollector, BEAM_LAYER);
        renderCrossedBeam(poseStack.last(), beamConsumer, fullBright, start, endPoint, 0.070f * scale * pulse,
                withAlpha(VIOLET, Math.round(148.0f * alphaScale)));
        renderCrossedBeam(poseStack.last(), beamConsumer, fullBright, start, endPoint, 0.036f * scale,
                withAlpha(CYAN, Math.round(224.0f * alphaScale)));
        renderCrossedBeam(poseStack.last(), beamConsumer, fullBright, start, endPoint, 0.012f * scale,
                withAlpha(WHITE, Math.round(250.0f * alphaScale)));
        renderFocus(poseStack, beamConsumer, fullBright, endPoint, 0.085f * scale * pulse,
                withAlpha(WHITE, Math.round(230.0f * alphaScale)));
        poseStack.popPose();
        super.submit(state, poseStack, submitNodeCollector, cameraState);
    }

    /**
     * Returning false keeps the beam drawn even when the entity's own position is out of view but
     * the beam still crosses the screen.
     */
    @Override
    protected boolean affectedByCulling(LightBeamVisualEntity entity) {
        return false;
    }

    public Identifier getTextureLocation(LightBeamVisualEntity entity) {
        return WHITE_TEXTURE;
    }

    /**
     * Builds two perpendicular ribbons of half-width radius along start to end, forming a cross
     * when seen down the axis; a zero length or non-positive radius draws nothing.
     */
    private static void renderCrossedBeam(
            PoseStack.Pose pose,
            VertexConsumer vertexConsumer,
            int packedLight,
            Point start,
            Point end,
            float radius,
            int color
    ) {
        Point delta = subtract(end, start);
        float length = length(delta);

        if (length < 1.0e-5f || radius <= 0.0f) {
            return;
        }

        // pick a reference axis that is not nearly parallel to the beam
        Point reference = Math.abs(delta.y()) < length * 0.94f
                ? new Point(0.0f, 1.0f, 0.0f)
                : new Point(1.0f, 0.0f, 0.0f);
        // first is perpendicular to the beam and second is perpendicular to both, each rescaled to
        // radius; for a straight-up beam (0,5,0) the X axis is the reference, giving first
        // (0,0,-r) and second (-r,0,0).
        Point first = normalize(cross(delta, reference), radius);
        Point second = normalize(cross(delta, first), radius);

        // Corners run start+offset, end+offset, end-offset, start-offset, giving a strip 2·radius
        // wide centred on the axis.
        emitDoubleSidedQuad(vertexConsumer, pose, packedLight, color,
                add(start, first), add(end, first), subtract(end, first), subtract(start, first));
        emitDoubleSidedQuad(vertexConsumer, pose, packedLight, color,
                add(start, second), add(end, second), subtract(end, second), subtract(start, second));
    }

    /**
     * Draws a cube of edge length size centred on center by scaling a unit cube spanning -0.5 to
     * 0.5, with all six faces double-sided; its own push and pop keep the translate and scale off
     * the caller's pose.
     */
    private static void renderFocus(
            PoseStack poseStack,
            VertexConsumer vertexConsumer,
            int packedLight,
            Point center,
            float size,
            int color
    ) {
        poseStack.pushPose();
        poseStack.translate(center.x(), center.y(), center.z());
        poseStack.scale(size, size, size);
        PoseStack.Pose pose = poseStack.last();
        Point min = new Point(-0.5f, -0.5f, -0.5f);
        Point max = new Point(0.5f, 0.5f, 0.5f);

        emitDoubleSidedQuad(vertexConsumer, pose, packedLight, color,
                new Point(min.x(), min.y(), min.z()), new Point(max.x(), min.y(), min.z()),
                new Point(max.x(), max.y(), min.z()), new Point(min.x(), max.y(), min.z()));
        emitDoubleSidedQuad(vertexConsumer, pose, packedLight, color,
                new Point(min.x(), min.y(), max.z()), new Point(min.x(), max.y(), max.z()),
                new Point(max.x(), max.y(), max.z()), new Point(max.x(), min.y(), max.z()));
        emitDoubleSidedQuad(vertexConsumer, pose, packedLight, color,
                new Point(min.x(), min.y(), min.z()), new Point(min.x(), max.y(), min.z()),
                new Point(min.x(), max.y(), max.z()), new Point(min.x(), min.y(), max.z()));
        emitDoubleSidedQuad(vertexConsumer, pose, packedLight, color,
                new Point(max.x(), min.y(), min.z()), new Point(max.x(), min.y(), max.z()),
                new Point(max.x(), max.y(), max.z()), new Point(max.x(), max.y(), min.z()));
        emitDoubleSidedQuad(vertexConsumer, pose, packedLight, color,
                new Point(min.x(), max.y(), min.z()), new Point(max.x(), max.y(), min.z()),
                new Point(max.x(), max.y(), max.z()), new Point(min.x(), max.y(), max.z()));
        emitDoubleSidedQuad(vertexConsumer, pose, packedLight, color,
                new Point(min.x(), min.y(), min.z()), new Point(min.x(), min.y(), max.z()),
                new Point(max.x(), min.y(), max.z()), new Point(max.x(), min.y(), min.z()));
        poseStack.popPose();
    }

    /**
     * The second call reverses the corner order, which flips the computed normal and winding, so
     * the face shows from both sides.
     */
    private static void emitDoubleSidedQuad(
            VertexConsumer vertexConsumer,
            PoseStack.Pose pose,
            int packedLight,
            int color,
            Point first,
            Point second,
            Point third,
            Point fourth
    ) {
        emitQuad(vertexConsumer, pose, packedLight, color, first, second, third, fourth);
        emitQuad(vertexConsumer, pose, packedLight, color, fourth, third, second, first);
    }

    /**
     * The normal is the cross product of the edges first→second and first→third, so it follows the
     * corner order; the corners map to UV (0,1), (0,0), (1,0), (1,1), stretching the whole texture
     * over the quad.
     */
    private static void emitQuad(
            VertexConsumer vertexConsumer,
            PoseStack.Pose pose,
            int packedLight,
            int color,
            Point first,
            Point second,
            Point third,
            Point fourth
    ) {
        Point normal = normalize(cross(subtract(second, first), subtract(third, first)), 1.0f);
        emitVertex(vertexConsumer, pose, packedLight, color, first, 0.0f, 1.0f, normal);
        emitVertex(vertexConsumer, pose, packedLight, color, second, 0.0f, 0.0f, normal);
        emitVertex(vertexConsumer, pose, packedLight, color, third, 1.0f, 0.0f, normal);
        emitVertex(vertexConsumer, pose, packedLight, color, fourth, 1.0f, 1.0f, normal);
    }

    private static void emitVertex(
            VertexConsumer vertexConsumer,
            PoseStack.Pose pose,
            int packedLight,
            int color,
            Point point,
            float u,
            float v,
            Point normal
    ) {
        vertexConsumer.addVertex(pose, point.x(), point.y(), point.z())
                .setColor(color)
                .setUv(u, v)
                .setOverlay(OverlayTexture.NO_OVERLAY)
                .setLight(packedLight)
                .setNormal(pose, normal.x(), normal.y(), normal.z());
    }

    private static Point add(Point first, Point second) {
        return new Point(first.x() + second.x(), first.y() + second.y(), first.z() + second.z());
    }

    private static Point subtract(Point first, Point second) {
        return new Point(first.x() - second.x(), first.y() - second.y(), first.z() - second.z());
    }

    private static Point cross(Point first, Point second) {
        return new Point(
                first.y() * second.z() - first.z() * second.y(),
                first.z() * second.x() - first.x() * second.z(),
                first.x() * second.y() - first.y() * second.x()
        );
    }

    private static float length(Point point) {
        return (float) Math.sqrt(point.x() * point.x() + point.y() * point.y() + point.z() * point.z());
    }

    /**
     * A vector shorter than 1e-6 cannot be normalized, so (0, scale, 0) is returned instead of
     * dividing by a near-zero length.
     */
    private static Point normalize(Point point, float scale) {
        float length = length(point);
        if (length < 1.0e-6f) {
            return new Point(0.0f, scale, 0.0f);
        }
        return new Point(point.x() / length * scale, point.y() / length * scale, point.z() / length * scale);
    }

    /**
     * Alpha is clamped to 0..255 and replaces the colour's top byte; e.g. VIOLET with 74 becomes
     * 0x4a9d68f2.
     */
    private static int withAlpha(int color, int alpha) {
        return Mth.clamp(alpha, 0, 255) << 24 | color & 0x00ffffff;
    }

    private record Point(float x, float y, float z) {
    }
}
