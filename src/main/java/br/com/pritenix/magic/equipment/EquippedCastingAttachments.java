/*
 * Registers one player attachment that holds the equipped spell bar selection, with a map codec
 * for saving and a stream codec for syncing. It uses its own deferred register under the same
 * "arcane_realms" namespace as NeoForgeAttachments, so its id must not clash with the ids
 * registered there. Nothing here writes the value: the mod's payload handler sets it and then
 * calls syncData.
 */
package br.com.pritenix.magic.equipment;

import br.com.pritenix.api.spell.EquippedSpellKey;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import io.netty.buffer.ByteBuf;

import java.util.function.Supplier;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.attachment.AttachmentType;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

/**
 * The player's choice on the equipped spell bar: which carried catalyst's spell is selected, or
 * NONE for the free hand. Saved and synced as the key's two ids; bad stored ids read as NONE.
 */
public final class EquippedCastingAttachments {
    public static final DeferredRegister<AttachmentType<?>> ATTACHMENT_TYPES =
            DeferredRegister.create(NeoForgeRegistries.Keys.ATTACHMENT_TYPES, "arcane_realms");

    /**
     * Writes catalystId and then spellId as UTF-8 strings, and reads them back in that order into
     * fromStored, so both fields must keep this order.
     */
    public static final StreamCodec<ByteBuf, EquippedSpellKey> SELECTION_STREAM = StreamCodec.composite(
            ByteBufCodecs.STRING_UTF8, EquippedSpellKey::catalystId,
            ByteBufCodecs.STRING_UTF8, EquippedSpellKey::spellId,
            EquippedSpellKey::fromStored);
    /**
     * Saved as two string fields named "catalyst" and "spell"; renaming either makes saved
     * selections unreadable.
     */
    private static final MapCodec<EquippedSpellKey> SELECTION_CODEC = RecordCodecBuilder.mapCodec(instance -> instance.group(
            Codec.STRING.fieldOf("catalyst").forGetter(EquippedSpellKey::catalystId),
            Codec.STRING.fieldOf("spell").forGetter(EquippedSpellKey::spellId))
            .apply(instance, EquippedSpellKey::fromStored));

    /**
     * A player with no stored value reads NONE; copyOnDeath carries the choice over to the
     * respawned player.
     */
    public static final Supplier<AttachmentType<EquippedSpellKey>> SELECTION =
            ATTACHMENT_TYPES.register("equipped_spell_selection", () -> AttachmentType
                    .builder(() -> EquippedSpellKey.NONE)
                    .serialize(SELECTION_CODEC)
                    .sync(SELECTION_STREAM)
                    .copyOnDeath()
                    .build());

    private EquippedCastingAttachments() {
    }

    /**
     * Must be called while the mod is being constructed, or SELECTION has no registered type
     * behind it.
     */
    public static void register(IEventBus modEventBus) {
        ATTACHMENT_TYPES.register(modEventBus);
    }
}
