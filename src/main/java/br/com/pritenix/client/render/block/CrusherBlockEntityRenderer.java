/*
 * Draws the crusher block entity in two steps. extractRenderState copies the facing, an active
 * flag and a wheel animation time from the block entity and its block state into a
 * CrusherRenderState. submit then passes the facing, time and stored light from that state to
 * CrusherModelRenderer.renderPlaced, with no overlay. The renderer keeps no fields, and the
 * context given to the constructor is not read.
 */
package br.com.pritenix.client.render.block;

import br.com.pritenix.neoforge.block.CrusherBlock;
import br.com.pritenix.neoforge.block.entity.CrusherBlockEntity;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.feature.ModelFeatureRenderer;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

public final class CrusherBlockEntityRenderer implements BlockEntityRenderer<CrusherBlockEntity, CrusherRenderState> {

    public CrusherBlockEntityRenderer(BlockEntityRendererProvider.Context context) {
    }

    @Override
    public CrusherRenderState createRenderState() {
        return new CrusherRenderState();
    }

    @Override
    public void extractRenderState(
            CrusherBlockEntity crusher,
            CrusherRenderState state,
            float partialTicks,
            Vec3 cameraPosition,
            ModelFeatureRenderer.@Nullable CrumblingOverlay breakProgress) {
        // The super call fills the shared render-state fields, including lightCoords, which submit
        // later passes on as the model's light.
        BlockEntityRenderer.super.extractRenderState(crusher, state, partialTicks, cameraPosition, breakProgress);
        BlockState blockState = crusher.getBlockState();
        // Falls back to NORTH when the block state has no FACING property, so an unexpected state
        // still draws, just unrotated.
        state.facing = blockState.hasProperty(CrusherBlock.FACING)
                ? blockState.getValue(CrusherBlock.FACING)
                : Direction.NORTH;
        // The flag is false unless the property exists and is true.
        state.active = blockState.hasProperty(CrusherBlock.ACTIVE) && blockState.getValue(CrusherBlock.ACTIVE);
        // CrusherModelRenderer turns this value into the wheel angle, and a time of exactly zero
        // leaves the wheels at rest.
        state.time = crusher.wheelAnimationTime(partialTicks);
    }

    @Override
    public void submit(
            CrusherRenderState state,
            PoseStack poseStack,
            SubmitNodeCollector submitNodeCollector,
            CameraRenderState camera) {
        CrusherModelRenderer.renderPlaced(
                state.facing,
                state.time,
                poseStack,
                submitNodeCollector,
                state.lightCoords,
                OverlayTexture.NO_OVERLAY);
    }
}
