package br.com.pritenix.mixin.client;

import br.com.pritenix.client.CodebladeCastingAnimationManager;
import br.com.pritenix.client.GliderFocusAnimationManager;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.player.PlayerModel;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;
import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(PlayerModel.class)
public abstract class PlayerModelMixin {

	/**
	 * Runs after the model has set up its pose, so a running cast blends from that pose.
	 */
	@Inject(method = "setupAnim", at = @At("TAIL"))
	private void priteNix$applyCastPose(AvatarRenderState state, CallbackInfo callbackInfo) {
		// Inside the mixin, this is the PlayerModel being posed.
		PlayerModel model = (PlayerModel) (Object) this;
		Minecraft client = Minecraft.getInstance();

		// The render state holds only the player's id; the player itself is the client level's copy.
		if (client.level == null || !(client.level.getEntity(state.id) instanceof LivingEntity entity)) {
			return;
		}

		// Both managers get the same arm parts. The glider call runs second, so it works on top of
		// whatever the codeblade call left.
		CodebladeCastingAnimationManager.applyThirdPersonArmPose(entity, state.ageInTicks,
				model.rightArm, model.leftArm, model.rightSleeve, model.leftSleeve);
		GliderFocusAnimationManager.applyThirdPersonPose(entity, state.ageInTicks,
				model.body, model.head, model.rightArm, model.leftArm, model.rightSleeve, model.leftSleeve);
	}
}
