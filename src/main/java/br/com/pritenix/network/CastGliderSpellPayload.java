/*
 * Network payload carrying a single int, sequence, for a glider spell cast. The codec writes it as
 * a variable-length int, and the packet type is keyed by the id built from "cast_glider_spell".
 */
package br.com.pritenix.network;

import br.com.pritenix.machine.TechnologyContentIds;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public record CastGliderSpellPayload(int sequence) implements CustomPacketPayload {
	public static final CustomPacketPayload.Type<CastGliderSpellPayload> ID = new CustomPacketPayload.Type<>(
			TechnologyContentIds.id("cast_glider_spell"));
	public static final StreamCodec<RegistryFriendlyByteBuf, CastGliderSpellPayload> CODEC = StreamCodec.composite(
			ByteBufCodecs.VAR_INT,
			CastGliderSpellPayload::sequence,
			CastGliderSpellPayload::new);

	/**
	 * Returns the shared ID so the networking layer can pair this payload with its registered
	 * codec.
	 */
	@Override
	public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
		return ID;
	}
}
