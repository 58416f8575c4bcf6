/*
 * Draws an animated ring of water as a ribbon that sweeps 326 degrees around the entity.
 * extractRenderState copies the entity and its yaw into the shared state, and submit reads fade,
 * expansion, radius and the head angle from that entity. renderRibbonPass walks from the tail to
 * the head in 36 steps. At each step createSection builds a rectangular cross-section; emitSection
 * joins it to the previous one with four quads, and emitCap closes both ends. Two passes share one
 * vertex consumer: a full-width body with banded colours, then a narrower and slightly raised core
 * in lighter colours.
 */
package br.com.pritenix.client.render.entity;

import br.com.pritenix.client.render.ArcaneEntityRenderState;
import br.com.pritenix.client.render.ArcaneRenderSubmission;
import br.com.pritenix.entity.AquaWhipEntity;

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

public final class AquaWhipRenderer extends EntityRenderer<AquaWhipEntity, ArcaneEntityRenderState<AquaWhipEntity>> {
    private static final Identifier WHITE_TEXTURE = Identifier.fromNamespaceAndPath(
            "minecraft",
            "textures/block/lightning_rod_on.png");
    /**
     * Both ribbon passes are written into this one translucent emissive layer, so every colour
     * comes from the per-vertex values picked below.
     */
    private static final RenderType WATER_LAYER = RenderTypes.entityTranslucentEmissive(WHITE_TEXTURE);
    /**
     * Number of slices along the arc; each pass emits 36 bands of four quads plus two end caps,
     * which is 146 quads per pass.
     */
    private static final int SEGMENTS = 36;
    /**
     * Sweeping 326 rather than 360 degrees leaves a 34 degree gap, so the head and tail never
     * overlap.
     */
    private static final double ARC_SPAN = Math.toRadians(326.0);
    /**
     * withFade reads the top byte of these values as alpha, so each colour is packed ARGB;
     * bodyColor and coreColor choose among them by position along the arc.
     */
    private static final int WATER_WHITE = -387318529;
    private static final int WATER_LIGHT = -662312449;
    private static final int WATER_MAIN = -936788501;
    private static final int WATER_MID = -1172930616;
    private static final int WATER_DARK = -1475657854;

    public AquaWhipRenderer(EntityRendererProvider.Context context) {
        super(context);
        this.shadowRadius = 0.0F;
    }

    @Override
    protected boolean affectedByCulling(AquaWhipEntity entity) {
        return false;
    }

    @Override
    public ArcaneEntityRenderState<AquaWhipEntity> createRenderState() {
        return new ArcaneEntityRenderState<>();
    }

    @Override
    public void extractRenderState(
            AquaWhipEntity entity,
            ArcaneEntityRenderState<AquaWhipEntity> state,
            float partialTicks) {
        super.extractRenderState(entity, state, partialTicks);
        // submit reads all animation values from this entity reference, so it must be stored here;
        // the base call above fills partialTick and lightCoords.
        state.entity = entity;
        state.yaw = entity.getYRot(partialTicks);
    }

    @Override
    public void submit(
            ArcaneEntityRenderState<AquaWhipEntity> state,
            PoseStack matrices,
            SubmitNodeCollector submitNodeCollector,
            CameraRenderState camera) {
        AquaWhipEntity entity = state.entity;
        float yaw = state.yaw;
        float tickDelta = state.partialTick;
        int light = state.lightCoords;

        matrices.pushPose();

        float age = entity.tickCount + tickDelta;
        float fade = entity.getFade(tickDelta);
        float expansion = entity.getExpansion(tickDelta);
        // The ring grows with expansion; for example an effective radius of 3.0 at expansion 0.5
        // gives a ribbon radius of 1.5.
        float radius = (float) (entity.getEffectiveRadius() * expansion);
        double headAngle = entity.getActiveAngleRadians(tickDelta);
        // The angle rises from tail to head. For a head at 90 degrees the tail sits at -236
        // degrees.
        double tailAngle = headAngle - ARC_SPAN;
        VertexConsumer vertices = ArcaneRenderSubmission.deferred(matrices, submitNodeCollector, WATER_LAYER);
        // The body pass uses full width, no lift and banded body colours. The core pass uses 42%
        // of that width, is lifted 0.018 and takes the lighter core colours.
        renderRibbonPass(matrices, vertices, age, radius, tailAngle, fade, 1.0F, 0.000F, false);
        renderRibbonPass(matrices, vertices, age, radius, tailAngle, fade, 0.42F, 0.018F, true);

        matrices.popPose();
        super.submit(state, matrices, submitNodeCollector, camera);
    }

    private static void renderRibbonPass(
            PoseStack matrices,
            VertexConsumer vertices,
            float age,
            float radius,
            double tailAngle,
            float fade,
            float widthScale,
            float verticalOffset,
            boolean core) {
        PoseStack.Pose entry = matrices.last();
        // The tail section has progress 0, so it gets the thinnest taper and is the first edge of
        // the first band.
        Section previous = createSection(tailAngle, 0.0F, age, radius, fade, widthScale, verticalOffset);

        for (int index = 1; index <= SEGMENTS; index++) {
            float progress = index / (float) SEGMENTS;
            double angle = tailAngle + ARC_SPAN * progress;
            Section current = createSection(angle, progress, age, radius, fade, widthScale, verticalOffset);
            // Each band is coloured by the progress of its leading section, so the tail band
            // (index 1, progress about 0.028) already takes the dark body colour.
            int color = core ? coreColor(progress, fade) : bodyColor(progress, index, fade);
            emitSection(vertices, entry, color, previous, current);
            previous = current;
        }

        // These rebuild the exact end sections of the loop: progress 0 at the tail and progress 1
        // at the head, which the caps then seal.
        Section tail = createSection(tailAngle, 0.0F, age, radius, fade, widthScale, verticalOffset);
        Section head = createSection(tailAngle + ARC_SPAN, 1.0F, age, radius, fade, widthScale, verticalOffset);
        emitCap(vertices, entry, core ? coreColor(0.0F, fade) : bodyColor(0.0F, 0, fade), tail, true);
        // The core's head cap takes WATER_WHITE as is, while the body's head cap takes WATER_LIGHT
        // scaled by fade.
        emitCap(vertices, entry, core ? WATER_WHITE : withFade(WATER_LIGHT, fade), head, false);
    }

    private static Section createSection(
            double angle,
            float progress,
            float age,
            float baseRadius,
            float fade,
            float widthScale,
            float verticalOffset) {
        // Shifts the ribbon centre in and out by up to 0.09. The wave depends on angle, age and
        // progress, so it both ripples around the ring and drifts over time.
        float radialWave = Mth.sin((float) angle * 2.35F + age * 0.42F + progress * 3.0F) * 0.090F;
        float centerRadius = baseRadius + radialWave;
        // progress times 4 pi gives two full up-and-down waves along the arc, travelling toward
        // the tail as age grows.
        float ropeWave = Mth.sin(progress * (float) Math.PI * 4.0F - age * 0.72F) * 0.120F;
        float circularWave = Mth.sin((float) angle * 3.0F + age * 0.26F) * 0.045F;
        // Vertical centre is 0.82 above the entity origin, plus the two waves (up to 0.165
        // combined) and the pass offset.
        float centerY = 0.82F + ropeWave + circularWave + verticalOffset;
        // Width grows linearly from a half-width of 0.045 at the tail to 0.14 at the head.
        float taper = 0.045F + progress * 0.095F;
        // Bulges only the last 16% of the arc. At progress 0.92 the term is sin(0.5 pi) * 0.035 =
        // 0.035, its peak; it falls back to 0 at progress 1.
        float headPulse = progress > 0.84F
                ? Mth.sin(((progress - 0.84F) / 0.16F) * (float) Math.PI) * 0.035F
                : 0.0F;
        // The 0.008 floor keeps the ribbon a thin visible strip even when fade or width scale
        // reach zero.
        float halfWidth = Math.max(0.008F, (taper + headPulse) * widthScale * fade);
        float halfHeight = halfWidth * 0.48F;
        // The section's radial direction lies in the XZ plane; angle 0 points along +X.
        float radialX = (float) Math.cos(angle);
        float radialZ = (float) Math.sin(angle);

        // Outer and inner edges sit half a width either side of the wavy centre radius, and the
        // top and bottom edges sit half a height either side of centerY.
        float outerRadius = centerRadius + halfWidth;
        float innerRadius = centerRadius - halfWidth;
        return new Section(
                new Point(radialX * outerRadius, centerY + halfHeight, radialZ * outerRadius),
                new Point(radialX * innerRadius, centerY + halfHeight, radialZ * innerRadius),
                new Point(radialX * outerRadius, centerY - halfHeight, radialZ * outerRadius),
                new Point(radialX * innerRadius, centerY - halfHeight, radialZ * innerRadius));
    }

    private static void emitSection(
            VertexConsumer vertices,
            PoseStack.Pose entry,
            int color,
            Section previous,
            Section current) {
        int light = 15728880;
        int overlay = OverlayTexture.NO_OVERLAY;
        // The quads are the top, bottom, outer and inner faces in turn. Each one's corner order
        // makes its computed normal face away from the ribbon's centre line.
        emitQuad(vertices, entry, light, overlay, color,
                previous.outerTop(), current.outerTop(), current.innerTop(), previous.innerTop());
        emitQuad(vertices, entry, light, overlay, color,
                previous.innerBottom(), current.innerBottom(), current.outerBottom(), previous.outerBottom());
        emitQuad(vertices, entry, light, overlay, color,
                previous.outerBottom(), current.outerBottom(), current.outerTop(), previous.outerTop());
        emitQuad(vertices, entry, light, overlay, color,
                previous.innerTop(), current.innerTop(), current.innerBottom(), previous.innerBottom());
    }

    private static void emitCap(
            VertexConsumer vertices,
            PoseStack.Pose entry,
            int color,
            Section section,
            boolean reverse) {
        // The tail cap lists its corners in the opposite order to the head cap, so its normal
        // faces backward along the arc while the head cap's faces forward.
        if (reverse) {
            emitQuad(vertices, entry, 15728880, OverlayTexture.NO_OVERLAY, color,
                    section.innerTop(), section.outerTop(), section.outerBottom(), section.innerBottom());
        } else {
            emitQuad(vertices, entry, 15728880, OverlayTexture.NO_OVERLAY, color,
                    section.outerTop(), section.innerTop(), section.innerBottom(), section.outerBottom());
        }
    }

    private static int bodyColor(float progress, int index, float fade) {
        int color;
        // With 36 segments the bands fall by index: 1 to 9 dark, 10 to 20 alternating main and
        // mid, 21 to 31 light on every third index otherwise main, and 32 to 36 alternating white
        // and light.
        if (progress > 0.88F) {
            color = index % 2 == 0 ? WATER_WHITE : WATER_LIGHT;
        } else if (progress > 0.58F) {
            color = index % 3 == 0 ? WATER_LIGHT : WATER_MAIN;
        } else if (progress > 0.25F) {
            color = index % 2 == 0 ? WATER_MAIN : WATER_MID;
        } else {
            color = WATER_DARK;
        }
        return withFade(color, fade);
    }

    private static int coreColor(float progress, float fade) {
        // The core switches to white from index 26 (26/36 is about 0.722). Its fade is scaled by
        // 0.92, so it is always a little more transparent than the body at the same fade.
        return withFade(progress > 0.72F ? WATER_WHITE : WATER_LIGHT, fade * 0.92F);
    }

    private static int withFade(int color, float fade) {
        // The unsigned shift keeps the alpha byte in 0 to 255 despite the negative ints. An alpha
        // of 200 at fade 0.5 becomes 100; only the alpha byte changes, and the RGB bits pass
        // through.
        int originalAlpha = color >>> 24;
        int alpha = Mth.clamp(Math.round(originalAlpha * fade), 0, 255);
        return (alpha << 24) | (color & 0x00FFFFFF);
    }

    private static void emitQuad(
            VertexConsumer vertices,
            PoseStack.Pose entry,
            int light,
            int overlay,
            int color,
            Point first,
            Point second,
            Point third,
            Point fourth) {
        // One flat normal from the first three corners serves all four vertices. The UVs simply
        // span the full texture square.
        Normal normal = normal(first, second, third);
        emitVertex(vertices, entry, light, overlay, color, first, 0.0F, 1.0F, normal);
        emitVertex(vertices, entry, light, overlay, color, second, 0.0F, 0.0F, normal);
        emitVertex(vertices, entry, light, overlay, color, third, 1.0F, 0.0F, normal);
        emitVertex(vertices, entry, light, overlay, color, fourth, 1.0F, 1.0F, normal);
    }

    private static void emitVertex(
            VertexConsumer vertices,
            PoseStack.Pose entry,
            int light,
            int overlay,
            int color,
            Point point,
            float u,
            float v,
            Normal normal) {
        vertices.addVertex(entry, point.x(), point.y(), point.z())
                .setColor(color)
                .setUv(u, v)
                .setOverlay(overlay)
                .setLight(light)
                .setNormal(entry, normal.x(), normal.y(), normal.z());
    }

    /**
     * Takes the cross product of (second - first) and (third - first) and normalises it, so the
     * normal follows the right-hand rule over the vertex order.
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
        // Coincident or collinear points give a near-zero length; straight up is used then, to
        // avoid dividing by zero.
        return length < 1.0E-6F ? new Normal(0.0F, 1.0F, 0.0F) : new Normal(x / length, y / length, z / length);
    }

    public Identifier getTextureLocation(AquaWhipEntity entity) {
        return WHITE_TEXTURE;
    }

    private record Point(float x, float y, float z) {
    }

    private record Normal(float x, float y, float z) {
    }

    /**
     * The four corners of one rectangular cross-section; consecutive sections are joined corner to
     * corner by emitSection.
     */
    private record Section(Point outerTop, Point innerTop, Point outerBottom, Point innerBottom) {
    }
}
