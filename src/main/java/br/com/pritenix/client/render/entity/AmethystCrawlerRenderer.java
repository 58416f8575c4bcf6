/*
 * Renders the crawler in one pass per frame. extractRenderState stores the entity and its
 * interpolated yaw. submit samples a Motion from that yaw, then reads the current attack clip and
 * its tick from the entity once. Inside the per-group callback, the ground pose is blended toward
 * the airborne pose by airborneWeight. Any running attack clip is then blended over the result
 * with a weight that ramps at both ends of the clip. Hurt and death come last.
 */
package br.com.pritenix.client.render.entity;

import br.com.pritenix.client.render.ArcaneEntityRenderState;
import br.com.pritenix.entity.AmethystCrawlerEntity;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Mth;

/**
 * Renders the Amethyst Crawler through its Blockbench model: the gait blend, the jump and fall
 * clips in the air, the running attack's clip (light beam or head butt) at its synced tick, and
 * the hurt and death clips.
 */
public final class AmethystCrawlerRenderer
        extends EntityRenderer<AmethystCrawlerEntity, ArcaneEntityRenderState<AmethystCrawlerEntity>> {
    private static final Identifier MATERIAL_TEXTURE =
            Identifier.fromNamespaceAndPath("arcane_realms", "textures/entity/amethyst_crawler/material_atlas.png");
    /**
     * An attack clip eases in over its first ticks and out over its last, so it does not snap.
     */
    private static final float ATTACK_BLEND_TICKS = 3.0F;

    public AmethystCrawlerRenderer(EntityRendererProvider.Context context) {
        super(context);
        // Shadow radius of 0.6 blocks, wider than the archer's 0.5.
        this.shadowRadius = 0.6F;
    }

    @Override
    public void submit(ArcaneEntityRenderState<AmethystCrawlerEntity> state, PoseStack matrices,
            SubmitNodeCollector submitNodeCollector, CameraRenderState camera) {
        AmethystCrawlerEntity entity = state.entity;
        float tickDelta = state.partialTick;
        // Unlike the archer, the motion sample takes the yaw stored in the state.
        AmethystCrawlerAnimations.Motion motion = AmethystCrawlerAnimations.sample(entity, state.yaw, tickDelta);
        // The attack clip and its tick are read once outside the callback, so every group samples
        // the same attack moment.
        MobAnimationClip attack = AmethystCrawlerAnimations.attack(entity.getVisualAttackAnimation());
        float attackTick = entity.getVisualAttackTick(tickDelta);
        matrices.pushPose();
        matrices.mulPose(Axis.YP.rotationDegrees(180.0F - motion.visualBodyYaw()));
        BlockbenchMobModelRenderer.render(AmethystCrawlerModelData.MODEL, MATERIAL_TEXTURE, matrices, submitNodeCollector,
                state.lightCoords, OverlayTexture.NO_OVERLAY, groupName -> {
                    BlockbenchMobModelRenderer.Pose pose = MobAnimationClip.blend(
                            AmethystCrawlerAnimations.basePose(groupName, motion),
                            AmethystCrawlerAnimations.airborne(groupName, motion.verticalVelocity(), (float) entity.fallDistance),
                            motion.airborneWeight());
                    // When there is no attack clip, the pose stays as the base and airborne blend.
                    if (attack != null) {
                        // edge is the distance in ticks to the nearer end of the clip, and the
                        // weight is edge / 3 clamped to 0..1. For a 14-tick clip: tick 1.5 gives
                        // weight 0.5, tick 7 gives 1, and tick 13 gives about 0.33. A tick past
                        // the end gives a negative edge, which clamps to 0.
                        float edge = Math.min(attackTick, attack.durationTicks() - attackTick);
                        pose = MobAnimationClip.blend(pose, attack.sample(groupName, attackTick),
                                Mth.clamp(edge / ATTACK_BLEND_TICKS, 0.0F, 1.0F));
                    }
                    // Hurt and death layer over the attack, so they still show in the middle of an
                    // attack.
                    return MobAnimationClip.hurtAndDeath(pose, groupName, entity, tickDelta,
                            AmethystCrawlerAnimations.HURT, AmethystCrawlerAnimations.DEATH);
                });
        // Popped before super.submit so the yaw turn stays local to the model.
        matrices.popPose();
        super.submit(state, matrices, submitNodeCollector, camera);
    }

    public Identifier getTextureLocation(AmethystCrawlerEntity entity) {
        return MATERIAL_TEXTURE;
    }

    @Override
    public ArcaneEntityRenderState<AmethystCrawlerEntity> createRenderState() {
        return new ArcaneEntityRenderState<>();
    }

    @Override
    public void extractRenderState(AmethystCrawlerEntity entity, ArcaneEntityRenderState<AmethystCrawlerEntity> state,
            float partialTicks) {
        super.extractRenderState(entity, state, partialTicks);
        state.entity = entity;
        // The interpolated yaw stored here is what submit passes to the motion sample.
        state.yaw = entity.getYRot(partialTicks);
    }
}
