/*
 * Holds the mutable runtime state of one ice witch lair. It keeps a fixed id and anchor, a phase
 * that moves among DORMANT, ACTIVE and CLEARED, the boss's UUID, the party size, a missing-boss
 * tick counter and two flags. The fields are package-private and have no setters. toNbt and
 * fromNbt round-trip this state, and fromNbt repairs missing or invalid values instead of failing.
 */
package br.com.pritenix.dungeon;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.UUIDUtil;
import net.minecraft.nbt.CompoundTag;

import org.jetbrains.annotations.Nullable;

final class IceWitchLairInstance {
    final UUID id;
    final BlockPos anchor;
    Phase phase = Phase.DORMANT;
    @Nullable
    UUID bossUuid;
    /**
     * Defaults to 1; fromNbt clamps stored values to the range 1 to 4.
     */
    int partySize = 1;
    int missingBossTicks;
    boolean rewardGenerated;
    boolean legacyArenaLockCleared;

    IceWitchLairInstance(UUID id, BlockPos anchor) {
        this.id = id;
        // Kept immutable so that a mutable position passed in cannot move the anchor later.
        this.anchor = anchor.immutable();
    }

    boolean isCleared() {
        return this.phase == Phase.CLEARED;
    }

    CompoundTag toNbt() {
        CompoundTag nbt = new CompoundTag();
        nbt.store("Id", UUIDUtil.CODEC, this.id);
        nbt.putLong("Anchor", this.anchor.asLong());
        nbt.putString("Phase", this.phase.name());
        // The key is left out when there is no boss, and fromNbt reads its absence back as null.
        if (this.bossUuid != null) {
            nbt.store("BossUuid", UUIDUtil.CODEC, this.bossUuid);
        }
        nbt.putInt("PartySize", this.partySize);
        nbt.putInt("MissingBossTicks", this.missingBossTicks);
        nbt.putBoolean("RewardGenerated", this.rewardGenerated);
        nbt.putBoolean("LegacyArenaLockCleared", this.legacyArenaLockCleared);
        return nbt;
    }

    static IceWitchLairInstance fromNbt(CompoundTag nbt) {
        // When the id is missing or unreadable, the instance gets a new random UUID rather than
        // failing to load.
        UUID id = nbt.read("Id", UUIDUtil.CODEC).orElseGet(UUID::randomUUID);
        IceWitchLairInstance instance = new IceWitchLairInstance(
                id,
                BlockPos.of(nbt.getLongOr("Anchor", 0L))
        );
        try {
            // A missing or unknown phase name makes valueOf throw, so the phase resets to DORMANT.
            instance.phase = Phase.valueOf(nbt.getStringOr("Phase", ""));
        } catch (IllegalArgumentException ignored) {
            instance.phase = Phase.DORMANT;
        }
        instance.bossUuid = nbt.read("BossUuid", UUIDUtil.CODEC).orElse(null);
        // Example: a stored 0, or a missing key, becomes 1, and a stored 7 becomes 4.
        instance.partySize = Math.max(1, Math.min(4, nbt.getIntOr("PartySize", 0)));
        // Negative stored counts become 0.
        instance.missingBossTicks = Math.max(0, nbt.getIntOr("MissingBossTicks", 0));
        instance.rewardGenerated = nbt.getBooleanOr("RewardGenerated", false);
        instance.legacyArenaLockCleared = nbt.getBooleanOr("LegacyArenaLockCleared", false);
        return instance;
    }

    enum Phase {
        DORMANT,
        ACTIVE,
        CLEARED
    }
}
