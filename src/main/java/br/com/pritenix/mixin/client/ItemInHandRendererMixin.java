package br.com.pritenix.mixin.client;

import br.com.pritenix.client.CodebladeCastingAnimationManager;
import br.com.pritenix.client.GliderFocusAnimationManager;
import br.com.pritenix.client.render.ArcaneGliderModelRenderer;
import br.com.pritenix.neoforge.registry.NeoForgeItems;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.ItemInHandRenderer;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(ItemInHandRenderer.class)
public abstract class ItemInHandRendererMixin {

	/**
	 * Runs once the game has placed the hand (first person) or the arm (third person) and before it
	 * draws the held item.
	 */
	@Inject(method = "renderItem", at = @At("HEAD"), cancellable = true)
	private void priteNix$renderCastingHand(LivingEntity entity, ItemStack stack, ItemDisplayContext displayContext,
			PoseStack matrices, SubmitNodeCollector submitNodeCollector, int light, CallbackInfo callbackInfo) {
		// The side comes from the display context; the player's main-arm setting is applied only
		// when mapping the arm to a hand below.
		HumanoidArm arm = displayContext.leftHand() ? HumanoidArm.LEFT : HumanoidArm.RIGHT;
		// Partial tick between game ticks, so the hand animations move smoothly.
		float tickDelta = Minecraft.getInstance().getDeltaTracker().getGameTimeDeltaPartialTick(true);

		if (displayContext.firstPerson() && entity instanceof AbstractClientPlayer player) {
			// The main arm is the main hand. For a left-handed player, the left arm is MAIN_HAND.
			InteractionHand hand = arm == player.getMainArm() ? InteractionHand.MAIN_HAND : InteractionHand.OFF_HAND;
			// At most one animation applies to a hand; without one the game's placement stays as it is.
			if (!CodebladeCastingAnimationManager.applyFirstPersonTransform(player, hand, tickDelta, matrices)) {
				GliderFocusAnimationManager.applyFirstPersonTransform(player, hand, tickDelta, matrices);
			}
		}

		// Any other item goes on to the game's own drawing, with the animation transform above
		// already applied to matrices.
		if (!stack.is(NeoForgeItems.ARCANE_GLIDER.get())) {
			return;
		}
		// A glider in hand is a focus: drawn on the arm with its cast pose, not folded like an item.
		ArcaneGliderModelRenderer.renderFocusAttached(matrices, submitNodeCollector, light, OverlayTexture.NO_OVERLAY,
				arm, displayContext.firstPerson(), stack, tickDelta);
		// Cancelling skips the game's item drawing, so the glider is not drawn a second time.
		callbackInfo.cancel();
	}
}
