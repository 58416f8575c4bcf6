/*
 * Copies the entity and its interpolated yaw into a render state, then at submit turns the pose to
 * that yaw, banks it and hands the drawing to the shared glider model renderer. Both turns are
 * popped before the base class draws.
 */
package br.com.pritenix.client.render.entity;

import br.com.pritenix.client.render.ArcaneEntityRenderState;
import br.com.pritenix.client.render.ArcaneGliderModelRenderer;
import br.com.pritenix.entity.ArcaneGliderEntity;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.state.level.CameraRenderState;

/**
 * Draws the glider vehicle turned to its yaw and banked into its turns; the wings, the core and
 * the cast energy come from ArcaneGliderModelRenderer.
 */
public final class ArcaneGliderRenderer extends EntityRenderer<ArcaneGliderEntity, ArcaneEntityRenderState<ArcaneGliderEntity>> {
    public ArcaneGliderRenderer(EntityRendererProvider.Context context) {
        super(context);
        // Shadow radius of 0.9 blocks.
        this.shadowRadius = 0.9F;
    }

    @Override
    public ArcaneEntityRenderState<ArcaneGliderEntity> createRenderState() {
        return new ArcaneEntityRenderState<>();
    }

    @Override
    public void extractRenderState(ArcaneGliderEntity entity, ArcaneEntityRenderState<ArcaneGliderEntity> state, float partialTicks) {
        super.extractRenderState(entity, state, partialTicks);
        state.entity = entity;
        state.yaw = entity.getYRot(partialTicks);
    }

    @Override
    public void submit(ArcaneEntityRenderState<ArcaneGliderEntity> state, PoseStack matrices, SubmitNodeCollector submitNodeCollector, CameraRenderState camera) {
        ArcaneGliderEntity entity = state.entity;
        matrices.pushPose();
        // The model is authored facing the other way, like the mobs' models.
        matrices.mulPose(Axis.YP.rotationDegrees(180.0F - state.yaw));
        // Applied after the yaw turn, so the bank rolls about the glider's own forward axis rather
        // than the world's Z axis, and it follows the partial tick like the yaw.
        matrices.mulPose(Axis.ZP.rotationDegrees(entity.getRenderBank(state.partialTick)));
        // The light sampled into the state is passed on to the model.
        ArcaneGliderModelRenderer.renderVehicle(entity, state.partialTick, matrices, submitNodeCollector, state.lightCoords);
        matrices.popPose();
        super.submit(state, matrices, submitNodeCollector, camera);
    }
}
