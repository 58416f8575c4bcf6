/*
 * Draws a spinning, faceted fireball that points along the projectile's motion. submit orients the
 * pose to the velocity, lifts it slightly, spins it about its forward Z axis and scales it with a
 * pulse. It then draws three closed shapes: an opaque cutout shell, a translucent aura that
 * rotates against the shell, and a bright core that pulses in size. Each shape is built from
 * octagonal rings returned by ring() at fixed Z stations. These rings are joined to one another
 * and to a point at each end by quads and triangles, with triangles sent as quads whose last
 * vertex repeats. Nested pushPose and popPose calls keep the aura's extra rotation and the core's
 * scale from reaching the other parts.
 */
package br.com.pritenix.client.render.entity;

import br.com.pritenix.client.render.ArcaneEntityRenderState;
import br.com.pritenix.client.render.ArcaneRenderSubmission;
import br.com.pritenix.entity.ArcaneFireballProjectileEntity;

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
import net.minecraft.resources.Identifier;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

public final class ArcaneFireballProjectileRenderer extends EntityRenderer<ArcaneFireballProjectileEntity, ArcaneEntityRenderState<ArcaneFireballProjectileEntity>> {
    private static final Identifier WHITE_TEXTURE = Identifier.fromNamespaceAndPath(
            "minecraft",
            "textures/block/lightning_rod_on.png");
    /**
     * The shell goes to a cutout layer, while the aura and core share one translucent emissive
     * layer.
     */
    private static final RenderType SHELL_LAYER = RenderTypes.entityCutout(WHITE_TEXTURE);
    private static final RenderType GLOW_LAYER = RenderTypes.entityTranslucentEmissive(WHITE_TEXTURE);
    /**
     * At 24 degrees per tick the shell completes a turn every 15 ticks.
     */
    private static final float SPIN_DEGREES_PER_TICK = 24.0F;
    /**
     * Every ring has eight points, so each band around the body has eight faces.
     */
    private static final int SIDES = 8;
    /**
     * Packed colours used as vertex colours. shellColor maps ring positions onto the FIRE_*
     * values, and the aura alternates its AURA_* values by face index.
     */
    private static final int FIRE_WHITE = -2096;
    private static final int FIRE_YELLOW = -10163;
    private static final int FIRE_GOLD = -22241;
    private static final int FIRE_ORANGE = -693738;
    private static final int FIRE_RED = -2541038;
    private static final int FIRE_DARK = -8446453;
    private static final int AURA_YELLOW = -1593842326;
    private static final int AURA_ORANGE = -2130736346;
    private static final int AURA_RED = 1625637144;

    public ArcaneFireballProjectileRenderer(EntityRendererProvider.Context context) {
        super(context);
        this.shadowRadius = 0.0F;
    }

    @Override
    public ArcaneEntityRenderState<ArcaneFireballProjectileEntity> createRenderState() {
        return new ArcaneEntityRenderState<>();
    }

    @Override
    public void extractRenderState(
            ArcaneFireballProjectileEntity entity,
            ArcaneEntityRenderState<ArcaneFireballProjectileEntity> state,
            float partialTicks) {
        super.extractRenderState(entity, state, partialTicks);
        state.entity = entity;
        state.yaw = entity.getYRot(partialTicks);
    }

    @Override
    public void submit(
            ArcaneEntityRenderState<ArcaneFireballProjectileEntity> state,
            PoseStack matrices,
            SubmitNodeCollector submitNodeCollector,
            CameraRenderState camera) {
        ArcaneFireballProjectileEntity entity = state.entity;
        float yaw = state.yaw;
        float tickDelta = state.partialTick;
        int light = state.lightCoords;

        matrices.pushPose();
        float age = entity.tickCount + tickDelta;
        float spin = age * SPIN_DEGREES_PER_TICK;
        // Pulses vary between 0.945 and 1.055 across the body and between 0.965 and 1.035
        // vertically, with the vertical pulse 1.7 radians out of phase. The core pulse spans 0.9
        // to 1.1 at its own rate.
        float shellPulse = 1.0F + Mth.sin(age * 0.62F) * 0.055F;
        float verticalPulse = 1.0F + Mth.sin(age * 0.62F + 1.7F) * 0.035F;
        float corePulse = 1.0F + Mth.sin(age * 0.88F) * 0.1F;

        // Rotates so that local +Z, where the nose points sit, follows the direction of travel;
        // spinning about ZP below then rolls the fireball around that direction.
        orientToVelocity(matrices, entity.getDeltaMovement());
        matrices.translate(0.0, 0.06, 0.0);
        matrices.mulPose(Axis.ZP.rotationDegrees(spin));
        // A base scale of 0.76 times the pulse, so the shell's width swings between about 0.718
        // and 0.802 of its model size.
        matrices.scale(0.76F * shellPulse, 0.76F * verticalPulse, 0.76F * shellPulse);

        VertexConsumer shell = ArcaneRenderSubmission.deferred(matrices, submitNodeCollector, SHELL_LAYER);
        renderShell(matrices, shell, 15728880, OverlayTexture.NO_OVERLAY);

        // The glow consumer serves both aura and core, but each vertex is transformed by the pose
        // entry taken inside each render method. So the aura still gets its own rotation and the
        // core its own scale.
        VertexConsumer glow = ArcaneRenderSubmission.deferred(matrices, submitNodeCollector, GLOW_LAYER);
        matrices.pushPose();
        // Turning back by 1.35 times the spin leaves the aura at -0.35 times spin overall. At age
        // 10 the shell sits at 240 degrees and the aura at -84 degrees.
        matrices.mulPose(Axis.ZP.rotationDegrees(-spin * 1.35F));
        renderAura(matrices, glow, 15728880, OverlayTexture.NO_OVERLAY);
        matrices.popPose();

        matrices.pushPose();
        matrices.scale(corePulse, corePulse, corePulse);
        renderCore(matrices, glow, 15728880, OverlayTexture.NO_OVERLAY);
        matrices.popPose();

        matrices.popPose();
        super.submit(state, matrices, submitNodeCollector, camera);
    }

    private static void orientToVelocity(PoseStack matrices, Vec3 velocity) {
        // With a speed below 0.001 the direction is unreliable, so the pose keeps its current
        // orientation.
        if (velocity.lengthSqr() < 1.0E-6) {
            return;
        }
        double horizontal = Math.sqrt(velocity.x * velocity.x + velocity.z * velocity.z);
        // Yaw is atan2(x, z), so motion along +X gives 90 degrees and turns +Z onto +X.
        float yaw = (float) Math.toDegrees(Mth.atan2(velocity.x, velocity.z));
        float pitch = (float) Math.toDegrees(Mth.atan2(velocity.y, horizontal));
        matrices.mulPose(Axis.YP.rotationDegrees(yaw));
        // Pitch is negated because a positive X rotation tips +Z downward. With -pitch the nose
        // rises when the projectile climbs.
        matrices.mulPose(Axis.XP.rotationDegrees(-pitch));
    }

    private static void renderShell(PoseStack matrices, VertexConsumer vertices, int light, int overlay) {
        Point tail = new Point(0.000F, 0.000F, -0.340F);
        Point nose = new Point(0.000F, 0.000F, 0.320F);
        // Three rings at increasing Z give a body that is narrow at the rear, widest in the middle
        // and slightly narrower at the front. The 22.5 degree offsets on the rear and front rings
        // stagger their corners against the middle ring.
        Point[] rear = ring(0.145F, -0.160F, 22.5F, 0.080F);
        Point[] middle = ring(0.245F, 0.015F, 0.0F, 0.060F);
        Point[] front = ring(0.195F, 0.190F, 22.5F, 0.050F);
        PoseStack.Pose entry = matrices.last();

        for (int index = 0; index < SIDES; index++) {
            int next = (index + 1) % SIDES;
            // The tail triangle lists rear[next] before rear[index], reversing the nose triangle's
            // order, so its normal faces backward while the nose faces forward.
            emitTriangle(
                    vertices,
                    entry,
                    light,
                    overlay,
                    shellColor(index + 4),
                    tail,
                    rear[next],
                    rear[index]);
            // The offsets added to index shift the palette by one step per band. shellColor wraps
            // any int with floorMod, so index + 4 reaching 11 maps to case 3.
            emitQuad(
                    vertices,
                    entry,
                    light,
                    overlay,
                    shellColor(index + 3),
                    rear[index],
                    rear[next],
                    middle[next],
                    middle[index]);
            emitQuad(
                    vertices,
                    entry,
                    light,
                    overlay,
                    shellColor(index),
                    middle[index],
                    middle[next],
                    front[next],
                    front[index]);
            emitTriangle(
                    vertices,
                    entry,
                    light,
                    overlay,
                    shellColor(index + 1),
                    front[index],
                    front[next],
                    nose);
        }

        // One extra yellow facet with fixed coordinates, drawn once after the loop, sits near the
        // top front of the shell.
        emitTriangle(
                vertices,
                entry,
                light,
                overlay,
                FIRE_YELLOW,
                new Point(0.000F, 0.070F, 0.285F),
                new Point(-0.070F, 0.020F, 0.190F),
                new Point(0.070F, 0.020F, 0.190F));
    }
    private static void renderAura(PoseStack matrices, VertexConsumer vertices, int light, int overlay) {
        // The aura repeats the shell's layout but is slightly longer and wider. Its ring offsets
        // are swapped relative to the shell's, so the two sets of facets do not line up.
        Point tail = new Point(0.000F, 0.000F, -0.390F);
        Point nose = new Point(0.000F, 0.000F, 0.370F);
        Point[] rear = ring(0.180F, -0.180F, 0.0F, 0.040F);
        Point[] middle = ring(0.285F, 0.015F, 22.5F, 0.035F);
        Point[] front = ring(0.225F, 0.220F, 0.0F, 0.030F);
        PoseStack.Pose entry = matrices.last();

        for (int index = 0; index < SIDES; index++) {
            int next = (index + 1) % SIDES;
            // Colours alternate by face: red on even rear faces, orange on odd ones, and yellow on
            // every third middle face.
            int rearColor = index % 2 == 0 ? AURA_RED : AURA_ORANGE;
            int middleColor = index % 3 == 0 ? AURA_YELLOW : AURA_ORANGE;
            emitTriangle(
                    vertices,
                    entry,
                    light,
                    overlay,
                    rearColor,
                    tail,
                    rear[next],
                    rear[index]);
            emitQuad(
                    vertices,
                    entry,
                    light,
                    overlay,
                    rearColor,
                    rear[index],
                    rear[next],
                    middle[next],
                    middle[index]);
            emitQuad(
                    vertices,
                    entry,
                    light,
                    overlay,
                    middleColor,
                    middle[index],
                    middle[next],
                    front[next],
                    front[index]);
            emitTriangle(
                    vertices,
                    entry,
                    light,
                    overlay,
                    AURA_YELLOW,
                    front[index],
                    front[next],
                    nose);
        }
    }

    private static void renderCore(PoseStack matrices, VertexConsumer vertices, int light, int overlay) {
        Point back = new Point(0.000F, 0.000F, -0.160F);
        Point front = new Point(0.000F, 0.000F, 0.200F);
        // Zero irregularity makes this a regular octagon of radius 0.105, which two cones share:
        // one back to z -0.16 and one forward to z 0.2.
        Point[] ring = ring(0.105F, 0.020F, 30.0F, 0.0F);
        PoseStack.Pose entry = matrices.last();

        for (int index = 0; index < SIDES; index++) {
            int next = (index + 1) % SIDES;
            // Only the rear cone alternates white and yellow; the front cone is all white.
            int color = index % 2 == 0 ? FIRE_WHITE : FIRE_YELLOW;
            emitTriangle(vertices, entry, light, overlay, color, back, ring[next], ring[index]);
            emitTriangle(vertices, entry, light, overlay, FIRE_WHITE, ring[index], ring[next], front);
        }
    }

    private static Point[] ring(float radius, float z, float offsetDegrees, float irregularity) {
        Point[] points = new Point[SIDES];
        for (int index = 0; index < SIDES; index++) {
            // The eight points are 45 degrees apart, starting at the given offset.
            double angle = Math.toRadians(offsetDegrees + index * (360.0 / SIDES));
            // The radius jitter depends only on the index and z, not on age, so each ring keeps
            // the same uneven outline every frame. For example, middle ring index 0 gets 1 +
            // sin(0.105) * 0.06, which is about 1.0063, giving a radius of about 0.2465.
            float variation = 1.0F + Mth.sin(index * 2.19F + z * 7.0F) * irregularity;
            float variedRadius = radius * variation;
            // Rings lie in the XY plane at a fixed z, so z is the axis that runs from tail to
            // nose.
            points[index] = new Point(
                    (float) Math.cos(angle) * variedRadius,
                    (float) Math.sin(angle) * variedRadius,
                    z);
        }
        return points;
    }

    private static int shellColor(int index) {
        // floorMod keeps negative or large indices inside 0 to 7. The palette runs yellow, gold,
        // orange, red, dark, then back up, so neighbouring faces shade gradually.
        return switch (Math.floorMod(index, SIDES)) {
            case 0 -> FIRE_YELLOW;
            case 1 -> FIRE_GOLD;
            case 2 -> FIRE_ORANGE;
            case 3 -> FIRE_RED;
            case 4 -> FIRE_DARK;
            case 5 -> FIRE_RED;
            case 6 -> FIRE_ORANGE;
            default -> FIRE_GOLD;
        };
    }

    private static void emitTriangle(
            VertexConsumer vertices,
            PoseStack.Pose entry,
            int light,
            int overlay,
            int color,
            Point first,
            Point second,
            Point third) {
        Normal normal = normal(first, second, third);
        // The layers take quads, so the last vertex is repeated to form a degenerate quad.
        emitVertex(vertices, entry, light, overlay, color, first, 0.5F, 0.0F, normal);
        emitVertex(vertices, entry, light, overlay, color, second, 0.0F, 1.0F, normal);
        emitVertex(vertices, entry, light, overlay, color, third, 1.0F, 1.0F, normal);
        emitVertex(vertices, entry, light, overlay, color, third, 1.0F, 1.0F, normal);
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
        // The normal comes from the first three corners, which always differ, so repeating the
        // fourth vertex in emitTriangle does not affect it.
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
     * Takes the cross product of (second - first) and (third - first) and normalises it. Vertex
     * order therefore decides which side the face's normal points to.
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
        // A zero-area face falls back to an upward normal instead of dividing by zero.
        return length < 1.0E-6F ? new Normal(0.0F, 1.0F, 0.0F) : new Normal(x / length, y / length, z / length);
    }

    /**
     * Returns the same texture the layers are built on, so nothing here depends on entity state.
     */
    public Identifier getTextureLocation(ArcaneFireballProjectileEntity entity) {
        return WHITE_TEXTURE;
    }

    private record Point(float x, float y, float z) {
    }

    private record Normal(float x, float y, float z) {
    }
}
