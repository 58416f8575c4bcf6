/*
 * Renders the golem by sampling its motion once per submit and handing the Blockbench renderer a
 * callback that builds each group's pose. For every group name, the callback blends the grounded
 * and airborne poses, adds aim to the head, and then lets the hurt and death clips act on the
 * result. extractRenderState must fill state.entity first, because submit reads the entity from
 * it.
 */
package br.com.pritenix.client.render.entity;

import br.com.pritenix.client.render.ArcaneEntityRenderState;
import br.com.pritenix.entity.PrismaticGolemEntity;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.Identifier;

/**
 * Renders the Prismatic Golem through its Blockbench model: the walk blend, the jump and fall
 * clips in the air, the head following the aim, and the hurt and death clips.
 */
public final class PrismaticGolemRenderer
        extends EntityRenderer<PrismaticGolemEntity, ArcaneEntityRenderState<PrismaticGolemEntity>> {
    /**
     * The same atlas serves both the model render and getTextureLocation.
     */
    private static final Identifier MATERIAL_TEXTURE =
            Identifier.fromNamespaceAndPath("arcane_realms", "textures/entity/prismatic_golem/material_atlas.png");

    public PrismaticGolemRenderer(EntityRendererProvider.Context context) {
        super(context);
        this.shadowRadius = 1.1F;
    }

    @Override
    public void submit(ArcaneEntityRenderState<PrismaticGolemEntity> state, PoseStack matrices,
            SubmitNodeCollector submitNodeCollector, CameraRenderState camera) {
        PrismaticGolemEntity entity = state.entity;
        float tickDelta = state.partialTick;
        // The motion is sampled once here and captured by the lambda, so every group in one frame
        // reads the same motion.
        PrismaticGolemAnimations.Motion motion = PrismaticGolemAnimations.sample(entity, tickDelta);
        matrices.pushPose();
        // The body turn uses 180 minus the visual body yaw from the motion sample, not state.yaw.
        matrices.mulPose(Axis.YP.rotationDegrees(180.0F - motion.visualBodyYaw()));
        BlockbenchMobModelRenderer.render(PrismaticGolemModelData.MODEL, MATERIAL_TEXTURE, matrices, submitNodeCollector,
                state.lightCoords, OverlayTexture.NO_OVERLAY, groupName -> {
                    // airborneWeight sets the mix. At 0 the grounded pose is kept, at 1 the
                    // airborne pose is used, and at 0.25 every offset, angle and scale moves a
                    // quarter of the way toward the airborne pose.
                    BlockbenchMobModelRenderer.Pose pose = MobAnimationClip.blend(
                            PrismaticGolemAnimations.basePose(groupName, motion),
                            PrismaticGolemAnimations.airborne(groupName, motion),
                            motion.airborneWeight());
                    // The name must match the head group in PrismaticGolemModelData, or the aim is
                    // never applied.
                    if (groupName.equals("head")) {
                        pose = HumanoidMobAnimation.compose(pose,
                                BlockbenchMobModelRenderer.Pose.rotation(motion.aimPitch(), motion.relativeHeadYaw(), 0.0F));
                    }
                    // This step runs last so that death can override everything before it. At
                    // deathTime 1 and tickDelta 0.5 the tick is 1.5, so the pose is halfway to the
                    // death clip; from tick 3 on it is the death clip alone. While the golem is
                    // only hurt, the hurt clip is added on top instead.
                    return MobAnimationClip.hurtAndDeath(pose, groupName, entity, tickDelta,
                            PrismaticGolemAnimations.HURT, PrismaticGolemAnimations.DEATH);
                });
        matrices.popPose();
        // This runs after popPose, so the base renderer does not inherit the body rotation.
        super.submit(state, matrices, submitNodeCollector, camera);
    }

    public Identifier getTextureLocation(PrismaticGolemEntity entity) {
        return MATERIAL_TEXTURE;
    }

    @Override
    public ArcaneEntityRenderState<PrismaticGolemEntity> createRenderState() {
        return new ArcaneEntityRenderState<>();
    }

    @Override
    public void extractRenderState(PrismaticGolemEntity entity, ArcaneEntityRenderState<PrismaticGolemEntity> state,
            float partialTicks) {
        super.extractRenderState(entity, state, partialTicks);
        state.entity = entity;
        state.yaw = entity.getYRot(partialTicks);
    }
}
