/*
 * Draws the energizer's running effect: a glowing vertical beam with a pulsing aura, three small
 * cubes spiralling upward around it, and the processed item floating and spinning.
 * extractRenderState copies the active flag, facing and effect time, and resolves the item model
 * only while active. submit returns early when inactive and turns the pose to the block's facing.
 * It then builds the beam and cubes by hand as fully lit quads on one translucent emissive layer,
 * while the item goes through its own render state.
 */
package br.com.pritenix.client.machine.render.block;

import br.com.pritenix.client.render.ArcaneRenderSubmission;
import br.com.pritenix.machine.block.EnergizerBlock;
import br.com.pritenix.machine.block.entity.EnergizerBlockEntity;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.feature.ModelFeatureRenderer;
import net.minecraft.client.renderer.item.ItemModelResolver;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.Direction;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Mth;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

public final class EnergizerBlockEntityRenderer implements BlockEntityRenderer<EnergizerBlockEntity, EnergizerRenderState> {
    private static final Identifier WHITE_TEXTURE = Identifier.fromNamespaceAndPath(
            "minecraft",
            "textures/block/lightning_rod_on.png"
    );
    private static final RenderType LAYER = RenderTypes.entityTranslucentEmissive(WHITE_TEXTURE);
    private static final int FULL_LIGHT = 15728880;

    private final ItemModelResolver itemModelResolver;

    public EnergizerBlockEntityRenderer(BlockEntityRendererProvider.Context context) {
        itemModelResolver = context.itemModelResolver();
    }

    @Override
    public EnergizerRenderState createRenderState() {
        return new EnergizerRenderState();
    }

    @Override
    public void extractRenderState(
            EnergizerBlockEntity energizer,
            EnergizerRenderState state,
            float partialTicks,
            Vec3 cameraPosition,
            ModelFeatureRenderer.@Nullable CrumblingOverlay breakProgress
    ) {
        BlockEntityRenderer.super.extractRenderState(energizer, state, partialTicks, cameraPosition, breakProgress);

        BlockState blockState = energizer.getBlockState();
        state.active = blockState.hasProperty(EnergizerBlock.ACTIVE) && blockState.getValue(EnergizerBlock.ACTIVE);
        state.facing = blockState.hasProperty(EnergizerBlock.FACING)
                ? blockState.getValue(EnergizerBlock.FACING)
                : Direction.NORTH;
        state.time = energizer.effectAnimationTime(partialTicks);
        // Cleared before the early returns, so an item resolved on an earlier frame is not drawn
        // once the machine stops or its input empties.
        state.item.clear();
        if (!state.active) {
            return;
        }

        ItemStack visible = energizer.visibleInput();
        if (visible.isEmpty()) {
            return;
        }

        Level level = energizer.getLevel();
        // The block position's hash is passed as the seed, so this block gets the same value every
        // frame.
        itemModelResolver.updateForTopItem(
                state.item,
                visible,
                ItemDisplayContext.FIXED,
                level,
                null,
                energizer.getBlockPos().hashCode()
        );
    }

    @Override
    public void submit(
            EnergizerRenderState state,
            PoseStack poseStack,
            SubmitNodeCollector collector,
            CameraRenderState camera
    ) {
        if (!state.active) {
            return;
        }

        poseStack.pushPose();
        // Turns about the block's vertical centre line, so the offsets below, written for a
        // north-facing block, follow the block's front.
        poseStack.translate(0.5, 0.0, 0.5);
        poseStack.mulPose(Axis.YP.rotationDegrees(rotation(state.facing)));
        poseStack.translate(-0.5, 0.0, -0.5);

        VertexConsumer vertices = ArcaneRenderSubmission.deferred(poseStack, collector, LAYER);
        PoseStack.Pose pose = poseStack.last();
        // pulse swings between 0.64 and 1.0 about every 26 ticks, so the aura alpha, round(128 *
        // pulse), runs from 82 up to 128.
        float pulse = 0.82F + 0.18F * Mth.sin(state.time * 0.24F);
        int aura = withAlpha(0x55DCE7, Math.round(128.0F * pulse));
        // The wide tinted aura and the thin core share one axis from y 0.23 to 0.82; only radius
        // and colour differ.
        renderBeam(pose, vertices, new Vec3(0.50, 0.230, 0.205), new Vec3(0.50, 0.820, 0.205), 0.043, aura);
        renderBeam(pose, vertices, new Vec3(0.50, 0.230, 0.205), new Vec3(0.50, 0.820, 0.205), 0.014, 0xE6D3FAFF);

        for (int index = 0; index < 3; index++) {
            // Each cube starts a third of a cycle after the previous one, and phase % 1.0 carries
            // y from 0.28 up to 0.76, then back, about every 22 ticks. At time 10, cube 0 has
            // phase 0.45 and y = 0.28 + 0.216 = 0.496.
            double phase = state.time * 0.045 + index / 3.0;
            double y = 0.280 + ((phase % 1.0) * 0.480);
            // With three cubes 2.094 radians apart, they sit about evenly around a flat ellipse
            // 0.105 wide in x and 0.025 deep in z.
            double angle = state.time * 0.070 + index * 2.094;
            Vec3 center = new Vec3(
                    0.50 + Math.cos(angle) * 0.105,
                    y,
                    0.205 + Math.sin(angle) * 0.025
            );
            // Only the middle cube, index 1, gets the first colour; the other two share the
            // second.
            renderCube(pose, vertices, center, 0.022, index == 1 ? 0xD355DCE7 : 0xD39A63E8);
        }

        if (!state.item.isEmpty()) {
            // The item bobs by up to 0.025 blocks and spins 4 degrees per tick of effect time.
            double bob = Mth.sin(state.time * 0.15F) * 0.025;
            poseStack.pushPose();
            poseStack.translate(0.50, 0.490 + bob, 0.180);
            poseStack.mulPose(Axis.YP.rotationDegrees(state.time * 4.0F));
            poseStack.scale(0.34F, 0.34F, 0.34F);
            state.item.submit(poseStack, collector, FULL_LIGHT, OverlayTexture.NO_OVERLAY, 0);
            poseStack.popPose();
        }

        // Pops the facing turn pushed at the start. The item's own push and pop above must stay
        // nested inside it.
        poseStack.popPose();
    }

    /**
     * The same angles as the other machine renderers', which turn the north-facing model to the
     * block's front.
     */
    private static float rotation(Direction facing) {
        return switch (facing) {
            case EAST -> -90.0F;
            case SOUTH -> 180.0F;
            case WEST -> 90.0F;
            default -> 0.0F;
        };
    }

    private static void renderBeam(
            PoseStack.Pose pose,
            VertexConsumer vertices,
            Vec3 start,
            Vec3 end,
            double radius,
            int color
    ) {
        // Builds a four-sided prism with no end caps. Two offsets of length radius, perpendicular
        // to the axis and to each other, give four edge lines. For the upward beams here, first is
        // (0, 0, -radius) and second is (-radius, 0, 0).
        Vec3 direction = end.subtract(start).normalize();
        Vec3 first = direction.cross(new Vec3(1.0, 0.0, 0.0));
        // A direction along X makes the first cross product vanish, so Z is used as the helper
        // axis instead.
        if (first.lengthSqr() < 0.00001) {
            first = direction.cross(new Vec3(0.0, 0.0, 1.0));
        }
        first = first.normalize().scale(radius);
        Vec3 second = direction.cross(first).normalize().scale(radius);

        Vec3[] startPoints = {
                start.add(first),
                start.add(second),
                start.subtract(first),
                start.subtract(second)
        };
        Vec3[] endPoints = {
                end.add(first),
                end.add(second),
                end.subtract(first),
                end.subtract(second)
        };

        for (int index = 0; index < 4; index++) {
            int next = (index + 1) % 4;
            quad(pose, vertices, startPoints[index], startPoints[next], endPoints[next], endPoints[index], color);
        }
    }

    /**
     * Axis-aligned cube of half-size radius. Corner names read north or south (z0 or z1), bottom
     * or top (y0 or y1), left or right (x0 or x1).
     */
    private static void renderCube(PoseStack.Pose pose, VertexConsumer vertices, Vec3 center, double radius, int color) {
        double x0 = center.x - radius;
        double x1 = center.x + radius;
        double y0 = center.y - radius;
        double y1 = center.y + radius;
        double z0 = center.z - radius;
        double z1 = center.z + radius;

        Vec3 nbl = new Vec3(x0, y0, z0);
        Vec3 nbr = new Vec3(x1, y0, z0);
        Vec3 ntr = new Vec3(x1, y1, z0);
        Vec3 ntl = new Vec3(x0, y1, z0);
        Vec3 sbl = new Vec3(x0, y0, z1);
        Vec3 sbr = new Vec3(x1, y0, z1);
        Vec3 str = new Vec3(x1, y1, z1);
        Vec3 stl = new Vec3(x0, y1, z1);

        // Corner orders make every normal that quad derives point outward. For this north face,
        // the cross product of (0, 2r, 0) and (2r, 2r, 0) is (0, 0, -4r*r).
        quad(pose, vertices, nbl, ntl, ntr, nbr, color);
        quad(pose, vertices, sbr, str, stl, sbl, color);
        quad(pose, vertices, sbl, stl, ntl, nbl, color);
        quad(pose, vertices, nbr, ntr, str, sbr, color);
        quad(pose, vertices, ntl, stl, str, ntr, color);
        quad(pose, vertices, sbl, nbl, nbr, sbr, color);
    }

    private static void quad(
            PoseStack.Pose pose,
            VertexConsumer vertices,
            Vec3 first,
            Vec3 second,
            Vec3 third,
            Vec3 fourth,
            int color
    ) {
        // The normal comes from the first three points, so the corner order decides which way a
        // quad faces. UVs always span the full 0-1 square.
        Vec3 normal = second.subtract(first).cross(third.subtract(first)).normalize();
        vertex(vertices, pose, first, normal, 0.0F, 1.0F, color);
        vertex(vertices, pose, second, normal, 0.0F, 0.0F, color);
        vertex(vertices, pose, third, normal, 1.0F, 0.0F, color);
        vertex(vertices, pose, fourth, normal, 1.0F, 1.0F, color);
    }

    private static void vertex(
            VertexConsumer vertices,
            PoseStack.Pose pose,
            Vec3 point,
            Vec3 normal,
            float u,
            float v,
            int color
    ) {
        // Every vertex takes the full light value and no overlay, so world light never dims the
        // effect.
        vertices.addVertex(pose, (float) point.x, (float) point.y, (float) point.z)
                .setColor(color)
                .setUv(u, v)
                .setOverlay(OverlayTexture.NO_OVERLAY)
                .setLight(FULL_LIGHT)
                .setNormal(pose, (float) normal.x, (float) normal.y, (float) normal.z);
    }

    private static int withAlpha(int color, int alpha) {
        // Clamps alpha to 0-255 and places it in the top byte above the colour's low 24 bits.
        // withAlpha(0x55DCE7, 128) gives 0x8055DCE7, and an alpha of 300 would clamp to 255.
        return Math.max(0, Math.min(255, alpha)) << 24 | (color & 0xFFFFFF);
    }
}
