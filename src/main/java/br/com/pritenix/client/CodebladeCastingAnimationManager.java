/*
 * Plays a short arm-raise animation when a codeblade cast payload arrives for an entity. start
 * stores an 18-tick entry keyed by entity id. The client tick counts each entry down and drops it
 * when it expires or when the entity is no longer in the level. The first-person and third-person
 * render hooks read the same entry, and they act only while the player still holds the codeblade
 * in the recorded hand. The shared strength curve eases in, holds and eases out, with a brief
 * recoil bump on top.
 */
package br.com.pritenix.client;

import br.com.pritenix.neoforge.registry.NeoForgeItems;
import br.com.pritenix.network.CodebladeCastAnimationPayload;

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

public final class CodebladeCastingAnimationManager {
    /**
     * One animation per entity id, so a new cast for the same entity replaces any running one.
     */
    private static final Map<Integer, CastAnimation> ACTIVE_CASTS = new HashMap<>();

    private CodebladeCastingAnimationManager() {
    }

    public static void initialize() {
        ArcaneClientEvents.onClientTick(CodebladeCastingAnimationManager::tick);
    }

    public static void handle(final CodebladeCastAnimationPayload payload) {
        start(payload.entityId(), payload.mainHand());
    }

    /**
     * Returns whether a transform was pushed onto matrices. It returns false when there is no
     * cast, the hand differs, or the item is no longer a codeblade.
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
        final float strength = animation.strength(tickDelta);
        final float recoil = animation.recoil(tickDelta);
        // side mirrors the sideways offset and the roll for a left-side arm.
        final float side = armFor(player, hand) == HumanoidArm.RIGHT ? 1.0F : -1.0F;
        // At full strength with no recoil this moves the item by (-0.13·side, -0.08, -0.36). The
        // recoil term then pushes it back up and toward the camera.
        matrices.translate(-0.13F * side * strength, -0.08F * strength + 0.025F * recoil, -0.36F * strength + 0.07F * recoil);
        matrices.mulPose(Axis.XP.rotationDegrees(-56.0F * strength));
        matrices.mulPose(Axis.ZP.rotationDegrees((15.0F * strength) * side));
        return true;
    }

    public static void applyThirdPersonArmPose(
            final LivingEntity entity,
            final float animationProgress,
            final ModelPart rightArm,
            final ModelPart leftArm,
            final ModelPart rightSleeve,
            final ModelPart leftSleeve
    ) {
        if (!(entity instanceof Player player)) {
            return;
        }
        final CastAnimation animation = ACTIVE_CASTS.get(entity.getId());
        if (animation == null || !holdsAnimatedCodeblade(player, animation.hand())) {
            return;
        }
        // animationProgress minus tickCount leaves the partial tick, and clamping keeps it inside
        // 0..1.
        final float tickDelta = Mth.clamp(animationProgress - entity.tickCount, 0.0F, 1.0F);
        final float strength = animation.strength(tickDelta);
        final float recoil = animation.recoil(tickDelta);
        final HumanoidArm arm = armFor(player, animation.hand());
        final ModelPart armPart = arm == HumanoidArm.RIGHT ? rightArm : leftArm;
        final float side = arm == HumanoidArm.RIGHT ? 1.0F : -1.0F;
        // Base pitch of -1.52 rad plus 65% of the view pitch converted to radians. Looking 30°
        // down gives about -1.52 + 0.524·0.65 ≈ -1.18.
        final float targetPitch = -1.52F + entity.getXRot() * 0.017453292F * 0.65F + recoil * 0.10F;
        final float targetYaw = -side * (0.09F - recoil * 0.04F);
        final float targetRoll = side * 0.05F;
        // Blending by strength starts from the arm's existing pose: strength 0 leaves the arm
        // untouched and strength 1 sets the target exactly.
        armPart.xRot = Mth.lerp(strength, armPart.xRot, targetPitch);
        armPart.yRot = Mth.lerp(strength, armPart.yRot, targetYaw);
        armPart.zRot = Mth.lerp(strength, armPart.zRot, targetRoll);
        // The sleeve layer copies the final arm pose so that it stays on the arm.
        if (arm == HumanoidArm.RIGHT) {
            rightSleeve.loadPose(rightArm.storePose());
        } else {
            leftSleeve.loadPose(leftArm.storePose());
        }
    }

    private static void start(final int entityId, final boolean mainHand) {
        final int duration = 18;
        // Remaining ticks start equal to the duration, so progress starts at 0.
        ACTIVE_CASTS.put(entityId, new CastAnimation(mainHand ? InteractionHand.MAIN_HAND : InteractionHand.OFF_HAND, duration, duration));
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
            // An entry is removed once the decrement reaches 0, so an 18-tick cast survives 17
            // updates. Its entity being absent from the level also ends it.
            if (remaining <= 0 || client.level.getEntity(entry.getKey()) == null) {
                iterator.remove();
                continue;
            }
            entry.setValue(animation.withRemainingTicks(remaining));
        }
    }

    private static CastAnimation activeFor(final Player player, final InteractionHand hand) {
        final CastAnimation animation = ACTIVE_CASTS.get(player.getId());
        // The stored hand must match the hand being rendered, so the other hand's render call gets
        // null.
        return animation != null && animation.hand() == hand && holdsAnimatedCodeblade(player, hand) ? animation : null;
    }

    private static boolean holdsAnimatedCodeblade(final Player player, final InteractionHand hand) {
        return player.getItemInHand(hand).is(NeoForgeItems.CODEBLADE.get());
    }

    private static HumanoidArm armFor(final Player player, final InteractionHand hand) {
        return hand == InteractionHand.MAIN_HAND ? player.getMainArm() : player.getMainArm().getOpposite();
    }

    /**
     * Cubic ease 3x² − 2x³ on a value clamped to 0..1. For example, 0.5 maps to 0.5 and 0.25 maps
     * to about 0.156.
     */
    private static float smoothStep(final float value) {
        final float clamped = Mth.clamp(value, 0.0F, 1.0F);
        return clamped * clamped * (3.0F - 2.0F * clamped);
    }

    private record CastAnimation(InteractionHand hand, int durationTicks, int remainingTicks) {
        private CastAnimation withRemainingTicks(final int remaining) {
            return new CastAnimation(this.hand, this.durationTicks, remaining);
        }

        private float progress(final float tickDelta) {
            // Fraction of the animation elapsed, interpolated by tickDelta. With 9 of 18 ticks
            // remaining and tickDelta 0, progress is 1 − 9/18 = 0.5.
            return 1.0F - Mth.clamp((this.remainingTicks - tickDelta) / this.durationTicks, 0.0F, 1.0F);
        }

        /**
         * Eases up over the first 38% of progress, holds at 1 until 72%, then eases back to 0 over
         * the final 28%.
         */
        private float strength(final float tickDelta) {
            final float progress = this.progress(tickDelta);
            if (progress < 0.38F) {
                return smoothStep(progress / 0.38F);
            }
            if (progress <= 0.72F) {
                return 1.0F;
            }
            return 1.0F - smoothStep((progress - 0.72F) / 0.28F);
        }

        private float recoil(final float tickDelta) {
            // The bump begins 10 ticks in (10/18 ≈ 0.556 progress) and spans 0.18 of progress as
            // half a sine. It peaks at 1 near progress 0.646 and is 0 everywhere else.
            final float release = 10.0F / this.durationTicks;
            final float elapsed = (this.progress(tickDelta) - release) / 0.18F;
            return elapsed <= 0.0F || elapsed >= 1.0F ? 0.0F : Mth.sin(elapsed * 3.14159265F);
        }
    }
}
