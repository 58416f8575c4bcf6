/*
 * Builds the guardian each frame from colored cuboids in two passes: solid ones lit by the
 * entity's light, then glowing ones with a fixed light value. submit turns the whole stack by the
 * interpolated yaw that extractRenderState stored. The arm sway, the core beat, the shard bob and
 * the shard orbit all come from one age value, the tick count plus the partial tick. Being hurt
 * changes only the core's color and the shards' spin rate.
 */
package br.com.pritenix.client.render.entity;

import br.com.pritenix.client.render.ArcaneEntityRenderState;
import br.com.pritenix.client.render.ArcaneGliderModelRenderer;
import br.com.pritenix.client.render.ArcaneRenderSubmission;
import br.com.pritenix.entity.PrismaticGuardianEntity;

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
 * Draws the prismatic guardian from cuboids: a dark crystal body with its arms held out, a glowing
 * core in the chest that beats, and four prism shards circling its head. A hurt guardian flashes
 * its core white and its shards spin faster.
 */
public final class PrismaticGuardianCombatRenderer
        extends EntityRenderer<PrismaticGuardianEntity, ArcaneEntityRenderState<PrismaticGuardianEntity>> {
    /**
     * These colors go straight to cuboid. CYAN and VIOLET alternate on the shards, and the core
     * swaps CYAN for WHITE while the guardian is hurt.
     */
    private static final int CRYSTAL_DARK = 0xFF2A1E3F;
    private static final int CRYSTAL_MAIN = 0xFF4B3A73;
    private static final int CYAN = 0xFF39DCE5;
    private static final int VIOLET = 0xFF8D4ED0;
    private static final int WHITE = 0xFFF4F0FF;

    public PrismaticGuardianCombatRenderer(EntityRendererProvider.Context context) {
        super(context);
        this.shadowRadius = 0.8F;
    }

    @Override
    public ArcaneEntityRenderState<PrismaticGuardianEntity> createRenderState() {
        return new ArcaneEntityRenderState<>();
    }

    @Override
    public void extractRenderState(PrismaticGuardianEntity entity, ArcaneEntityRenderState<PrismaticGuardianEntity> state,
            float partialTicks) {
        super.extractRenderState(entity, state, partialTicks);
        state.entity = entity;
        state.yaw = entity.getYRot(partialTicks);
    }

    @Override
    public void submit(ArcaneEntityRenderState<PrismaticGuardianEntity> state, PoseStack poseStack,
            SubmitNodeCollector submitNodeCollector, CameraRenderState camera) {
        PrismaticGuardianEntity entity = state.entity;
        int light = state.lightCoords;
        float age = entity.tickCount + state.partialTick;
        boolean hurt = entity.hurtTime > 0;
        // sin times 4 gives a sway of ±4 degrees, with a period of about 78.5 ticks (2π / 0.08).
        float sway = Mth.sin(age * 0.08F) * 4.0F;
        poseStack.pushPose();
        poseStack.mulPose(Axis.YP.rotationDegrees(180.0F - state.yaw));

        VertexConsumer solid = ArcaneRenderSubmission.deferred(poseStack, submitNodeCollector, ArcaneGliderModelRenderer.SOLID_LAYER);
        int overlay = OverlayTexture.NO_OVERLAY;
        // The legs sit at x ±0.22, below the body at y 1.35 and the head at y 2.05. The solid
        // pieces use state.lightCoords, so they shade with their surroundings.
        ArcaneGliderModelRenderer.cuboid(poseStack, solid, light, overlay, -0.22F, 0.45F, 0.0F, 0.30F, 0.90F, 0.34F, CRYSTAL_DARK);
        ArcaneGliderModelRenderer.cuboid(poseStack, solid, light, overlay, 0.22F, 0.45F, 0.0F, 0.30F, 0.90F, 0.34F, CRYSTAL_DARK);
        ArcaneGliderModelRenderer.cuboid(poseStack, solid, light, overlay, 0.0F, 1.35F, 0.0F, 0.80F, 0.90F, 0.46F, CRYSTAL_MAIN);
        ArcaneGliderModelRenderer.cuboid(poseStack, solid, light, overlay, 0.0F, 2.05F, 0.0F, 0.44F, 0.44F, 0.44F, CRYSTAL_MAIN);
        for (float side : new float[] {-1.0F, 1.0F}) {
            poseStack.pushPose();
            // The translate moves the pivot to the shoulder at x ±0.52 and y 1.70, so the rotation
            // below swings the arm about that point.
            poseStack.translate(side * 0.52F, 1.70F, 0.0F);
            // The arms are held out to the sides and sway against each other.
            poseStack.mulPose(Axis.ZP.rotationDegrees(side * (28.0F + sway)));
            // The -0.42 offset is half of the 0.84 arm length, so the arm hangs down from the
            // shoulder pivot.
            ArcaneGliderModelRenderer.cuboid(poseStack, solid, light, overlay, 0.0F, -0.42F, 0.0F, 0.24F, 0.84F, 0.26F, CRYSTAL_DARK);
            poseStack.popPose();
        }

        VertexConsumer glow = ArcaneRenderSubmission.deferred(poseStack, submitNodeCollector, ArcaneGliderModelRenderer.EMISSIVE_LAYER);
        // beat runs from 0.88 to 1.12, so the core's 0.22 face grows and shrinks by up to 12
        // percent while its 0.06 depth stays fixed.
        float beat = 1.0F + Mth.sin(age * 0.25F) * 0.12F;
        // z -0.24 is just past half of the body's 0.46 depth, which keeps the core out of the body
        // cuboid.
        ArcaneGliderModelRenderer.cuboid(poseStack, glow, 15728880, overlay, 0.0F, 1.45F, -0.24F, 0.22F * beat, 0.22F * beat, 0.06F,
                hurt ? WHITE : CYAN);
        // At 3 degrees per tick the shards complete one orbit in 120 ticks; while hurt the rate
        // triples, to one orbit in 40 ticks.
        float spin = age * (hurt ? 9.0F : 3.0F);
        for (int shard = 0; shard < 4; shard++) {
            poseStack.pushPose();
            // Each shard bobs by up to 0.06 around y 2.15. Its phase is offset by its index, so
            // the shards rise at different times.
            poseStack.translate(0.0F, 2.15F + Mth.sin(age * 0.1F + shard) * 0.06F, 0.0F);
            // shard × 90 spreads the four shards evenly around the vertical axis. The 0.62 x
            // offset, applied after the turn, is their orbit radius.
            poseStack.mulPose(Axis.YP.rotationDegrees(spin + shard * 90.0F));
            ArcaneGliderModelRenderer.cuboid(poseStack, glow, 15728880, overlay, 0.62F, 0.0F, 0.0F, 0.10F, 0.26F, 0.10F,
                    shard % 2 == 0 ? CYAN : VIOLET);
            poseStack.popPose();
        }
        poseStack.popPose();
        // This runs after popPose, so the yaw turn is undone before the base renderer runs.
        super.submit(state, poseStack, submitNodeCollector, camera);
    }
}
