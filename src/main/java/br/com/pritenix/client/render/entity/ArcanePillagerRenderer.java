/*
 * Draws the arcane pillager mob. submit samples walking motion and a spell-cast pose, renders a
 * Blockbench model through a per-group pose callback, and then adds a glowing spell focus in an
 * emissive layer. castingPose picks at most one active spell from the entity's progress values and
 * splits that progress into four overlapping phase weights (gather, focus, release, recovery) with
 * pulse and smoothStep. CastingPose turns those weights into per-part angles and offsets, which
 * pillagerPose lays over the base motion; renderSpellFocus reuses the same callback so it follows
 * the posed wand. Further helpers build body parts, runes and a held wand from coloured cuboids,
 * each emitted as six shaded quads whose colours the atlas maps to texture coordinates.
 * extractRenderState must fill the entity and yaw before submit reads them.
 */
package br.com.pritenix.client.render.entity;

import br.com.pritenix.client.render.ArcaneEntityRenderState;
import br.com.pritenix.client.render.ArcaneRenderSubmission;
import br.com.pritenix.client.render.ArcaneWandRenderer;
import br.com.pritenix.client.render.BlockbenchMaterialAtlas;
import br.com.pritenix.entity.ArcanePillagerEntity;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Mth;

/**
 * The render state carries the live entity as well as the yaw, because submit reads the tick count
 * and cast progress directly from the entity.
 */
public final class ArcanePillagerRenderer extends EntityRenderer<ArcanePillagerEntity, ArcaneEntityRenderState<ArcanePillagerEntity>> {
    /**
     * One texture backs both render layers and is also what getTextureLocation reports;
     * MATERIAL_ATLAS turns vertex colours into coordinates on it.
     */
    private static final Identifier MATERIAL_TEXTURE =
            Identifier.fromNamespaceAndPath("arcane_realms", "textures/entity/arcane_pillager/material_atlas.png");
    private static final RenderType SOLID_LAYER =
            RenderTypes.entityCutout(MATERIAL_TEXTURE);
    /**
     * Translucent emissive layer that submit uses for the spell focus, together with a fixed light
     * value, so the focus glows regardless of its surroundings.
     */
    private static final RenderType EMISSIVE_LAYER =
            RenderTypes.entityTranslucentEmissive(MATERIAL_TEXTURE);

    /**
     * Uniform scale for the held wand. It is applied last in applyWandTransform, so the grip
     * offsets before it stay in unscaled units.
     */
    private static final float WAND_SCALE = 0.86F;
    private static final float WAND_GRIP_Y = -0.91F;
    private static final float WAND_GRIP_Z = -0.15F;
    /**
     * Degrees of roll added to the wand at full cast intensity. It is used in applyWandTransform
     * and, with a sign chosen per style, in wandRollOffset; at intensity 0.5 it adds 9 degrees.
     */
    private static final float WAND_CAST_ROLL = 18.0F;

    /**
     * Opaque ARGB palette. Every cuboid colour starts from one of these, and colors() derives the
     * per-face shades from it.
     */
    private static final int SKIN_LIGHT = 0xFFB9BDB9;
    private static final int SKIN_MAIN = 0xFF929892;
    private static final int SKIN_DARK = 0xFF676D69;
    private static final int BROW = 0xFF303236;
    private static final int EYE = 0xFFE9E7D8;
    private static final int PUPIL = 0xFF4C235F;
    private static final int CLOTH_BLACK = 0xFF171820;
    private static final int CLOTH_DARK = 0xFF252633;
    private static final int CLOTH_MID = 0xFF393B4B;
    private static final int ARMOR_DEEP = 0xFF21162F;
    private static final int ARMOR_DARK = 0xFF352044;
    private static final int ARMOR_MAIN = 0xFF49305B;
    private static final int ARMOR_HIGH = 0xFF67507A;
    private static final int PURPLE_DARK = 0xFF35154D;
    private static final int PURPLE_MAIN = 0xFF623080;
    private static final int GOLD_DARK = 0xFF71501D;
    private static final int GOLD_MAIN = 0xFFC59536;
    private static final int CYAN = 0xFF3EE5EA;
    private static final int TEAL = 0xFF1AA8AF;
    private static final int VIOLET = 0xFFB15CFF;
    private static final int RUNE_CORE = 0xFFF0E5FF;
    private static final int FIRE_ORANGE = 0xFFFF7A24;
    private static final int FIRE_YELLOW = 0xFFFFD85A;
    private static final int AQUA_BLUE = 0xFF31A9FF;
    private static final int AQUA_LIGHT = 0xFF9BF7FF;

    /**
     * Pairs each palette colour with an atlas entry, either plain texture or tinted. emitVertex
     * looks a vertex colour up here to get the tint and UV it writes. Several colours share a
     * second argument; for example, all four spell colours use 33.
     */
    private static final BlockbenchMaterialAtlas MATERIAL_ATLAS = new BlockbenchMaterialAtlas(8, 5, 16,
            BlockbenchMaterialAtlas.texture(SKIN_LIGHT, 9),
            BlockbenchMaterialAtlas.texture(SKIN_MAIN, 8),
            BlockbenchMaterialAtlas.tinted(SKIN_DARK, 32),
            BlockbenchMaterialAtlas.texture(BROW, 10),
            BlockbenchMaterialAtlas.texture(EYE, 11),
            BlockbenchMaterialAtlas.tinted(PUPIL, 32),
            BlockbenchMaterialAtlas.texture(CLOTH_BLACK, 0),
            BlockbenchMaterialAtlas.texture(CLOTH_DARK, 1),
            BlockbenchMaterialAtlas.texture(CLOTH_MID, 2),
            BlockbenchMaterialAtlas.texture(ARMOR_DEEP, 16),
            BlockbenchMaterialAtlas.texture(ARMOR_DARK, 16),
            BlockbenchMaterialAtlas.texture(ARMOR_MAIN, 17),
            BlockbenchMaterialAtlas.texture(ARMOR_HIGH, 18),
            BlockbenchMaterialAtlas.texture(PURPLE_DARK, 3),
            BlockbenchMaterialAtlas.texture(PURPLE_MAIN, 4),
            BlockbenchMaterialAtlas.texture(GOLD_DARK, 20),
            BlockbenchMaterialAtlas.texture(GOLD_MAIN, 19),
            BlockbenchMaterialAtlas.texture(CYAN, 12),
            BlockbenchMaterialAtlas.texture(TEAL, 13),
            BlockbenchMaterialAtlas.texture(VIOLET, 5),
            BlockbenchMaterialAtlas.texture(RUNE_CORE, 14),
            BlockbenchMaterialAtlas.tinted(FIRE_ORANGE, 33),
            BlockbenchMaterialAtlas.tinted(FIRE_YELLOW, 33),
            BlockbenchMaterialAtlas.tinted(AQUA_BLUE, 33),
            BlockbenchMaterialAtlas.tinted(AQUA_LIGHT, 33));

    /**
     * Which spell is animating. IDLE makes every CastingPose accessor return zero.
     */
    private enum CastStyle {
        IDLE,
        CRYSTAL_SHOT,
        FIREBALL,
        AQUA_WHIP
    }

    /**
     * Snapshot of one cast: four phase weights, each in 0..1 because they come from pulse, the
     * overall intensity, and the two colours the spell focus alternates. Each accessor below is a
     * per-style linear blend of the weights, so parts move smoothly as the phases overlap. The arm
     * and wand values are also fed to rotationDegrees in applyArmRoot and applyWandTransform.
     */
    private record CastingPose(CastStyle style, float gather, float focus, float release, float recovery,
            float intensity, int primaryColor, int secondaryColor) {
        /**
         * Shared resting pose with zero weights and zero intensity. renderSpellFocus returns early
         * for it, so the focus is not drawn while idle.
         */
        private static final CastingPose IDLE = new CastingPose(CastStyle.IDLE, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F,
                VIOLET, CYAN);

        /**
         * Sideways body offset. AQUA_WHIP leans one way while focusing and swings the other way on
         * release: focus 1 with release 0 gives -0.18, and focus 0 with release 1 gives 0.34.
         */
        private float rootX() {
            return switch (style) {
                case IDLE -> 0.0F;
                case CRYSTAL_SHOT -> -release * 0.050F;
                case FIREBALL -> release * 0.040F;
                case AQUA_WHIP -> -focus * 0.180F + release * 0.340F;
            };
        }

        /**
         * FIREBALL lifts 0.1 on focus and drops 0.18 on release; the other casting styles only
         * lower the root.
         */
        private float rootY() {
            return switch (style) {
                case IDLE -> 0.0F;
                case CRYSTAL_SHOT -> -focus * 0.050F;
                case FIREBALL -> focus * 0.100F - release * 0.180F;
                case AQUA_WHIP -> -focus * 0.080F - release * 0.050F;
            };
        }

        /**
         * Every casting style shifts the root toward negative Z as release rises, by up to 0.48
         * for FIREBALL.
         */
        private float rootZ() {
            return switch (style) {
                case IDLE -> 0.0F;
                case CRYSTAL_SHOT -> -release * 0.300F;
                case FIREBALL -> -release * 0.480F;
                case AQUA_WHIP -> -release * 0.240F;
            };
        }

        /**
         * Body roll during the cast. AQUA_WHIP rolls against its release direction while focusing
         * (-1.6) and then rolls twice as far the other way (+3.2).
         */
        private float rootRoll() {
            return switch (style) {
                case IDLE -> 0.0F;
                case CRYSTAL_SHOT -> -release * 1.200F;
                case FIREBALL -> release * 1.800F;
                case AQUA_WHIP -> -focus * 1.600F + release * 3.200F;
            };
        }

        /**
         * Wind-up then follow-through. For FIREBALL, focus 1 tilts -10, release 1 tilts +18, and
         * recovery adds 5 while the body settles.
         */
        private float torsoPitch() {
            return switch (style) {
                case IDLE -> 0.0F;
                case CRYSTAL_SHOT -> -focus * 3.000F + release * 7.000F;
                case FIREBALL -> -focus * 10.000F + release * 18.000F + recovery * 5.000F;
                case AQUA_WHIP -> focus * 5.000F + release * 11.000F + recovery * 4.000F;
            };
        }

        /**
         * AQUA_WHIP turns the torso 23 on focus, then twists 37 the other way on release, with
         * recovery adding another -10.
         */
        private float torsoYaw() {
            return switch (style) {
                case IDLE -> 0.0F;
                case CRYSTAL_SHOT -> -focus * 10.000F + release * 13.000F;
                case FIREBALL -> gather * 7.000F - release * 10.000F;
                case AQUA_WHIP -> focus * 23.000F - release * 37.000F - recovery * 10.000F;
            };
        }

        private float torsoRoll() {
            return switch (style) {
                case IDLE -> 0.0F;
                case CRYSTAL_SHOT -> focus * 2.500F - release * 4.000F;
                case FIREBALL -> -focus * 3.000F + release * 6.000F;
                case AQUA_WHIP -> -focus * 8.000F + release * 13.000F;
            };
        }

        /**
         * For FIREBALL the head tips +8 on focus and -12 on release, the opposite signs to the
         * torso's -10 and +18.
         */
        private float headPitch() {
            return switch (style) {
                case IDLE -> 0.0F;
                case CRYSTAL_SHOT -> -focus * 3.000F + release * 5.000F;
                case FIREBALL -> focus * 8.000F - release * 12.000F;
                case AQUA_WHIP -> -focus * 4.000F + release * 8.000F;
            };
        }

        private float headYaw() {
            return switch (style) {
                case IDLE -> 0.0F;
                case CRYSTAL_SHOT -> focus * 4.000F - release * 6.000F;
                case FIREBALL -> -gather * 4.000F + release * 6.000F;
                case AQUA_WHIP -> -focus * 9.000F + release * 14.000F;
            };
        }

        private float headRoll() {
            return switch (style) {
                case IDLE -> 0.0F;
                case CRYSTAL_SHOT -> -release * 2.000F;
                case FIREBALL -> focus * 2.000F - release * 3.000F;
                case AQUA_WHIP -> focus * 4.000F - release * 7.000F;
            };
        }

        /**
         * Largest swing of the wand arm. For FIREBALL at its impact point (gather ≈0.107, focus 1,
         * release ≈0.80, recovery 0): -2.6 + 105 - 33.7 ≈ 68.8. The same value drives applyArmRoot
         * for the wand side.
         */
        private float wandArmPitch() {
            return switch (style) {
                case IDLE -> 0.0F;
                case CRYSTAL_SHOT -> gather * 28.000F + focus * 48.000F - release * 20.000F
                        + recovery * 12.000F;
                case FIREBALL -> -gather * 24.000F + focus * 105.000F - release * 42.000F
                        + recovery * 18.000F;
                case AQUA_WHIP -> -gather * 54.000F - focus * 102.000F + release * 88.000F
                        + recovery * 26.000F;
            };
        }

        private float wandArmYaw() {
            return switch (style) {
                case IDLE -> 0.0F;
                case CRYSTAL_SHOT -> -focus * 8.000F + release * 10.000F;
                case FIREBALL -> focus * 10.000F - release * 16.000F;
                case AQUA_WHIP -> -focus * 22.000F + release * 35.000F;
            };
        }

        private float wandArmRoll() {
            return switch (style) {
                case IDLE -> 0.0F;
                case CRYSTAL_SHOT -> -focus * 8.000F + release * 6.000F;
                case FIREBALL -> -focus * 13.000F + release * 18.000F;
                case AQUA_WHIP -> -focus * 24.000F + release * 38.000F;
            };
        }

        /**
         * Wand forearm bend. AQUA_WHIP folds it -34 while focusing and opens it +66 on release.
         */
        private float wandForearmPitch() {
            return switch (style) {
                case IDLE -> 0.0F;
                case CRYSTAL_SHOT -> gather * 12.000F + focus * 22.000F - release * 17.000F;
                case FIREBALL -> -gather * 20.000F + focus * 38.000F - release * 31.000F;
                case AQUA_WHIP -> -focus * 34.000F + release * 66.000F;
            };
        }

        private float wandForearmYaw() {
            return switch (style) {
                case IDLE -> 0.0F;
                case CRYSTAL_SHOT -> -focus * 6.000F + release * 8.000F;
                case FIREBALL -> focus * 8.000F - release * 12.000F;
                case AQUA_WHIP -> -focus * 15.000F + release * 24.000F;
            };
        }

        private float wandForearmRoll() {
            return switch (style) {
                case IDLE -> 0.0F;
                case CRYSTAL_SHOT -> focus * 5.000F - release * 7.000F;
                case FIREBALL -> -focus * 8.000F + release * 13.000F;
                case AQUA_WHIP -> -focus * 13.000F + release * 22.000F;
            };
        }

        /**
         * Off-hand arm. For AQUA_WHIP it rises with gather, drops sharply on focus (-70) and
         * sweeps back up on release (+80).
         */
        private float freeArmPitch() {
            return switch (style) {
                case IDLE -> 0.0F;
                case CRYSTAL_SHOT -> -gather * 12.000F + focus * 44.000F + release * 18.000F
                        - recovery * 10.000F;
                case FIREBALL -> -gather * 20.000F + focus * 96.000F - release * 32.000F
                        + recovery * 15.000F;
                case AQUA_WHIP -> gather * 25.000F - focus * 70.000F + release * 80.000F
                        + recovery * 18.000F;
            };
        }

        private float freeArmYaw() {
            return switch (style) {
                case IDLE -> 0.0F;
                case CRYSTAL_SHOT -> focus * 19.000F - release * 12.000F;
                case FIREBALL -> -focus * 16.000F + release * 22.000F;
                case AQUA_WHIP -> focus * 24.000F - release * 38.000F;
            };
        }

        private float freeArmRoll() {
            return switch (style) {
                case IDLE -> 0.0F;
                case CRYSTAL_SHOT -> focus * 12.000F - release * 9.000F;
                case FIREBALL -> focus * 17.000F - release * 23.000F;
                case AQUA_WHIP -> focus * 27.000F - release * 42.000F;
            };
        }

        private float freeForearmPitch() {
            return switch (style) {
                case IDLE -> 0.0F;
                case CRYSTAL_SHOT -> focus * 28.000F - release * 16.000F;
                case FIREBALL -> focus * 42.000F - release * 34.000F;
                case AQUA_WHIP -> -focus * 26.000F + release * 52.000F;
            };
        }

        /**
         * CRYSTAL_SHOT and FIREBALL turn the free forearm only while focusing; release adds
         * nothing for them.
         */
        private float freeForearmYaw() {
            return switch (style) {
                case IDLE -> 0.0F;
                case CRYSTAL_SHOT -> focus * 10.000F;
                case FIREBALL -> -focus * 12.000F;
                case AQUA_WHIP -> focus * 16.000F - release * 25.000F;
            };
        }

        private float freeForearmRoll() {
            return switch (style) {
                case IDLE -> 0.0F;
                case CRYSTAL_SHOT -> focus * 8.000F - release * 6.000F;
                case FIREBALL -> focus * 11.000F - release * 17.000F;
                case AQUA_WHIP -> focus * 18.000F - release * 29.000F;
            };
        }

        /**
         * Wand tilt relative to the hand. CRYSTAL_SHOT and FIREBALL use the opposite signs to
         * AQUA_WHIP, so the wand moves the other way through each phase.
         */
        private float wandPitchOffset() {
            return switch (style) {
                case IDLE -> 0.0F;
                case CRYSTAL_SHOT -> -gather * 45.000F - focus * 105.000F + release * 68.000F;
                case FIREBALL -> -gather * 55.000F - focus * 115.000F + release * 95.000F;
                case AQUA_WHIP -> gather * 65.000F + focus * 100.000F - release * 125.000F;
            };
        }

        private float wandYawOffset() {
            return switch (style) {
                case IDLE -> 0.0F;
                case CRYSTAL_SHOT -> focus * 6.000F - release * 9.000F;
                case FIREBALL -> -focus * 8.000F + release * 13.000F;
                case AQUA_WHIP -> focus * 17.000F - release * 31.000F;
            };
        }

        /**
         * Combines the fixed cast roll, scaled by intensity, with phase terms. AQUA_WHIP negates
         * the cast roll; for example, intensity 1 and focus 1 give -18 - 13 = -31.
         */
        private float wandRollOffset() {
            return switch (style) {
                case IDLE -> 0.0F;
                case CRYSTAL_SHOT -> WAND_CAST_ROLL * intensity - focus * 4.000F
                        + release * 7.000F;
                case FIREBALL -> WAND_CAST_ROLL * intensity - focus * 8.000F
                        + release * 14.000F;
                case AQUA_WHIP -> -WAND_CAST_ROLL * intensity - focus * 13.000F
                        + release * 26.000F;
            };
        }

        /**
         * Extra yaw that pillagerPose adds to the floating runes' steady spin.
         */
        private float runeYawOffset() {
            return switch (style) {
                case IDLE -> 0.0F;
                case CRYSTAL_SHOT -> focus * 18.000F;
                case FIREBALL -> -focus * 25.000F;
                case AQUA_WHIP -> focus * 34.000F - release * 52.000F;
            };
        }

        /**
         * Rune tilt added as the release phase rises, with the sign set per style.
         */
        private float runeRollOffset() {
            return switch (style) {
                case IDLE -> 0.0F;
                case CRYSTAL_SHOT -> release * 6.000F;
                case FIREBALL -> -release * 9.000F;
                case AQUA_WHIP -> release * 15.000F;
            };
        }
    }

    /**
     * Separate ARGB colour for each cube face, in the order north (-Z), south (+Z), west (-X),
     * east (+X), top, bottom, matching emitUnitCuboid.
     */
    private record FaceColors(int north, int south, int west, int east, int top, int bottom) {
    }

    private record Point(float x, float y, float z) {
    }

    private record Normal(float x, float y, float z) {
    }

    /**
     * Only the shadow radius is customised; the rest of the setup is inherited.
     */
    public ArcanePillagerRenderer(EntityRendererProvider.Context context) {
        super(context);
        this.shadowRadius = 0.48F;
    }

    /**
     * Builds this frame's motion and cast pose once and reuses them for both the model and the
     * spell focus, so the two stay aligned.
     */
    @Override
    public void submit(ArcaneEntityRenderState<ArcanePillagerEntity> renderState, PoseStack matrices,
            SubmitNodeCollector queue, CameraRenderState cameraRenderState) {
        ArcanePillagerEntity entity = renderState.entity;
        float yaw = renderState.yaw;
        float tickDelta = renderState.partialTick;
        int light = renderState.lightCoords;

        // Continuous time in ticks, including the partial tick, so spins and bobs advance smoothly
        // between ticks.
        float t = entity.tickCount + tickDelta;
        HumanoidMobAnimation.Motion motion = HumanoidMobAnimation.sample(
                entity, yaw, tickDelta, HumanoidMobAnimation.ARCANE_PILLAGER);
        // Idle bob wave with a period of 2π/0.1 ≈ 63 ticks; it is scaled to ±0.008 below.
        float idle = Mth.sin(t * 0.100F);
        CastingPose pose = castingPose(entity, tickDelta);

        matrices.pushPose();
        // Turns the model to face along the entity's yaw. Everything below, including the spell
        // focus, is drawn in this rotated space until popPose.
        matrices.mulPose(Axis.YP.rotationDegrees(180.0F - yaw));
        matrices.translate(0.0D, idle * 0.008D, 0.0D);
        // The callback maps each model group name to its combined motion and cast pose; the light
        // comes from the render state.
        BlockbenchMobModelRenderer.render(ArcanePillagerModelData.MODEL, MATERIAL_TEXTURE, matrices, queue, light,
                OverlayTexture.NO_OVERLAY, groupName -> pillagerPose(groupName, t, motion, pose));
        // The focus goes to a separate emissive translucent layer with the fixed packed light
        // 15728880 instead of lightCoords. It runs before popPose so it shares the yaw and bob
        // transform.
        VertexConsumer emissive = ArcaneRenderSubmission.deferred(matrices, queue, EMISSIVE_LAYER);
        renderSpellFocus(matrices, emissive, 15728880, t, motion, pose);
        matrices.popPose();
        // Runs after popPose, so the base class sees the stack as it was passed in.
        super.submit(renderState, matrices, queue, cameraRenderState);
    }

    private static BlockbenchMobModelRenderer.Pose pillagerPose(String groupName, float t,
            HumanoidMobAnimation.Motion motion, CastingPose pose) {
        // free falls from 1 when idle to 0 at full cast intensity and is handed to motion.pose
        // along with the group name.
        float free = 1.0F - pose.intensity();
        BlockbenchMobModelRenderer.Pose base = motion.pose(groupName, free);
        float intensity = pose.intensity();
        // Groups not listed fall to IDENTITY and keep only the base motion. The wand side is the
        // model's left arm and forearm; the free hand is the right.
        BlockbenchMobModelRenderer.Pose overlay = switch (groupName) {
            case "torso" -> BlockbenchMobModelRenderer.Pose.rotation(pose.torsoPitch(), pose.torsoYaw(),
                    pose.torsoRoll());
            case "head" -> BlockbenchMobModelRenderer.Pose.rotation(pose.headPitch(), pose.headYaw(),
                    pose.headRoll());
            case "right_arm" -> BlockbenchMobModelRenderer.Pose.rotation(pose.freeArmPitch(),
                    pose.freeArmYaw(), pose.freeArmRoll());
            case "right_forearm" -> BlockbenchMobModelRenderer.Pose.rotation(pose.freeForearmPitch(),
                    pose.freeForearmYaw(), pose.freeForearmRoll());
            case "left_arm" -> BlockbenchMobModelRenderer.Pose.rotation(pose.wandArmPitch(),
                    pose.wandArmYaw(), pose.wandArmRoll());
            case "left_forearm" -> BlockbenchMobModelRenderer.Pose.rotation(pose.wandForearmPitch(),
                    pose.wandForearmYaw(), pose.wandForearmRoll());
            // The whole body root takes the cast translation and roll, with unit scale.
            case "pillager_root" -> BlockbenchMobModelRenderer.Pose.transform(pose.rootX(), pose.rootY(),
                    pose.rootZ(), 0.0F, 0.0F, pose.rootRoll(), 1.0F, 1.0F, 1.0F);
            case "wand" -> BlockbenchMobModelRenderer.Pose.rotation(pose.wandPitchOffset(),
                    pose.wandYawOffset(), pose.wandRollOffset());
            // Runes bob ±0.48 on a wave of about 52 ticks, lift 0.12 with focus and tilt with
            // release. Their yaw grows by 0.55 per tick when idle and by 0.87 at full intensity,
            // plus the style's extra yaw.
            case "floating_runes" -> BlockbenchMobModelRenderer.Pose.transform(0.0F,
                    Mth.sin(t * 0.120F) * 0.480F + pose.focus() * 0.120F, 0.0F,
                    pose.release() * 3.000F, t * (0.550F + intensity * 0.320F) + pose.runeYawOffset(),
                    pose.runeRollOffset(), 1.0F, 1.0F, 1.0F);
            case "wand_crystal_simplified" -> {
                // The crystal bobs and spins, and swells while focusing and releasing.
                float phase = t / 120.000F * Mth.TWO_PI;
                // Scale is 1 at rest and could reach at most 1.12 if focus and release were both
                // 1.
                float scale = 1.0F + pose.focus() * 0.045F + pose.release() * 0.075F;
                yield BlockbenchMobModelRenderer.Pose.transform(0.0F, Mth.sin(phase) * 0.288F,
                        0.0F, 0.0F, t * (3.000F + intensity * 2.400F), 0.0F, scale, scale, scale);
            }
            // The inner ring spins 5 per tick at rest and 8.2 at full intensity, and tips with
            // release and focus.
            case "wand_inner_ring_simplified" ->
                BlockbenchMobModelRenderer.Pose.rotation(pose.release() * 6.000F,
                        t * (5.000F + intensity * 3.200F), pose.focus() * 4.000F);
            case "wand_outer_ring_simplified" ->
                // The outer ring counter-rotates against the inner one.
                BlockbenchMobModelRenderer.Pose.rotation(-pose.release() * 6.000F,
                        -t * (5.000F + intensity * 3.200F), -pose.focus() * 4.000F);
            default -> BlockbenchMobModelRenderer.Pose.IDENTITY;
        };
        // The base and overlay both come from the t, motion and pose passed in, so a second
        // evaluation with the same inputs gives the same result.
        return HumanoidMobAnimation.compose(base, overlay);
    }

    /**
     * The left leg at x -0.17 swings by walk and the right leg by -walk, so they move in
     * opposition.
     */
    private static void renderLegs(PoseStack matrices, VertexConsumer vertices, int light, float walk) {
        renderLeg(matrices, vertices, light, -0.170F, walk);
        renderLeg(matrices, vertices, light, 0.170F, -walk);
    }

    /**
     * Pivots at the hip (y 0.82), rotates about X, then drops 0.4 so the 0.8-tall leg cuboid hangs
     * with its top at the pivot. The plate, knee cap, boot and toe share this frame. The left leg
     * (x < 0) uses the darker cloth.
     */
    private static void renderLeg(PoseStack matrices, VertexConsumer vertices, int light, float x, float angle) {
        matrices.pushPose();
        matrices.translate(x, 0.820F, 0.0F);
        matrices.mulPose(Axis.XP.rotationDegrees(angle));
        matrices.translate(0.0F, -0.400F, 0.0F);
        renderCuboid(matrices, vertices, light, x < 0.0F ? colors(CLOTH_DARK) : colors(CLOTH_MID), 0.0F, 0.0F,
                0.0F, 0.250F, 0.800F, 0.270F);
        renderCuboid(matrices, vertices, light, colors(ARMOR_MAIN), 0.0F, -0.010F, -0.155F, 0.200F, 0.400F,
                0.055F);
        renderCuboid(matrices, vertices, light, colors(ARMOR_HIGH), 0.0F, 0.270F, -0.170F, 0.230F, 0.130F,
                0.075F);
        renderCuboid(matrices, vertices, light, colors(CLOTH_BLACK), 0.0F, -0.340F, -0.070F, 0.290F, 0.180F,
                0.400F);
        renderCuboid(matrices, vertices, light, colors(CLOTH_MID), 0.0F, -0.340F, -0.250F, 0.250F, 0.130F,
                0.160F);
        matrices.popPose();
    }

    /**
     * Torso, belt, chest plates, tails, rails and a gold clasp in the body frame. Front details
     * sit at negative Z, the same side as the eyes and nose in renderHead.
     */
    private static void renderCoat(PoseStack matrices, VertexConsumer vertices, int light) {
        renderCuboid(matrices, vertices, light, colors(CLOTH_DARK), 0.0F, 1.200F, 0.0F, 0.640F, 0.760F,
                0.360F);
        renderCuboid(matrices, vertices, light, colors(CLOTH_BLACK), 0.0F, 0.890F, 0.035F, 0.670F, 0.250F,
                0.390F);
        renderCuboid(matrices, vertices, light, colors(ARMOR_DEEP), 0.0F, 1.430F, -0.202F, 0.580F, 0.220F,
                0.065F);
        renderCuboid(matrices, vertices, light, colors(ARMOR_MAIN), 0.0F, 1.250F, -0.222F, 0.520F, 0.430F,
                0.075F);
        renderCuboid(matrices, vertices, light, colors(ARMOR_HIGH), 0.0F, 1.100F, -0.237F, 0.310F, 0.200F,
                0.055F);
        renderCoatTail(matrices, vertices, light, -1.0F);
        renderCoatTail(matrices, vertices, light, 1.0F);
        renderCuboid(matrices, vertices, light, colors(CLOTH_BLACK), 0.0F, 0.690F, 0.150F, 0.580F, 0.500F,
                0.100F);
        renderCuboid(matrices, vertices, light, colors(GOLD_DARK), 0.0F, 0.950F, -0.228F, 0.640F, 0.060F,
                0.045F);
        renderHarnessRail(matrices, vertices, light, -1.0F);
        renderHarnessRail(matrices, vertices, light, 1.0F);
        renderCuboid(matrices, vertices, light, colors(GOLD_MAIN), 0.0F, 1.380F, -0.270F, 0.240F, 0.240F,
                0.050F);
        renderCuboid(matrices, vertices, light, colors(CLOTH_BLACK), 0.0F, 1.380F, -0.301F, 0.150F, 0.150F,
                0.032F);
    }

    /**
     * side is -1 or +1 and mirrors the tail's offset, its 3.5 degree splay and its gold strip; the
     * -1 side gets the darker purple.
     */
    private static void renderCoatTail(PoseStack matrices, VertexConsumer vertices, int light, float side) {
        matrices.pushPose();
        matrices.translate(side * 0.180F, 0.690F, -0.130F);
        matrices.mulPose(Axis.ZP.rotationDegrees(side * 3.500F));
        renderCuboid(matrices, vertices, light, colors(side < 0.0F ? PURPLE_DARK : PURPLE_MAIN), 0.0F,
                0.0F, 0.0F, 0.270F, 0.500F, 0.090F);
        renderCuboid(matrices, vertices, light, colors(GOLD_DARK), side * 0.120F, 0.0F, -0.052F, 0.035F,
                0.480F, 0.025F);
        matrices.popPose();
    }

    /**
     * Diagonal gold strap, tilted ±25 degrees about Z from a point on the chest.
     */
    private static void renderHarnessRail(PoseStack matrices, VertexConsumer vertices, int light, float side) {
        matrices.pushPose();
        matrices.translate(side * 0.160F, 1.280F, -0.270F);
        matrices.mulPose(Axis.ZP.rotationDegrees(side * 25.000F));
        renderCuboid(matrices, vertices, light, colors(GOLD_MAIN), 0.0F, 0.0F, 0.0F, 0.045F, 0.470F, 0.035F);
        matrices.popPose();
    }

    /**
     * Collar block, mirrored shoulder plates and a front trim with a gold edge above it.
     */
    private static void renderMantle(PoseStack matrices, VertexConsumer vertices, int light) {
        renderCuboid(matrices, vertices, light, colors(CLOTH_BLACK), 0.0F, 1.560F, 0.010F, 0.740F, 0.230F,
                0.450F);
        renderShoulderPlate(matrices, vertices, light, -1.0F);
        renderShoulderPlate(matrices, vertices, light, 1.0F);
        renderCuboid(matrices, vertices, light, colors(ARMOR_DEEP), 0.0F, 1.550F, -0.250F, 0.460F, 0.160F,
                0.090F);
        renderCuboid(matrices, vertices, light, colors(GOLD_DARK), 0.0F, 1.630F, -0.275F, 0.480F, 0.045F,
                0.055F);
    }

    /**
     * Plate at x ±0.44 tilted 10 degrees per side. The trim and strip x offsets are multiplied by
     * side, so they land on the same edge of each mirrored plate.
     */
    private static void renderShoulderPlate(PoseStack matrices, VertexConsumer vertices, int light, float side) {
        matrices.pushPose();
        matrices.translate(side * 0.440F, 1.540F, 0.0F);
        matrices.mulPose(Axis.ZP.rotationDegrees(side * 10.000F));
        renderCuboid(matrices, vertices, light, colors(ARMOR_DARK), 0.0F, 0.0F, 0.0F, 0.350F, 0.280F,
                0.470F);
        renderCuboid(matrices, vertices, light, colors(ARMOR_HIGH), side * 0.055F, 0.035F, -0.250F, 0.180F,
                0.150F, 0.045F);
        renderCuboid(matrices, vertices, light, colors(GOLD_MAIN), 0.0F, 0.145F, -0.010F, 0.360F, 0.045F,
                0.470F);
        renderCuboid(matrices, vertices, light, colors(GOLD_DARK), side * 0.170F, -0.020F, 0.0F, 0.035F, 0.250F,
                0.440F);
        matrices.popPose();
    }

    /**
     * The head block gets its own face colours (lighter top and east; darker south, west and
     * bottom) instead of colors(). Then come the nose, eyes, pupils, angled brows, hood and crest.
     */
    private static void renderHead(PoseStack matrices, VertexConsumer vertices, int light) {
        renderCuboid(matrices, vertices, light, new FaceColors(SKIN_MAIN, SKIN_DARK, SKIN_DARK, SKIN_LIGHT,
                SKIN_LIGHT, SKIN_DARK), 0.0F, 1.940F, 0.0F, 0.570F, 0.580F, 0.520F);
        renderCuboid(matrices, vertices, light, colors(SKIN_MAIN), 0.0F, 1.840F, -0.340F, 0.170F, 0.280F,
                0.310F);
        renderCuboid(matrices, vertices, light, colors(SKIN_LIGHT), 0.0F, 1.860F, -0.505F, 0.120F, 0.190F,
                0.035F);
        renderCuboid(matrices, vertices, light, colors(EYE), -0.145F, 1.990F, -0.272F, 0.150F, 0.075F,
                0.028F);
        renderCuboid(matrices, vertices, light, colors(EYE), 0.145F, 1.990F, -0.272F, 0.150F, 0.075F,
                0.028F);
        renderCuboid(matrices, vertices, light, colors(PUPIL), -0.115F, 1.990F, -0.290F, 0.045F, 0.060F,
                0.026F);
        renderCuboid(matrices, vertices, light, colors(PUPIL), 0.115F, 1.990F, -0.290F, 0.045F, 0.060F,
                0.026F);
        // Each brow is rotated inside its own pushed frame, so the ±12 degree tilt does not leak
        // into the hood parts drawn afterwards.
        matrices.pushPose();
        matrices.translate(-0.145F, 2.085F, -0.290F);
        matrices.mulPose(Axis.ZP.rotationDegrees(-12.000F));
        renderCuboid(matrices, vertices, light, colors(BROW), 0.0F, 0.0F, 0.0F, 0.230F, 0.075F, 0.055F);
        matrices.popPose();
        matrices.pushPose();
        matrices.translate(0.145F, 2.085F, -0.290F);
        matrices.mulPose(Axis.ZP.rotationDegrees(12.000F));
        renderCuboid(matrices, vertices, light, colors(BROW), 0.0F, 0.0F, 0.0F, 0.230F, 0.075F, 0.055F);
        matrices.popPose();
        renderCuboid(matrices, vertices, light, colors(CLOTH_BLACK), 0.0F, 2.265F, 0.020F, 0.640F, 0.100F,
                0.580F);
        renderCuboid(matrices, vertices, light, colors(ARMOR_DEEP), 0.0F, 2.330F, 0.050F, 0.440F, 0.080F,
                0.390F);
        renderCuboid(matrices, vertices, light, colors(CLOTH_BLACK), -0.290F, 2.120F, 0.025F, 0.075F, 0.360F,
                0.480F);
        renderCuboid(matrices, vertices, light, colors(ARMOR_DARK), 0.290F, 2.120F, 0.025F, 0.075F, 0.360F,
                0.480F);
        renderCuboid(matrices, vertices, light, colors(CLOTH_BLACK), 0.0F, 2.020F, 0.295F, 0.560F, 0.470F,
                0.060F);
        renderCuboid(matrices, vertices, light, colors(PURPLE_DARK), 0.0F, 2.285F, -0.285F, 0.480F, 0.045F,
                0.055F);
        // A 45 degree roll about Z turns the small cube into a diamond at the crest.
        matrices.pushPose();
        matrices.translate(0.0F, 2.430F, 0.055F);
        matrices.mulPose(Axis.ZP.rotationDegrees(45.000F));
        renderCuboid(matrices, vertices, light, colors(ARMOR_MAIN), 0.0F, 0.0F, 0.0F, 0.100F, 0.100F, 0.100F);
        matrices.popPose();
    }

    /**
     * The wand arm is side -1 and the free arm side +1, each using its matching pose pitch and
     * roll.
     */
    private static void renderArms(PoseStack matrices, VertexConsumer vertices, int light, CastingPose pose) {
        renderArm(matrices, vertices, light, -1.0F, pose.wandArmPitch(), pose.wandArmRoll());
        renderArm(matrices, vertices, light, 1.0F, pose.freeArmPitch(), pose.freeArmRoll());
    }

    /**
     * Every arm piece hangs below the shoulder pivot set by applyArmRoot, from the sleeve (y
     * -0.22) down to the hand (y -0.70).
     */
    private static void renderArm(PoseStack matrices, VertexConsumer vertices, int light, float side, float pitch,
            float roll) {
        matrices.pushPose();
        applyArmRoot(matrices, side, pitch, roll);
        renderCuboid(matrices, vertices, light, colors(CLOTH_DARK), 0.0F, -0.220F, 0.0F, 0.250F, 0.480F,
                0.280F);
        renderCuboid(matrices, vertices, light, colors(ARMOR_MAIN), 0.0F, -0.210F, -0.158F, 0.200F, 0.290F,
                0.045F);
        renderCuboid(matrices, vertices, light, colors(ARMOR_DARK), 0.0F, -0.490F, 0.0F, 0.290F, 0.280F,
                0.310F);
        renderCuboid(matrices, vertices, light, colors(GOLD_DARK), 0.0F, -0.370F, 0.0F, 0.310F, 0.060F,
                0.330F);
        renderCuboid(matrices, vertices, light, colors(PURPLE_MAIN), 0.0F, -0.490F, -0.177F, 0.160F, 0.130F,
                0.035F);
        renderCuboid(matrices, vertices, light, colors(SKIN_MAIN), 0.0F, -0.700F, -0.010F, 0.210F, 0.250F,
                0.220F);
        matrices.popPose();
    }

    /**
     * Solid wand parts receive the world light; renderHeldWandCrystal passes no light value.
     */
    private static void renderHeldWandSolid(PoseStack matrices, VertexConsumer vertices, int light,
            CastingPose pose) {
        matrices.pushPose();
        applyWandTransform(matrices, pose);
        ArcaneWandRenderer.renderSolidGeometry(matrices, vertices, light, OverlayTexture.NO_OVERLAY);
        matrices.popPose();
    }

    private static void renderHeldWandCrystal(PoseStack matrices, VertexConsumer vertices, CastingPose pose) {
        matrices.pushPose();
        applyWandTransform(matrices, pose);
        ArcaneWandRenderer.renderCrystalGeometry(matrices, vertices, OverlayTexture.NO_OVERLAY);
        matrices.popPose();
    }

    /**
     * Shoulder pivot at x ±0.52 and y 1.48. Pitch is applied before roll, and roll gains a
     * side-mirrored 5 degree bias; for example, side -1 with roll 10 gives 5.
     */
    private static void applyArmRoot(PoseStack matrices, float side, float pitch, float roll) {
        matrices.translate(side * 0.520F, 1.480F, 0.0F);
        matrices.mulPose(Axis.XP.rotationDegrees(pitch));
        matrices.mulPose(Axis.ZP.rotationDegrees(side * 5.000F + roll));
    }

    /**
     * Follows the wand arm's shoulder frame, moves to the grip, adds up to 18 degrees of cast roll
     * and the pose's wand pitch, then scales, so ArcaneWandRenderer geometry is drawn in hand
     * space.
     */
    private static void applyWandTransform(PoseStack matrices, CastingPose pose) {
        applyArmRoot(matrices, -1.0F, pose.wandArmPitch(), pose.wandArmRoll());
        matrices.translate(0.0F, WAND_GRIP_Y, WAND_GRIP_Z);
        matrices.mulPose(Axis.ZP.rotationDegrees(WAND_CAST_ROLL * pose.intensity()));
        matrices.mulPose(Axis.XP.rotationDegrees(pose.wandPitchOffset()));
        matrices.scale(WAND_SCALE, WAND_SCALE, WAND_SCALE);
    }

    /**
     * Glowing trim drawn at the fixed light 15728880: a chest gem; shoulder, bracer and knee runes
     * that rebuild their parts' transforms; belt lines; four orbiting rune cubes with phases 2.1
     * apart; and the spell focus last.
     */
    private static void renderArcaneDetails(PoseStack matrices, VertexConsumer vertices, float t, float walk,
            HumanoidMobAnimation.Motion motion, CastingPose pose) {
        int light = 15728880;
        renderCuboid(matrices, vertices, light, colors(CYAN), 0.0F, 1.380F, -0.305F, 0.095F, 0.095F, 0.035F);
        renderCuboid(matrices, vertices, light, colors(RUNE_CORE), 0.0F, 1.380F, -0.327F, 0.035F, 0.035F,
                0.024F);
        renderShoulderRune(matrices, vertices, light, -1.0F);
        renderShoulderRune(matrices, vertices, light, 1.0F);
        renderBracerRune(matrices, vertices, light, -1.0F, pose);
        renderBracerRune(matrices, vertices, light, 1.0F, pose);
        renderKneeRune(matrices, vertices, light, -0.170F, walk, VIOLET);
        renderKneeRune(matrices, vertices, light, 0.170F, -walk, CYAN);
        renderCuboid(matrices, vertices, light, colors(TEAL), -0.080F, 0.720F, -0.184F, 0.045F, 0.250F,
                0.022F);
        renderCuboid(matrices, vertices, light, colors(VIOLET), 0.080F, 0.720F, -0.184F, 0.045F, 0.250F,
                0.022F);
        renderCuboid(matrices, vertices, light, colors(CYAN), 0.0F, 0.610F, -0.187F, 0.210F, 0.045F,
                0.022F);
        renderFloatingRune(matrices, vertices, light, t, -0.780F, 1.720F, 0.020F, CYAN, 0.0F);
        renderFloatingRune(matrices, vertices, light, t, 0.780F, 1.720F, 0.020F, VIOLET, 2.1F);
        renderFloatingRune(matrices, vertices, light, t, -0.660F, 1.250F, 0.170F, VIOLET, 4.2F);
        renderFloatingRune(matrices, vertices, light, t, 0.660F, 1.250F, 0.170F, CYAN, 6.3F);
        renderSpellFocus(matrices, vertices, light, t, motion, pose);
    }

    /**
     * Repeats renderLeg's hip pivot and drop, so the rune stays on the knee as the leg swings.
     */
    private static void renderKneeRune(PoseStack matrices, VertexConsumer vertices, int light, float x,
            float angle, int color) {
        matrices.pushPose();
        matrices.translate(x, 0.820F, 0.0F);
        matrices.mulPose(Axis.XP.rotationDegrees(angle));
        matrices.translate(0.0F, -0.400F, 0.0F);
        renderCuboid(matrices, vertices, light, colors(color), 0.0F, 0.270F, -0.214F, 0.085F, 0.055F, 0.018F);
        matrices.popPose();
    }

    /**
     * Matches renderShoulderPlate's position and tilt but is pushed forward to z -0.277, so the
     * rune sits on the plate's front.
     */
    private static void renderShoulderRune(PoseStack matrices, VertexConsumer vertices, int light, float side) {
        matrices.pushPose();
        matrices.translate(side * 0.440F, 1.540F, -0.277F);
        matrices.mulPose(Axis.ZP.rotationDegrees(side * 10.000F));
        renderCuboid(matrices, vertices, light, colors(side < 0.0F ? VIOLET : CYAN), 0.0F, 0.0F, 0.0F,
                0.120F, 0.120F, 0.028F);
        renderCuboid(matrices, vertices, light, colors(RUNE_CORE), 0.0F, 0.0F, -0.018F, 0.045F, 0.045F,
                0.020F);
        matrices.popPose();
    }

    /**
     * Rebuilds the arm frame with applyArmRoot, using the wand arm's angles for side -1 and the
     * free arm's otherwise, so the rune tracks renderArm.
     */
    private static void renderBracerRune(PoseStack matrices, VertexConsumer vertices, int light, float side,
            CastingPose pose) {
        matrices.pushPose();
        applyArmRoot(matrices, side, side < 0.0F ? pose.wandArmPitch() : pose.freeArmPitch(),
                side < 0.0F ? pose.wandArmRoll() : pose.freeArmRoll());
        renderCuboid(matrices, vertices, light, colors(side < 0.0F ? CYAN : TEAL), 0.0F, -0.490F, -0.195F,
                0.140F, 0.120F, 0.025F);
        matrices.popPose();
    }

    /**
     * At most one style is active per frame: fireball beats aqua whip, which beats crystal shot.
     * Progress of 0 or less counts as not casting. The fourth argument is the impact point in
     * progress where focus peaks.
     */
    private static CastingPose castingPose(ArcanePillagerEntity entity, float tickDelta) {
        float fireball = entity.getFireballProgress(tickDelta);
        // Checked first, so a fireball overrides any other progress reported in the same frame.
        if (fireball > 0.000F) {
            return buildCastingPose(CastStyle.FIREBALL, fireball, 0.700F, FIRE_ORANGE, FIRE_YELLOW);
        }
        float aquaWhip = entity.getAquaWhipProgress(tickDelta);
        if (aquaWhip > 0.000F) {
            return buildCastingPose(CastStyle.AQUA_WHIP, aquaWhip, 0.6363636F, AQUA_BLUE, AQUA_LIGHT);
        }
        float crystal = entity.getCrystalShotProgress(tickDelta);
        return crystal > 0.000F
                ? buildCastingPose(CastStyle.CRYSTAL_SHOT, crystal, 0.6666667F, VIOLET, CYAN)
                : CastingPose.IDLE;
    }

    /**
     * Splits progress into four overlapping bell curves placed around impact. For impact 0.7
     * (start→peak→end): gather 0→0.308→0.8, focus 0.126→0.7→0.94, release 0.6→0.74→1.0, recovery
     * 0.7→0.88→1.0. At progress 0.7 this gives focus 1, release ≈0.80, gather ≈0.107, recovery 0
     * and intensity 1.
     */
    private static CastingPose buildCastingPose(CastStyle style, float progress, float impact, int primaryColor,
            int secondaryColor) {
        // The min and max calls cap the window edges near the ends of the 0..1 progress range.
        float gather = pulse(progress, 0.000F, impact * 0.440F, Math.min(0.960F, impact + 0.100F));
        float focus = pulse(progress, impact * 0.180F, impact, Math.min(1.000F, impact + 0.240F));
        float release = pulse(progress, Math.max(0.000F, impact - 0.100F), Math.min(0.960F, impact + 0.040F),
                Math.min(1.000F, impact + 0.300F));
        float recovery = pulse(progress, impact, Math.min(0.940F, impact + 0.180F), 1.000F);
        // Intensity is the strongest phase at this moment; the clamp keeps it in 0..1.
        float intensity = Mth.clamp(Math.max(Math.max(gather, focus), Math.max(release, recovery)), 0.000F,
                1.000F);
        return new CastingPose(style, gather, focus, release, recovery, intensity, primaryColor, secondaryColor);
    }

    /**
     * Returns zero outside (start, end), rises by smoothStep to 1 at peak, then falls back. The
     * branch order avoids dividing by zero: a peak equal to start or to end only happens on a side
     * that has already returned 0. At exactly peak the falling branch returns 1.
     */
    private static float pulse(float value, float start, float peak, float end) {
        if (value <= start || value >= end) {
            return 0.000F;
        }
        return value < peak ? smoothStep((value - start) / (peak - start))
                : 1.000F - smoothStep((value - peak) / (end - peak));
    }

    /**
     * Cubic ease 3x² - 2x³ on the clamped input, flat at 0 and 1; for example, 0.5 gives 0.5 and
     * 0.25 gives 0.15625.
     */
    private static float smoothStep(float value) {
        float clamped = Mth.clamp(value, 0.000F, 1.000F);
        return clamped * clamped * (3.000F - 2.000F * clamped);
    }

    /**
     * Draws nothing when no spell is active, because IDLE intensity is 0.
     */
    private static void renderSpellFocus(PoseStack matrices, VertexConsumer vertices, int light, float t,
            HumanoidMobAnimation.Motion motion, CastingPose pose) {
        if (pose.intensity() <= 0.000F) {
            return;
        }
        // Applies the wand group with the same pillagerPose inputs as submit's model callback, so
        // the focus lands on the wand as it is drawn.
        matrices.pushPose();
        // Follow the posed wand group, then ring the focus with six alternating-colour shards.
        BlockbenchMobModelRenderer.applyGroupPose(ArcanePillagerModelData.MODEL, "wand", matrices,
                groupName -> pillagerPose(groupName, t, motion, pose));
        // Moves from the wand group's frame to the focus centre, spins it 4.5 per tick about Y,
        // and scales it from 0.72 up to 1.10 at full intensity.
        matrices.translate(-0.5125F, 1.925F, -0.15625F);
        matrices.mulPose(Axis.YP.rotationDegrees(t * 4.500F));
        matrices.scale(0.720F + pose.intensity() * 0.380F, 0.720F + pose.intensity() * 0.380F,
                0.720F + pose.intensity() * 0.380F);
        // Six shards sit 60 degrees apart on a ring of radius 0.3 in the XY plane; for example, i
        // = 1 is at (0.15, 0.26). Even indices use the primary colour and odd ones the secondary,
        // and each shard is rolled 45 degrees past its angle.
        for (int i = 0; i < 6; i++) {
            float angle = i * 60.000F;
            float radians = angle * Mth.DEG_TO_RAD;
            matrices.pushPose();
            matrices.translate(Mth.cos(radians) * 0.300F, Mth.sin(radians) * 0.300F, 0.000F);
            matrices.mulPose(Axis.ZP.rotationDegrees(angle + 45.000F));
            renderCuboid(matrices, vertices, light, colors(i % 2 == 0 ? pose.primaryColor() : pose.secondaryColor()),
                    0.000F, 0.000F, 0.000F, 0.100F, 0.045F, 0.080F);
            matrices.popPose();
        }
        // Core cube in the secondary colour at the ring centre.
        renderCuboid(matrices, vertices, light, colors(pose.secondaryColor()), 0.000F, 0.000F, 0.000F, 0.130F,
                0.130F, 0.130F);
        matrices.popPose();
    }

    /**
     * Each rune bobs ±0.045 and spins 1.8 per tick. phase shifts the bob and adds phase*28 to the
     * yaw (2.1 adds 58.8 degrees), so the four runes stay out of step.
     */
    private static void renderFloatingRune(PoseStack matrices, VertexConsumer vertices, int light, float t, float x,
            float y, float z, int color, float phase) {
        float bob = Mth.sin(t * 0.130F + phase) * 0.045F;
        float yaw = t * 1.800F + phase * 28.000F;
        matrices.pushPose();
        matrices.translate(x, y + bob, z);
        matrices.mulPose(Axis.YP.rotationDegrees(yaw));
        matrices.mulPose(Axis.ZP.rotationDegrees(45.000F));
        renderCuboid(matrices, vertices, light, colors(color), 0.0F, 0.0F, 0.0F, 0.095F, 0.095F, 0.095F);
        renderCuboid(matrices, vertices, light, colors(RUNE_CORE), 0.0F, 0.0F, -0.058F, 0.025F, 0.052F, 0.020F);
        matrices.popPose();
    }

    /**
     * x, y, z is the cuboid centre and width, height, depth its full size, because the unit cube
     * spans -0.5..0.5 before scaling.
     */
    private static void renderCuboid(PoseStack matrices, VertexConsumer vertices, int light, FaceColors faces,
            float x, float y, float z, float width, float height, float depth) {
        matrices.pushPose();
        matrices.translate(x, y, z);
        matrices.scale(width, height, depth);
        emitUnitCuboid(matrices.last(), vertices, light, OverlayTexture.NO_OVERLAY, faces);
        matrices.popPose();
    }

    /**
     * Corner names give the face (n = -Z, s = +Z), then bottom or top in Y, then left or right in
     * X. Each face lists its corners so that its first three give an outward normal through
     * normal(): north yields (0, 0, -1) and top yields (0, 1, 0). Reordering the corners would
     * flip the normal and the lighting.
     */
    private static void emitUnitCuboid(PoseStack.Pose pose, VertexConsumer vertices, int light, int overlay,
            FaceColors faces) {
        float min = -0.500F;
        float max = 0.500F;
        Point nbl = new Point(min, min, min);
        Point nbr = new Point(max, min, min);
        Point ntl = new Point(min, max, min);
        Point ntr = new Point(max, max, min);
        Point sbl = new Point(min, min, max);
        Point sbr = new Point(max, min, max);
        Point stl = new Point(min, max, max);
        Point str = new Point(max, max, max);
        emitQuad(vertices, pose, light, overlay, faces.north(), nbl, ntl, ntr, nbr);
        emitQuad(vertices, pose, light, overlay, faces.south(), sbr, str, stl, sbl);
        emitQuad(vertices, pose, light, overlay, faces.west(), sbl, stl, ntl, nbl);
        emitQuad(vertices, pose, light, overlay, faces.east(), nbr, ntr, str, sbr);
        emitQuad(vertices, pose, light, overlay, faces.top(), ntl, stl, str, ntr);
        emitQuad(vertices, pose, light, overlay, faces.bottom(), nbl, nbr, sbr, sbl);
    }

    /**
     * Directional shading baked into the face colours: north keeps the base colour, south 0.74,
     * west 0.82, east 0.94, top 1.10 and bottom 0.62. For CYAN the top becomes red 68, green 251
     * and blue 255, because 234 × 1.1 is clamped.
     */
    private static FaceColors colors(int color) {
        return new FaceColors(color, shade(color, 0.740F), shade(color, 0.820F), shade(color, 0.940F),
                shade(color, 1.100F), shade(color, 0.620F));
    }

    /**
     * The corners receive the unit-square UVs (0,1), (0,0), (1,0), (1,1) in order, which the atlas
     * remaps later; all four share the face normal.
     */
    private static void emitQuad(VertexConsumer vertices, PoseStack.Pose pose, int light, int overlay, int color,
            Point first, Point second, Point third, Point fourth) {
        Normal normal = normal(first, second, third);
        emitVertex(vertices, pose, light, overlay, color, first, 0.0F, 1.0F, normal);
        emitVertex(vertices, pose, light, overlay, color, second, 0.0F, 0.0F, normal);
        emitVertex(vertices, pose, light, overlay, color, third, 1.0F, 0.0F, normal);
        emitVertex(vertices, pose, light, overlay, color, fourth, 1.0F, 1.0F, normal);
    }

    private static void emitVertex(VertexConsumer vertices, PoseStack.Pose pose, int light, int overlay, int color,
            Point point, float u, float v, Normal normal) {
        // The atlas turns the colour and local UV into the tint and texture coordinates actually
        // written, so every quad draws from the shared texture.
        BlockbenchMaterialAtlas.Sample sample = MATERIAL_ATLAS.sample(color, u, v);
        // The pose goes to both addVertex and setNormal, so positions and normals are both
        // transformed by the current stack.
        vertices.addVertex(pose, point.x(), point.y(), point.z()).setColor(sample.tint()).setUv(sample.u(), sample.v())
                .setOverlay(overlay).setLight(light)
                .setNormal(pose, normal.x(), normal.y(), normal.z());
    }

    /**
     * Normalised cross product of (second - first) and (third - first). A near-zero length from
     * collinear points falls back to straight up instead of dividing by zero.
     */
    private static Normal normal(Point first, Point second, Point third) {
        float ux = second.x() - first.x();
        float uy = second.y() - first.y();
        float uz = second.z() - first.z();
        float vx = third.x() - first.x();
        float vy = third.y() - first.y();
        float vz = third.z() - first.z();
        float x = uy * vz - uz * vy;
        float y = uz * vx - ux * vz;
        float z = ux * vy - uy * vx;
        float length = (float) Math.sqrt(x * x + y * y + z * z);
        return length < 0.000001F ? new Normal(0.0F, 1.0F, 0.0F)
                : new Normal(x / length, y / length, z / length);
    }

    /**
     * Scales each RGB channel by factor with truncation, clamps the result to 0..255 and keeps
     * alpha unchanged; for example, 229 × 0.62 gives 141.
     */
    private static int shade(int color, float factor) {
        int alpha = color >>> 24;
        int red = Mth.clamp((int) (((color >>> 16) & 0xFF) * factor), 0, 255);
        int green = Mth.clamp((int) (((color >>> 8) & 0xFF) * factor), 0, 255);
        int blue = Mth.clamp((int) ((color & 0xFF) * factor), 0, 255);
        return (alpha << 24) | (red << 16) | (green << 8) | blue;
    }

    /**
     * Reports the atlas texture, the same one both render layers use.
     */
    public Identifier getTextureLocation(ArcanePillagerEntity entity) {
        return MATERIAL_TEXTURE;
    }

    @Override
    public ArcaneEntityRenderState<ArcanePillagerEntity> createRenderState() {
        return new ArcaneEntityRenderState<>();
    }

    /**
     * Fills the fields submit reads: the entity itself, for its tick count and cast progress, and
     * the yaw interpolated at partialTicks. The super call comes first so the base fields are
     * filled before these.
     */
    @Override
    public void extractRenderState(ArcanePillagerEntity entity, ArcaneEntityRenderState<ArcanePillagerEntity> state,
            float partialTicks) {
        super.extractRenderState(entity, state, partialTicks);
        state.entity = entity;
        state.yaw = entity.getYRot(partialTicks);
    }
}
