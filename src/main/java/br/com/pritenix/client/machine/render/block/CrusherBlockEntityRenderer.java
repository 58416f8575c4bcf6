/*
 * Feeds the crusher's block state and animation clock into a render state, then draws the shared
 * crusher model from that state while the machine runs. extractRenderState runs first each frame.
 * It copies the facing, the active flag, the roller time and a per-face light sample into
 * CrusherRenderState. submit then reads only that state, never the block entity. An inactive
 * crusher submits nothing through this renderer.
 */
package br.com.pritenix.client.machine.render.block;

import br.com.pritenix.machine.block.CrusherBlock;
import br.com.pritenix.machine.block.entity.CrusherBlockEntity;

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
    /**
     * The provider context is accepted, but nothing is taken from it.
     */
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
            ModelFeatureRenderer.@Nullable CrumblingOverlay breakProgress
    ) {
        // Runs before the probe update because state.lightCoords, passed on the next line, is one
        // of the base fields this call fills for the current frame.
        BlockEntityRenderer.super.extractRenderState(crusher, state, partialTicks, cameraPosition, breakProgress);
        state.lighting.update(crusher.getLevel(), crusher.getBlockPos(), state.lightCoords);
        BlockState blockState = crusher.getBlockState();
        // A block state without FACING or ACTIVE falls back to north and inactive, so getValue is
        // never asked for a property the block lacks.
        state.facing = blockState.hasProperty(CrusherBlock.FACING)
                ? blockState.getValue(CrusherBlock.FACING)
                : Direction.NORTH;
        state.active = blockState.hasProperty(CrusherBlock.ACTIVE) && blockState.getValue(CrusherBlock.ACTIVE);
        // This value reaches the model as the roller time, where it is multiplied by the roller
        // speed.
        state.time = crusher.wheelAnimationTime(partialTicks);
    }

    @Override
    public void submit(
            CrusherRenderState state,
            PoseStack poseStack,
            SubmitNodeCollector submitNodeCollector,
            CameraRenderState camera
    ) {
        // Past this check active is always true, so renderPlaced below always submits the emissive
        // pass as well.
        if (!state.active) {
            return;
        }
        CrusherModelRenderer.renderPlaced(
                state.facing,
                state.time,
                state.active,
                poseStack,
                submitNodeCollector,
                state.lighting,
                OverlayTexture.NO_OVERLAY
        );
    }
}
