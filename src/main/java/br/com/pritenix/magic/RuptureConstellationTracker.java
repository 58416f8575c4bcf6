/*
 * Keeps short-lived server state for Rupture Constellation casts, keyed by the cast id. For each
 * cast it holds the fragments registered, the hit count per target and whether the linked
 * detonation has fired. It also tracks a movement slow on affected entities. A tick handler drops
 * casts and slows once their end time is reached on the overworld game clock. Both maps are
 * cleared when the server stops.
 */
package br.com.pritenix.magic;

import br.com.pritenix.entity.RuptureFragmentEntity;
import br.com.pritenix.machine.TechnologyContentIds;
import br.com.pritenix.neoforge.event.ArcaneServerEvents;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;

public final class RuptureConstellationTracker {
    private static final Identifier SLOW_MODIFIER_ID = TechnologyContentIds.id("rupture_constellation_slow");
    /**
     * ADD_MULTIPLIED_TOTAL with -0.25 multiplies final movement speed by 0.75. The fixed id lets
     * the modifier be found and removed again.
     */
    private static final AttributeModifier SLOW_MODIFIER = new AttributeModifier(
            SLOW_MODIFIER_ID,
            -0.25D,
            AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL);
    private static final Map<UUID, CastState> CASTS = new HashMap<>();
    private static final Map<UUID, SlowState> SLOWS = new HashMap<>();

    private RuptureConstellationTracker() {
    }

    public static void initialize() {
        ArcaneServerEvents.onServerTick(RuptureConstellationTracker::tick);
        ArcaneServerEvents.onServerStopped(server -> {
            CASTS.clear();
            SLOWS.clear();
        });
    }

    /**
     * Registering the same cast id again replaces its state, which resets hits and fragments.
     */
    public static void registerCast(UUID castId, long expiresAt) {
        CASTS.put(castId, new CastState(expiresAt));
    }

    /**
     * Fragments of unknown or expired casts are ignored.
     */
    public static void registerFragment(UUID castId, UUID fragmentUuid) {
        CastState state = CASTS.get(castId);
        if (state != null) {
            state.fragmentUuids.add(fragmentUuid);
        }
    }

    /**
     * Fires at most once per cast. All other armed fragments in this level get a linked detonation
     * with delay 4. Any fragment that is missing or unarmed at that moment is skipped for good,
     * because the flag is already set.
     */
    public static void triggerLinkedFragments(ServerLevel world, UUID castId, UUID sourceFragmentUuid) {
        CastState state = CASTS.get(castId);
        if (state == null || state.linkedTriggered) {
            return;
        }
        state.linkedTriggered = true;
        for (UUID fragmentUuid : state.fragmentUuids) {
            if (!fragmentUuid.equals(sourceFragmentUuid)
                    && world.getEntity(fragmentUuid) instanceof RuptureFragmentEntity fragment
                    && fragment.isArmed()) {
                fragment.scheduleLinkedDetonation(4);
            }
        }
    }

    /**
     * Allows at most two hits per target per cast, so the third call returns false. It also
     * returns false once the cast has expired.
     */
    public static boolean tryRegisterHit(UUID castId, LivingEntity target) {
        CastState state = CASTS.get(castId);
        if (state == null) {
            return false;
        }
        int current = state.hitCounts.getOrDefault(target.getUUID(), 0);
        if (current >= 2) {
            return false;
        }
        state.hitCounts.put(target.getUUID(), current + 1);
        return true;
    }

    /**
     * Removing the modifier before adding it avoids a duplicate, and a repeat call replaces the
     * end time. Entities without a movement speed attribute are not tracked.
     */
    public static void applySlow(ServerLevel world, LivingEntity target, long endTime) {
        AttributeInstance movement = target.getAttribute(Attributes.MOVEMENT_SPEED);
        if (movement != null) {
            movement.removeModifier(SLOW_MODIFIER_ID);
            movement.addTransientModifier(SLOW_MODIFIER);
            SLOWS.put(target.getUUID(), new SlowState(world, endTime));
        }
    }

    private static void tick(MinecraftServer server) {
        // All casts and slows are compared with overworld game time, whatever level they are in.
        long time = server.overworld().getGameTime();
        CASTS.entrySet().removeIf(entry -> entry.getValue().expiresAt <= time);
        Iterator<Map.Entry<UUID, SlowState>> iterator = SLOWS.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<UUID, SlowState> entry = iterator.next();
            if (entry.getValue().endTime() > time) {
                continue;
            }
            if (entry.getValue().world().getEntity(entry.getKey()) instanceof LivingEntity target) {
                AttributeInstance movement = target.getAttribute(Attributes.MOVEMENT_SPEED);
                if (movement != null) {
                    movement.removeModifier(SLOW_MODIFIER_ID);
                }
            }
            // The entry is dropped even if the entity could not be found in its level.
            iterator.remove();
        }
    }

    private static final class CastState {
        private final long expiresAt;
        private final Map<UUID, Integer> hitCounts = new HashMap<>();
        private final Set<UUID> fragmentUuids = new HashSet<>();
        private boolean linkedTriggered;

        private CastState(long expiresAt) {
            this.expiresAt = expiresAt;
        }
    }

    private record SlowState(ServerLevel world, long endTime) {
    }
}
