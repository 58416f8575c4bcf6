/*
 * Draws the prismatic energy beam each frame. extractRenderState puts the entity in the render
 * state, and submit lifts and turns the pose stack to the shot's velocity, then emits a white core
 * and two twisting strands on the emissive layer. Nested push and pop pairs keep each strand's
 * rotation from reaching the next strand or the base renderer.
 */
package br.com.pritenix.client.render.entity;

import br.com.pritenix.client.render.ArcaneEntityRenderState;
import br.com.pritenix.client.render.ArcaneGliderModelRenderer;
import br.com.pritenix.client.render.ArcaneRenderSubmission;
import br.com.pritenix.entity.PrismaticEnergyBeamEntity;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.util.Mth;

/**
 * Draws the prismatic energy beam as a short bolt along its flight: cyan and violet strands
 * twisting about a white core.
 */
public final class PrismaticEnergyBeamRenderer extends EntityRenderer<PrismaticEnergyBeamEntity, ArcaneEntityRenderState<PrismaticEnergyBeamEntity>> {
    public PrismaticEnergyBeamRenderer(EntityRendererProvider.Context context) {
        super(context);
        this.shadowRadius = 0.0F;
    }

    @Override
    public ArcaneEntityRenderState<PrismaticEnergyBeamEntity> createRenderState() {
        return new ArcaneEntityRenderState<>();
    }

    @Override
    public void extractRenderState(PrismaticEnergyBeamEntity entity, ArcaneEntityRenderState<PrismaticEnergyBeamEntity> state, float partialTicks) {
        super.extractRenderState(entity, state, partialTicks);
        state.entity = entity;
        state.yaw = entity.getYRot(partialTicks);
    }

    @Override
    public void submit(ArcaneEntityRenderState<PrismaticEnergyBeamEntity> state, PoseStack poseStack, SubmitNodeCollector submitNodeCollector, CameraRenderState camera) {
        PrismaticEnergyBeamEntity entity = state.entity;
        // Tick count plus partial tick gives an age that moves smoothly between game ticks. That
        // age drives both the twist and the pulse.
        float age = entity.tickCount + state.partialTick;
        poseStack.pushPose();
        // The y offset lifts the shot to the middle of its hitbox before it is turned.
        poseStack.translate(0.0F, entity.getBbHeight() * 0.5F, 0.0F);
        ArcaneCrystalProjectileRenderer.orientToVelocity(poseStack, entity.getDeltaMovement());
        VertexConsumer glow = ArcaneRenderSubmission.deferred(poseStack, submitNodeCollector, ArcaneGliderModelRenderer.EMISSIVE_LAYER);
        // The core runs 0.90 along z, which is longer than the 0.80 strands around it.
        ArcaneGliderModelRenderer.cuboid(poseStack, glow, 15728880, OverlayTexture.NO_OVERLAY, 0.0F, 0.0F, 0.0F, 0.05F, 0.05F, 0.90F, 0xFFFFFFFF);
        // At 24 degrees per tick the strands make one full turn every 15 ticks (15 × 24 = 360).
        float twist = age * 24.0F;
        for (int strand = 0; strand < 2; strand++) {
            poseStack.pushPose();
            // The rotation is about the z axis that the core runs along. Strand 1 adds 180
            // degrees, so the two strands stay on opposite sides of the core as they twist.
            poseStack.mulPose(Axis.ZP.rotationDegrees(twist + strand * 180.0F));
            // pulse swings between 0.8 and 1.0. Adding the strand index to the phase puts the two
            // strands one radian out of step, so they thin at different moments.
            float pulse = 0.9F + Mth.sin(age * 0.9F + strand) * 0.1F;
            // The 0.06 x offset is applied after the rotation, so it becomes the strand's distance
            // from the core's axis. Strand 0 takes the cyan value and strand 1 the violet one.
            ArcaneGliderModelRenderer.cuboid(poseStack, glow, 15728880, OverlayTexture.NO_OVERLAY, 0.06F, 0.0F, 0.0F, 0.05F * pulse, 0.05F * pulse, 0.80F, strand == 0 ? 0xFF39DCE5 : 0xFF8D4ED0);
            poseStack.popPose();
        }
        poseStack.popPose();
        // This runs after the outer popPose, with the pose stack back as it was passed in.
        super.submit(state, poseStack, submitNodeCollector, camera);
    }
}
