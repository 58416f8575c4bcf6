/*
 * Places an arcane glider entity on the block the player is looking at, or, when the player aims
 * at no block, passes the click to the glider's focus spell. The new entity takes the stack's
 * selected spell and custom name. It needs clear space above it. Only the server spawns it and
 * uses up one item. The tooltip adds fixed lines describing the item.
 */
package br.com.pritenix.item;

import br.com.pritenix.entity.ArcaneGliderEntity;
import br.com.pritenix.magic.GliderFocusSpell;
import br.com.pritenix.magic.GliderSpellManager;
import br.com.pritenix.neoforge.registry.NeoForgeEntities;

import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.stats.Stats;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.TooltipDisplay;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.gameevent.GameEvent;
import net.minecraft.world.phys.HitResult;

public final class ArcaneGliderItem extends Item {
	public ArcaneGliderItem(final Properties settings) {
		super(settings);
	}

	@Override
	public InteractionResult use(final Level world, final Player user, final InteractionHand hand) {
		final var stack = user.getItemInHand(hand);
		// The ray trace follows the player's view and ignores fluids, so aiming at a water surface
		// counts as a miss and casts the spell instead of placing.
		final var hit = getPlayerPOVHitResult(world, user, ClipContext.Fluid.NONE);
		// Away from a block the glider is held as a focus: the server casts its selected spell; the
		// client answers SUCCESS, as the wand does, so it does not go on to use the other hand.
		if (hit.getType() != HitResult.Type.BLOCK)
			return !(user instanceof ServerPlayer caster) ? InteractionResult.SUCCESS
					: GliderFocusSpell.cast(caster, hand, stack) ? InteractionResult.SUCCESS_SERVER : InteractionResult.PASS;
		final var glider = new ArcaneGliderEntity(NeoForgeEntities.ARCANE_GLIDER.get(), world);
		// The glider appears 0.12 above the hit point, turned to the player's yaw with zero pitch.
		glider.snapTo(hit.getLocation().x, hit.getLocation().y + 0.12, hit.getLocation().z, user.getYRot(), 0);
		glider.setSelectedSpell(GliderSpellManager.getSelected(stack));
		final var customName = stack.get(DataComponents.CUSTOM_NAME);
		if (customName != null)
			glider.setCustomName(customName);
		// The box is stretched 1.9 blocks upward, so placement fails under a low ceiling even when
		// the glider itself would fit. This check runs on both sides, so the client also reports
		// FAIL.
		if (!world.noCollision(glider, glider.getBoundingBox().expandTowards(0, 1.9, 0)))
			return InteractionResult.FAIL;
		if (world instanceof ServerLevel server) {
			// A rejected spawn returns FAIL before the stack is consumed, so no item is lost.
			if (!server.addFreshEntity(glider))
				return InteractionResult.FAIL;
			server.gameEvent(user, GameEvent.ENTITY_PLACE, hit.getLocation());
			stack.consume(1, user);
		}
		user.awardStat(Stats.ITEM_USED.get(this));
		return world.isClientSide() ? InteractionResult.SUCCESS : InteractionResult.SUCCESS_SERVER;
	}

	@Override
	public void appendHoverText(final ItemStack stack, final TooltipContext context,
			final TooltipDisplay display, final Consumer<Component> tooltip, final TooltipFlag type) {
		// Four fixed lines in a set order, the last in dark purple; the stack and tooltip flag do
		// not change them.
		tooltip.accept(Component.translatable("tooltip.arcane_realms.arcane_glider.mount")
				.withStyle(ChatFormatting.GRAY));
		tooltip.accept(Component.translatable("tooltip.arcane_realms.arcane_glider.controls")
				.withStyle(ChatFormatting.GRAY));
		tooltip.accept(Component.translatable("tooltip.arcane_realms.arcane_glider.advanced_controls")
				.withStyle(ChatFormatting.GRAY));
		tooltip.accept(Component.translatable("tooltip.arcane_realms.arcane_glider.recover")
				.withStyle(ChatFormatting.DARK_PURPLE));
	}
}
