/*
 * Draws the battery's charge display as flat, fully lit emissive geometry: a four-facet crystal
 * diamond with a small cyan core, plus a thin square frame. All of it faces north in block space
 * before being turned to the block's facing. extractRenderState copies the facing, the energy
 * fraction and the game time plus partial ticks. submit derives a brightness from the square root
 * of the charge, scaled by a slow sine pulse, blends every colour between a dim and a bright
 * value, and emits all geometry through one deferred consumer. Nothing is drawn when the stored
 * fraction is at or below 0.001.
 */
package br.com.pritenix.client.render.block;

import br.com.pritenix.client.render.ArcaneRenderSubmission;
import br.com.pritenix.neoforge.block.EnergyBatteryBlock;
import br.com.pritenix.neoforge.block.entity.EnergyBatteryBlockEntity;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.feature.ModelFeatureRenderer;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.Direction;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Mth;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

public final class EnergyBatteryBlockEntityRenderer
        implements BlockEntityRenderer<EnergyBatteryBlockEntity, EnergyBatteryRenderState> {
    private static final Identifier WHITE_TEXTURE =
            Identifier.fromNamespaceAndPath("minecraft", "textures/block/lightning_rod_on.png");
    private static final RenderType EMISSIVE_LAYER = RenderTypes.entityTranslucentEmissive(WHITE_TEXTURE);
    private static final int FULL_LIGHT = 0x00F000F0;
    /**
     * Depths are in blocks from the unrotated north face at z = 0. The crystal sits farther in
     * than the frame halo.
     */
    private static final float CRYSTAL_FRONT_Z = 0.058F;
    private static final float HALO_Z = 0.028F;

    public EnergyBatteryBlockEntityRenderer(BlockEntityRendererProvider.Context context) {
    }

    @Override
    public EnergyBatteryRenderState createRenderState() {
        return new EnergyBatteryRenderState();
    }

    @Override
    public void extractRenderState(
            EnergyBatteryBlockEntity battery,
            EnergyBatteryRenderState state,
            float partialTicks,
            Vec3 cameraPosition,
            ModelFeatureRenderer.@Nullable CrumblingOverlay breakProgress) {
        BlockEntityRenderer.super.extractRenderState(battery, state, partialTicks, cameraPosition, breakProgress);
        Level level = battery.getLevel();
        // FACING is read without a hasProperty check, unlike the crusher renderer.
        state.facing = battery.getBlockState().getValue(EnergyBatteryBlock.FACING);
        state.energyFraction = battery.energyFractionForRender();
        // Adds partial ticks to the game time so the pulse moves smoothly between ticks. With no
        // level, the time is just partialTicks.
        state.time = (level == null ? 0.0F : level.getGameTime()) + partialTicks;
    }

    @Override
    public void submit(
            EnergyBatteryRenderState state,
            PoseStack poseStack,
            SubmitNodeCollector submitNodeCollector,
            CameraRenderState camera) {
        float storedRatio = Mth.clamp(state.energyFraction, 0.0F, 1.0F);
        // Clamping first means a negative fraction also draws nothing, not just an empty battery.
        if (storedRatio <= 0.001F) {
            return;
        }

        // The square root brightens low charge; for example, 25% stored gives a charge of 0.5.
        float charge = (float) Math.sqrt(storedRatio);
        // The pulse swings between 0.92 and 1.00, with one cycle about every 52 ticks (2π / 0.12).
        float pulse = 0.96F + Mth.sin(state.time * 0.12F) * 0.04F;
        float intensity = Mth.clamp(charge * pulse, 0.0F, 1.0F);
        // Each channel blends from its dim to its bright value by intensity. At 0.5 the base
        // colour's red is 74 + 116 * 0.5 = 132 and its alpha is round(107.5) = 108.
        int baseColor = color(lerpChannel(74, 190, intensity), lerpChannel(28, 106, intensity),
                lerpChannel(106, 255, intensity), Math.round(215.0F * intensity));
        int blueFacetColor = color(lerpChannel(68, 129, intensity), lerpChannel(62, 145, intensity),
                lerpChannel(151, 255, intensity), Math.round(230.0F * intensity));
        int roseFacetColor = color(lerpChannel(104, 244, intensity), lerpChannel(31, 112, intensity),
                lerpChannel(116, 226, intensity), Math.round(230.0F * intensity));
        int coreColor = color(lerpChannel(170, 246, intensity), lerpChannel(112, 222, intensity),
                lerpChannel(225, 255, intensity), Math.round(245.0F * intensity));
        int cyanColor = color(lerpChannel(44, 143, intensity), lerpChannel(129, 245, intensity),
                lerpChannel(166, 255, intensity), Math.round(255.0F * intensity));
        // The halo alpha follows the raw stored ratio instead of the square-rooted charge. At full
        // charge and pulse 1 it reaches 90; at 25% it reaches 23.
        int haloColor = color(lerpChannel(84, 205, intensity), lerpChannel(31, 104, intensity),
                lerpChannel(126, 246, intensity), Math.round(90.0F * storedRatio * pulse));

        poseStack.pushPose();
        rotateToFacing(poseStack, state.facing);
        VertexConsumer vertices =
                ArcaneRenderSubmission.deferred(poseStack, submitNodeCollector, EMISSIVE_LAYER);
        // The pose is captured after rotateToFacing, so every vertex below inherits the facing
        // yaw.
        PoseStack.Pose pose = poseStack.last();

        renderCrystalFacets(pose, vertices, baseColor, blueFacetColor, roseFacetColor, coreColor, cyanColor);
        renderFrameHalo(pose, vertices, haloColor);
        poseStack.popPose();
    }

    private static void renderCrystalFacets(
            PoseStack.Pose pose,
            VertexConsumer vertices,
            int baseColor,
            int blueFacetColor,
            int roseFacetColor,
            int coreColor,
            int cyanColor) {
        // The four points form a square tilted around the block centre. Each facet is a triangle
        // from one edge to the centre, which sits 0.001 nearer the north face.
        Point lower = new Point(0.544F, 0.279F, CRYSTAL_FRONT_Z);
        Point left = new Point(0.279F, 0.544F, CRYSTAL_FRONT_Z);
        Point upper = new Point(0.456F, 0.721F, CRYSTAL_FRONT_Z);
        Point right = new Point(0.721F, 0.456F, CRYSTAL_FRONT_Z);
        Point center = new Point(0.5F, 0.5F, CRYSTAL_FRONT_Z - 0.001F);

        emitTriangle(vertices, pose, lower, left, center, baseColor);
        emitTriangle(vertices, pose, left, upper, center, blueFacetColor);
        emitTriangle(vertices, pose, upper, right, center, coreColor);
        emitTriangle(vertices, pose, right, lower, center, roseFacetColor);

        // The cyan core is a smaller tilted square at 0.002 nearer the north face, so it lies in
        // front of the facets for a viewer on that side.
        emitQuad(
                vertices,
                pose,
                new Point(0.516F, 0.383F, CRYSTAL_FRONT_Z - 0.002F),
                new Point(0.383F, 0.516F, CRYSTAL_FRONT_Z - 0.002F),
                new Point(0.484F, 0.617F, CRYSTAL_FRONT_Z - 0.002F),
                new Point(0.617F, 0.484F, CRYSTAL_FRONT_Z - 0.002F),
                0.0F,
                0.0F,
                -1.0F,
                cyanColor);
    }

    private static void renderFrameHalo(PoseStack.Pose pose, VertexConsumer vertices, int color) {
        // The frame spans 3.5 to 12.5 model units on x and y. Four strips of 0.025 blocks form its
        // left, right, bottom and top edges, and the corners are covered by two strips each.
        float min = 0.21875F;
        float max = 0.78125F;
        float thickness = 0.025F;
        float z = HALO_Z;

        emitFrontQuad(vertices, pose, min, min + thickness, min, max, z, color);
        emitFrontQuad(vertices, pose, max - thickness, max, min, max, z, color);
        emitFrontQuad(vertices, pose, min, max, min, min + thickness, z, color);
        emitFrontQuad(vertices, pose, min, max, max - thickness, max, z, color);
    }

    private static void emitFrontQuad(
            VertexConsumer vertices,
            PoseStack.Pose pose,
            float minX,
            float maxX,
            float minY,
            float maxY,
            float z,
            int color) {
        emitQuad(
                vertices,
                pose,
                new Point(minX, minY, z),
                new Point(minX, maxY, z),
                new Point(maxX, maxY, z),
                new Point(maxX, minY, z),
                0.0F,
                0.0F,
                -1.0F,
                color);
    }

    /**
     * The third vertex is emitted twice, so the triangle goes out as a quad with one collapsed
     * edge in the quad-based entity layer.
     */
    private static void emitTriangle(
            VertexConsumer vertices,
            PoseStack.Pose pose,
            Point first,
            Point second,
            Point third,
            int color) {
        emitVertex(vertices, pose, first, 0.0F, 1.0F, 0.0F, 0.0F, -1.0F, color);
        emitVertex(vertices, pose, second, 0.0F, 0.0F, 0.0F, 0.0F, -1.0F, color);
        emitVertex(vertices, pose, third, 1.0F, 0.5F, 0.0F, 0.0F, -1.0F, color);
        emitVertex(vertices, pose, third, 1.0F, 0.5F, 0.0F, 0.0F, -1.0F, color);
    }

    /**
     * The normal is passed in rather than computed; every caller here uses (0, 0, -1), facing
     * north before rotation.
     */
    private static void emitQuad(
            VertexConsumer vertices,
            PoseStack.Pose pose,
            Point first,
            Point second,
            Point third,
            Point fourth,
            float normalX,
            float normalY,
            float normalZ,
            int color) {
        emitVertex(vertices, pose, first, 0.0F, 1.0F, normalX, normalY, normalZ, color);
        emitVertex(vertices, pose, second, 0.0F, 0.0F, normalX, normalY, normalZ, color);
        emitVertex(vertices, pose, third, 1.0F, 0.0F, normalX, normalY, normalZ, color);
        emitVertex(vertices, pose, fourth, 1.0F, 1.0F, normalX, normalY, normalZ, color);
    }

    private static void emitVertex(
            VertexConsumer vertices,
            PoseStack.Pose pose,
            Point point,
            float u,
            float v,
            float normalX,
            float normalY,
            float normalZ,
            int color) {
        // Every vertex is full-bright with no overlay. Only the colour carries the charge, while
        // the UVs are fixed per corner.
        vertices.addVertex(pose, point.x, point.y, point.z)
                .setColor(color)
                .setUv(u, v)
                .setOverlay(OverlayTexture.NO_OVERLAY)
                .setLight(FULL_LIGHT)
                .setNormal(pose, normalX, normalY, normalZ);
    }

    /**
     * Matches the crusher's facing yaw about the block centre, with UP and DOWN left as NORTH.
     */
    private static void rotateToFacing(PoseStack poseStack, Direction facing) {
        float yawDegrees = switch (facing) {
            case EAST -> -90.0F;
            case SOUTH -> 180.0F;
            case WEST -> 90.0F;
            case NORTH, UP, DOWN -> 0.0F;
        };
        poseStack.translate(0.5D, 0.0D, 0.5D);
        poseStack.mulPose(Axis.YP.rotationDegrees(yawDegrees));
        poseStack.translate(-0.5D, 0.0D, -0.5D);
    }

    private static int lerpChannel(int low, int high, float amount) {
        return Math.round(Mth.lerp(amount, low, high));
    }

    private static int color(int red, int green, int blue, int alpha) {
        // Packs ARGB with alpha in the top byte. An alpha above 127 makes the int negative, which
        // does not change the bits.
        return (alpha << 24) | (red << 16) | (green << 8) | blue;
    }

    /**
     * Returning true exempts this block entity from the usual off-screen culling check.
     */
    public boolean shouldRenderOffScreen() {
        return true;
    }

    private record Point(float x, float y, float z) {
    }
}
