/*
 * Copies what the Arcane Container needs for drawing from its block entity into a reusable render
 * state, then hands that state to the shared model renderer. The game calls createRenderState
 * once, extractRenderState each frame with the block entity and partial tick, and submit
 * afterwards with only the state. Anything submit draws must therefore be copied first. Facing,
 * lift offset and the light probe, which submit reads, are all filled during extraction.
 */
package br.com.pritenix.client.machine.render.block;

import br.com.pritenix.machine.block.ArcaneContainerBlock;
import br.com.pritenix.machine.block.entity.ArcaneContainerBlockEntity;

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

/**
 * Arcane Container block-entity renderer; draws the model facing the block and with its lift offset.
 */
public final class ArcaneContainerBlockEntityRenderer
        implements BlockEntityRenderer<ArcaneContainerBlockEntity, ArcaneContainerRenderState> {
    /**
     * The context is not used, and the renderer keeps no fields, so one instance can serve every
     * container.
     */
    public ArcaneContainerBlockEntityRenderer(BlockEntityRendererProvider.Context context) {
    }

    @Override
    public ArcaneContainerRenderState createRenderState() {
        return new ArcaneContainerRenderState();
    }

    @Override
    public void extractRenderState(
            ArcaneContainerBlockEntity container,
            ArcaneContainerRenderState state,
            float partialTick,
            Vec3 cameraPos,
            ModelFeatureRenderer.@Nullable CrumblingOverlay crumblingOverlay) {
        // The super call fills the base state, including lightCoords, which the probe update on
        // the next line reads, so it must run first.
        BlockEntityRenderer.super.extractRenderState(container, state, partialTick, cameraPos, crumblingOverlay);
        state.lighting.update(container.getLevel(), container.getBlockPos(), state.lightCoords);
        BlockState blockState = container.getBlockState();
        // Falls back to NORTH when the current block state lacks FACING, instead of letting
        // getValue throw.
        state.facing = blockState.hasProperty(ArcaneContainerBlock.FACING)
                ? blockState.getValue(ArcaneContainerBlock.FACING)
                : Direction.NORTH;
        // Sampled at this frame's partialTick; submit applies it as a Y translation of the lift
        // cubes.
        state.liftOffset = container.liftOffset(partialTick);
    }

    @Override
    public void submit(
            ArcaneContainerRenderState state,
            PoseStack poseStack,
            SubmitNodeCollector submitNodeCollector,
            CameraRenderState camera) {
        ArcaneContainerModelRenderer.renderPlaced(
                state.facing,
                state.liftOffset,
                poseStack,
                submitNodeCollector,
                state.lighting,
                OverlayTexture.NO_OVERLAY);
    }
}
