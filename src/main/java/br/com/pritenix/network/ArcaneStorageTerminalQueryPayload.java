/*
 * Carries a menu container id and a search string for the storage terminal. They are encoded as a
 * VarInt followed by a string of at most 64 characters.
 */
package br.com.pritenix.network;

import br.com.pritenix.machine.TechnologyContentIds;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public record ArcaneStorageTerminalQueryPayload(int containerId, String query) implements CustomPacketPayload {
    public static final Type<ArcaneStorageTerminalQueryPayload> ID =
            new Type<>(TechnologyContentIds.id("arcane_storage_terminal_query"));
    public static final StreamCodec<RegistryFriendlyByteBuf, ArcaneStorageTerminalQueryPayload> CODEC =
            new StreamCodec<>() {
                @Override
                public ArcaneStorageTerminalQueryPayload decode(RegistryFriendlyByteBuf buffer) {
                    // readUtf(64) rejects a longer string read from the buffer.
                    return new ArcaneStorageTerminalQueryPayload(buffer.readVarInt(), buffer.readUtf(64));
                }

                @Override
                public void encode(RegistryFriendlyByteBuf buffer, ArcaneStorageTerminalQueryPayload payload) {
                    buffer.writeVarInt(payload.containerId());
                    buffer.writeUtf(payload.query(), 64);
                }
            };

    /**
     * Runs on decode as well as on direct construction. Null becomes empty, surrounding whitespace
     * is stripped, and anything past 64 characters is cut, so a 70-character query keeps its first
     * 64 and encode stays within the codec limit.
     */
    public ArcaneStorageTerminalQueryPayload {
        query = query == null ? "" : query.strip();
        if (query.length() > 64) {
            query = query.substring(0, 64);
        }
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return ID;
    }
}
