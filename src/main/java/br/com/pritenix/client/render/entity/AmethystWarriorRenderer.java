/*
 * Copies the entity and its interpolated yaw into a render state, then at submit samples one
 * motion for the frame and gives the shared Blockbench renderer a function that poses each group
 * by name. Each group's pose blends a grounded base pose toward an airborne one by the motion's
 * airborne weight. The head then gets the aim layered on, and the hurt and death clips are applied
 * last.
 */
package br.com.pritenix.client.render.entity;

import br.com.pritenix.client.render.ArcaneEntityRenderState;
import br.com.pritenix.entity.AmethystWarriorEntity;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.Identifier;

/**
 * Renders the Amethyst Warrior through its Blockbench model: the walk blend, the jump and fall
 * clips in the air, the head following the aim, and the hurt and death clips.
 */
public final class AmethystWarriorRenderer
        extends EntityRenderer<AmethystWarriorEntity, ArcaneEntityRenderState<AmethystWarriorEntity>> {
    /**
     * The single texture for the whole model, also returned by getTextureLocation.
     */
    private static final Identifier MATERIAL_TEXTURE =
            Identifier.fromNamespaceAndPath("arcane_realms", "textures/entity/amethyst_warrior/material_atlas.png");

    public AmethystWarriorRenderer(EntityRendererProvider.Context context) {
        super(context);
        this.shadowRadius = 0.55F;
    }

    @Override
    public void submit(ArcaneEntityRenderState<AmethystWarriorEntity> state, PoseStack matrices,
            SubmitNodeCollector submitNodeCollector, CameraRenderState camera) {
        AmethystWarriorEntity entity = state.entity;
        float tickDelta = state.partialTick;
        // Sampled once, outside the pose function, so every group in the frame is posed from the
        // same values.
        AmethystWarriorAnimations.Motion motion = AmethystWarriorAnimations.sample(entity, tickDelta);
        matrices.pushPose();
        // 180 minus the yaw: a visual body yaw of 0 turns the model 180 degrees, and one of 90
        // turns it 90.
        matrices.mulPose(Axis.YP.rotationDegrees(180.0F - motion.visualBodyYaw()));
        BlockbenchMobModelRenderer.render(AmethystWarriorModelData.MODEL, MATERIAL_TEXTURE, matrices, submitNodeCollector,
                state.lightCoords, OverlayTexture.NO_OVERLAY, groupName -> {
                    BlockbenchMobModelRenderer.Pose pose = MobAnimationClip.blend(
                            AmethystWarriorAnimations.basePose(groupName, motion),
                            AmethystWarriorAnimations.airborne(groupName, motion),
                            motion.airborneWeight());
                    // Only the head takes the aim, composed over the blended pose so it also holds
                    // while airborne.
                    if (groupName.equals("head")) {
                        pose = HumanoidMobAnimation.compose(pose,
                                BlockbenchMobModelRenderer.Pose.rotation(motion.aimPitch(), motion.relativeHeadYaw(), 0.0F));
                    }
                    // Applied after the aim, so the hurt and death clips act on the finished pose.
                    return MobAnimationClip.hurtAndDeath(pose, groupName, entity, tickDelta,
                            AmethystWarriorAnimations.HURT, AmethystWarriorAnimations.DEATH);
                });
        // Popped before the base submit, so what the base renderer draws is not turned with the
        // model.
        matrices.popPose();
        super.submit(state, matrices, submitNodeCollector, camera);
    }

    public Identifier getTextureLocation(AmethystWarriorEntity entity) {
        return MATERIAL_TEXTURE;
    }

    @Override
    public ArcaneEntityRenderState<AmethystWarriorEntity> createRenderState() {
        return new ArcaneEntityRenderState<>();
    }

    @Override
    public void extractRenderState(AmethystWarriorEntity entity, ArcaneEntityRenderState<AmethystWarriorEntity> state,
            float partialTicks) {
        super.extractRenderState(entity, state, partialTicks);
        state.entity = entity;
        state.yaw = entity.getYRot(partialTicks);
    }
}
