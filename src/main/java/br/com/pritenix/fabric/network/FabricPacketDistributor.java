package br.com.pritenix.fabric.network;

import java.util.Collection;

import net.fabricmc.fabric.api.networking.v1.PlayerLookup;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

public final class FabricPacketDistributor {
    private FabricPacketDistributor() {
    }

    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload) {
        ServerPlayNetworking.send(player, payload);
    }

    /**
     * Sends to every player tracking the entity, and to the entity itself when it is a player.
     */
    public static void sendToTrackingAndSelf(Entity entity, CustomPacketPayload payload) {
        Collection<ServerPlayer> tracking = PlayerLookup.tracking(entity);
        for (ServerPlayer player : tracking) {
            ServerPlayNetworking.send(player, payload);
        }
        // A player is normally not in its own tracking set; the contains check keeps it from
        // getting the packet twice.
        if (entity instanceof ServerPlayer self && !tracking.contains(self)) {
            ServerPlayNetworking.send(self, payload);
        }
    }
}
