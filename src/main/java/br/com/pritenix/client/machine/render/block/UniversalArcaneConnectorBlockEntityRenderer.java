/*
 * Block entity renderer for the connector. Each frame it copies light from the six neighbours and
 * the block's facing into the render state, then hands them to
 * UniversalArcaneConnectorModelRenderer. Nothing time-based is extracted, so the model is static
 * apart from its light.
 */
package br.com.pritenix.client.machine.render.block;

import br.com.pritenix.machine.block.UniversalArcaneConnectorBlock;
import br.com.pritenix.machine.block.entity.UniversalArcaneConnectorBlockEntity;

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

/** Extracts only facing and light state; the connector has no animation phase. */
public final class UniversalArcaneConnectorBlockEntityRenderer
        implements BlockEntityRenderer<UniversalArcaneConnectorBlockEntity, UniversalArcaneConnectorRenderState> {
    /**
     * The provider context is accepted but not stored.
     */
    public UniversalArcaneConnectorBlockEntityRenderer(BlockEntityRendererProvider.Context context) {
    }

    @Override
    public UniversalArcaneConnectorRenderState createRenderState() {
        return new UniversalArcaneConnectorRenderState();
    }

    @Override
    public void extractRenderState(
            UniversalArcaneConnectorBlockEntity connector,
            UniversalArcaneConnectorRenderState state,
            float partialTicks,
            Vec3 cameraPosition,
            ModelFeatureRenderer.@Nullable CrumblingOverlay breakProgress
    ) {
        // Runs first so the base state fields, including lightCoords, are set before the next line
        // uses lightCoords as the probe's fallback.
        BlockEntityRenderer.super.extractRenderState(
                connector, state, partialTicks, cameraPosition, breakProgress);
        state.lighting.update(connector.getLevel(), connector.getBlockPos(), state.lightCoords);
        BlockState blockState = connector.getBlockState();
        // A block state without the FACING property renders as if facing north.
        state.facing = blockState.hasProperty(UniversalArcaneConnectorBlock.FACING)
                ? blockState.getValue(UniversalArcaneConnectorBlock.FACING)
                : Direction.NORTH;
    }

    @Override
    public void submit(
            UniversalArcaneConnectorRenderState state,
            PoseStack poseStack,
            SubmitNodeCollector submitNodeCollector,
            CameraRenderState camera
    ) {
        // Always drawn without a damage overlay.
        UniversalArcaneConnectorModelRenderer.renderPlaced(
                state.facing, poseStack, submitNodeCollector, state.lighting, OverlayTexture.NO_OVERLAY);
    }
}
