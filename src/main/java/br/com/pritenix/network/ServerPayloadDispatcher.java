package br.com.pritenix.network;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Server-side send helpers over PacketDistributor; each payload must be registered for the
 * client-bound direction.
 */
public final class ServerPayloadDispatcher {
    private ServerPayloadDispatcher() {
    }

    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload) {
        // Reaches that one player only, tracking players excluded.
        PacketDistributor.sendToPlayer(player, payload);
    }

    /**
     * Sends to every player tracking the entity, and to the entity itself when it is a player.
     */
    public static void sendToTrackingAndSelf(Entity entity, CustomPacketPayload payload) {
        // NeoForge sends to the tracking players and to the entity itself when it is a player,
        // once each.
        PacketDistributor.sendToPlayersTrackingEntityAndSelf(entity, payload);
    }
}
