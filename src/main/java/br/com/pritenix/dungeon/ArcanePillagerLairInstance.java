/*
 * Holds the saved state of one lair: its id, the anchor block that every layout offset is added
 * to, the encounter phase, the bound boss UUID, the count of ticks the boss has been missing, and
 * two one-time flags. toNbt and fromNbt convert these fields to and from fixed keys. The manager
 * changes the fields directly, and the persistent state calls these two methods when it saves and
 * loads.
 */
package br.com.pritenix.dungeon;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.UUIDUtil;
import net.minecraft.nbt.CompoundTag;

import org.jetbrains.annotations.Nullable;

final class ArcanePillagerLairInstance {
    final UUID id;
    final BlockPos anchor;
    Phase phase = Phase.DORMANT;
    @Nullable UUID bossUuid;
    int missingBossTicks;
    boolean rewardGenerated;
    boolean legacyArenaLockCleared;

    ArcanePillagerLairInstance(UUID id, BlockPos anchor) {
        this.id = id;
        // Stored in immutable form so the anchor cannot change after construction.
        this.anchor = anchor.immutable();
    }

    boolean isCleared() {
        return phase == Phase.CLEARED;
    }

    CompoundTag toNbt() {
        CompoundTag nbt = new CompoundTag();
        nbt.store("Id", UUIDUtil.CODEC, id);
        nbt.putLong("Anchor", anchor.asLong());
        nbt.putString("Phase", phase.name());
        if (bossUuid != null) {
            nbt.store("BossUuid", UUIDUtil.CODEC, bossUuid);
        }
        nbt.putInt("MissingBossTicks", missingBossTicks);
        nbt.putBoolean("RewardGenerated", rewardGenerated);
        nbt.putBoolean("LegacyArenaLockCleared", legacyArenaLockCleared);
        return nbt;
    }

    static ArcanePillagerLairInstance fromNbt(CompoundTag nbt) {
        // A missing id is replaced with a fresh random one.
        UUID id = nbt.read("Id", UUIDUtil.CODEC).orElseGet(UUID::randomUUID);
        ArcanePillagerLairInstance instance = new ArcanePillagerLairInstance(
                id,
                BlockPos.of(nbt.getLongOr("Anchor", 0L))
        );
        try {
            // An absent or unknown phase name makes valueOf throw, so the lair falls back to
            // DORMANT.
            instance.phase = Phase.valueOf(nbt.getStringOr("Phase", ""));
        } catch (IllegalArgumentException ignored) {
            instance.phase = Phase.DORMANT;
        }
        instance.bossUuid = nbt.read("BossUuid", UUIDUtil.CODEC).orElse(null);
        // A negative saved count is raised to 0.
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
