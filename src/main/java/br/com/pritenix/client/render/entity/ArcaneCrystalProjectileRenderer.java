/*
 * Draws the crystal shot with no shadow. The pose is lifted to the middle of the hitbox, turned so
 * +Z points along the velocity, and spun about that axis with age. Two cuboids then go to the
 * emissive layer: the shard and a thinner, longer core. Turning before spinning keeps the spin on
 * the flight axis.
 */
package br.com.pritenix.client.render.entity;

import br.com.pritenix.client.render.ArcaneEntityRenderState;
import br.com.pritenix.client.render.ArcaneGliderModelRenderer;
import br.com.pritenix.client.render.ArcaneRenderSubmission;
import br.com.pritenix.entity.ArcaneCrystalProjectileEntity;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

/**
 * Draws the crystal shot as a glowing amethyst shard along its flight, spinning about it, with a
 * pale core.
 */
public final class ArcaneCrystalProjectileRenderer extends EntityRenderer<ArcaneCrystalProjectileEntity, ArcaneEntityRenderState<ArcaneCrystalProjectileEntity>> {
    public ArcaneCrystalProjectileRenderer(EntityRendererProvider.Context context) {
        super(context);
        this.shadowRadius = 0.0F;
    }

    @Override
    public ArcaneEntityRenderState<ArcaneCrystalProjectileEntity> createRenderState() {
        return new ArcaneEntityRenderState<>();
    }

    @Override
    public void extractRenderState(ArcaneCrystalProjectileEntity entity, ArcaneEntityRenderState<ArcaneCrystalProjectileEntity> state, float partialTicks) {
        super.extractRenderState(entity, state, partialTicks);
        state.entity = entity;
        state.yaw = entity.getYRot(partialTicks);
    }

    @Override
    public void submit(ArcaneEntityRenderState<ArcaneCrystalProjectileEntity> state, PoseStack poseStack, SubmitNodeCollector submitNodeCollector, CameraRenderState camera) {
        ArcaneCrystalProjectileEntity entity = state.entity;
        // Age includes the partial tick, so the spin moves smoothly between ticks.
        float age = entity.tickCount + state.partialTick;
        poseStack.pushPose();
        // The y offset lifts the shot to the middle of its hitbox before it is turned.
        poseStack.translate(0.0F, entity.getBbHeight() * 0.5F, 0.0F);
        ArcaneCrystalProjectileRenderer.orientToVelocity(poseStack, entity.getDeltaMovement());
        VertexConsumer glow = ArcaneRenderSubmission.deferred(poseStack, submitNodeCollector, ArcaneGliderModelRenderer.EMISSIVE_LAYER);
        // 18 degrees per tick makes one full turn every 20 ticks.
        poseStack.mulPose(Axis.ZP.rotationDegrees(age * 18.0F));
        // 15728880 is the packed full-brightness light value, so the shard glows whatever the
        // light around it.
        ArcaneGliderModelRenderer.cuboid(poseStack, glow, 15728880, OverlayTexture.NO_OVERLAY, 0.0F, 0.0F, 0.0F, 0.12F, 0.12F, 0.42F, 0xFFB15CFF);
        ArcaneGliderModelRenderer.cuboid(poseStack, glow, 15728880, OverlayTexture.NO_OVERLAY, 0.0F, 0.0F, 0.04F, 0.05F, 0.05F, 0.50F, 0xFFF0E5FF);
        poseStack.popPose();
        super.submit(state, poseStack, submitNodeCollector, camera);
    }

    /**
     * Turns +Z toward the flight direction; a shot with almost no velocity keeps its orientation,
     * since a zero vector gives no direction.
     */
    static void orientToVelocity(PoseStack poseStack, Vec3 velocity) {
        // A squared length under 1.0e-6 is a speed under 0.001 blocks per tick.
        if (velocity.lengthSqr() < 1.0e-6) {
            return;
        }
        double horizontal = Math.sqrt(velocity.x * velocity.x + velocity.z * velocity.z);
        // atan2(x, z) is the heading: velocity (1, 0, 0) gives 90 degrees, which turns +Z onto +X.
        poseStack.mulPose(Axis.YP.rotationDegrees((float) Math.toDegrees(Mth.atan2(velocity.x, velocity.z))));
        // Negated because a positive X turn tips +Z downward: velocity (0, 1, 1) has horizontal 1
        // and gives -45 degrees, tipping +Z up by 45.
        poseStack.mulPose(Axis.XP.rotationDegrees((float) -Math.toDegrees(Mth.atan2(velocity.y, horizontal))));
    }
}
