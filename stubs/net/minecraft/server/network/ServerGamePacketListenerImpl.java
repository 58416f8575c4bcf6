// Stand-in for the game's ServerGamePacketListenerImpl: a player's connection; packets go to the stand-in client.
package net.minecraft.server.network;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.world.BossEvent;

public class ServerGamePacketListenerImpl {
    /** Set by the stand-in client when it plays as this connection's player. */
    public Consumer<Packet<?>> client = packet -> {
    };

    /** Every payload the server sent to this player, in order, whether or not a client was there to take it. */
    public final List<CustomPacketPayload> sentPayloads = new ArrayList<>();

    /** The boss bars the server has this player's screen show. */
    public final Set<BossEvent> bossBars = new LinkedHashSet<>();

    public void send(Packet<?> packet) {
        client.accept(packet);
    }
}
