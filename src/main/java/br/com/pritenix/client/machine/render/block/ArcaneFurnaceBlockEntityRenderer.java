/*
 * Draws an animated flame inside a lit arcane furnace. extractRenderState copies facing, the LIT
 * flag and a tick-based time from the block into ArcaneFurnaceRenderState, and submit reads only
 * that state. When lit, submit picks a frame from a vertical texture strip, computes small pulse
 * and bob offsets, turns the pose stack toward the facing and sends three crossed translucent
 * emissive quads through ArcaneRenderSubmission.deferred. renderFlamePlane lays out each quad from
 * a center, half-width and yaw, and emitVertex writes each corner at full brightness.
 */
package br.com.pritenix.client.machine.render.block;

import br.com.pritenix.client.render.ArcaneRenderSubmission;
import br.com.pritenix.machine.TechnologyContentIds;
import br.com.pritenix.machine.block.ArcaneFurnaceBlock;
import br.com.pritenix.machine.block.entity.ArcaneFurnaceBlockEntity;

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
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

public final class ArcaneFurnaceBlockEntityRenderer implements BlockEntityRenderer<ArcaneFurnaceBlockEntity, ArcaneFurnaceRenderState> {
    private static final Identifier FLAME_TEXTURE = TechnologyContentIds.id("textures/block/arcane_furnace/arcane_furnace_flame.png");
    private static final RenderType FLAME_LAYER = RenderTypes.entityTranslucentEmissive(FLAME_TEXTURE);
    /**
     * Used as the light of every vertex, so the flame's brightness does not follow the world light
     * around the furnace.
     */
    private static final int FULL_LIGHT = 15_728_880;
    /**
     * Four frames shown for three ticks each, so the animation loops every 12 ticks.
     */
    private static final int FRAME_COUNT = 4;
    private static final float FRAME_TICKS = 3.0F;

    public ArcaneFurnaceBlockEntityRenderer(BlockEntityRendererProvider.Context ignoredContext) {
    }

    @Override
    public ArcaneFurnaceRenderState createRenderState() {
        return new ArcaneFurnaceRenderState();
    }

    @Override
    public void extractRenderState(
            ArcaneFurnaceBlockEntity furnace,
            ArcaneFurnaceRenderState state,
            float partialTick,
            Vec3 cameraPosition,
            ModelFeatureRenderer.@Nullable CrumblingOverlay breakProgress
    ) {
        BlockEntityRenderer.super.extractRenderState(furnace, state, partialTick, cameraPosition, breakProgress);
        BlockState blockState = furnace.getBlockState();
        Level level = furnace.getLevel();
        state.facing = blockState.getValue(ArcaneFurnaceBlock.FACING);
        state.lit = blockState.getValue(ArcaneFurnaceBlock.LIT);
        // Game time plus the partial tick lets the flame move smoothly between ticks. Without a
        // level the time starts at 0.
        state.time = (level == null ? 0.0F : level.getGameTime()) + partialTick;
    }

    @Override
    public void submit(
            ArcaneFurnaceRenderState state,
            PoseStack poseStack,
            SubmitNodeCollector collector,
            CameraRenderState ignoredCamera
    ) {
        // An unlit furnace submits no geometry at all.
        if (!state.lit) {
            return;
        }

        // Animation frame within the vertically stacked flame texture strip.
        int frame = Mth.floor(state.time / FRAME_TICKS) % FRAME_COUNT;
        // Each frame takes a quarter of the V range. At time 7.5, frame = floor(7.5 / 3) % 4 = 2,
        // so V runs from 0.5 to 0.75.
        float minV = frame / (float) FRAME_COUNT;
        float maxV = (frame + 1) / (float) FRAME_COUNT;
        // pulse swings between 0.94 and 1.0 and scales the half-width. rise moves the top edge by
        // up to 0.012, added on two planes and subtracted on the middle one, so the tops bob out
        // of step.
        float pulse = 0.97F + Mth.sin(state.time * 0.33F) * 0.03F;
        float rise = Mth.sin(state.time * 0.21F) * 0.012F;

        // The push and pop pair keeps the facing rotation from carrying over to whatever uses the
        // pose stack next.
        poseStack.pushPose();
        rotateToFacing(poseStack, state.facing);
        VertexConsumer consumer = ArcaneRenderSubmission.deferred(poseStack, collector, FLAME_LAYER);
        // The pose is read after the rotation, so every vertex below carries the furnace's facing.
        PoseStack.Pose pose = poseStack.last();

        // Three planes at yaw 0, 24 and -24 degrees, each a little deeper in Z and fainter (alpha
        // 245, 178, 156), overlap so the flame looks like it has volume.
        renderFlamePlane(consumer, pose, 0.500F, 0.170F, 0.205F * pulse, 0.290F, 0.690F + rise, 0.0F, minV, maxV, color(255, 255, 255, 245));
        renderFlamePlane(consumer, pose, 0.500F, 0.205F, 0.185F * pulse, 0.300F, 0.670F - rise, 24.0F, minV, maxV, color(255, 255, 255, 178));
        renderFlamePlane(consumer, pose, 0.500F, 0.235F, 0.175F * pulse, 0.310F, 0.650F + rise, -24.0F, minV, maxV, color(255, 255, 255, 156));
        poseStack.popPose();
    }

    private static void renderFlamePlane(
            VertexConsumer consumer,
            PoseStack.Pose pose,
            float centerX,
            float centerZ,
            float halfWidth,
            float bottomY,
            float topY,
            float rotationDegrees,
            float minV,
            float maxV,
            int color
    ) {
        // At 0 degrees dx = halfWidth and dz = 0, so the first plane spans x 0.295 to 0.705 with
        // pulse 1, and its normal (sin, 0, -cos) is (0, 0, -1).
        float rotation = rotationDegrees * Mth.DEG_TO_RAD;
        float dx = Mth.cos(rotation) * halfWidth;
        float dz = Mth.sin(rotation) * halfWidth;
        float nx = Mth.sin(rotation);
        float nz = -Mth.cos(rotation);

        // Corners run bottom-left, top-left, top-right, bottom-right. maxV sits at the bottom and
        // minV at the top, so the frame is drawn upright.
        emitVertex(consumer, pose, centerX - dx, bottomY, centerZ - dz, 0.0F, maxV, nx, 0.0F, nz, color);
        emitVertex(consumer, pose, centerX - dx, topY, centerZ - dz, 0.0F, minV, nx, 0.0F, nz, color);
        emitVertex(consumer, pose, centerX + dx, topY, centerZ + dz, 1.0F, minV, nx, 0.0F, nz, color);
        emitVertex(consumer, pose, centerX + dx, bottomY, centerZ + dz, 1.0F, maxV, nx, 0.0F, nz, color);
    }

    private static void emitVertex(
            VertexConsumer consumer,
            PoseStack.Pose pose,
            float x,
            float y,
            float z,
            float u,
            float v,
            float nx,
            float ny,
            float nz,
            int color
    ) {
        // The normal goes through the pose too, so lighting direction follows the facing rotation.
        consumer.addVertex(pose, x, y, z)
                .setColor(color)
                .setUv(u, v)
                .setOverlay(OverlayTexture.NO_OVERLAY)
                .setLight(FULL_LIGHT)
                .setNormal(pose, nx, ny, nz);
    }

    /**
     * Turns the geometry about the block's vertical center line. Translating to (0.5, 0, 0.5),
     * rotating about +Y and translating back keeps the flame inside the block; rotating without
     * the translations would swing it around a corner. UP and DOWN use the NORTH layout.
     */
    private static void rotateToFacing(PoseStack poseStack, Direction facing) {
        float rotation = switch (facing) {
            case EAST -> -90.0F;
            case SOUTH -> 180.0F;
            case WEST -> 90.0F;
            case NORTH, UP, DOWN -> 0.0F;
        };
        poseStack.translate(0.5D, 0.0D, 0.5D);
        poseStack.mulPose(Axis.YP.rotationDegrees(rotation));
        poseStack.translate(-0.5D, 0.0D, -0.5D);
    }

    private static int color(int red, int green, int blue, int alpha) {
        // Packs ARGB with alpha in the top byte. For example, color(255, 255, 255, 245) gives
        // 0xF5FFFFFF.
        return (alpha << 24) | (red << 16) | (green << 8) | blue;
    }
}
