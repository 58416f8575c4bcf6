/*
 * Keeps a per-level spatial index of storage nodes, bucketed by chunk and then by packed block
 * position, holding nodes only through weak references. register adds a node to its level's index.
 * discover scans the chunks covering a square around a center, prunes entries that are gone,
 * unloaded or replaced, and returns the nodes inside the radius sorted by distance. The level map
 * is a synchronized weak map, and each level index synchronizes its own methods.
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

public final class ArcaneStorageNodeIndex {
    /**
     * Weak keys let an unloaded level and its whole index be collected without explicit removal.
     */
    private static final Map<ServerLevel, LevelIndex> LEVELS = Collections.synchronizedMap(new WeakHashMap<>());

    private ArcaneStorageNodeIndex() {
    }

    public static void register(ServerLevel level, ArcaneStorageNode node) {
        LevelIndex index;
        // The map lock is held only to find or create the level's index; the registration itself
        // then locks that index.
        synchronized (LEVELS) {
            index = LEVELS.computeIfAbsent(level, ignored -> new LevelIndex());
        }

        index.register(node);
    }

    public static List<ArcaneStorageNode> discover(ServerLevel level, BlockPos center, int range) {
        LevelIndex index;
        synchronized (LEVELS) {
            index = LEVELS.get(level);
        }

        // A level that was never registered yields an empty list. Negative ranges become 0, so
        // only a node at the exact center can match.
        return index == null ? List.of() : index.discover(level, center, Math.max(0, range));
    }

    // Packs chunk X into the low 32 bits and chunk Z into the high 32 bits.
    private static long chunkKey(int x, int z) {
        // The mask stops a negative x from sign-extending over z's bits. For example, chunkKey(-1,
        // 2) is 0x00000002FFFFFFFF.
        return (long) x & 4294967295L | ((long) z << 32);
    }

    private static final class LevelIndex {
        private final Map<Long, Map<Long, WeakReference<ArcaneStorageNode>>> buckets = new HashMap<>();

        private synchronized void register(ArcaneStorageNode node) {
            BlockPos pos = node.arcaneStoragePosition();
            // Shifting by 4 floors block coordinates to 16-block chunks, so negative values round
            // down: x = -1 gives chunk -1, not 0.
            long key = chunkKey(pos.getX() >> 4, pos.getZ() >> 4);
            Map<Long, WeakReference<ArcaneStorageNode>> bucket = buckets.computeIfAbsent(key, ignored -> new HashMap<>());
            WeakReference<ArcaneStorageNode> existing = bucket.get(pos.asLong());
            // Re-registering the same node does nothing, while a different node at the same
            // position replaces the old reference.
            if (existing == null || existing.get() != node) {
                bucket.put(pos.asLong(), new WeakReference<>(node));
            }
        }

        private synchronized List<ArcaneStorageNode> discover(ServerLevel level, BlockPos center, int range) {
            List<ArcaneStorageNode> found = new ArrayList<>();
            // The chunk bounds cover the square from center minus range to center plus range on X
            // and Z; Y is limited only by the distance check. For example, center x 20 with range
            // 10 spans blocks 10..30, which is chunks 0..1.
            int minimumChunkX = (center.getX() - range) >> 4;
            int maximumChunkX = (center.getX() + range) >> 4;
            int minimumChunkZ = (center.getZ() - range) >> 4;
            int maximumChunkZ = (center.getZ() + range) >> 4;
            double rangeSquared = (double) range * (double) range;
            for (int chunkX = minimumChunkX; chunkX <= maximumChunkX; chunkX++) {
                for (int chunkZ = minimumChunkZ; chunkZ <= maximumChunkZ; chunkZ++) {
                    long key = chunkKey(chunkX, chunkZ);
                    Map<Long, WeakReference<ArcaneStorageNode>> bucket = buckets.get(key);
                    if (bucket == null) {
                        continue;
                    }

                    Iterator<Map.Entry<Long, WeakReference<ArcaneStorageNode>>> iterator = bucket.entrySet().iterator();
                    while (iterator.hasNext()) {
                        ArcaneStorageNode node = iterator.next().getValue().get();
                        // An entry is removed during the scan when its referent was collected,
                        // reports itself unloaded, its chunk is absent, or the block entity there
                        // is no longer this exact object.
                        if (!valid(level, node)) {
                            iterator.remove();
                            continue;
                        }

                        if (node.arcaneStoragePosition().distSqr(center) <= rangeSquared) {
                            found.add(node);
                        }
                    }

                    // Empty buckets are removed so later scans skip the chunk entirely.
                    if (bucket.isEmpty()) {
                        buckets.remove(key);
                    }
                }
            }

            // Equal distances are ordered by packed position, which keeps the result order the
            // same from one call to the next.
            found.sort((left, right) -> {
                int distance = Double.compare(
                        left.arcaneStoragePosition().distSqr(center),
                        right.arcaneStoragePosition().distSqr(center));
                return distance != 0 ? distance : Long.compare(
                        left.arcaneStoragePosition().asLong(),
                        right.arcaneStoragePosition().asLong());
            });
            return List.copyOf(found);
        }

        private static boolean valid(ServerLevel level, ArcaneStorageNode node) {
            if (node == null || !node.isArcaneStorageLoaded()) {
                return false;
            }

            BlockPos pos = node.arcaneStoragePosition();
            return level.hasChunkAt(pos) && level.getBlockEntity(pos) == node;
        }
    }
}
