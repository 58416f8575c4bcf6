/*
 * Draws the snow witch from a Blockbench model and one texture atlas, posing each named model
 * group every frame. extractRenderState stores the live entity and its interpolated yaw in the
 * render state, and submit reads the entity back through that state, so extraction must run first.
 * submit samples locomotion and spell timing once, rotates the pose stack to the witch's facing,
 * and renders the model with a per-group callback. That callback layers locomotion, idle and
 * secondary motion, and a spell-specific pose. During the frost mirror window it also draws three
 * scaled, bobbing copies of the witch around her.
 */
package br.com.pritenix.client.render.entity;

import br.com.pritenix.client.render.ArcaneEntityRenderState;
import br.com.pritenix.entity.SnowWitchEntity;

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
 * The render state carries the entity reference itself, so pose code can query spell and animation
 * data from the entity at draw time.
 */
public final class SnowWitchRenderer extends EntityRenderer<SnowWitchEntity, ArcaneEntityRenderState<SnowWitchEntity>> {

    /**
     * The body and every mirror copy use this one atlas, and getTextureLocation returns it for any
     * entity.
     */
    private static final Identifier MATERIAL_TEXTURE =
            Identifier.fromNamespaceAndPath("arcane_realms", "textures/entity/snow_witch/material_atlas.png");

    public SnowWitchRenderer(EntityRendererProvider.Context context) {
        super(context);
        this.shadowRadius = 0.48F;
    }

    @Override
    public void submit(
            ArcaneEntityRenderState<SnowWitchEntity> state,
            PoseStack matrices,
            SubmitNodeCollector submitNodeCollector,
            CameraRenderState camera
    ) {
        // partialTick and lightCoords are not set in this renderer's extractRenderState, so they
        // come from whatever fills them in the base extraction.
        SnowWitchEntity entity = state.entity;
        float yaw = state.yaw;
        float tickDelta = state.partialTick;
        int light = state.lightCoords;
        // Adding the partial tick keeps age continuous between ticks, so the sine-driven idle and
        // bob motion moves smoothly instead of stepping once per tick.
        float age = entity.tickCount + tickDelta;
        // Motion and spell are sampled once per frame and shared by the main model and all mirror
        // copies, so the copies differ only by their age offset and placement.
        HumanoidMobAnimation.Motion motion = HumanoidMobAnimation.sample(
                entity,
                yaw,
                tickDelta,
                HumanoidMobAnimation.SNOW_WITCH
        );
        SpellAnimation spell = SpellAnimation.sample(entity, tickDelta);
        // The view pitch is clamped to ±32 degrees and later scaled by 0.65 in the head pose, so
        // the head tilts at most about 20.8 degrees from view pitch.
        float headPitch = Mth.clamp(entity.getViewXRot(tickDelta), -32.0F, 32.0F);
        matrices.pushPose();
        // Every draw below, mirrors included, happens inside this rotated frame, so the mirror
        // offsets turn with the witch's facing. For example, yaw 90 gives a 90-degree turn and yaw
        // 0 a half turn.
        matrices.mulPose(Axis.YP.rotationDegrees(180.0F - yaw));
        renderWitchModel(matrices, submitNodeCollector, light, age, motion, spell, headPitch);
        if (spell.showsMirrors()) {
            renderFrostMirrors(matrices, submitNodeCollector, light, age, motion, spell, headPitch);
        }
        // The pose is popped before the base submit, so the base renderer receives the stack
        // without the body rotation.
        matrices.popPose();
        super.submit(state, matrices, submitNodeCollector, camera);
    }

    /**
     * Renders one full copy of the witch at the current stack transform. The pose lambda is called
     * per group name and captures this frame's age, motion, spell and head pitch.
     */
    private static void renderWitchModel(
            PoseStack matrices,
            SubmitNodeCollector submitNodeCollector,
            int light,
            float age,
            HumanoidMobAnimation.Motion motion,
            SpellAnimation spell,
            float headPitch
    ) {
        BlockbenchMobModelRenderer.render(
                SnowWitchModelData.MODEL,
                MATERIAL_TEXTURE,
                matrices,
                submitNodeCollector,
                light,
                OverlayTexture.NO_OVERLAY,
                groupName -> snowWitchPose(groupName, age, motion, spell, headPitch)
        );
    }

    /**
     * Draws three scaled copies of the witch, two to the sides and one behind, in the already
     * rotated frame. They fade in and out within the same window that showsMirrors allows.
     */
    private static void renderFrostMirrors(
            PoseStack matrices,
            SubmitNodeCollector submitNodeCollector,
            int light,
            float age,
            HumanoidMobAnimation.Motion motion,
            SpellAnimation spell,
            float headPitch
    ) {
        float[][] offsets = {
                {-2.25F, 0.0F, 0.65F},
                {2.25F, 0.0F, 0.65F},
                {0.0F, 0.0F, -2.35F}
        };
        // effectAge counts ticks since the mirror window opened at spell tick 16.
        float effectAge = spell.spellTick() - 16.0F;
        // appear ramps from 0 to 1 over effect ticks 0 to 5, that is spell ticks 16 to 21. For
        // example, spell tick 18.5 gives 2.5/5 = 0.5 and a smoothstep of 0.5.
        float appear = smoothStep(effectAge / 5.0F);
        // The offset simplifies to (effectAge − 32)/6, so disappear falls from 1 to 0 over spell
        // ticks 48 to 54, ending where showsMirrors closes the window.
        float disappear = 1.0F - smoothStep((effectAge - 38.0F + 6.0F) / 6.0F);
        // The smaller of the two factors wins, capped at 0.9 of full size. In the example above,
        // spell tick 18.5 gives scale 0.45.
        float scale = 0.9F * Math.min(appear, disappear);
        // Near-zero scales are skipped entirely, including the first frame at spell tick 16 where
        // appear is exactly 0.
        if (scale <= 0.02F) {
            return;
        }
        for (int index = 0; index < offsets.length; index++) {
            // Each mirror's bob is offset by 2.1 radians of phase, so the three copies rise and
            // fall out of step by up to ±0.07 units.
            float bob = Mth.sin(age * 0.18F + index * 2.1F) * 0.07F;
            matrices.pushPose();
            // Translation happens before scaling, so the offsets are applied at full size and only
            // each copy's own geometry shrinks.
            matrices.translate(offsets[index][0], offsets[index][1] + bob, offsets[index][2]);
            matrices.scale(scale, scale, scale);
            // Offsetting age by 3 ticks per copy desynchronises the idle and bob sines of the
            // copies. Motion and spell are the same for every copy.
            renderWitchModel(matrices, submitNodeCollector, light, age + index * 3.0F, motion, spell, headPitch);
            matrices.popPose();
        }
    }

    /**
     * Builds the final pose of one group from three layers, composed in order: locomotion, then
     * secondary or idle motion, then the spell action.
     */
    private static BlockbenchMobModelRenderer.Pose snowWitchPose(
            String groupName,
            float age,
            HumanoidMobAnimation.Motion motion,
            SpellAnimation spell,
            float headPitch
    ) {
        // The weight passed to the locomotion pose is 1 minus the spell strength. It is 1 when no
        // spell runs, because sample then reports strength 0, and 0 at full cast strength.
        BlockbenchMobModelRenderer.Pose locomotion = motion.pose(groupName, 1.0F - spell.strength());
        BlockbenchMobModelRenderer.Pose secondary = snowWitchSecondaryPose(groupName, age, motion, spell, headPitch);
        BlockbenchMobModelRenderer.Pose action = spellPose(groupName, spell);
        return HumanoidMobAnimation.compose(HumanoidMobAnimation.compose(locomotion, secondary), action);
    }

    /**
     * Adds breathing, idle sway, gait-driven cloth and braid swing, and crystal pulsing per group
     * name. Any group not listed gets the identity pose.
     */
    private static BlockbenchMobModelRenderer.Pose snowWitchSecondaryPose(
            String groupName,
            float age,
            HumanoidMobAnimation.Motion motion,
            SpellAnimation spell,
            float headPitch
    ) {
        float speed = motion.speed();
        // idleWeight multiplies the breathing and sway terms, so they shrink as movement speed
        // rises and reach zero at speed 1.
        float idleWeight = 1.0F - speed;
        float idle = Mth.sin(age * 0.09F);
        float breath = Mth.sin(age * 0.1F);
        // Left leg pitch is normalised by 26 and clamped to [-1, 1]. For example, a pitch of 13
        // gives a gait of 0.5, and any pitch past ±26 saturates.
        float gait = Mth.clamp(motion.leftLegPitch() / 26.0F, -1.0F, 1.0F);
        // liftDifference is signed, so it tilts cloth toward the lifted side. stepLift takes
        // whichever foot is higher.
        float liftDifference = motion.leftLift() - motion.rightLift();
        float stepLift = Math.max(motion.leftLift(), motion.rightLift());
        // frostPulse is a uniform scale near 1 that wobbles by ±0.06 and grows with release
        // strength. A sine peak with release 1 gives 1.20.
        float frostPulse = 1.0F + Mth.sin(age * 0.32F) * 0.06F + spell.releaseStrength() * 0.14F;
        return switch (groupName) {
            case "snow_witch_root" -> BlockbenchMobModelRenderer.Pose.transform(
                    0.0F,
                    breath * 0.10F * idleWeight,
                    0.0F,
                    0.0F,
                    0.0F,
                    idle * 0.16F * idleWeight,
                    1.0F,
                    1.0F,
                    1.0F
            );
            case "body" -> BlockbenchMobModelRenderer.Pose.rotation(
                    breath * 0.30F * idleWeight,
                    0.0F,
                    idle * 0.34F * idleWeight
            );
            case "torso" -> BlockbenchMobModelRenderer.Pose.rotation(
                    breath * 0.42F * idleWeight,
                    -motion.bodyTwist() * 0.20F,
                    -motion.bodyRoll() * 0.18F
            );
            case "mantle" -> BlockbenchMobModelRenderer.Pose.rotation(
                    speed * 0.75F + stepLift * 0.45F,
                    -motion.bodyTwist() * 0.16F,
                    -motion.bodyRoll() * 0.24F
            );
            case "head" -> BlockbenchMobModelRenderer.Pose.rotation(
                    headPitch * 0.65F + breath * 0.18F * idleWeight,
                    0.0F,
                    idle * 0.28F * idleWeight
            );
            // Both forearms keep a 4.5 rest bend that straightens fully at spell strength 1. The
            // spell layer then supplies its own bend.
            case "left_forearm", "right_forearm" -> BlockbenchMobModelRenderer.Pose.rotation(
                    4.5F * (1.0F - spell.strength()),
                    0.0F,
                    0.0F
            );
            case "left_hand" -> BlockbenchMobModelRenderer.Pose.rotation(
                    0.0F,
                    0.0F,
                    -idle * 0.65F * idleWeight
            );
            case "right_hand" -> BlockbenchMobModelRenderer.Pose.rotation(
                    0.0F,
                    0.0F,
                    idle * 0.65F * idleWeight
            );
            case "cape" -> BlockbenchMobModelRenderer.Pose.rotation(
                    3.0F + speed * 5.5F + stepLift * 2.0F + breath * 1.1F * idleWeight + spell.releaseStrength() * 3.5F,
                    -motion.bodyTwist() * 0.24F,
                    -motion.bodyRoll() * 0.42F + gait * 1.15F
            );
            case "skirt" -> BlockbenchMobModelRenderer.Pose.rotation(
                    -speed * 1.8F - stepLift * 0.75F,
                    -motion.bodyTwist() * 0.14F,
                    -motion.bodyRoll() * 0.25F + liftDifference * 0.7F
            );
            case "belt_accessories" -> BlockbenchMobModelRenderer.Pose.rotation(
                    stepLift * 0.35F,
                    -motion.bodyTwist() * 0.18F,
                    -motion.bodyRoll() * 0.22F
            );
            // The four braid segments share one formula, indexed 0 to 3 from top to tip, and each
            // grows more flexible down the braid.
            case "braid_upper" -> braidPose(0, age, motion, spell.strength());
            case "braid_middle" -> braidPose(1, age, motion, spell.strength());
            case "braid_lower" -> braidPose(2, age, motion, spell.strength());
            case "braid_tip" -> braidPose(3, age, motion, spell.strength());
            case "hat_crown" -> BlockbenchMobModelRenderer.Pose.rotation(
                    speed * 0.55F + breath * 0.24F * idleWeight,
                    -motion.bodyTwist() * 0.13F,
                    idle * 0.62F * idleWeight - motion.bodyRoll() * 0.25F
            );
            // The body and neck of each bottle get the same pose, so each bottle swings as one
            // piece.
            case "element:left_potion_body", "element:left_potion_neck" -> potionPose(true, age, motion);
            case "element:right_potion_body", "element:right_potion_neck" -> potionPose(false, age, motion);
            // Both crystals pulse in scale with frostPulse. Their fifth argument grows with age
            // without bound, at 0.70 per tick.
            case "element:amethyst_clasp_core", "element:hat_tip_crystal" ->
                    BlockbenchMobModelRenderer.Pose.transform(0.0F, 0.0F, 0.0F, 0.0F, age * 0.70F, 0.0F,
                            frostPulse, frostPulse, frostPulse);
            default -> BlockbenchMobModelRenderer.Pose.IDENTITY;
        };
    }

    /**
     * This switch expression covers every spell type with no default, so adding a spell type fails
     * to compile until it gets a case here.
     */
    private static BlockbenchMobModelRenderer.Pose spellPose(String groupName, SpellAnimation spell) {
        return switch (spell.type()) {
            case FROST_BOLT -> frostBoltPose(groupName, spell);
            case GLACIAL_SEAM -> glacialSeamPose(groupName, spell);
            case WINTER_REPULSE -> winterRepulsePose(groupName, spell);
            case WINTER_FLASKS -> winterFlasksPose(groupName, spell);
            case WINTER_STEP -> winterStepPose(groupName, spell);
            case FROST_MIRRORS -> frostMirrorsPose(groupName, spell);
            case WHITE_HEART_RITUAL -> whiteHeartRitualPose(groupName, spell);
            case NONE -> BlockbenchMobModelRenderer.Pose.IDENTITY;
        };
    }

    /**
     * Both arms raise together to castPitch and flare apart through mirrored signs on the third
     * argument.
     */
    private static BlockbenchMobModelRenderer.Pose frostBoltPose(String groupName, SpellAnimation spell) {
        float strength = spell.strength();
        float release = spell.releaseStrength();
        // castPitch drops from 78 to 69 as release goes from 0 to 1, and the whole value scales by
        // strength. At strength 0.5 and release 0 it is 39.
        float castPitch = (78.0F - release * 9.0F) * strength;
        return switch (groupName) {
            case "body" -> BlockbenchMobModelRenderer.Pose.rotation(-4.0F * strength, 0.0F, 0.0F);
            case "head" -> BlockbenchMobModelRenderer.Pose.rotation(-3.0F * strength, 0.0F, 0.0F);
            case "left_arm" -> BlockbenchMobModelRenderer.Pose.rotation(castPitch, 0.0F, 20.0F * strength);
            case "right_arm" -> BlockbenchMobModelRenderer.Pose.rotation(castPitch, 0.0F, -20.0F * strength);
            case "left_forearm" -> BlockbenchMobModelRenderer.Pose.rotation(30.0F * strength, 0.0F, -7.0F * strength);
            case "right_forearm" -> BlockbenchMobModelRenderer.Pose.rotation(30.0F * strength, 0.0F, 7.0F * strength);
            case "left_hand" -> BlockbenchMobModelRenderer.Pose.rotation(7.0F * strength, -4.0F * strength, 0.0F);
            case "right_hand" -> BlockbenchMobModelRenderer.Pose.rotation(7.0F * strength, 4.0F * strength, 0.0F);
            default -> BlockbenchMobModelRenderer.Pose.IDENTITY;
        };
    }

    /**
     * An asymmetric pose: the right arm sweeps to the negative first angle, down to −74 at full
     * strength and release, while the left arm counterbalances.
     */
    private static BlockbenchMobModelRenderer.Pose glacialSeamPose(String groupName, SpellAnimation spell) {
        float strength = spell.strength();
        float release = spell.releaseStrength();
        return switch (groupName) {
            case "snow_witch_root" -> BlockbenchMobModelRenderer.Pose.transform(0.0F, 0.16F * strength, -0.18F * strength,
                    0.0F, 0.0F, -2.0F * strength, 1.0F, 1.0F, 1.0F);
            case "body" -> BlockbenchMobModelRenderer.Pose.rotation(13.0F * strength + release * 3.0F,
                    -8.0F * strength, -5.0F * strength);
            case "head" -> BlockbenchMobModelRenderer.Pose.rotation(8.0F * strength, 8.0F * strength, 3.0F * strength);
            case "right_arm" -> BlockbenchMobModelRenderer.Pose.rotation(
                    (-58.0F - release * 16.0F) * strength,
                    -13.0F * strength,
                    -8.0F * strength
            );
            case "right_forearm" -> BlockbenchMobModelRenderer.Pose.rotation(12.0F * strength, 0.0F, 10.0F * strength);
            case "right_hand" -> BlockbenchMobModelRenderer.Pose.rotation(-18.0F * strength, 8.0F * strength, 0.0F);
            case "left_arm" -> BlockbenchMobModelRenderer.Pose.rotation(34.0F * strength, 12.0F * strength, 28.0F * strength);
            case "left_forearm" -> BlockbenchMobModelRenderer.Pose.rotation(20.0F * strength, 0.0F, -8.0F * strength);
            case "cape" -> BlockbenchMobModelRenderer.Pose.rotation(4.0F * strength + release * 6.0F, 0.0F, 4.0F * strength);
            default -> BlockbenchMobModelRenderer.Pose.IDENTITY;
        };
    }

    /**
     * Arms start raised and spread while strength builds, then swing through as release rises.
     */
    private static BlockbenchMobModelRenderer.Pose winterRepulsePose(String groupName, SpellAnimation spell) {
        float strength = spell.strength();
        float release = spell.releaseStrength();
        // At strength 1, armPitch goes from 54 to −18 and armSpread from 42 to 12 as release goes
        // from 0 to 1.
        float armPitch = (54.0F - release * 72.0F) * strength;
        float armSpread = (42.0F - release * 30.0F) * strength;
        return switch (groupName) {
            case "snow_witch_root" -> BlockbenchMobModelRenderer.Pose.transform(0.0F, 0.0F, -0.20F * release,
                    -4.0F * release, 0.0F, 0.0F, 1.0F, 1.0F, 1.0F);
            case "body" -> BlockbenchMobModelRenderer.Pose.rotation(-7.0F * strength + release * 12.0F, 0.0F, 0.0F);
            case "head" -> BlockbenchMobModelRenderer.Pose.rotation(5.0F * strength - release * 8.0F, 0.0F, 0.0F);
            case "left_arm" -> BlockbenchMobModelRenderer.Pose.rotation(armPitch, 0.0F, armSpread);
            case "right_arm" -> BlockbenchMobModelRenderer.Pose.rotation(armPitch, 0.0F, -armSpread);
            case "left_forearm" -> BlockbenchMobModelRenderer.Pose.rotation((36.0F - release * 30.0F) * strength, 0.0F, -10.0F * strength);
            case "right_forearm" -> BlockbenchMobModelRenderer.Pose.rotation((36.0F - release * 30.0F) * strength, 0.0F, 10.0F * strength);
            case "left_hand" -> BlockbenchMobModelRenderer.Pose.rotation(-12.0F * release, -8.0F * strength, 0.0F);
            case "right_hand" -> BlockbenchMobModelRenderer.Pose.rotation(-12.0F * release, 8.0F * strength, 0.0F);
            case "cape" -> BlockbenchMobModelRenderer.Pose.rotation(release * 9.0F, 0.0F, 0.0F);
            default -> BlockbenchMobModelRenderer.Pose.IDENTITY;
        };
    }

    /**
     * Poses the throwing arm, the supporting arm and the active bottle for the current flask. The
     * side alternates with the flask index.
     */
    private static BlockbenchMobModelRenderer.Pose winterFlasksPose(String groupName, SpellAnimation spell) {
        float strength = spell.strength();
        float reach = spell.flaskReach();
        float snap = spell.flaskSnap();
        // Even flask indices throw with the left arm and odd ones with the right, so indices 0, 1,
        // 2 go left, right, left.
        boolean leftThrow = spell.flaskIndex() % 2 == 0;
        float side = leftThrow ? -1.0F : 1.0F;
        boolean throwingArm = groupName.equals(leftThrow ? "left_arm" : "right_arm");
        boolean throwingForearm = groupName.equals(leftThrow ? "left_forearm" : "right_forearm");
        boolean throwingHand = groupName.equals(leftThrow ? "left_hand" : "right_hand");
        boolean supportArm = groupName.equals(leftThrow ? "right_arm" : "left_arm");
        boolean activePotion = groupName.startsWith(leftThrow ? "element:left_potion" : "element:right_potion");
        // The arm, forearm, hand, support arm and bottle checks run before the shared switch. A
        // group that matches one of them never reaches the body, head or cape cases.
        if (throwingArm) {
            // Reach raises the throwing arm and snap swings it through. Reach 1 with snap 1 gives
            // a first angle of 62 − 108 = −46.
            return BlockbenchMobModelRenderer.Pose.rotation(62.0F * reach - 108.0F * snap,
                    side * -16.0F * reach, side * 24.0F * reach);
        }
        if (throwingForearm) {
            return BlockbenchMobModelRenderer.Pose.rotation(34.0F * reach - 22.0F * snap, 0.0F,
                    side * -10.0F * reach);
        }
        if (throwingHand) {
            return BlockbenchMobModelRenderer.Pose.rotation(-18.0F * snap, side * -12.0F * reach,
                    side * 8.0F * reach);
        }
        if (supportArm) {
            return BlockbenchMobModelRenderer.Pose.rotation(24.0F * strength, side * 7.0F * strength,
                    side * -18.0F * strength);
        }
        // The prefix match covers both body and neck elements of the throwing side's bottle. This
        // layer composes over potionPose from the secondary layer.
        if (activePotion) {
            // The bottle grows as it is reached and snapped, up to 1.24 with reach and snap both
            // at 1.
            float scale = 1.0F + reach * 0.14F + snap * 0.10F;
            return BlockbenchMobModelRenderer.Pose.transform(0.0F, -0.20F * reach, 0.0F, 0.0F,
                    side * 12.0F * reach, side * -8.0F * reach, scale, scale, scale);
        }
        return switch (groupName) {
            case "body" -> BlockbenchMobModelRenderer.Pose.rotation(-4.0F * strength + snap * 7.0F,
                    side * -8.0F * reach, side * 4.0F * reach);
            case "head" -> BlockbenchMobModelRenderer.Pose.rotation(-3.0F * strength, side * 6.0F * reach, 0.0F);
            case "cape" -> BlockbenchMobModelRenderer.Pose.rotation(2.0F * strength + snap * 5.0F,
                    side * 2.0F * reach, side * 3.0F * reach);
            default -> BlockbenchMobModelRenderer.Pose.IDENTITY;
        };
    }

    private static BlockbenchMobModelRenderer.Pose winterStepPose(String groupName, SpellAnimation spell) {
        float strength = spell.strength();
        float release = spell.releaseStrength();
        return switch (groupName) {
            // At full release the root is squashed: the outer two of the last three arguments drop
            // to 0.92 and the middle one rises to 1.10.
            case "snow_witch_root" -> BlockbenchMobModelRenderer.Pose.transform(
                    0.0F,
                    0.18F * strength - 0.10F * release,
                    -0.18F * strength,
                    -8.0F * release,
                    0.0F,
                    0.0F,
                    1.0F - release * 0.08F,
                    1.0F + release * 0.10F,
                    1.0F - release * 0.08F
            );
            // The body leans by +18 at full strength and then pitches back by up to 30 with
            // release, ending at −12 when both are 1.
            case "body" -> BlockbenchMobModelRenderer.Pose.rotation(18.0F * strength - 30.0F * release, 0.0F, 0.0F);
            case "head" -> BlockbenchMobModelRenderer.Pose.rotation(-10.0F * strength + 8.0F * release, 0.0F, 0.0F);
            case "left_arm" -> BlockbenchMobModelRenderer.Pose.rotation(-34.0F * strength, -8.0F * strength,
                    18.0F * strength);
            case "right_arm" -> BlockbenchMobModelRenderer.Pose.rotation(-34.0F * strength, 8.0F * strength,
                    -18.0F * strength);
            case "left_forearm" -> BlockbenchMobModelRenderer.Pose.rotation(18.0F * strength, 0.0F,
                    -6.0F * strength);
            case "right_forearm" -> BlockbenchMobModelRenderer.Pose.rotation(18.0F * strength, 0.0F,
                    6.0F * strength);
            case "cape" -> BlockbenchMobModelRenderer.Pose.rotation(10.0F * strength + 8.0F * release, 0.0F, 0.0F);
            default -> BlockbenchMobModelRenderer.Pose.IDENTITY;
        };
    }

    private static BlockbenchMobModelRenderer.Pose frostMirrorsPose(String groupName, SpellAnimation spell) {
        float strength = spell.strength();
        float release = spell.releaseStrength();
        return switch (groupName) {
            case "body" -> BlockbenchMobModelRenderer.Pose.rotation(-6.0F * strength, 0.0F, 0.0F);
            case "head" -> BlockbenchMobModelRenderer.Pose.rotation(-5.0F * strength, 0.0F, release * 3.0F);
            case "left_arm" -> BlockbenchMobModelRenderer.Pose.rotation(48.0F * strength, -12.0F * strength, 58.0F * strength);
            case "right_arm" -> BlockbenchMobModelRenderer.Pose.rotation(48.0F * strength, 12.0F * strength, -58.0F * strength);
            case "left_forearm" -> BlockbenchMobModelRenderer.Pose.rotation(24.0F * strength, 0.0F, -12.0F * strength);
            case "right_forearm" -> BlockbenchMobModelRenderer.Pose.rotation(24.0F * strength, 0.0F, 12.0F * strength);
            case "left_hand" -> BlockbenchMobModelRenderer.Pose.rotation(-8.0F * strength, -14.0F * strength, 0.0F);
            case "right_hand" -> BlockbenchMobModelRenderer.Pose.rotation(-8.0F * strength, 14.0F * strength, 0.0F);
            case "cape" -> BlockbenchMobModelRenderer.Pose.rotation(5.0F * strength + release * 5.0F, 0.0F, 0.0F);
            // Both crystals scale up by up to 28 percent. Their fifth argument grows by 3.2 per
            // spell tick instead of following age.
            case "element:amethyst_clasp_core", "element:hat_tip_crystal" -> {
                float scale = 1.0F + strength * 0.18F + release * 0.10F;
                yield BlockbenchMobModelRenderer.Pose.transform(0.0F, 0.0F, 0.0F, 0.0F, spell.spellTick() * 3.2F,
                        0.0F, scale, scale, scale);
            }
            default -> BlockbenchMobModelRenderer.Pose.IDENTITY;
        };
    }

    /**
     * Arms rise high while the ritual's strength holds. The pulse from ritualPulse bumps the root,
     * body, cape, skirt and crystals at three fixed beats.
     */
    private static BlockbenchMobModelRenderer.Pose whiteHeartRitualPose(String groupName, SpellAnimation spell) {
        float strength = spell.strength();
        float pulse = ritualPulse(spell.spellTick());
        return switch (groupName) {
            // The root sinks with strength and dips further on each pulse. Its sixth argument
            // sways on a slow sine of the spell tick.
            case "snow_witch_root" -> BlockbenchMobModelRenderer.Pose.transform(
                    0.0F,
                    -0.18F * strength - pulse * 0.08F,
                    0.0F,
                    0.0F,
                    0.0F,
                    Mth.sin(spell.spellTick() * 0.08F) * 1.4F * strength,
                    1.0F,
                    1.0F,
                    1.0F
            );
            case "body" -> BlockbenchMobModelRenderer.Pose.rotation(-8.0F * strength + pulse * 4.0F, 0.0F, 0.0F);
            case "head" -> BlockbenchMobModelRenderer.Pose.rotation(-12.0F * strength, 0.0F, 0.0F);
            case "left_arm" -> BlockbenchMobModelRenderer.Pose.rotation(96.0F * strength, -10.0F * strength, 16.0F * strength);
            case "right_arm" -> BlockbenchMobModelRenderer.Pose.rotation(96.0F * strength, 10.0F * strength, -16.0F * strength);
            case "left_forearm" -> BlockbenchMobModelRenderer.Pose.rotation(22.0F * strength, 0.0F, -8.0F * strength);
            case "right_forearm" -> BlockbenchMobModelRenderer.Pose.rotation(22.0F * strength, 0.0F, 8.0F * strength);
            case "cape" -> BlockbenchMobModelRenderer.Pose.rotation(8.0F * strength + pulse * 8.0F, 0.0F, 0.0F);
            case "skirt" -> BlockbenchMobModelRenderer.Pose.rotation(-4.0F * strength, 0.0F, pulse * 2.5F);
            case "element:amethyst_clasp_core", "element:hat_tip_crystal" -> {
                // At strength 1 and a full pulse the crystals reach scale 1.62. Their fifth
                // argument grows by 4.6 per spell tick.
                float scale = 1.0F + strength * 0.34F + pulse * 0.28F;
                yield BlockbenchMobModelRenderer.Pose.transform(0.0F, 0.0F, 0.0F, 0.0F, spell.spellTick() * 4.6F,
                        0.0F, scale, scale, scale);
            }
            default -> BlockbenchMobModelRenderer.Pose.IDENTITY;
        };
    }

    /**
     * Returns a 0..1 bump that peaks at spell ticks 38, 56 and 74 and falls to zero 5 ticks away
     * from each. For example, tick 40.5 is 2.5 away from 38, which gives 1 − smoothStep(0.5) =
     * 0.5.
     */
    private static float ritualPulse(float spellTick) {
        float pulse = 0.0F;
        for (float pulseTick : new float[] {38.0F, 56.0F, 74.0F}) {
            float distance = Math.abs(spellTick - pulseTick);
            // Taking the maximum means the largest nearby bump wins. The beats are 18 ticks apart,
            // so the 5-tick windows never overlap.
            pulse = Math.max(pulse, 1.0F - smoothStep(distance / 5.0F));
        }
        return pulse;
    }

    /**
     * Segment runs from 0 at the top to 3 at the tip. flexibility grows from 0.35 to 0.83, so
     * lower segments respond more to gait, lift and roll.
     */
    private static BlockbenchMobModelRenderer.Pose braidPose(
            int segment,
            float age,
            HumanoidMobAnimation.Motion motion,
            float spellStrength
    ) {
        float flexibility = 0.35F + segment * 0.16F;
        // The phase is delayed by 0.28 radians per segment, so the idle wave travels down the
        // braid.
        float idleWave = Mth.sin(age * 0.12F - segment * 0.28F);
        float gait = Mth.clamp(motion.leftLegPitch() / 26.0F, -1.0F, 1.0F);
        float liftDifference = motion.leftLift() - motion.rightLift();
        // Spell strength lifts only segments below the top, since it is multiplied by the segment
        // index, and the idle wave fades to 55 percent at speed 1.
        return BlockbenchMobModelRenderer.Pose.rotation(
                motion.speed() * (0.80F + segment * 0.35F)
                        + Math.abs(liftDifference) * flexibility
                        + spellStrength * segment * 0.35F,
                -motion.bodyTwist() * (0.07F + segment * 0.025F) + gait * flexibility * 0.70F,
                idleWave * flexibility * (1.0F - motion.speed() * 0.45F)
                        - motion.bodyRoll() * (0.16F + segment * 0.07F)
                        + gait * flexibility * 1.35F
                        + liftDifference * flexibility * 0.65F
        );
    }

    /**
     * One bottle's swing, with the right bottle 0.8 radians out of phase with the left and the
     * side sign mirroring the third angle between them.
     */
    private static BlockbenchMobModelRenderer.Pose potionPose(boolean left, float age, HumanoidMobAnimation.Motion motion) {
        float side = left ? -1.0F : 1.0F;
        float phase = left ? 0.0F : 0.8F;
        float gait = Mth.clamp(motion.leftLegPitch() / 26.0F, -1.0F, 1.0F);
        float idleSwing = Mth.sin(age * 0.16F + phase) * (1.0F - motion.speed());
        return BlockbenchMobModelRenderer.Pose.rotation(
                Math.abs(motion.leftLift() - motion.rightLift()) * 1.5F,
                motion.bodyTwist() * 0.16F,
                side * (idleSwing * 1.7F + gait * 2.8F + motion.bodyRoll() * 0.48F)
        );
    }

    /**
     * Ramps from 0 at tick 0 up to 1 at releaseTick, then back down to 0 at recoveryEndTick, and
     * clamps outside that range. For example, with release 10 and recovery end 48, tick 29 gives
     * 19/38 = 0.5 and strength 0.5.
     */
    private static float timedStrength(float spellTick, float releaseTick, float recoveryEndTick) {
        return spellTick <= releaseTick
                ? smoothStep(spellTick / Math.max(1.0F, releaseTick))
                : 1.0F - smoothStep((spellTick - releaseTick) / Math.max(1.0F, recoveryEndTick - releaseTick));
    }

    /**
     * Clamps to [0, 1] and applies 3x² − 2x³. Input 0.5 maps to 0.5 and 0.25 maps to 0.15625.
     */
    private static float smoothStep(float value) {
        float clamped = Mth.clamp(value, 0.0F, 1.0F);
        return clamped * clamped * (3.0F - 2.0F * clamped);
    }

    public Identifier getTextureLocation(SnowWitchEntity entity) {
        return MATERIAL_TEXTURE;
    }

    /**
     * Holds one frame's spell timing in derived form. The pose methods read only this record, not
     * the entity.
     */
    private record SpellAnimation(
            SnowWitchEntity.SpellType type,
            float spellTick,
            float strength,
            float releaseStrength,
            int flaskIndex,
            float flaskReach,
            float flaskSnap
    ) {
        private boolean showsMirrors() {
            // The half-open window [16, 54) matches the fade in renderFrostMirrors, which reaches
            // zero scale at both ends.
            return type == SnowWitchEntity.SpellType.FROST_MIRRORS && spellTick >= 16.0F && spellTick < 54.0F;
        }

        /**
         * Converts the entity's spell progress into ticks and derives the strength curve and
         * flask-throw values.
         */
        private static SpellAnimation sample(SnowWitchEntity entity, float tickDelta) {
            SnowWitchEntity.SpellType type = entity.getClientSpellType();
            if (type == SnowWitchEntity.SpellType.NONE) {
                // With no spell every value is zero, so the locomotion weight stays at 1 and all
                // spell layers reduce to their strength-0 values.
                return new SpellAnimation(type, 0.0F, 0.0F, 0.0F, 0, 0.0F, 0.0F);
            }
            float progress = entity.getSpellProgress(tickDelta);
            // Progress is multiplied by the type's duration, so all the tick constants below are
            // measured from spell start.
            float tick = progress * type.durationTicks();
            float release = entity.getSpellReleaseStrength(tickDelta);
            // The listed spells finish recovering before their full duration. Every other type
            // eases out over its whole duration.
            float recoveryEnd = switch (type) {
                case GLACIAL_SEAM -> 34.0F;
                case WINTER_FLASKS -> 48.0F;
                case FROST_MIRRORS -> 58.0F;
                case WHITE_HEART_RITUAL -> 84.0F;
                default -> type.durationTicks();
            };
            // Flasks use a fixed release tick of 10 for the overall strength curve. Each
            // individual throw gets its own timing below.
            float strength = type == SnowWitchEntity.SpellType.WINTER_FLASKS
                    ? timedStrength(tick, 10.0F, recoveryEnd)
                    : timedStrength(tick, type.releaseTick(), recoveryEnd);
            int flaskIndex = 0;
            float flaskReach = 0.0F;
            float flaskSnap = 0.0F;
            if (type == SnowWitchEntity.SpellType.WINTER_FLASKS) {
                // Throw 1 or 2 becomes current 3 ticks before its release tick, so the arm starts
                // reaching early.
                if (tick >= SnowWitchEntity.WINTER_FLASK_RELEASE_TICKS[1] - 3) {
                    flaskIndex = tick >= SnowWitchEntity.WINTER_FLASK_RELEASE_TICKS[2] - 3 ? 2 : 1;
                }
                // The index never falls below one less than the entity's client throw index. This
                // keeps the current throw in step with the throws already reported.
                flaskIndex = Math.max(flaskIndex, Math.max(0, entity.getClientFlaskThrowIndex() - 1));
                float localTick = tick - SnowWitchEntity.WINTER_FLASK_RELEASE_TICKS[flaskIndex];
                // Reach rises over the 6 ticks before the current throw's release and falls over
                // the 5 ticks after. A localTick of −3 gives smoothStep(0.5) = 0.5.
                flaskReach = localTick <= 0.0F
                        ? smoothStep((localTick + 6.0F) / 6.0F)
                        : 1.0F - smoothStep(localTick / 5.0F);
                // Snap keeps the full release strength only for the throw the client index
                // currently points at. Any other throw gets 35 percent.
                flaskSnap = release * (entity.getClientFlaskThrowIndex() - 1 == flaskIndex ? 1.0F : 0.35F);
            }
            return new SpellAnimation(type, tick, strength, release, flaskIndex, flaskReach, flaskSnap);
        }
    }

    @Override
    public ArcaneEntityRenderState<SnowWitchEntity> createRenderState() {
        // Each call returns a fresh state, which extractRenderState fills before submit reads it.
        return new ArcaneEntityRenderState<>();
    }

    @Override
    public void extractRenderState(SnowWitchEntity entity, ArcaneEntityRenderState<SnowWitchEntity> state, float partialTicks) {
        super.extractRenderState(entity, state, partialTicks);
        state.entity = entity;
        state.yaw = entity.getYRot(partialTicks);
    }
}
