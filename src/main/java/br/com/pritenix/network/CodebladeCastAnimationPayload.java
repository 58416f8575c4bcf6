/*
 * Network payload for a codeblade cast animation that names an entity by its network id and says
 * whether the main hand is used. The codec writes entityId as a variable-length int and then
 * mainHand as a boolean, so decoding reads them back in that same order.
 */
package br.com.pritenix.network;

import br.com.pritenix.machine.TechnologyContentIds;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public record CodebladeCastAnimationPayload(int entityId, boolean mainHand) implements CustomPacketPayload {
	public static final CustomPacketPayload.Type<CodebladeCastAnimationPayload> ID = new CustomPacketPayload.Type<>(
			TechnologyContentIds.id("codeblade_cast_animation"));
	public static final StreamCodec<RegistryFriendlyByteBuf, CodebladeCastAnimationPayload> CODEC = StreamCodec.composite(
			ByteBufCodecs.VAR_INT,
			CodebladeCastAnimationPayload::entityId,
			ByteBufCodecs.BOOL,
			CodebladeCastAnimationPayload::mainHand,
			CodebladeCastAnimationPayload::new);

	@Override
	public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
		return ID;
	}
}
