/*
 * Animates the arcane glider item when a player casts one of its spells. A payload records a
 * per-entity animation holding the hand, the spell and that spell's duration, and the client tick
 * counts it down and removes it at expiry or when the entity is gone. Three readers share that
 * timeline: the first-person item transform, the third-person body, head and arm pose, and
 * renderPose, which gives wing angles that unfold from the folded 66° toward a spread chosen by
 * the spell. Each spell has its own windup end, recovery start and release pulse centre, and comet
 * drive adds a separate thrust curve.
 */
package br.com.pritenix.client;

import br.com.pritenix.magic.GliderSpell;
import br.com.pritenix.neoforge.registry.NeoForgeItems;
import br.com.pritenix.network.GliderFocusCastAnimationPayload;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public final class GliderFocusAnimationManager {
    /**
     * Wing angle in degrees for the folded state. The left wing uses +66 and the right wing -66,
     * both in IDLE and as the start point of renderPose's blend.
     */
    public static final float FOLDED_WING_DEGREES = 66.0F;
    /**
     * Keyed by entity id, so a newer cast on the same entity replaces the running one.
     */
    private static final Map<Integer, CastAnimation> ACTIVE_CASTS = new HashMap<>();

    private GliderFocusAnimationManager() {
    }

    public static void initialize() {
        ArcaneClientEvents.onClientTick(GliderFocusAnimationManager::tick);
    }

    public static void handle(final GliderFocusCastAnimationPayload payload) {
        start(payload.entityId(), payload.spellIndex(), payload.mainHand());
    }

    /**
     * Returns whether a transform was pushed. It is false unless the player has a running cast in
     * this hand and still holds the glider there.
     */
    public static boolean applyFirstPersonTransform(
            final AbstractClientPlayer player,
            final InteractionHand hand,
            final float tickDelta,
            final PoseStack matrices
    ) {
        final CastAnimation animation = activeFor(player, hand);
        if (animation == null) {
            return false;
        }
        // Raw progress is used only by the rupture constellation branch. The other spells rely on
        // the pose, release and drive curves.
        final float progress = animation.progress(tickDelta);
        final float pose = animation.poseWeight(tickDelta);
        final float release = animation.releasePulse(tickDelta);
        final float side = armFor(player, hand) == HumanoidArm.RIGHT ? 1.0F : -1.0F;
        switch (animation.spell()) {
            case SLIPSTREAM_BLADE -> {
                // The release pulse thrusts the item forward by up to 0.24 and tips it up, while
                // pose sets the held tilt and twist.
                matrices.translate(side * 0.05F * pose, -0.04F * pose, -0.24F * release);
                matrices.mulPose(Axis.XP.rotationDegrees(-14.0F * pose + 18.0F * release));
                matrices.mulPose(Axis.YP.rotationDegrees(-side * 12.0F * pose));
                matrices.mulPose(Axis.ZP.rotationDegrees(side * 16.0F * pose));
            }
            case COMET_DRIVE -> {
                final float drive = animation.cometDriveWeight(tickDelta);
                // The drive curve pushes the item up to 0.48 further out and pitches it by up to
                // 30°. The pose term first lifts it and draws it back toward the camera.
                matrices.translate(-side * 0.10F * pose, 0.11F * pose - 0.06F * drive, 0.23F * pose - 0.48F * drive);
                matrices.mulPose(Axis.XP.rotationDegrees(-24.0F * pose + 30.0F * drive));
                matrices.mulPose(Axis.YP.rotationDegrees(side * 18.0F * pose));
                matrices.mulPose(Axis.ZP.rotationDegrees(-side * 12.0F * pose));
            }
            case RUPTURE_CONSTELLATION -> {
                // Half a sine over the first 64% of progress: the sideways shift and yaw peak at
                // progress 0.32 and are 0 from 0.64 on.
                final float focus = Mth.sin(Mth.clamp(progress / 0.64F, 0.0F, 1.0F) * 3.14159265F);
                matrices.translate(-side * 0.10F * focus, -0.28F * pose, 0.16F * pose);
                matrices.mulPose(Axis.XP.rotationDegrees(-58.0F * pose));
                matrices.mulPose(Axis.YP.rotationDegrees(-side * 15.0F * focus));
                matrices.mulPose(Axis.ZP.rotationDegrees(side * 24.0F * pose));
            }
        }
        return true;
    }

    public static void applyThirdPersonPose(
            final LivingEntity entity,
            final float animationProgress,
            final ModelPart body,
            final ModelPart head,
            final ModelPart rightArm,
            final ModelPart leftArm,
            final ModelPart rightSleeve,
            final ModelPart leftSleeve
    ) {
        if (!(entity instanceof Player player)) {
            return;
        }
        final CastAnimation animation = ACTIVE_CASTS.get(entity.getId());
        if (animation == null || !holdsAnimatedGlider(player, animation.hand())) {
            return;
        }
        // Partial tick recovered from animationProgress, clamped to 0..1.
        final float tickDelta = Mth.clamp(animationProgress - entity.tickCount, 0.0F, 1.0F);
        final float pose = animation.poseWeight(tickDelta);
        final float release = animation.releasePulse(tickDelta);
        final HumanoidArm holdingSide = armFor(player, animation.hand());
        final ModelPart holdingArm = holdingSide == HumanoidArm.RIGHT ? rightArm : leftArm;
        final ModelPart supportArm = holdingSide == HumanoidArm.RIGHT ? leftArm : rightArm;
        final float side = holdingSide == HumanoidArm.RIGHT ? 1.0F : -1.0F;
        // View pitch converted from degrees to radians, for mixing into the arm targets.
        final float aimPitch = entity.getXRot() * 0.017453292F;

        switch (animation.spell()) {
            case SLIPSTREAM_BLADE -> {
                // The holding arm follows the view pitch at 72%, and the release pulse adds up to
                // 0.26 rad. The support arm below follows at only 28%.
                holdingArm.xRot = Mth.lerp(pose, holdingArm.xRot, -1.42F + aimPitch * 0.72F + release * 0.26F);
                holdingArm.yRot = Mth.lerp(pose, holdingArm.yRot, -side * 0.20F);
                holdingArm.zRot = Mth.lerp(pose, holdingArm.zRot, side * 0.18F);
                supportArm.xRot = Mth.lerp(pose, supportArm.xRot, -0.52F + aimPitch * 0.28F);
                supportArm.yRot = Mth.lerp(pose, supportArm.yRot, side * 0.34F);
            }
            case COMET_DRIVE -> {
                final float drive = animation.cometDriveWeight(tickDelta);
                // The body leans forward by 0.16 rad, and up to 0.42 at the peak of the drive
                // curve.
                body.xRot = Mth.lerp(pose, body.xRot, 0.16F + drive * 0.26F);
                // Subtracts 45% of the already-blended body lean from the head pitch, so the head
                // partly counters the lean. This uses -= and so adds to whatever head rotation was
                // set before.
                head.xRot -= body.xRot * 0.45F;
                holdingArm.xRot = Mth.lerp(pose, holdingArm.xRot, -0.86F + drive * 0.34F);
                supportArm.xRot = Mth.lerp(pose, supportArm.xRot, -0.76F + drive * 0.30F);
                holdingArm.yRot = Mth.lerp(pose, holdingArm.yRot, -side * 0.38F);
                supportArm.yRot = Mth.lerp(pose, supportArm.yRot, side * 0.48F);
                holdingArm.zRot = Mth.lerp(pose, holdingArm.zRot, side * 0.14F);
                supportArm.zRot = Mth.lerp(pose, supportArm.zRot, -side * 0.20F);
            }
            case RUPTURE_CONSTELLATION -> {
                body.xRot = Mth.lerp(pose, body.xRot, -0.08F);
                holdingArm.xRot = Mth.lerp(pose, holdingArm.xRot, -2.16F);
                supportArm.xRot = Mth.lerp(pose, supportArm.xRot, -1.92F);
                holdingArm.yRot = Mth.lerp(pose, holdingArm.yRot, -side * 0.24F);
                supportArm.yRot = Mth.lerp(pose, supportArm.yRot, side * 0.58F);
                holdingArm.zRot = Mth.lerp(pose, holdingArm.zRot, side * 0.28F);
                supportArm.zRot = Mth.lerp(pose, supportArm.zRot, -side * 0.34F);
            }
        }
        // Both sleeves are copied because every spell branch moves both arms.
        rightSleeve.loadPose(rightArm.storePose());
        leftSleeve.loadPose(leftArm.storePose());
    }

    /**
     * Searches the level's players for one whose running cast is in a hand holding this same
     * stack, matched by identity or by equal item and components. The first match in list order
     * wins. It returns IDLE for other items, when no level is loaded, or when no cast matches.
     */
    public static FocusRenderPose renderPose(final ItemStack stack, final float tickDelta) {
        final Minecraft client = Minecraft.getInstance();
        if (client.level == null || !stack.is(NeoForgeItems.ARCANE_GLIDER.get())) {
            return FocusRenderPose.IDLE;
        }
        for (final Player player : client.level.players()) {
            final CastAnimation animation = ACTIVE_CASTS.get(player.getId());
            if (animation == null || !sameRenderedStack(player.getItemInHand(animation.hand()), stack)) {
                continue;
            }
            final float open = animation.poseWeight(tickDelta);
            final HumanoidArm arm = armFor(player, animation.hand());
            final float leftTarget;
            final float rightTarget;
            switch (animation.spell()) {
                case SLIPSTREAM_BLADE -> {
                    // Slipstream spreads the wing on the holding side to ±10° and the opposite
                    // wing to ±54°. Left and right signs mirror each other.
                    leftTarget = arm == HumanoidArm.LEFT ? 10.0F : 54.0F;
                    rightTarget = arm == HumanoidArm.RIGHT ? -10.0F : -54.0F;
                }
                case COMET_DRIVE -> {
                    leftTarget = 32.0F;
                    rightTarget = -32.0F;
                }
                case RUPTURE_CONSTELLATION -> {
                    leftTarget = 14.0F;
                    rightTarget = -14.0F;
                }
                default -> throw new IllegalStateException();
            }
            // Wings blend from folded toward the target by the pose weight. For comet drive at
            // weight 0.5 the left wing is 66 + (32 − 66)·0.5 = 49°. age is the caster's tick count
            // plus the partial tick.
            return new FocusRenderPose(
                    Mth.lerp(open, FOLDED_WING_DEGREES, leftTarget),
                    Mth.lerp(open, -FOLDED_WING_DEGREES, rightTarget),
                    player.tickCount + tickDelta,
                    true
            );
        }
        return FocusRenderPose.IDLE;
    }

    private static void start(final int entityId, final int spellIndex, final boolean mainHand) {
        // An index outside the spell range starts nothing, so a bad payload is ignored.
        if (spellIndex < 0 || spellIndex >= GliderSpell.count()) {
            return;
        }
        final GliderSpell spell = GliderSpell.fromIndex(spellIndex);
        // Remaining ticks start at the full duration, so progress starts at 0.
        ACTIVE_CASTS.put(entityId, new CastAnimation(
                mainHand ? InteractionHand.MAIN_HAND : InteractionHand.OFF_HAND,
                spell,
                spell.durationTicks(),
                spell.durationTicks()
        ));
    }

    private static void tick(final Minecraft client) {
        // With no level loaded, every animation is dropped.
        if (client.level == null) {
            ACTIVE_CASTS.clear();
            return;
        }
        final Iterator<Map.Entry<Integer, CastAnimation>> iterator = ACTIVE_CASTS.entrySet().iterator();
        while (iterator.hasNext()) {
            final Map.Entry<Integer, CastAnimation> entry = iterator.next();
            final CastAnimation animation = entry.getValue();
            final int remaining = animation.remainingTicks() - 1;
            // The entry is removed when the decrement reaches 0 or when its entity has left the
            // level. Otherwise it is replaced with the decremented copy.
            if (remaining <= 0 || client.level.getEntity(entry.getKey()) == null) {
                iterator.remove();
            } else {
                entry.setValue(animation.withRemainingTicks(remaining));
            }
        }
    }

    private static CastAnimation activeFor(final Player player, final InteractionHand hand) {
        final CastAnimation animation = ACTIVE_CASTS.get(player.getId());
        return animation != null && animation.hand() == hand && holdsAnimatedGlider(player, hand) ? animation : null;
    }

    private static boolean holdsAnimatedGlider(final Player player, final InteractionHand hand) {
        return player.getItemInHand(hand).is(NeoForgeItems.ARCANE_GLIDER.get());
    }

    private static boolean sameRenderedStack(final ItemStack heldStack, final ItemStack renderedStack) {
        // Identity is checked first. Equal item and components also count, so the rendered stack
        // still matches when it is not the exact held instance.
        return heldStack == renderedStack || ItemStack.isSameItemSameComponents(heldStack, renderedStack);
    }

    private static HumanoidArm armFor(final Player player, final InteractionHand hand) {
        return hand == InteractionHand.MAIN_HAND ? player.getMainArm() : player.getMainArm().getOpposite();
    }

    private static float smoothStep(final float value) {
        final float clamped = Mth.clamp(value, 0.0F, 1.0F);
        return clamped * clamped * (3.0F - 2.0F * clamped);
    }

    private record CastAnimation(
            InteractionHand hand,
            GliderSpell spell,
            int durationTicks,
            int remainingTicks
    ) {
        private CastAnimation withRemainingTicks(final int remaining) {
            return new CastAnimation(this.hand, this.spell, this.durationTicks, remaining);
        }

        private float progress(final float tickDelta) {
            // Fraction elapsed, interpolated by tickDelta and clamped to 0..1. With 10 of 20 ticks
            // left and tickDelta 0, progress is 0.5.
            return 1.0F - Mth.clamp((this.remainingTicks - tickDelta) / this.durationTicks, 0.0F, 1.0F);
        }

        /**
         * The windup eases from 0 to 1 up to windupEnd (smoothStep clamps it at 1 afterward).
         * After recoveryStart it is multiplied by an ease to 0 at progress 1. For slipstream at
         * progress 0.74: (0.74 − 0.48)/0.52 = 0.5, which eases to 0.5, giving weight 0.5.
         */
        private float poseWeight(final float tickDelta) {
            final float progress = this.progress(tickDelta);
            final float windupEnd = switch (this.spell) {
                case SLIPSTREAM_BLADE -> 0.28F;
                case COMET_DRIVE -> 0.24F;
                case RUPTURE_CONSTELLATION -> 0.20F;
            };
            final float recoveryStart = switch (this.spell) {
                case SLIPSTREAM_BLADE -> 0.48F;
                case COMET_DRIVE -> 0.64F;
                case RUPTURE_CONSTELLATION -> 0.68F;
            };
            final float windup = smoothStep(progress / windupEnd);
            return progress <= recoveryStart ? windup : windup * (1.0F - smoothStep((progress - recoveryStart) / (1.0F - recoveryStart)));
        }

        private float releasePulse(final float tickDelta) {
            // The pulse centre sits 4 ticks into slipstream and 7 ticks into the other two spells,
            // expressed as progress.
            final float center = switch (this.spell) {
                case SLIPSTREAM_BLADE -> 4.0F / this.durationTicks;
                case COMET_DRIVE -> 7.0F / this.durationTicks;
                case RUPTURE_CONSTELLATION -> 7.0F / this.durationTicks;
            };
            final float distance = Math.abs(this.progress(tickDelta) - center);
            // The pulse is 1 at the centre and eases to 0 once progress is 0.18 or more away on
            // either side.
            return 1.0F - smoothStep(distance / 0.18F);
        }

        /**
         * Half a sine across ticks 7 to 16 of the cast, measured in progress. It is 0 outside that
         * window and always 0 for spells other than comet drive.
         */
        private float cometDriveWeight(final float tickDelta) {
            if (this.spell != GliderSpell.COMET_DRIVE) {
                return 0.0F;
            }
            final float progress = this.progress(tickDelta);
            final float start = 7.0F / this.durationTicks;
            final float end = 16.0F / this.durationTicks;
            if (progress < start || progress > end) {
                return 0.0F;
            }
            final float phase = (progress - start) / (end - start);
            return Mth.sin(phase * 3.14159265F);
        }
    }

    /**
     * Wing angles in degrees for the renderer, plus an age value and whether the core should
     * animate.
     */
    public record FocusRenderPose(
            float leftWingDegrees,
            float rightWingDegrees,
            float age,
            boolean animateCore
    ) {
        /**
         * Folded wings, zero age and a still core, returned whenever no cast applies.
         */
        private static final FocusRenderPose IDLE = new FocusRenderPose(
                FOLDED_WING_DEGREES,
                -FOLDED_WING_DEGREES,
                0.0F,
                false
        );
    }
}
