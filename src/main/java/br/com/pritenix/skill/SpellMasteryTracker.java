package br.com.pritenix.skill;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;

import org.jetbrains.annotations.Nullable;

/**
 * Open casts by id. A cast earns its caster one mastery experience the first time one of its hits
 * deals damage; a cast that is cancelled first, or that hits nothing within 200 ticks, earns none.
 */
public final class SpellMasteryTracker {
    private static final long MAX_OPEN_TICKS = 200L;
    /**
     * One map for every level and player, guarded by the class lock.
     */
    private static final Map<UUID, OpenCast> OPEN_CASTS = new HashMap<>();

    private SpellMasteryTracker() {
    }

    public static synchronized UUID beginCast(ServerPlayer caster, MasterySpell spell) {
        long now = caster.level().getGameTime();
        // Casts older than 200 ticks are dropped only here, when another cast begins.
        OPEN_CASTS.values().removeIf(cast -> now - cast.startedAt() > MAX_OPEN_TICKS);
        // Random ids, so casts of different players and spells never share a key.
        UUID castId = UUID.randomUUID();
        OPEN_CASTS.put(castId, new OpenCast(caster.getUUID(), spell, now));
        return castId;
    }

    /**
     * Closes the cast without experience; a cast that already earned its experience keeps it.
     */
    public static synchronized void cancelCast(@Nullable UUID castId) {
        if (castId != null) {
            OPEN_CASTS.remove(castId);
        }
    }

    /**
     * Called for each hit that dealt damage; only the cast's own caster and spell count.
     */
    public static void recordHit(ServerPlayer caster, MasterySpell spell, @Nullable UUID castId) {
        synchronized (SpellMasteryTracker.class) {
            OpenCast cast = castId == null ? null : OPEN_CASTS.get(castId);
            // A cast id from another caster or another spell earns nothing and stays open.
            if (cast == null || !cast.casterId().equals(caster.getUUID()) || cast.spell() != spell) {
                return;
            }
            // Removed on the first counted hit, so the cast's later hits earn nothing.
            OPEN_CASTS.remove(castId);
        }
        // Outside the lock, so the attachment write and sync never hold it.
        SkillProgressManager.addExperience(caster, spell, 1);
    }

    private record OpenCast(UUID casterId, MasterySpell spell, long startedAt) {
    }
}
