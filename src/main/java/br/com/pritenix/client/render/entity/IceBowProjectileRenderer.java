/*
 * Draws the ice bow shot each frame. extractRenderState copies the entity and its interpolated yaw
 * into the render state, and submit reads them back to turn the pose stack along the shot's
 * velocity and emit four glowing cuboids. All of that drawing sits inside one push and pop pair,
 * so the turned pose does not reach the base renderer's submit that follows.
 */
package br.com.pritenix.client.render.entity;

import br.com.pritenix.client.render.ArcaneEntityRenderState;
import br.com.pritenix.client.render.ArcaneGliderModelRenderer;
import br.com.pritenix.client.render.ArcaneRenderSubmission;
import br.com.pritenix.entity.IceBowProjectileEntity;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.client.renderer.texture.OverlayTexture;

/**
 * Draws the ice bow's shot as a frost arrow along its flight: a pale shaft, a white head and two
 * fins at the back.
 */
public final class IceBowProjectileRenderer extends EntityRenderer<IceBowProjectileEntity, ArcaneEntityRenderState<IceBowProjectileEntity>> {
    /**
     * A zero shadowRadius casts no ground shadow under the shot.
     */
    public IceBowProjectileRenderer(EntityRendererProvider.Context context) {
        super(context);
        this.shadowRadius = 0.0F;
    }

    @Override
    public ArcaneEntityRenderState<IceBowProjectileEntity> createRenderState() {
        return new ArcaneEntityRenderState<>();
    }

    @Override
    public void extractRenderState(IceBowProjectileEntity entity, ArcaneEntityRenderState<IceBowProjectileEntity> state, float partialTicks) {
        super.extractRenderState(entity, state, partialTicks);
        // submit reads the entity back from the state for its hitbox height and velocity, so this
        // assignment has to happen before any submit.
        state.entity = entity;
        state.yaw = entity.getYRot(partialTicks);
    }

    @Override
    public void submit(ArcaneEntityRenderState<IceBowProjectileEntity> state, PoseStack poseStack, SubmitNodeCollector submitNodeCollector, CameraRenderState camera) {
        IceBowProjectileEntity entity = state.entity;
        float age = entity.tickCount + state.partialTick;
        poseStack.pushPose();
        // The y offset lifts the shot to the middle of its hitbox before it is turned.
        poseStack.translate(0.0F, entity.getBbHeight() * 0.5F, 0.0F);
        ArcaneCrystalProjectileRenderer.orientToVelocity(poseStack, entity.getDeltaMovement());
        VertexConsumer glow = ArcaneRenderSubmission.deferred(poseStack, submitNodeCollector, ArcaneGliderModelRenderer.EMISSIVE_LAYER);
        // Every cuboid uses a fixed light value instead of state.lightCoords, so the arrow's
        // brightness does not follow the light around it. The shaft is 0.60 long on z and 0.04
        // thick.
        ArcaneGliderModelRenderer.cuboid(poseStack, glow, 15728880, OverlayTexture.NO_OVERLAY, 0.0F, 0.0F, 0.0F, 0.04F, 0.04F, 0.60F, 0xFFB8E8FF);
        // The head is wider than the shaft (0.10 against 0.04) and sits at z 0.32, the end
        // opposite the fins.
        ArcaneGliderModelRenderer.cuboid(poseStack, glow, 15728880, OverlayTexture.NO_OVERLAY, 0.0F, 0.0F, 0.32F, 0.10F, 0.10F, 0.12F, 0xFFE8FBFF);
        for (float side : new float[] {-1.0F, 1.0F}) {
            // side is -1 and then 1, which puts the fins at x -0.05 and 0.05, mirrored about the
            // shaft. At only 0.015 high they are flat blades.
            ArcaneGliderModelRenderer.cuboid(poseStack, glow, 15728880, OverlayTexture.NO_OVERLAY, side * 0.05F, 0.0F, -0.26F, 0.06F, 0.015F, 0.10F, 0xFF7FC8F0);
        }
        poseStack.popPose();
        // This runs after popPose, so the base renderer works in the unturned pose.
        super.submit(state, poseStack, submitNodeCollector, camera);
    }
}
