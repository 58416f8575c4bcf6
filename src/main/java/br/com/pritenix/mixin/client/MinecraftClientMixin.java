/*
 * While the local player rides an ArcaneGliderEntity and no screen is open, turns swap-offhand
 * presses into free-flight toggle requests and item use into a cast request. Both hooks run at
 * method HEAD behind the same guard, and when that guard fails the vanilla handling runs
 * unchanged.
 */
package br.com.pritenix.mixin.client;

import br.com.pritenix.client.ArcaneGliderClientControls;
import br.com.pritenix.entity.ArcaneGliderEntity;

import net.minecraft.client.Minecraft;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(Minecraft.class)
public abstract class MinecraftClientMixin {

	@Inject(method = "handleKeybinds", at = @At("HEAD"))
	private void priteNix$toggleGliderFreeFlight(CallbackInfo callbackInfo) {
		Minecraft client = (Minecraft) (Object) this;

		if (client.player == null || client.screen != null
				|| !(client.player.getVehicle() instanceof ArcaneGliderEntity)) {
			return;
		}

		// Draining every queued click before the vanilla keybind code runs gives one toggle
		// request per press and leaves none for the hand swap.
		while (client.options.keySwapOffhand.consumeClick()) {
			ArcaneGliderClientControls.requestToggleFreeFlight();
		}
	}

	@Inject(method = "startUseItem", at = @At("HEAD"), cancellable = true)
	private void priteNix$castArcaneGliderSpell(CallbackInfo callbackInfo) {
		Minecraft client = (Minecraft) (Object) this;

		if (client.player == null || client.screen != null
				|| !(client.player.getVehicle() instanceof ArcaneGliderEntity)) {
			return;
		}

		ArcaneGliderClientControls.requestCast();
		// Cancelling here skips vanilla item use for this click, so the held item is not used
		// while gliding.
		callbackInfo.cancel();
	}
}
