/*
 * Item behaviour of the Mana Drill. It works only in the main hand and reads the selected skill
 * from the stack. On the server, use hands the skill to ManaDrillCastDispatcher.
 * CHANNELED_DRILLING is held as a continuous use, and releasing it calls the dispatcher's stop.
 */
package br.com.pritenix.item.manadrill;

import br.com.pritenix.item.CatalystTooltip;
import br.com.pritenix.magic.SpellSelectionStorage;

import java.util.function.Consumer;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemUseAnimation;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.TooltipDisplay;
import net.minecraft.world.level.Level;

public final class ManaDrillItem extends Item {
    public ManaDrillItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        // An off-hand drill always fails, which matches ManaDrillCatalyst reporting no off-hand
        // support.
        if (hand != InteractionHand.MAIN_HAND) {
            return InteractionResult.FAIL;
        }

        ItemStack stack = player.getItemInHand(hand);
        // Uses the same default index as ManaDrillCatalyst, so both agree on the selected skill
        // when none is stored.
        ManaDrillSkill skill = ManaDrillSkill.fromSelectionIndex(
                SpellSelectionStorage.selectedIndex(stack, ManaDrillSkill.RESONANT_EXCAVATION.index()));

        // These two skills return PASS, so no cast is started and other use handling may proceed.
        if (skill == ManaDrillSkill.RESONANT_EXCAVATION || skill == ManaDrillSkill.PROSPECTOR_PULSE) {
            return InteractionResult.PASS;
        }

        if (player instanceof ServerPlayer serverPlayer) {
            // A false result from the cast implementation fails the use, and the item does not
            // begin being held.
            if (!ManaDrillCastDispatcher.start(serverPlayer, hand, skill)) {
                return InteractionResult.FAIL;
            }
            // Only the channeled skill starts the held use that later triggers releaseUsing. The
            // other skills finish at once.
            if (skill == ManaDrillSkill.CHANNELED_DRILLING) {
                player.startUsingItem(hand);
                return InteractionResult.CONSUME;
            }
            return InteractionResult.SUCCESS_SERVER;
        }

        // The client only mirrors the server's outcome. It starts the same held use for the
        // channeled skill but never calls the dispatcher.
        if (skill == ManaDrillSkill.CHANNELED_DRILLING) {
            player.startUsingItem(hand);
            return InteractionResult.CONSUME;
        }
        return InteractionResult.SUCCESS;
    }

    @Override
    public boolean releaseUsing(ItemStack stack, Level level, LivingEntity user, int remainingUseTicks) {
        // Stopping is sent only from the server side. The method returns true for every user.
        if (user instanceof ServerPlayer player) {
            ManaDrillCastDispatcher.stop(player);
        }
        return true;
    }

    @Override
    public ItemUseAnimation getUseAnimation(ItemStack stack) {
        return ItemUseAnimation.NONE;
    }

    @Override
    public int getUseDuration(ItemStack stack, LivingEntity user) {
        // 72000 ticks keeps the use going until the player releases it.
        return 72000;
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, TooltipDisplay display,
                                Consumer<Component> tooltip, TooltipFlag flag) {
        CatalystTooltip.appendAttribute(tooltip, "tooltip.arcane_realms.catalyst.attribute.technology");
    }
}
