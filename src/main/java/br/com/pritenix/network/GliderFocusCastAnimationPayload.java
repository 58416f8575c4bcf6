/*
 * Network payload for a glider focus cast animation: an entity's network id, a spell index and a
 * hand flag. The codec writes them in field order, entityId and spellIndex as variable-length ints
 * and then mainHand as a boolean. Nothing in this record bounds spellIndex.
 */
package br.com.pritenix.network;

import br.com.pritenix.machine.TechnologyContentIds;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public record GliderFocusCastAnimationPayload(int entityId, int spellIndex, boolean mainHand) implements CustomPacketPayload {
	public static final CustomPacketPayload.Type<GliderFocusCastAnimationPayload> ID = new CustomPacketPayload.Type<>(
			TechnologyContentIds.id("glider_focus_cast_animation"));
	public static final StreamCodec<RegistryFriendlyByteBuf, GliderFocusCastAnimationPayload> CODEC = StreamCodec.composite(
			ByteBufCodecs.VAR_INT,
			GliderFocusCastAnimationPayload::entityId,
			ByteBufCodecs.VAR_INT,
			GliderFocusCastAnimationPayload::spellIndex,
			ByteBufCodecs.BOOL,
			GliderFocusCastAnimationPayload::mainHand,
			GliderFocusCastAnimationPayload::new);

	@Override
	public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
		return ID;
	}
}
