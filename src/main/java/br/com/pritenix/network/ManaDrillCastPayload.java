/*
 * Carries an entity id and a skill index as two VarInts, in that order, under the mana_drill_cast
 * payload type.
 */
package br.com.pritenix.network;

import br.com.pritenix.machine.TechnologyContentIds;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public record ManaDrillCastPayload(int entityId, int skillIndex) implements CustomPacketPayload {
    public static final Type<ManaDrillCastPayload> ID =
            new Type<>(TechnologyContentIds.id("mana_drill_cast"));

    /**
     * Because both fields are VarInts, small non-negative values take one byte, while negative
     * values take the full five.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, ManaDrillCastPayload> CODEC =
            StreamCodec.composite(
                    ByteBufCodecs.VAR_INT, ManaDrillCastPayload::entityId,
                    ByteBufCodecs.VAR_INT, ManaDrillCastPayload::skillIndex,
                    ManaDrillCastPayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return ID;
    }
}
