/*
 * Packet payload holding one signed int. ID names it under the mod's namespace, and type() returns
 * ID so that the network layer can match the payload to its registered handler.
 */
package br.com.pritenix.network;

import br.com.pritenix.machine.TechnologyContentIds;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/**
 * Steps the spell of the held glider focus or selectable catalyst; the sign picks the direction.
 */
public record CycleHeldSpellPayload(int direction) implements CustomPacketPayload {
	public static final CustomPacketPayload.Type<CycleHeldSpellPayload> ID = new CustomPacketPayload.Type<>(
			TechnologyContentIds.id("cycle_held_spell"));
	/**
	 * VAR_INT keeps a step of 1 to a single byte, but a negative value such as -1 always takes
	 * five bytes, since VAR_INT does not zigzag-encode.
	 */
	public static final StreamCodec<RegistryFriendlyByteBuf, CycleHeldSpellPayload> CODEC = StreamCodec.composite(
			ByteBufCodecs.VAR_INT,
			CycleHeldSpellPayload::direction,
			CycleHeldSpellPayload::new);

	@Override
	public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
		return ID;
	}
}
