/*
 * Renders the Crystal Dragon by turning its animation snapshot into a Blockbench model draw each
 * frame. extractRenderState stores the entity and its interpolated yaw in the render state, and
 * submit reads both, so extraction has to happen before submission. submit builds one Motion from
 * the entity and partial tick, rotates the pose stack by the yaw, and gives the model renderer a
 * callback that returns each bone group's pose. The culling box is enlarged beyond the hitbox.
 */
package br.com.pritenix.client.render.entity;

import br.com.pritenix.client.render.ArcaneEntityRenderState;
import br.com.pritenix.entity.CrystalDragonEntity;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.Identifier;
import net.minecraft.world.phys.AABB;

/** Renders the Crystal Dragon through its Blockbench model. */
public final class CrystalDragonRenderer
        extends EntityRenderer<CrystalDragonEntity, ArcaneEntityRenderState<CrystalDragonEntity>> {
    // Extra culling margin so animated bones reaching past the hitbox are not culled early.
    private static final double VISUAL_CULLING_MARGIN = 6.0D;

    private static final Identifier MATERIAL_TEXTURE = Identifier.fromNamespaceAndPath(
            "arcane_realms",
            "textures/entity/crystal_dragon/material_atlas.png");

    public CrystalDragonRenderer(EntityRendererProvider.Context context) {
        super(context);
        // Sets the radius of the ground shadow the base renderer draws.
        this.shadowRadius = 2.2F;
    }

    @Override
    public void submit(
            ArcaneEntityRenderState<CrystalDragonEntity> state,
            PoseStack matrices,
            SubmitNodeCollector submitNodeCollector,
            CameraRenderState camera) {
        CrystalDragonEntity entity = state.entity;
        // Motion is built once per submit and captured by the lambda, so every bone group is posed
        // from the same snapshot.
        CrystalDragonAnimations.Motion motion =
                CrystalDragonAnimations.motion(entity, state.partialTick);

        matrices.pushPose();
        // Turning by 180 minus yaw makes the model face the entity's yaw. The push and pop keep
        // this rotation out of the base-class submission that follows.
        matrices.mulPose(Axis.YP.rotationDegrees(180.0F - state.yaw));
        BlockbenchMobModelRenderer.render(
                CrystalDragonModelData.MODEL,
                MATERIAL_TEXTURE,
                matrices,
                submitNodeCollector,
                state.lightCoords,
                OverlayTexture.NO_OVERLAY,
                groupName -> CrystalDragonAnimations.pose(groupName, motion));
        matrices.popPose();

        super.submit(state, matrices, submitNodeCollector, camera);
    }

    public Identifier getTextureLocation(CrystalDragonEntity entity) {
        return MATERIAL_TEXTURE;
    }

    @Override
    protected AABB getBoundingBoxForCulling(CrystalDragonEntity entity) {
        // Grows the hitbox by 6 blocks on every side before the culling test.
        return entity.getBoundingBox().inflate(VISUAL_CULLING_MARGIN);
    }

    @Override
    public ArcaneEntityRenderState<CrystalDragonEntity> createRenderState() {
        return new ArcaneEntityRenderState<CrystalDragonEntity>();
    }

    @Override
    public void extractRenderState(
            CrystalDragonEntity entity,
            ArcaneEntityRenderState<CrystalDragonEntity> state,
            float partialTicks) {
        super.extractRenderState(entity, state, partialTicks);
        // submit needs the live entity to read its encounter, hurt and death ticks.
        state.entity = entity;
        state.yaw = entity.getYRot(partialTicks);
    }
}
