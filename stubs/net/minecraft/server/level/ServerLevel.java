// Stand-in for the game's ServerLevel: a level owned by the server, with scheduled block ticks, the tick events,
// players tracking the entities within their type's tracking range, and recorded entity events.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Predicate;
import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockUpdatePacket;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.gameevent.GameEvent;
import net.minecraft.world.level.gamerules.GameRules;
import net.minecraft.world.level.border.WorldBorder;
import net.minecraft.world.level.storage.DimensionDataStorage;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.tick.LevelTickEvent;
import org.jetbrains.annotations.Nullable;

public class ServerLevel extends Level implements ServerLevelAccessor {
    private final MinecraftServer server;
    private final List<ScheduledTick> scheduledTicks = new ArrayList<>();
    private final GameRules gameRules = new GameRules();
    private final WorldBorder worldBorder = new WorldBorder();
    private final Map<Entity, Set<ServerPlayer>> trackedBy = new LinkedHashMap<>();
    private final DimensionDataStorage dataStorage = new DimensionDataStorage();
    /** Status bytes broadcast to the clients tracking an entity; a joined stand-in client runs them on its copies. */
    public final List<RecordedEntityEvent> recordedEntityEvents = new ArrayList<>();

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension) {
        super(dimension, false);
        this.server = server;
    }

    @Override
    public MinecraftServer getServer() {
        return server;
    }

    @Override
    public RegistryAccess registryAccess() {
        return server.registryAccess();
    }

    @Override
    public ServerLevel getLevel() {
        return this;
    }

    /** Entities tick wherever their chunk is loaded in the stand-in. */
    public boolean isPositionEntityTicking(BlockPos pos) {
        return hasChunkAt(pos);
    }

    public DimensionDataStorage getDataStorage() {
        return dataStorage;
    }

    public GameRules getGameRules() {
        return gameRules;
    }

    /** Nothing listens for game events in the stand-in. */
    public void gameEvent(@Nullable Entity cause, GameEvent event, Vec3 position) {
    }

    public RecipeManager recipeAccess() {
        return server.getRecipeManager();
    }

    @Override
    public List<ServerPlayer> players() {
        List<ServerPlayer> players = new ArrayList<>();
        for (Entity entity : getAllEntities()) {
            if (entity instanceof ServerPlayer player) {
                players.add(player);
            }
        }
        return players;
    }

    public List<ServerPlayer> getPlayers(Predicate<? super ServerPlayer> filter) {
        return players().stream().filter(filter).toList();
    }

    @Nullable
    public Entity getEntity(UUID uuid) {
        for (Entity entity : getAllEntities()) {
            if (entity.getUUID().equals(uuid)) {
                return entity;
            }
        }
        return null;
    }

    @Nullable
    public Entity getEntityInAnyDimension(UUID uuid) {
        for (ServerLevel level : server.getAllLevels()) {
            Entity entity = level.getEntity(uuid);
            if (entity != null) {
                return entity;
            }
        }
        return null;
    }

    @Nullable
    public ServerPlayer getPlayerInAnyDimension(UUID uuid) {
        return server.getPlayerList().getPlayer(uuid);
    }

    public WorldBorder getWorldBorder() {
        return worldBorder;
    }

    public void broadcastEntityEvent(Entity entity, byte status) {
        recordedEntityEvents.add(new RecordedEntityEvent(entity, status));
    }

    /** A block already waiting for a tick at the position keeps that tick; it is not scheduled twice. */
    @Override
    public void scheduleTick(BlockPos pos, Block block, int delay) {
        for (ScheduledTick tick : scheduledTicks) {
            if (tick.pos().equals(pos) && tick.block() == block) {
                return;
            }
        }
        scheduledTicks.add(new ScheduledTick(pos.immutable(), block, gameTime + Math.max(1, delay)));
    }

    // Players see the new state and, when the block entity has an update packet, its update tag.
    @Override
    public void sendBlockUpdated(BlockPos pos, BlockState oldState, BlockState newState, int flags) {
        BlockEntity blockEntity = getBlockEntity(pos);
        Packet<ClientGamePacketListener> update = blockEntity == null ? null : blockEntity.getUpdatePacket();
        // Every player in the level gets the packets at once here, while the game sends block
        // changes at the end of the tick, and only to players watching the chunk.
        for (ServerPlayer player : players()) {
            player.connection.send(new ClientboundBlockUpdatePacket(pos.immutable(), newState));
            if (update != null) {
                player.connection.send(update);
            }
        }
    }

    public <T extends ParticleOptions> int sendParticles(
            T particle, double x, double y, double z, int count, double dx, double dy, double dz, double speed) {
        recordedParticles.add(new RecordedParticle(particle, new Vec3(x, y, z), count));
        // This returns the particle count, while the game returns how many players the particles
        // were sent to.
        return count;
    }

    public void tick() {
        gameTime++;
        NeoForge.EVENT_BUS.post(new LevelTickEvent.Pre(this));
        List<ScheduledTick> due = new ArrayList<>();
        for (Iterator<ScheduledTick> iterator = scheduledTicks.iterator(); iterator.hasNext(); ) {
            ScheduledTick tick = iterator.next();
            if (tick.dueTime() <= gameTime) {
                due.add(tick);
                iterator.remove();
            }
        }
        for (ScheduledTick tick : due) {
            BlockState state = getBlockState(tick.pos());
            if (state.is(tick.block())) {
                state.tick(this, tick.pos(), random);
            }
        }
        tickBlockEntitiesAndEntities();
        updateTracking();
        NeoForge.EVENT_BUS.post(new LevelTickEvent.Post(this));
    }

    /** Players start tracking the entities that came within range and stop tracking those that left or were removed. */
    private void updateTracking() {
        List<ServerPlayer> players = players();
        for (Entity entity : getAllEntities()) {
            Set<ServerPlayer> seenBy = trackedBy.computeIfAbsent(entity, key -> new HashSet<>());
            // The range is read as blocks and checked against full 3D distance here, while the
            // game multiplies clientTrackingRange by 16, caps it by view distance and compares
            // horizontal distance only.
            double range = entity.getType().clientTrackingRange();
            for (ServerPlayer player : players) {
                boolean inRange = player != entity && entity.distanceToSqr(player) <= range * range;
                if (inRange && seenBy.add(player)) {
                    entity.startSeenByPlayer(player);
                } else if (!inRange && seenBy.remove(player)) {
                    entity.stopSeenByPlayer(player);
                }
            }
        }
        for (Iterator<Map.Entry<Entity, Set<ServerPlayer>>> iterator = trackedBy.entrySet().iterator(); iterator.hasNext(); ) {
            Map.Entry<Entity, Set<ServerPlayer>> entry = iterator.next();
            if (entry.getKey().isRemoved()) {
                entry.getValue().forEach(entry.getKey()::stopSeenByPlayer);
                iterator.remove();
            }
        }
    }

    public record RecordedEntityEvent(Entity entity, byte status) {
    }

    private record ScheduledTick(BlockPos pos, Block block, long dueTime) {
    }
}
