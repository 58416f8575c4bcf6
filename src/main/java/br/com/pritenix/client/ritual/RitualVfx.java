package br.com.pritenix.client.ritual;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

/**
 * Geometry helpers of the altar's visuals: curved stream paths, crossed-ribbon beams, sparks and
 * rings, all drawn double sided and fully lit in one translucent emissive layer.
 */
final class RitualVfx {
    private static final Identifier WHITE_TEXTURE = Identifier.fromNamespaceAndPath(
            "minecraft",
            "textures/block/lightning_rod_on.png");
    static final RenderType LAYER = RenderTypes.entityTranslucentEmissive(WHITE_TEXTURE);
    private static final int FULL_LIGHT = 15728880;

    enum RingPlane {
        HORIZONTAL,
        VERTICAL_X,
        VERTICAL_Z
    }

    private RitualVfx() {
    }

    /**
     * Eases in and out; input is clamped first, e.g. 0.25 gives 0.15625 and 0.5 gives 0.5.
     */
    static float smoothstep(float value) {
        float t = Mth.clamp(value, 0.0F, 1.0F);
        return t * t * (3.0F - 2.0F * t);
    }

    /** Replaces the colour's alpha byte; the alpha is clamped to 0..255 first. */
    static int withAlpha(int rgb, int alpha) {
        // Any alpha already in rgb is dropped, e.g. withAlpha(0x7FD8FF, 300) gives 0xFF7FD8FF and
        // a negative alpha gives a fully transparent colour.
        return Mth.clamp(alpha, 0, 255) << 24 | rgb & 0x00FFFFFF;
    }

    /**
     * A quadratic curve from source (t=0) to focus (t=1) through a control point lifted above the
     * midpoint, swaying sideways per stream; the sway is zero at both ends, so every stream still
     * starts at its source and meets the others at the focus.
     */
    static Vec3 curvePoint(Vec3 source, Vec3 focus, double t, int index, float time) {
        // The lift lies between 0.45 and 0.75 blocks and is fixed per index, so the streams arch
        // at different heights.
        double lift = 0.6D + 0.15D * Math.sin(index * 2.1D);
        Vec3 control = source.add(focus).scale(0.5D).add(0.0D, lift, 0.0D);
        double inverse = 1.0D - t;
        // The three weights always sum to 1, so t=0 gives exactly the source and t=1 exactly the
        // focus.
        Vec3 point = source.scale(inverse * inverse).add(control.scale(2.0D * inverse * t)).add(focus.scale(t * t));
        Vec3 delta = focus.subtract(source);
        // The offset turned 90 degrees in the horizontal plane; it is zero when focus sits
        // straight above or below source, which leaves no sideways direction.
        Vec3 side = new Vec3(-delta.z, 0.0D, delta.x);
        double sideLength = side.length();
        if (sideLength < 1.0E-6D) {
            return point;
        }
        // Sway reaches at most 0.18 blocks, largest at t=0.5, and sin(PI * t) makes it vanish at
        // both ends.
        double sway = Math.sin(time * 0.12D + index * 1.1D) * 0.18D * Math.sin(Math.PI * t);
        return point.add(side.scale(sway / sideLength));
    }

    /** Two ribbons crossing at right angles along the segment, each 2 * radius wide. */
    static void beam(PoseStack.Pose pose, VertexConsumer vertices, Vec3 from, Vec3 to, double radius, int argb) {
        Vec3 delta = to.subtract(from);
        double length = delta.length();
        // A zero-length segment or a non-positive radius draws nothing, so no zero vector is
        // normalised below.
        if (length < 1.0E-5D || radius <= 0.0D) {
            return;
        }
        // Up is used unless the beam is within about 20 degrees of vertical, where its cross
        // product with up would shrink toward zero; the x axis is used there instead.
        Vec3 reference = Math.abs(delta.y) < length * 0.94D ? new Vec3(0.0D, 1.0D, 0.0D) : new Vec3(1.0D, 0.0D, 0.0D);
        Vec3 first = delta.cross(reference).normalize().scale(radius);
        // Perpendicular to both the beam and the first ribbon, so the two ribbons cross at right
        // angles.
        Vec3 second = delta.cross(first).normalize().scale(radius);
        quad(pose, vertices, argb, from.add(first), to.add(first), to.subtract(first), from.subtract(first));
        quad(pose, vertices, argb, from.add(second), to.add(second), to.subtract(second), from.subtract(second));
    }

    /** Three crossed squares of half-size size around the centre, one in each axis plane. */
    static void spark(PoseStack.Pose pose, VertexConsumer vertices, Vec3 center, double size, int argb) {
        quad(pose, vertices, argb,
                center.add(-size, -size, 0.0D), center.add(size, -size, 0.0D),
                center.add(size, size, 0.0D), center.add(-size, size, 0.0D));
        quad(pose, vertices, argb,
                center.add(-size, 0.0D, -size), center.add(size, 0.0D, -size),
                center.add(size, 0.0D, size), center.add(-size, 0.0D, size));
        quad(pose, vertices, argb,
                center.add(0.0D, -size, -size), center.add(0.0D, size, -size),
                center.add(0.0D, size, size), center.add(0.0D, -size, size));
    }

    /** A flat band of the given thickness around the centre, one quad per segment, turned by rotation radians. */
    static void ring(
            PoseStack.Pose pose, VertexConsumer vertices, Vec3 center, double radius, double rotation,
            double thickness, int argb, RingPlane plane, int segments) {
        // The inner edge is clamped at 0, so a band thicker than twice the radius fills to the
        // centre instead of folding over it.
        double inner = Math.max(0.0D, radius - thickness * 0.5D);
        double outer = radius + thickness * 0.5D;
        // A segments value of 0 or less draws nothing; more segments give a rounder ring.
        for (int segment = 0; segment < segments; segment++) {
            double start = rotation + segment * Math.PI * 2.0D / segments;
            double end = rotation + (segment + 1) * Math.PI * 2.0D / segments;
            quad(pose, vertices, argb,
                    onPlane(center, plane, inner, start), onPlane(center, plane, outer, start),
                    onPlane(center, plane, outer, end), onPlane(center, plane, inner, end));
        }
    }

    private static Vec3 onPlane(Vec3 center, RingPlane plane, double radius, double angle) {
        double a = Math.cos(angle) * radius;
        double b = Math.sin(angle) * radius;
        // HORIZONTAL lies in the XZ plane, VERTICAL_X in the XY plane and VERTICAL_Z in the YZ
        // plane.
        return switch (plane) {
            case HORIZONTAL -> center.add(a, 0.0D, b);
            case VERTICAL_X -> center.add(a, b, 0.0D);
            case VERTICAL_Z -> center.add(0.0D, b, a);
        };
    }

    /** The second quad repeats the corners in reverse, so the face shows from both sides. */
    private static void quad(PoseStack.Pose pose, VertexConsumer vertices, int argb, Vec3 a, Vec3 b, Vec3 c, Vec3 d) {
        Vec3 normal = b.subtract(a).cross(c.subtract(a)).normalize();
        vertex(pose, vertices, argb, a, 0.0F, 1.0F, normal);
        vertex(pose, vertices, argb, b, 0.0F, 0.0F, normal);
        vertex(pose, vertices, argb, c, 1.0F, 0.0F, normal);
        vertex(pose, vertices, argb, d, 1.0F, 1.0F, normal);
        Vec3 back = normal.scale(-1.0D);
        // The reversed winding lets whichever face points at the camera survive back-face culling.
        vertex(pose, vertices, argb, d, 1.0F, 1.0F, back);
        vertex(pose, vertices, argb, c, 1.0F, 0.0F, back);
        vertex(pose, vertices, argb, b, 0.0F, 0.0F, back);
        vertex(pose, vertices, argb, a, 0.0F, 1.0F, back);
    }

    private static void vertex(PoseStack.Pose pose, VertexConsumer vertices, int argb, Vec3 point, float u, float v, Vec3 normal) {
        vertices.addVertex(pose, (float) point.x, (float) point.y, (float) point.z)
                .setColor(argb)
                .setUv(u, v)
                .setOverlay(OverlayTexture.NO_OVERLAY)
                .setLight(FULL_LIGHT)
                .setNormal(pose, (float) normal.x, (float) normal.y, (float) normal.z);
    }
}
