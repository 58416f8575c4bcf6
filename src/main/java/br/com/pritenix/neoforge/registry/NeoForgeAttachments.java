package br.com.pritenix.neoforge.registry;

import br.com.pritenix.machine.arcane.ArcaneStorageTerminalPreferences;
import br.com.pritenix.magic.ManaState;

import com.mojang.serialization.Codec;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.resources.Identifier;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.attachment.AttachmentType;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

/**
 * Data attachments the mod keeps on players. All are saved with the player; ids land under the
 * "arcane_realms" namespace.
 */
public final class NeoForgeAttachments {
    /**
     * This register is separate from EquippedCastingAttachments' but uses the same namespace, so
     * ids must stay unique across both. Only the terminal preferences lack copyOnDeath, so they
     * fall back to DEFAULT after respawn. The empty mastery default, Map.of(), cannot be modified,
     * so updates must set a new map.
     */
    public static final DeferredRegister<AttachmentType<?>> ATTACHMENT_TYPES =
            DeferredRegister.create(NeoForgeRegistries.Keys.ATTACHMENT_TYPES, "arcane_realms");

    /**
     * Sort, direction, craft source and favourites of the storage terminal, shared by every
     * terminal the player opens. A player without saved preferences reads DEFAULT.
     */
    public static final Supplier<AttachmentType<ArcaneStorageTerminalPreferences>> ARCANE_STORAGE_TERMINAL_PREFERENCES =
            ATTACHMENT_TYPES.register("arcane_storage_terminal_preferences", () -> AttachmentType
                    .builder(() -> ArcaneStorageTerminalPreferences.DEFAULT)
                    .serialize(ArcaneStorageTerminalPreferences.MAP_CODEC)
                    .build());
    /**
     * The player's mana pool. It is synced to clients, where the HUD reads it, and copied to the
     * new player entity on respawn, so a grown maximum is not lost by dying.
     */
    public static final Supplier<AttachmentType<ManaState>> PLAYER_MANA =
            ATTACHMENT_TYPES.register("player_mana", () -> AttachmentType
                    .builder(() -> new ManaState())
                    .serialize(ManaState.MAP_CODEC)
                    .sync(ManaState.STREAM_CODEC)
                    .copyOnDeath()
                    .build());

    /**
     * Mastery experience by spell id, read through SkillProgressManager. It is synced to clients
     * for the mastery screens and kept on respawn.
     */
    public static final Supplier<AttachmentType<Map<Identifier, Integer>>> SPELL_MASTERY =
            ATTACHMENT_TYPES.register("spell_mastery", () -> AttachmentType
                    .<Map<Identifier, Integer>>builder(Map::of)
                    .serialize(Codec.unboundedMap(Identifier.CODEC, Codec.INT).fieldOf("experience"))
                    .sync(ByteBufCodecs.map(HashMap::new, Identifier.STREAM_CODEC, ByteBufCodecs.VAR_INT))
                    .copyOnDeath()
                    .build());

    private NeoForgeAttachments() {
    }

    /**
     * Must be attached to the mod event bus during mod construction, or none of these attachment
     * types exists and every getData on them throws.
     */
    public static void register(IEventBus modEventBus) {
        ATTACHMENT_TYPES.register(modEventBus);
    }
}
