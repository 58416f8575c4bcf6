// Stand-in for NeoForge's network registry: keeps each payload's codec and handlers and delivers payloads
// in-process, encoding and decoding them through a real buffer on the way.
package net.neoforged.neoforge.network.registration;

import io.netty.buffer.Unpooled;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import net.minecraft.core.RegistryAccess;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.handling.IPayloadHandler;
import org.jetbrains.annotations.Nullable;

/**
 * Delivery here happens in memory within one process: each payload is encoded into a buffer and
 * decoded again, then handed straight to the registered handler on the calling thread, where
 * NeoForge would send it over a network connection.
 */
public final class NetworkRegistry {
    private static final Map<Identifier, Entry<?>> ENTRIES = new HashMap<>();
    @Nullable
    private static ClientSide clientSide;

    private NetworkRegistry() {
    }

    static <T extends CustomPacketPayload> void register(
            CustomPacketPayload.Type<T> type,
            StreamCodec<? super RegistryFriendlyByteBuf, T> codec,
            @Nullable IPayloadHandler<T> toServer,
            @Nullable IPayloadHandler<T> toClient) {
        if (ENTRIES.containsKey(type.id())) {
            throw new IllegalStateException("Payload " + type.id() + " registered twice");
        }
        ENTRIES.put(type.id(), new Entry<>(codec, toServer, toClient));
    }

    // The client's handler for a payload the common side registered as client-bound without one.
    @SuppressWarnings("unchecked")
    public static <T extends CustomPacketPayload> void registerClientHandler(CustomPacketPayload.Type<T> type, IPayloadHandler<T> handler) {
        Entry<T> entry = (Entry<T>) ENTRIES.get(type.id());
        if (entry == null || entry.toClient != null) {
            throw new IllegalStateException("Payload " + type.id() + " is not registered as client-bound without a handler");
        }
        ENTRIES.put(type.id(), new Entry<>(entry.codec, entry.toServer, handler));
    }

    public static void connectClient(ClientSide client) {
        clientSide = client;
    }

    public static void sendToServer(ServerPlayer sender, CustomPacketPayload payload) {
        Entry<CustomPacketPayload> entry = entry(payload);
        if (entry.toServer == null) {
            throw new IllegalStateException("Payload " + payload.type().id() + " is not registered for the server");
        }
        CustomPacketPayload received = entry.copy(payload, sender.level().registryAccess());
        // Unlike NeoForge's client-side sendToServer, which takes only the payload, this needs the
        // sending ServerPlayer; enqueued work runs on that player's server executor.
        entry.toServer.handle(received, context(sender, work -> sender.getServer().execute(work)));
    }

    public static void sendToClient(ServerPlayer target, CustomPacketPayload payload) {
        Entry<CustomPacketPayload> entry = entry(payload);
        target.connection.sentPayloads.add(payload);
        if (clientSide == null || entry.toClient == null || !clientSide.isConnectedAs(target)) {
            return;
        }
        CustomPacketPayload received = entry.copy(payload, target.level().registryAccess());
        entry.toClient.handle(received, context(clientSide.player(), clientSide::execute));
    }

    @SuppressWarnings("unchecked")
    private static Entry<CustomPacketPayload> entry(CustomPacketPayload payload) {
        Entry<?> entry = ENTRIES.get(payload.type().id());
        if (entry == null) {
            throw new IllegalStateException("Unregistered payload " + payload.type().id());
        }
        return (Entry<CustomPacketPayload>) entry;
    }

    private static IPayloadContext context(Player player, java.util.function.Consumer<Runnable> executor) {
        return new IPayloadContext() {
            @Override
            public Player player() {
                return player;
            }

            @Override
            public CompletableFuture<Void> enqueueWork(Runnable work) {
                CompletableFuture<Void> future = new CompletableFuture<>();
                executor.accept(() -> {
                    work.run();
                    future.complete(null);
                });
                return future;
            }
        };
    }

    /** The stand-in client that receives server-to-client payloads. */
    public interface ClientSide {
        boolean isConnectedAs(ServerPlayer player);

        Player player();

        void execute(Runnable work);
    }

    private record Entry<T extends CustomPacketPayload>(
            StreamCodec<? super RegistryFriendlyByteBuf, T> codec,
            @Nullable IPayloadHandler<T> toServer,
            @Nullable IPayloadHandler<T> toClient) {
        T copy(T payload, RegistryAccess registries) {
            RegistryFriendlyByteBuf buffer = new RegistryFriendlyByteBuf(Unpooled.buffer(), registries);
            codec.encode(buffer, payload);
            return codec.decode(buffer);
        }
    }
}
