// Stand-in for NeoForge's PacketDistributor: sends server-to-client payloads through the stand-in network.
package net.neoforged.neoforge.network;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.neoforged.neoforge.network.registration.NetworkRegistry;

public final class PacketDistributor {
    private static final double TRACKING_RANGE = 64.0D;

    private PacketDistributor() {
    }

    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload, CustomPacketPayload... payloads) {
        NetworkRegistry.sendToClient(player, payload);
        for (CustomPacketPayload extra : payloads) {
            NetworkRegistry.sendToClient(player, extra);
        }
    }

    public static void sendToPlayersTrackingEntityAndSelf(Entity entity, CustomPacketPayload payload) {
        if (entity.level() instanceof ServerLevel level) {
            for (ServerPlayer player : level.players()) {
                // Tracking is a fixed 64-block radius over all players in the level, unlike
                // NeoForge, which sends to the players the entity tracker lists.
                if (player == entity || player.distanceToSqr(entity) <= TRACKING_RANGE * TRACKING_RANGE) {
                    NetworkRegistry.sendToClient(player, payload);
                }
            }
        }
    }
}
