/*
 * Draws a rupture fragment entity as a spinning stack of two dark solid slabs with a glowing core
 * and four tilted glowing prongs. extractRenderState stores the entity in the shared render state,
 * and submit reads it back to derive spin, pulse and colour from its age, fragment index and armed
 * flag. Solid parts go to the glider renderer's solid layer and glowing parts to its emissive
 * layer, all inside one Y-rotated pose that is popped before super.submit.
 */
package br.com.pritenix.client.render.entity;

import br.com.pritenix.client.render.ArcaneEntityRenderState;
import br.com.pritenix.client.render.ArcaneGliderModelRenderer;
import br.com.pritenix.client.render.ArcaneRenderSubmission;
import br.com.pritenix.entity.RuptureFragmentEntity;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Mth;

public final class RuptureFragmentRenderer extends EntityRenderer<RuptureFragmentEntity, ArcaneEntityRenderState<RuptureFragmentEntity>> {
    public RuptureFragmentRenderer(EntityRendererProvider.Context context) {
        super(context);
        this.shadowRadius = 0.25f;
    }

    @Override
    public ArcaneEntityRenderState<RuptureFragmentEntity> createRenderState() {
        return new ArcaneEntityRenderState<>();
    }

    @Override
    public void extractRenderState(RuptureFragmentEntity entity, ArcaneEntityRenderState<RuptureFragmentEntity> state, float partialTicks) {
        super.extractRenderState(entity, state, partialTicks);
        state.entity = entity;
        state.yaw = entity.getYRot(partialTicks);
    }

    @Override
    public void submit(
            ArcaneEntityRenderState<RuptureFragmentEntity> state,
            PoseStack poseStack,
            SubmitNodeCollector submitNodeCollector,
            CameraRenderState cameraState
    ) {
        RuptureFragmentEntity entity = state.entity;
        float bodyYaw = state.yaw;
        float partialTick = state.partialTick;
        int packedLight = state.lightCoords;
        float age = entity.tickCount + partialTick;
        // Fragments are offset 40° per index, then turn 2.2° per tick when armed or 0.7° per tick
        // otherwise; e.g. index 1 armed at age 10 sits at 62°.
        float spin = entity.getFragmentIndex() * 40.0f + age * (entity.isArmed() ? 2.2f : 0.7f);

        poseStack.pushPose();
        poseStack.mulPose(Axis.YP.rotationDegrees(spin));

        VertexConsumer solid = ArcaneRenderSubmission.deferred(poseStack, submitNodeCollector, ArcaneGliderModelRenderer.SOLID_LAYER);
        ArcaneGliderModelRenderer.cuboid(poseStack, solid, packedLight, OverlayTexture.NO_OVERLAY, 0.0f, 0.04f, 0.0f, 0.42f, 0.08f, 0.42f, 0xff211b2d);
        ArcaneGliderModelRenderer.cuboid(poseStack, solid, packedLight, OverlayTexture.NO_OVERLAY, 0.0f, 0.11f, 0.0f, 0.22f, 0.10f, 0.22f, 0xff4c2a63);

        VertexConsumer glow = ArcaneRenderSubmission.deferred(poseStack, submitNodeCollector, ArcaneGliderModelRenderer.EMISSIVE_LAYER);
        // armed fragments pulse, unarmed ones grow in over their first ticks
        float pulse = entity.isArmed() ? 0.92f + Mth.sin(age * 0.9f) * 0.08f : Mth.clamp(age / 12.0f, 0.25f, 0.85f);
        // Unarmed growth is clamped to 0.25..0.85, so age 6 gives 0.5 and the cap is reached near
        // age 10.2; index 1 gets one colour and every other index the other.
        int color = entity.getFragmentIndex() == 1 ? 0xffac68ef : 0xff54eaf1;
        // The core's last three numeric arguments are multiplied by pulse, so it swells and
        // shrinks with it.
        ArcaneGliderModelRenderer.cuboid(poseStack, glow, 15728880, OverlayTexture.NO_OVERLAY, 0.0f, 0.17f, 0.0f, 0.11f * pulse, 0.18f * pulse, 0.11f * pulse, color);

        // Four prongs at 90° steps are each rotated about Y, pushed 0.23 out and 0.09 up, then
        // tilted by -18° about Z; the per-prong push and pop stop the rotations from adding up
        // across iterations.
        for (int i = 0; i < 4; i++) {
            poseStack.pushPose();
            poseStack.mulPose(Axis.YP.rotationDegrees(i * 90.0f));
            poseStack.translate(0.23f, 0.09f, 0.0f);
            poseStack.mulPose(Axis.ZP.rotationDegrees(-18.0f));
            ArcaneGliderModelRenderer.cuboid(poseStack, glow, 15728880, OverlayTexture.NO_OVERLAY, 0.0f, 0.0f, 0.0f, 0.19f, 0.035f, 0.055f, color);
            poseStack.popPose();
        }

        poseStack.popPose();
        super.submit(state, poseStack, submitNodeCollector, cameraState);
    }

    public Identifier getTextureLocation(RuptureFragmentEntity entity) {
        return ArcaneGliderModelRenderer.WHITE_TEXTURE;
    }
}
