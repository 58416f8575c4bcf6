/*
 * Payload pairing an integer action code with the EquippedSpellKey the sender expects to be
 * selected. The composite codec writes the action as a varint, then writes the key through
 * EquippedCastingAttachments.SELECTION_STREAM. It decodes in the same order through the canonical
 * constructor.
 */
package br.com.pritenix.network;

import br.com.pritenix.api.spell.EquippedSpellKey;
import br.com.pritenix.machine.TechnologyContentIds;
import br.com.pritenix.magic.equipment.EquippedCastingAttachments;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/** Equipped spell action request carrying the spell key the client expects. */
public record EquippedSpellActionPayload(int action, EquippedSpellKey expected) implements CustomPacketPayload {
    public static final Type<EquippedSpellActionPayload> ID = new Type<>(TechnologyContentIds.id("equipped_spell_action"));
    public static final StreamCodec<RegistryFriendlyByteBuf, EquippedSpellActionPayload> CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT, EquippedSpellActionPayload::action,
            EquippedCastingAttachments.SELECTION_STREAM, EquippedSpellActionPayload::expected,
            EquippedSpellActionPayload::new);
    /**
     * Returns the same ID used to register the codec, so this payload is matched to that codec.
     */
    @Override public Type<? extends CustomPacketPayload> type() { return ID; }
}
