/*
 * Draws the flying rotor projectile by reusing ManaDrillRenderer.submitRotor, pointed along its
 * current velocity and spun by its age. extractRenderState copies the entity into
 * ArcaneEntityRenderState. submit later reads the entity back for its velocity and tick count, so
 * extraction must run first for the rotor to appear.
 */
package br.com.pritenix.client.render.manadrill;

import br.com.pritenix.client.render.ArcaneEntityRenderState;
import br.com.pritenix.item.manadrill.ManaDrillRotorProjectileEntity;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

public final class ManaDrillRotorProjectileRenderer
        extends EntityRenderer<ManaDrillRotorProjectileEntity, ArcaneEntityRenderState<ManaDrillRotorProjectileEntity>> {
    private static final Identifier TEXTURE = Identifier.fromNamespaceAndPath(
            "minecraft",
            "textures/block/exposed_copper.png"
    );

    public ManaDrillRotorProjectileRenderer(EntityRendererProvider.Context context) {
        super(context);
        // The projectile casts no shadow.
        this.shadowRadius = 0.0f;
    }

    @Override
    public void submit(
            ArcaneEntityRenderState<ManaDrillRotorProjectileEntity> renderState,
            PoseStack poseStack,
            SubmitNodeCollector submitNodeCollector,
            CameraRenderState cameraRenderState
    ) {
        ManaDrillRotorProjectileEntity rotor = renderState.entity;
        // The rotor is drawn only when the entity is present and its squared speed exceeds 1e-6.
        // The base submit below runs in either case.
        if (rotor != null && rotor.getDeltaMovement().lengthSqr() > 1.0E-6) {
            poseStack.pushPose();
            orientToVelocity(poseStack, rotor.getDeltaMovement());
            // Centraliza o pivô do rotor na origem da entidade.
            poseStack.translate(
                    0.0d,
                    -0.4625d,
                    -0.371875d
            );
            // Applied after the centering offset, so the rotor geometry shrinks to 92 percent
            // while that offset stays in unscaled block units.
            poseStack.scale(0.92f, 0.92f, 0.92f);
            ManaDrillRenderer.submitRotor(
                    poseStack,
                    submitNodeCollector,
                    renderState.lightCoords,
                    OverlayTexture.NO_OVERLAY,
                    (rotor.tickCount + renderState.partialTick) * 72.0f
            );
            poseStack.popPose();
        }
        super.submit(renderState, poseStack, submitNodeCollector, cameraRenderState);
    }

    private static void orientToVelocity(PoseStack poseStack, Vec3 velocity) {
        // Yaw from atan2(x, z) turns the model's +Z toward the horizontal heading. Pitch from
        // vertical over horizontal speed then tilts it up or down. Example: velocity (1, 0, 0)
        // gives yaw 90 and pitch 0, and (0, 1, 0) gives pitch 90.
        double horizontalSpeed = Math.sqrt(velocity.x * velocity.x + velocity.z * velocity.z);
        float yaw = (float) Math.toDegrees(Mth.atan2(velocity.x, velocity.z));
        float pitch = (float) Math.toDegrees(Mth.atan2(velocity.y, horizontalSpeed));
        poseStack.mulPose(Axis.YP.rotationDegrees(yaw));
        poseStack.mulPose(Axis.XP.rotationDegrees(-pitch));
    }

    /**
     * Names the vanilla exposed copper block texture. The rotor itself is drawn with
     * ManaDrillRenderer's material layers.
     */
    public Identifier getTextureLocation(ManaDrillRotorProjectileEntity entity) {
        return TEXTURE;
    }

    @Override
    public ArcaneEntityRenderState<ManaDrillRotorProjectileEntity> createRenderState() {
        return new ArcaneEntityRenderState<>();
    }

    @Override
    public void extractRenderState(
            ManaDrillRotorProjectileEntity entity,
            ArcaneEntityRenderState<ManaDrillRotorProjectileEntity> renderState,
            float partialTick
    ) {
        super.extractRenderState(entity, renderState, partialTick);
        // Keeps the live entity so submit can read its velocity and tickCount. Yaw is interpolated
        // for partialTick, but submit orients by velocity.
        renderState.entity = entity;
        renderState.yaw = entity.getYRot(partialTick);
    }
}
