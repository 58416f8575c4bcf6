/*
 * Draws placed energy batteries through the shared battery model, fed each frame from a render
 * state. extractRenderState copies facing, the stored-energy fraction, a per-face light sample and
 * a world-clock time into EnergyBatteryRenderState. submit passes these to
 * EnergyBatteryModelRenderer.renderPlaced with no damage overlay. There is no active check, so
 * every battery is submitted each frame.
 */
package br.com.pritenix.client.machine.render.block;

import br.com.pritenix.machine.block.EnergyBatteryBlock;
import br.com.pritenix.machine.block.entity.EnergyBatteryBlockEntity;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.feature.ModelFeatureRenderer;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

public final class EnergyBatteryBlockEntityRenderer
        implements BlockEntityRenderer<EnergyBatteryBlockEntity, EnergyBatteryRenderState> {
    /**
     * Nothing is taken from the provider context.
     */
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
            ModelFeatureRenderer.@Nullable CrumblingOverlay breakProgress
    ) {
        BlockEntityRenderer.super.extractRenderState(battery, state, partialTicks, cameraPosition, breakProgress);
        // Follows the super call, so state.lightCoords holds this frame's light when the probe
        // reads it.
        state.lighting.update(battery.getLevel(), battery.getBlockPos(), state.lightCoords);
        Level level = battery.getLevel();
        BlockState blockState = battery.getBlockState();
        // A block state without FACING falls back to north instead of calling getValue for a
        // missing property.
        state.facing = blockState.hasProperty(EnergyBatteryBlock.FACING)
                ? blockState.getValue(EnergyBatteryBlock.FACING)
                : Direction.NORTH;
        state.energyFraction = battery.energyFractionForRender();
        // Time is the world's game time plus the partial tick, for example 1200 + 0.5 = 1200.5,
        // and only the partial tick when the block entity has no level.
        state.time = (level == null ? 0.0F : level.getGameTime()) + partialTicks;
    }

    @Override
    public void submit(
            EnergyBatteryRenderState state,
            PoseStack poseStack,
            SubmitNodeCollector submitNodeCollector,
            CameraRenderState camera
    ) {
        EnergyBatteryModelRenderer.renderPlaced(
                state.facing,
                state.time,
                state.energyFraction,
                poseStack,
                submitNodeCollector,
                state.lighting,
                OverlayTexture.NO_OVERLAY
        );
    }
}
