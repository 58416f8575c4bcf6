/*
 * Connects Fabric player callbacks to VanillaToolSkillService. Left-clicking a block with the main
 * hand records which face is being mined, and finished block breaks on the server are forwarded.
 * Right-clicking a block, an item or an entity while holding a sword with a selected skill casts
 * that skill. initialize registers all listeners once, guarded by a static flag.
 */
package br.com.pritenix.fabric.event;

import br.com.pritenix.magic.VanillaToolSkillService;

import net.fabricmc.fabric.api.event.player.AttackBlockCallback;
import net.fabricmc.fabric.api.event.player.PlayerBlockBreakEvents;
import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import net.fabricmc.fabric.api.event.player.UseEntityCallback;
import net.fabricmc.fabric.api.event.player.UseItemCallback;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public final class FabricToolSkillEvents {
    /**
     * Set on the first initialize call so later calls do not register every listener a second
     * time.
     */
    private static boolean initialized;

    private FabricToolSkillEvents() {
    }

    public static void initialize() {
        if (initialized) {
            return;
        }
        initialized = true;
        AttackBlockCallback.EVENT.register((player, level, hand, pos, face) -> {
            // Off-hand attacks and client-side players are skipped, so only the server records the
            // face.
            if (hand == InteractionHand.MAIN_HAND && player instanceof ServerPlayer serverPlayer) {
                VanillaToolSkillService.rememberMiningFace(serverPlayer, pos, face);
            }
            // PASS lets vanilla and any other listeners go on handling the attack.
            return InteractionResult.PASS;
        });
        PlayerBlockBreakEvents.AFTER.register((level, player, pos, state, blockEntity) -> {
            if (level instanceof ServerLevel serverLevel && player instanceof ServerPlayer serverPlayer) {
                VanillaToolSkillService.onBlockBreak(serverLevel, serverPlayer, pos, state);
            }
        });
        // All three use callbacks share tryCastSword, so the skill fires whether the click hits a
        // block, air or an entity.
        UseBlockCallback.EVENT.register((player, level, hand, hit) -> tryCastSword(player, level, hand));
        UseItemCallback.EVENT.register(FabricToolSkillEvents::tryCastSword);
        UseEntityCallback.EVENT.register((player, level, hand, entity, hit) -> tryCastSword(player, level, hand));
    }

    private static InteractionResult tryCastSword(Player player, Level level, InteractionHand hand) {
        // The check runs on both sides so the client returns the same result as the server, but
        // only a ServerPlayer actually casts.
        if (hand != InteractionHand.MAIN_HAND || !VanillaToolSkillService.hasSelectedSwordSkill(player.getItemInHand(hand))) {
            return InteractionResult.PASS;
        }
        if (player instanceof ServerPlayer serverPlayer) {
            VanillaToolSkillService.castSelectedSwordSkill(serverPlayer);
        }
        // Any result other than PASS ends the interaction here, so the block, item or entity is
        // not also used.
        return level.isClientSide() ? InteractionResult.SUCCESS : InteractionResult.SUCCESS_SERVER;
    }
}
