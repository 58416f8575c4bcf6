/*
 * Draws the storage terminal model only while the block is active. extractRenderState reads FACING
 * and ACTIVE from the block state into ArcaneStorageTerminalRenderState, and submit passes the
 * facing to ArcaneStorageTerminalModelRenderer.renderPlaced with no damage overlay.
 */
package br.com.pritenix.client.machine.render.block;

import br.com.pritenix.machine.block.ArcaneStorageTerminalBlock;
import br.com.pritenix.machine.block.entity.ArcaneStorageTerminalBlockEntity;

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

public final class ArcaneStorageTerminalBlockEntityRenderer
        implements BlockEntityRenderer<ArcaneStorageTerminalBlockEntity, ArcaneStorageTerminalRenderState> {
    /**
     * The provider context is not used, so each instance holds no state.
     */
    public ArcaneStorageTerminalBlockEntityRenderer(BlockEntityRendererProvider.Context ignoredContext) {
    }

    @Override
    public ArcaneStorageTerminalRenderState createRenderState() {
        return new ArcaneStorageTerminalRenderState();
    }

    @Override
    public void extractRenderState(
            ArcaneStorageTerminalBlockEntity terminal,
            ArcaneStorageTerminalRenderState state,
            float partialTick,
            Vec3 cameraPosition,
            ModelFeatureRenderer.@Nullable CrumblingOverlay breakProgress
    ) {
        BlockEntityRenderer.super.extractRenderState(terminal, state, partialTick, cameraPosition, breakProgress);
        BlockState blockState = terminal.getBlockState();
        // hasProperty guards the read, so a block state without FACING falls back to NORTH instead
        // of failing in getValue.
        state.facing = blockState.hasProperty(ArcaneStorageTerminalBlock.FACING)
                ? blockState.getValue(ArcaneStorageTerminalBlock.FACING)
                : Direction.NORTH;
        // The short-circuit means a block state without ACTIVE counts as inactive, and getValue is
        // only called when the property exists.
        state.active = blockState.hasProperty(ArcaneStorageTerminalBlock.ACTIVE)
                && blockState.getValue(ArcaneStorageTerminalBlock.ACTIVE);
    }

    @Override
    public void submit(
            ArcaneStorageTerminalRenderState state,
            PoseStack poseStack,
            SubmitNodeCollector collector,
            CameraRenderState ignoredCamera
    ) {
        // An inactive terminal submits nothing, so the placed model shows only while ACTIVE is
        // true.
        if (!state.active) {
            return;
        }

        // The pose stack is passed as is, and renderPlaced receives the facing to orient the
        // model.
        ArcaneStorageTerminalModelRenderer.renderPlaced(
                state.facing,
                poseStack,
                collector,
                OverlayTexture.NO_OVERLAY
        );
    }
}
