/*
 * Renders the sonic fist shot on the client. extractRenderState copies the entity and its
 * interpolated yaw into the shared render state. submit reads that entity back, centres on its
 * hitbox, turns to face along its velocity and draws a full-bright core cuboid. It then draws four
 * fragments circling the core, whose distance and opacity cycle with a 10-tick pulse taken from
 * the entity's age plus the partial tick. All of this geometry goes into one deferred emissive
 * consumer.
 */
package br.com.pritenix.client.render.entity;

import br.com.pritenix.client.render.ArcaneEntityRenderState;
import br.com.pritenix.client.render.ArcaneGliderModelRenderer;
import br.com.pritenix.client.render.ArcaneRenderSubmission;
import br.com.pritenix.entity.SonicFistProjectileEntity;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.client.renderer.texture.OverlayTexture;

/**
 * Draws the sonic fist as a bright knuckle of force with a ring of four shock fragments around it,
 * widening and fading back over each 10-tick pulse.
 */
public final class SonicFistProjectileRenderer extends EntityRenderer<SonicFistProjectileEntity, ArcaneEntityRenderState<SonicFistProjectileEntity>> {
    public SonicFistProjectileRenderer(EntityRendererProvider.Context context) {
        super(context);
        // A zero radius means no ground shadow is drawn under the glowing shot.
        this.shadowRadius = 0.0F;
    }

    @Override
    public ArcaneEntityRenderState<SonicFistProjectileEntity> createRenderState() {
        return new ArcaneEntityRenderState<>();
    }

    @Override
    public void extractRenderState(SonicFistProjectileEntity entity, ArcaneEntityRenderState<SonicFistProjectileEntity> state, float partialTicks) {
        super.extractRenderState(entity, state, partialTicks);
        state.entity = entity;
        state.yaw = entity.getYRot(partialTicks);
    }

    @Override
    public void submit(ArcaneEntityRenderState<SonicFistProjectileEntity> state, PoseStack poseStack, SubmitNodeCollector submitNodeCollector, CameraRenderState camera) {
        SonicFistProjectileEntity entity = state.entity;
        // Adding the partial tick keeps the spin and pulse smooth between game ticks.
        float age = entity.tickCount + state.partialTick;
        poseStack.pushPose();
        // The y offset lifts the shot to the middle of its hitbox before it is turned.
        poseStack.translate(0.0F, entity.getBbHeight() * 0.5F, 0.0F);
        ArcaneCrystalProjectileRenderer.orientToVelocity(poseStack, entity.getDeltaMovement());
        VertexConsumer glow = ArcaneRenderSubmission.deferred(poseStack, submitNodeCollector, ArcaneGliderModelRenderer.EMISSIVE_LAYER);
        // 15728880 is the same full-light value that RitualVfx holds as FULL_LIGHT, so the core
        // glows regardless of world light.
        ArcaneGliderModelRenderer.cuboid(poseStack, glow, 15728880, OverlayTexture.NO_OVERLAY, 0.0F, 0.0F, 0.0F, 0.22F, 0.18F, 0.18F, 0xFFE0F4FF);
        // The pulse runs from 0 up to just under 1 every 10 ticks. At age 23.5 it is 3.5 / 10 =
        // 0.35, giving a radius of 0.237 and an alpha of (int) (255 * 0.72) = 183. Across a cycle
        // the radius grows from 0.16 to nearly 0.38 while the alpha falls from 255 to just above
        // 51.
        float pulse = age % 10.0F / 10.0F;
        float radius = 0.16F + pulse * 0.22F;
        int alpha = (int) (255.0F * (1.0F - pulse * 0.8F));
        for (int fragment = 0; fragment < 4; fragment++) {
            poseStack.pushPose();
            // The four fragments sit 90 degrees apart, and the whole ring spins 6 degrees per
            // tick, one full turn every 60 ticks.
            poseStack.mulPose(Axis.ZP.rotationDegrees(fragment * 90.0F + age * 6.0F));
            // The alpha stays within 0..255, so shifting it left by 24 fills only the top byte
            // above the 0x7FD8FF colour.
            ArcaneGliderModelRenderer.cuboid(poseStack, glow, 15728880, OverlayTexture.NO_OVERLAY, 0.0F, radius, -0.06F, 0.16F, 0.03F, 0.04F, alpha << 24 | 0x7FD8FF);
            poseStack.popPose();
        }
        // The pose is popped before super.submit, so the base renderer starts from the pose it was
        // given.
        poseStack.popPose();
        super.submit(state, poseStack, submitNodeCollector, camera);
    }
}
