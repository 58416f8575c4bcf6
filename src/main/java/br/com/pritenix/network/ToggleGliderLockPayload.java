/*
 * Network payload with a single int, sequence, for toggling the glider lock. The codec writes it
 * as a variable-length int, and its type id, built from "toggle_glider_lock", is all that tells it
 * apart from the free-flight toggle, which has the same layout.
 */
package br.com.pritenix.network;

import br.com.pritenix.machine.TechnologyContentIds;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public record ToggleGliderLockPayload(int sequence) implements CustomPacketPayload {
	public static final CustomPacketPayload.Type<ToggleGliderLockPayload> ID = new CustomPacketPayload.Type<>(
			TechnologyContentIds.id("toggle_glider_lock"));
	public static final StreamCodec<RegistryFriendlyByteBuf, ToggleGliderLockPayload> CODEC = StreamCodec.composite(
			ByteBufCodecs.VAR_INT,
			ToggleGliderLockPayload::sequence,
			ToggleGliderLockPayload::new);

	@Override
	public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
		return ID;
	}
}
