/*
 * extractRenderState stores the live entity and its interpolated yaw in the state. submit then
 * samples a Motion once for the frame and turns the pose stack to the body yaw. It then renders
 * the Blockbench model with a callback that builds each group's pose. The callback blends the
 * ground pose toward the airborne pose by airborneWeight and adds the aim to the head group only.
 * Hurt and death are layered on last.
 */
package br.com.pritenix.client.render.entity;

import br.com.pritenix.client.render.ArcaneEntityRenderState;
import br.com.pritenix.entity.AmethystArcherEntity;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.Identifier;

/**
 * Renders the Amethyst Archer through its Blockbench model: the walk, glide, start, stop and
 * pivot blend, the jump and fall clips in the air, the head following the aim, and the hurt and
 * death clips.
 */
public final class AmethystArcherRenderer
        extends EntityRenderer<AmethystArcherEntity, ArcaneEntityRenderState<AmethystArcherEntity>> {
    private static final Identifier MATERIAL_TEXTURE =
            Identifier.fromNamespaceAndPath("arcane_realms", "textures/entity/amethyst_archer/material_atlas.png");

    public AmethystArcherRenderer(EntityRendererProvider.Context context) {
        super(context);
        // Shadow radius of half a block.
        this.shadowRadius = 0.5F;
    }

    @Override
    public void submit(ArcaneEntityRenderState<AmethystArcherEntity> state, PoseStack matrices,
            SubmitNodeCollector submitNodeCollector, CameraRenderState camera) {
        AmethystArcherEntity entity = state.entity;
        float tickDelta = state.partialTick;
        AmethystArcherAnimations.Motion motion = AmethystArcherAnimations.sample(entity, tickDelta);
        matrices.pushPose();
        // Turns by 180 minus the body yaw, e.g. a yaw of 90 gives a 90-degree turn about Y, so the
        // model faces the direction the body faces.
        matrices.mulPose(Axis.YP.rotationDegrees(180.0F - motion.visualBodyYaw()));
        BlockbenchMobModelRenderer.render(AmethystArcherModelData.MODEL, MATERIAL_TEXTURE, matrices, submitNodeCollector,
                state.lightCoords, OverlayTexture.NO_OVERLAY, groupName -> {
                    // Start, stop and pivot steps give way while the archer dies.
                    BlockbenchMobModelRenderer.Pose pose = MobAnimationClip.blend(
                            AmethystArcherAnimations.basePose(groupName, motion, !entity.isDeadOrDying()),
                            AmethystArcherAnimations.airborne(groupName, motion),
                            motion.airborneWeight());
                    // The aim is composed after the blend, so the head keeps pitch and yaw toward
                    // its target on the ground and in the air alike.
                    if (groupName.equals("head")) {
                        pose = HumanoidMobAnimation.compose(pose,
                                BlockbenchMobModelRenderer.Pose.rotation(motion.aimPitch(), motion.relativeHeadYaw(), 0.0F));
                    }
                    // Hurt and death are applied last, on top of the blended and aimed pose, using
                    // the same partial tick.
                    return MobAnimationClip.hurtAndDeath(pose, groupName, entity, tickDelta,
                            AmethystArcherAnimations.HURT, AmethystArcherAnimations.DEATH);
                });
        // Popped before super.submit so the body-yaw turn does not reach anything the base class
        // draws.
        matrices.popPose();
        super.submit(state, matrices, submitNodeCollector, camera);
    }

    public Identifier getTextureLocation(AmethystArcherEntity entity) {
        return MATERIAL_TEXTURE;
    }

    @Override
    public ArcaneEntityRenderState<AmethystArcherEntity> createRenderState() {
        return new ArcaneEntityRenderState<>();
    }

    @Override
    public void extractRenderState(AmethystArcherEntity entity, ArcaneEntityRenderState<AmethystArcherEntity> state,
            float partialTicks) {
        super.extractRenderState(entity, state, partialTicks);
        // The state holds the entity itself, which submit reads for motion sampling and the dying
        // check.
        state.entity = entity;
        state.yaw = entity.getYRot(partialTicks);
    }
}
