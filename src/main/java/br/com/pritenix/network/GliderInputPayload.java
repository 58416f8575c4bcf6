/*
 * Network payload carrying glider steering input: the forward and sideways axes, view yaw and
 * pitch, and a bit set of button flags. The codec writes the four floats in that order and then
 * flags as a variable-length int. flags(boolean) packs the jump bit and jumpPressed() unpacks it.
 */
package br.com.pritenix.network;

import br.com.pritenix.machine.TechnologyContentIds;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public record GliderInputPayload(float forward, float sideways, float viewYaw, float viewPitch, int flags) implements CustomPacketPayload {
	/**
	 * Bit 0 of flags. jumpPressed ignores all other bits, so flags(true) yields 1 and flags(false)
	 * yields 0.
	 */
	private static final int JUMP_FLAG = 1;

	public static final CustomPacketPayload.Type<GliderInputPayload> ID = new CustomPacketPayload.Type<>(
			TechnologyContentIds.id("glider_input"));
	public static final StreamCodec<RegistryFriendlyByteBuf, GliderInputPayload> CODEC = StreamCodec.composite(
			ByteBufCodecs.FLOAT,
			GliderInputPayload::forward,
			ByteBufCodecs.FLOAT,
			GliderInputPayload::sideways,
			ByteBufCodecs.FLOAT,
			GliderInputPayload::viewYaw,
			ByteBufCodecs.FLOAT,
			GliderInputPayload::viewPitch,
			ByteBufCodecs.VAR_INT,
			GliderInputPayload::flags,
			GliderInputPayload::new);

	public boolean jumpPressed() {
		return (this.flags & JUMP_FLAG) != 0;
	}

	public static int flags(boolean jumpPressed) {
		return jumpPressed ? JUMP_FLAG : 0;
	}

	@Override
	public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
		return ID;
	}
}
