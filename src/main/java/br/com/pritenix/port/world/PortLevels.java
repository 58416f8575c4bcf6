package br.com.pritenix.port.world;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.level.progress.ChunkProgressListener;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.chunk.status.ChunkStatus;

import org.jspecify.annotations.Nullable;

/** Level access helpers with one entry point per operation. */
public final class PortLevels {
    private PortLevels() {}

    /** The player's {@link ServerLevel}. */
    public static ServerLevel level(ServerPlayer player) {
        return player.serverLevel();
    }

    /** The {@link Level} an {@link Entity} is in. */
    public static Level level(Entity entity) {
        return entity.level();
    }

    /** The level's dimension and shared spawn position and angle, with a pitch of zero. */
    public static RespawnData respawnData(ServerLevel level) {
        // Pitch is always zero; yaw comes from the shared spawn angle.
        return new RespawnData(level.dimension(), level.getSharedSpawnPos(), level.getSharedSpawnAngle(), 0.0F);
    }

    /** Dimension, position, yaw and pitch of a respawn point. */
    public record RespawnData(ResourceKey<Level> dimension, BlockPos pos, float yaw, float pitch) {}

    /** Finds an entity by UUID in the given level first, then in every other level of the server. */
    public static @Nullable Entity entityInAnyDimension(ServerLevel level, UUID id) {
        // The given level is searched first, and the loop skips it so it is not searched twice.
        Entity e = level.getEntity(id);
        if (e != null) return e;
        for (ServerLevel l : level.getServer().getAllLevels()) {
            e = l == level ? null : l.getEntity(id);
            if (e != null) return e;
        }
        // Null only when no level on the server holds the id.
        return null;
    }

    /** A shared no-op chunk progress listener. */
    public static final ChunkProgressListener NO_PROGRESS = new ChunkProgressListener() {
        // All callbacks are empty; the instance is shared and holds no state.
        public void updateSpawnPos(ChunkPos pos) {}
        public void onStatusChange(ChunkPos pos, ChunkStatus status) {}
        public void start() {}
        public void stop() {}
    };
}
