/*
 * Tracks arcane endpoints for each server level and chunk so nearby ones can be found without
 * scanning blocks. register files an endpoint under its chunk and block position through a weak
 * reference. discover walks the chunks covering a square around a centre, removes stale entries as
 * it goes, and returns the endpoints within range sorted by distance. The level map holds its keys
 * weakly and is locked as a whole for each lookup, while each LevelIndex synchronizes its own
 * register and discover.
 */
package br.com.pritenix.machine.arcane;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;

/**
 * Maintains endpoint references per chunk. Discovery walks only chunks intersecting
 * the requested range and drops references whose endpoints are gone, unloaded or
 * no longer the block entity at their position.
 */
public final class ArcaneEndpointIndex {
    /**
     * Weak keys mean a level's index goes away once the ServerLevel is otherwise unreachable;
     * compound calls such as computeIfAbsent are still wrapped in synchronized blocks on this map.
     */
    private static final Map<ServerLevel, LevelIndex> LEVELS =
            Collections.synchronizedMap(new WeakHashMap<>());

    private ArcaneEndpointIndex() {
    }

    public static void register(ServerLevel level, ArcaneCurrentEndpoint endpoint) {
        LevelIndex index;
        synchronized (LEVELS) {
            index = LEVELS.computeIfAbsent(level, ignored -> new LevelIndex());
        }
        // Registration runs under the LevelIndex lock only, after the map lock has been released.
        index.register(endpoint);
    }

    public static List<ArcaneCurrentEndpoint> discover(ServerLevel level, BlockPos center, int range) {
        LevelIndex index;
        synchronized (LEVELS) {
            index = LEVELS.get(level);
        }
        // A level where nothing was ever registered yields an empty list.
        return index == null ? List.of() : index.discover(level, center, range);
    }

    /**
     * Puts chunk x in the low 32 bits, masked so a negative x does not fill the high bits with
     * ones, and z in the high 32 bits; x = -1, z = 2 gives 0x00000002_FFFFFFFF.
     */
    private static long chunkKey(int x, int z) {
        return ((long) x & 0xFFFF_FFFFL) | (((long) z) << 32);
    }

    private static final class LevelIndex {
        private final Map<Long, Map<Long, WeakReference<ArcaneCurrentEndpoint>>> buckets =
                new HashMap<>();

        private synchronized void register(ArcaneCurrentEndpoint endpoint) {
            BlockPos pos = endpoint.arcaneEndpointPosition();
            // >> 4 is floor division by 16, so block x = -1 maps to chunk -1, not 0.
            long key = chunkKey(pos.getX() >> 4, pos.getZ() >> 4);
            Map<Long, WeakReference<ArcaneCurrentEndpoint>> bucket =
                    buckets.computeIfAbsent(key, ignored -> new HashMap<>());
            WeakReference<ArcaneCurrentEndpoint> current = bucket.get(pos.asLong());
            // Registering the same endpoint again keeps its reference; a different object at the
            // same position replaces it, so each block position holds at most one endpoint.
            if (current == null || current.get() != endpoint) {
                bucket.put(pos.asLong(), new WeakReference<>(endpoint));
            }
        }

        private synchronized List<ArcaneCurrentEndpoint> discover(
                ServerLevel level, BlockPos center, int range) {
            List<ArcaneCurrentEndpoint> found = new ArrayList<>();
            // Chunk bounds of the square from centre minus range to centre plus range; centre x =
            // 40 with range 32 covers chunk x 0 to 4.
            int minimumChunkX = (center.getX() - range) >> 4;
            int maximumChunkX = (center.getX() + range) >> 4;
            int minimumChunkZ = (center.getZ() - range) >> 4;
            int maximumChunkZ = (center.getZ() + range) >> 4;
            // Computed as a double so squaring a large range does not overflow int.
            double rangeSquared = (double) range * range;

            for (int chunkX = minimumChunkX; chunkX <= maximumChunkX; chunkX++) {
                for (int chunkZ = minimumChunkZ; chunkZ <= maximumChunkZ; chunkZ++) {
                    long key = chunkKey(chunkX, chunkZ);
                    Map<Long, WeakReference<ArcaneCurrentEndpoint>> bucket = buckets.get(key);
                    if (bucket == null) {
                        continue;
                    }
                    Iterator<Map.Entry<Long, WeakReference<ArcaneCurrentEndpoint>>> iterator =
                            bucket.entrySet().iterator();
                    while (iterator.hasNext()) {
                        // get() returns null once the endpoint has been garbage collected, and
                        // valid treats that as stale.
                        ArcaneCurrentEndpoint endpoint = iterator.next().getValue().get();
                        if (!valid(level, endpoint)) {
                            iterator.remove();
                            continue;
                        }
                        // distSqr is three-dimensional, so Y counts here even though the chunk
                        // walk covers only X and Z.
                        if (endpoint.arcaneEndpointPosition().distSqr(center) <= rangeSquared) {
                            found.add(endpoint);
                        }
                    }
                    // Empty buckets are dropped so later scans skip them.
                    if (bucket.isEmpty()) {
                        buckets.remove(key);
                    }
                }
            }
            // Nearest first, with ties broken by packed position so the order is repeatable.
            found.sort((left, right) -> {
                int distance = Double.compare(
                        left.arcaneEndpointPosition().distSqr(center),
                        right.arcaneEndpointPosition().distSqr(center));
                return distance != 0
                        ? distance
                        : Long.compare(
                                left.arcaneEndpointPosition().asLong(),
                                right.arcaneEndpointPosition().asLong());
            });
            return List.copyOf(found);
        }

        /**
         * An endpoint is stale if it was collected, reports itself unloaded, its chunk is not
         * loaded, or the block entity at its position is a different object.
         */
        private static boolean valid(ServerLevel level, ArcaneCurrentEndpoint endpoint) {
            if (endpoint == null || !endpoint.isArcaneEndpointLoaded()) {
                return false;
            }
            BlockPos pos = endpoint.arcaneEndpointPosition();
            return level.hasChunkAt(pos) && level.getBlockEntity(pos) == endpoint;
        }
    }
}
