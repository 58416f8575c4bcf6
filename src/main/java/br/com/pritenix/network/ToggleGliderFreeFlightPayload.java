/*
 * Network payload carrying one int, sequence, for toggling glider free flight, encoded as a
 * variable-length int under the type id built from "toggle_glider_free_flight". It has no other
 * fields, so only its type id tells it apart on the wire from the other sequence-only payloads.
 */
package br.com.pritenix.network;

import br.com.pritenix.machine.TechnologyContentIds;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public record ToggleGliderFreeFlightPayload(int sequence) implements CustomPacketPayload {
	public static final CustomPacketPayload.Type<ToggleGliderFreeFlightPayload> ID = new CustomPacketPayload.Type<>(
			TechnologyContentIds.id("toggle_glider_free_flight"));
	public static final StreamCodec<RegistryFriendlyByteBuf, ToggleGliderFreeFlightPayload> CODEC = StreamCodec.composite(
			ByteBufCodecs.VAR_INT,
			ToggleGliderFreeFlightPayload::sequence,
			ToggleGliderFreeFlightPayload::new);

	@Override
	public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
		return ID;
	}
}
