/*
 * Network payload holding one int, direction, for cycling glider spells, encoded as a
 * variable-length int under the type id built from "cycle_glider_spell". Nothing here checks the
 * sign or range of direction, so any int round-trips unchanged.
 */
package br.com.pritenix.network;

import br.com.pritenix.machine.TechnologyContentIds;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public record CycleGliderSpellPayload(int direction) implements CustomPacketPayload {
	public static final CustomPacketPayload.Type<CycleGliderSpellPayload> ID = new CustomPacketPayload.Type<>(
			TechnologyContentIds.id("cycle_glider_spell"));
	public static final StreamCodec<RegistryFriendlyByteBuf, CycleGliderSpellPayload> CODEC = StreamCodec.composite(
			ByteBufCodecs.VAR_INT,
			CycleGliderSpellPayload::direction,
			CycleGliderSpellPayload::new);

	@Override
	public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
		return ID;
	}
}
