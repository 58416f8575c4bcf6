/*
 * Draws a slipstream blade entity as a dark bar pointed along its current velocity and rolling
 * about its travel axis, with a glowing arc of segments and a thin glowing strip.
 * extractRenderState fills the shared render state, and submit reads the entity back from it.
 * orientToVelocity applies the heading rotation before the roll, so all later geometry follows the
 * motion. Solid and glowing parts go to the glider renderer's two layers inside one pushed pose.
 */
package br.com.pritenix.client.render.entity;

import br.com.pritenix.client.render.ArcaneEntityRenderState;
import br.com.pritenix.client.render.ArcaneGliderModelRenderer;
import br.com.pritenix.client.render.ArcaneRenderSubmission;
import br.com.pritenix.entity.SlipstreamBladeEntity;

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
import net.minecraft.world.phys.Vec3;

public final class SlipstreamBladeRenderer extends EntityRenderer<SlipstreamBladeEntity, ArcaneEntityRenderState<SlipstreamBladeEntity>> {
    public SlipstreamBladeRenderer(EntityRendererProvider.Context context) {
        super(context);
        this.shadowRadius = 0.0f;
    }

    @Override
    public ArcaneEntityRenderState<SlipstreamBladeEntity> createRenderState() {
        return new ArcaneEntityRenderState<>();
    }

    @Override
    public void extractRenderState(SlipstreamBladeEntity entity, ArcaneEntityRenderState<SlipstreamBladeEntity> state, float partialTicks) {
        super.extractRenderState(entity, state, partialTicks);
        state.entity = entity;
        state.yaw = entity.getYRot(partialTicks);
    }

    @Override
    public void submit(
            ArcaneEntityRenderState<SlipstreamBladeEntity> state,
            PoseStack poseStack,
            SubmitNodeCollector submitNodeCollector,
            CameraRenderState cameraState
    ) {
        SlipstreamBladeEntity entity = state.entity;
        float bodyYaw = state.yaw;
        float partialTick = state.partialTick;
        int packedLight = state.lightCoords;
        poseStack.pushPose();
        orientToVelocity(poseStack, entity.getDeltaMovement());
        // Rolls 4° per tick about the local Z axis, which orientToVelocity has already aligned
        // with the direction of motion.
        poseStack.mulPose(Axis.ZP.rotationDegrees((entity.tickCount + partialTick) * 4.0f));

        VertexConsumer solid = ArcaneRenderSubmission.deferred(poseStack, submitNodeCollector, ArcaneGliderModelRenderer.SOLID_LAYER);
        ArcaneGliderModelRenderer.cuboid(poseStack, solid, packedLight, OverlayTexture.NO_OVERLAY, 0.0f, 0.0f, 0.0f, 0.72f, 0.10f, 0.12f, 0xff3c174f);

        VertexConsumer glow = ArcaneRenderSubmission.deferred(poseStack, submitNodeCollector, ArcaneGliderModelRenderer.EMISSIVE_LAYER);
        // pulse runs from 0.84 to 1.0 and multiplies only the first numeric dimension argument of
        // each arc segment.
        float pulse = 0.92f + Mth.sin((entity.tickCount + partialTick) * 0.8f) * 0.08f;
        // segments laid out along an arc, alternating colors
        for (int i = -3; i <= 3; i++) {
            // The seven segments use n from -1 to 1: x spans ±0.65, and y = (1-n²)·0.17-0.08 peaks
            // at 0.09 in the middle and drops to -0.08 at both ends, each tilted by up to ±24°.
            float normalized = i / 3.0f;
            float x = normalized * 0.65f;
            float y = (1.0f - normalized * normalized) * 0.17f - 0.08f;
            poseStack.pushPose();
            poseStack.translate(x, y, 0.0f);
            poseStack.mulPose(Axis.ZP.rotationDegrees(-normalized * 24.0f));
            // Java's remainder keeps the sign, so -2, 0 and 2 give 0 and take the pale colour,
            // while ±1 and ±3 take the other.
            int color = (i % 2 == 0) ? 0xffb6ffff : 0xff40dce8;
            ArcaneGliderModelRenderer.cuboid(poseStack, glow, 15728880, OverlayTexture.NO_OVERLAY, 0.0f, 0.0f, 0.0f, 0.27f * pulse, 0.065f, 0.16f, color);
            poseStack.popPose();
        }
        ArcaneGliderModelRenderer.cuboid(poseStack, glow, 15728880, OverlayTexture.NO_OVERLAY, 0.0f, 0.03f, -0.02f, 0.92f, 0.025f, 0.08f, 0xff9a59e0);
        poseStack.popPose();
        super.submit(state, poseStack, submitNodeCollector, cameraState);
    }

    /**
     * Turns the pose so local +Z points along velocity, with yaw = atan2(x, z) and pitch =
     * atan2(y, horizontal speed); e.g. (1,0,1) gives yaw 45° and pitch 0, and straight up gives
     * pitch 90°. Near-zero velocity leaves the pose unrotated.
     */
    private static void orientToVelocity(PoseStack poseStack, Vec3 velocity) {
        if (velocity.lengthSqr() < 1.0e-6) {
            return;
        }
        double horizontal = Math.sqrt(velocity.x * velocity.x + velocity.z * velocity.z);
        float yaw = (float) Math.toDegrees(Mth.atan2(velocity.x, velocity.z));
        float pitch = (float) Math.toDegrees(Mth.atan2(velocity.y, horizontal));
        poseStack.mulPose(Axis.YP.rotationDegrees(yaw));
        poseStack.mulPose(Axis.XP.rotationDegrees(-pitch));
    }

    public Identifier getTextureLocation(SlipstreamBladeEntity entity) {
        return ArcaneGliderModelRenderer.WHITE_TEXTURE;
    }
}
