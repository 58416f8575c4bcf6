// Stand-in for the game's Level: block states and block entities by position, entities in a list, game time,
// recorded sounds and particles, and NeoForge's block capability lookup.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.BiConsumer;
import java.util.function.Predicate;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.flag.FeatureFlagSet;
import net.minecraft.world.flag.FeatureFlags;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.capabilities.BlockCapability;
import org.jetbrains.annotations.Nullable;

public abstract class Level implements LevelAccessor, LevelHeightAccessor {
    public static final ResourceKey<Level> OVERWORLD =
            ResourceKey.create(ResourceKey.createRegistryKey(Identifier.fromNamespaceAndPath("minecraft", "dimension")),
                    Identifier.fromNamespaceAndPath("minecraft", "overworld"));

    private final Map<Long, BlockState> blocks = new HashMap<>();
    private final Map<Long, BlockEntity> blockEntities = new LinkedHashMap<>();
    private final List<Entity> entities = new ArrayList<>();
    private final Set<Long> unloadedChunks = new HashSet<>();
    private final boolean clientSide;
    private final ResourceKey<Level> dimension;
    /**
     * The seed is a constant, so every run draws the same sequence; the game's Level creates its
     * random source without a fixed seed.
     */
    protected final RandomSource random = RandomSource.create(20260101L);
    protected long gameTime;
    private final DamageSources damageSources = new DamageSources();
    public final List<RecordedSound> recordedSounds = new ArrayList<>();
    public final List<RecordedParticle> recordedParticles = new ArrayList<>();

    protected Level(ResourceKey<Level> dimension, boolean clientSide) {
        this.dimension = dimension;
        this.clientSide = clientSide;
    }

    public ResourceKey<Level> dimension() {
        return dimension;
    }

    @Override
    public boolean isClientSide() {
        return clientSide;
    }

    /**
     * These heights are fixed for every dimension; the game reads them from the dimension type, so
     * the Nether, for one, spans 0 to 255 there.
     */
    public int getMinY() {
        return -64;
    }

    public int getMaxY() {
        return 319;
    }

    public FeatureFlagSet enabledFeatures() {
        return FeatureFlags.DEFAULT_FLAGS;
    }

    @Override
    public long getGameTime() {
        return gameTime;
    }

    public RandomSource getRandom() {
        return random;
    }

    @Nullable
    public abstract MinecraftServer getServer();

    public abstract RegistryAccess registryAccess();

    @Override
    public BlockState getBlockState(BlockPos pos) {
        return blocks.getOrDefault(pos.asLong(), Blocks.AIR.defaultBlockState());
    }

    public FluidState getFluidState(BlockPos pos) {
        return getBlockState(pos).getFluidState();
    }

    public DamageSources damageSources() {
        return damageSources;
    }

    /** The collision boxes of the blocks that overlap the area, in level coordinates. */
    public List<AABB> blockCollisionBoxes(AABB area) {
        List<AABB> boxes = new ArrayList<>();
        for (int x = (int) Math.floor(area.minX); x < Math.ceil(area.maxX); x++) {
            for (int y = (int) Math.floor(area.minY); y < Math.ceil(area.maxY); y++) {
                for (int z = (int) Math.floor(area.minZ); z < Math.ceil(area.maxZ); z++) {
                    BlockPos pos = new BlockPos(x, y, z);
                    for (AABB box : getBlockState(pos).getCollisionShape(this, pos).toAabbs()) {
                        AABB placed = box.move(pos);
                        if (placed.intersects(area)) {
                            boxes.add(placed);
                        }
                    }
                }
            }
        }
        return boxes;
    }

    /** True when the entity's box overlaps no block's collision box. */
    public boolean noCollision(Entity entity) {
        return noCollision(entity, entity.getBoundingBox());
    }

    /**
     * The entity is ignored and only block boxes count; the game also counts colliding entities
     * such as boats, and the world border.
     */
    public boolean noCollision(Entity entity, AABB area) {
        return noCollision(area);
    }

    public boolean noCollision(AABB area) {
        return blockCollisionBoxes(area).isEmpty();
    }

    /** Within the build height and the horizontal limit of the world. */
    public boolean isInWorldBounds(BlockPos pos) {
        // This uses absolute values, so an x of -30,000,000 is out of bounds here, while the game
        // accepts -30,000,000 up to 29,999,999.
        return pos.getY() >= getMinY() && pos.getY() <= getMaxY()
                && Math.abs(pos.getX()) < 30_000_000 && Math.abs(pos.getZ()) < 30_000_000;
    }

    /** Every chunk the box between the two corners touches is loaded. */
    public boolean hasChunksAt(BlockPos from, BlockPos to) {
        for (int x = from.getX() >> 4; x <= to.getX() >> 4; x++) {
            for (int z = from.getZ() >> 4; z <= to.getZ() >> 4; z++) {
                if (unloadedChunks.contains(new ChunkPos(x, z).toLong())) {
                    return false;
                }
            }
        }
        return true;
    }

    /** No light propagation: block light is what the block at the position emits, sky light is full where the sky is seen. */
    public int getBrightness(LightLayer layer, BlockPos pos) {
        return layer == LightLayer.BLOCK ? getBlockState(pos).getLightEmission() : canSeeSky(pos) ? 15 : 0;
    }

    /** The sky is seen where no block stands above the position up to the top of the level. */
    public boolean canSeeSky(BlockPos pos) {
        for (int y = pos.getY() + 1; y <= getMaxY(); y++) {
            if (!getBlockState(new BlockPos(pos.getX(), y, pos.getZ())).isAir()) {
                return false;
            }
        }
        return true;
    }

    @Override
    public boolean hasChunkAt(BlockPos pos) {
        return !unloadedChunks.contains(new ChunkPos(pos).toLong());
    }

    public void setChunkLoaded(ChunkPos chunk, boolean loaded) {
        if (loaded) {
            unloadedChunks.remove(chunk.toLong());
        } else {
            unloadedChunks.add(chunk.toLong());
        }
    }

    /**
     * Unlike the game, there is no build-height check here. The UPDATE_NEIGHBORS bit never calls
     * neighborChanged on adjacent blocks, and shape updates recurse through setBlock with no depth
     * limit, where the game stops after 512 levels.
     */
    @Override
    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        BlockPos at = pos.immutable();
        if (!hasChunkAt(at)) {
            return false;
        }
        BlockState old = getBlockState(at);
        if (old == state) {
            return false;
        }
        if (state.isAir()) {
            blocks.remove(at.asLong());
        } else {
            blocks.put(at.asLong(), state);
        }
        if (old.getBlock() != state.getBlock()) {
            BlockEntity previous = blockEntities.get(at.asLong());
            if (previous != null) {
                previous.preRemoveSideEffects(at, old);
                removeBlockEntity(at);
            }
            if (this instanceof net.minecraft.server.level.ServerLevel serverLevel) {
                old.affectNeighborsAfterRemoval(serverLevel, at, false);
            }
        }
        if (state.getBlock() instanceof EntityBlock entityBlock) {
            BlockEntity existing = blockEntities.get(at.asLong());
            if (existing == null) {
                BlockEntity created = entityBlock.newBlockEntity(at, state);
                if (created != null) {
                    setBlockEntity(created);
                }
            } else {
                existing.setBlockState(state);
            }
        }
        if (!clientSide) {
            state.onPlace(this, at, old, false);
        }
        if ((flags & Block.UPDATE_CLIENTS) != 0) {
            sendBlockUpdated(at, old, state, flags);
        }
        if ((flags & Block.UPDATE_KNOWN_SHAPE) == 0) {
            for (Direction direction : Direction.values()) {
                BlockPos neighborPos = at.relative(direction);
                BlockState neighbor = getBlockState(neighborPos);
                BlockState updated = neighbor.updateShape(this, this, neighborPos, direction.getOpposite(), at, state, random);
                if (updated != neighbor) {
                    if (updated.isAir() && !neighbor.isAir()) {
                        destroyBlock(neighborPos, (flags & Block.UPDATE_SUPPRESS_DROPS) == 0);
                    } else {
                        setBlock(neighborPos, updated, flags & ~Block.UPDATE_SUPPRESS_DROPS);
                    }
                }
            }
        }
        return true;
    }

    public boolean removeBlock(BlockPos pos, boolean movedByPiston) {
        // This always leaves air and ignores movedByPiston; the game puts back the position's
        // fluid block, so a waterlogged block leaves water.
        return setBlock(pos, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
    }

    public boolean destroyBlock(BlockPos pos, boolean dropBlock) {
        return destroyBlock(pos, dropBlock, null);
    }

    /**
     * No break particles or sound are made, and the block always becomes air rather than its fluid
     * as in the game.
     */
    public boolean destroyBlock(BlockPos pos, boolean dropBlock, @Nullable Entity breaker) {
        BlockState state = getBlockState(pos);
        if (state.isAir()) {
            return false;
        }
        if (dropBlock) {
            Block.dropResources(state, this, pos);
        }
        return setBlock(pos, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
    }

    @Override
    @Nullable
    public BlockEntity getBlockEntity(BlockPos pos) {
        return blockEntities.get(pos.asLong());
    }

    public void setBlockEntity(BlockEntity blockEntity) {
        BlockPos pos = blockEntity.getBlockPos();
        BlockEntity previous = blockEntities.put(pos.asLong(), blockEntity);
        if (previous != null && previous != blockEntity) {
            previous.setRemoved();
        }
        blockEntity.setLevel(this);
        blockEntity.clearRemoved();
        blockEntity.onLoad();
    }

    public void removeBlockEntity(BlockPos pos) {
        BlockEntity removed = blockEntities.remove(pos.asLong());
        if (removed != null) {
            removed.setRemoved();
        }
    }

    public List<BlockEntity> blockEntities() {
        return List.copyOf(blockEntities.values());
    }

    /** What loading saved chunks does: the states are put in place with no placement or neighbour effects. */
    public void loadBlocks(Map<BlockPos, BlockState> saved) {
        saved.forEach((pos, state) -> blocks.put(pos.asLong(), state));
    }

    public void forEachBlock(BiConsumer<BlockPos, BlockState> action) {
        new LinkedHashMap<>(blocks).forEach((pos, state) -> action.accept(BlockPos.of(pos), state));
    }

    /**
     * The body is empty here; on the server, the game sends the change to players watching the
     * chunk.
     */
    public void sendBlockUpdated(BlockPos pos, BlockState oldState, BlockState newState, int flags) {
    }

    public void updateNeighbourForOutputSignal(BlockPos pos, Block block) {
        // Each horizontal neighbour is told directly; the game also reaches through a
        // redstone-conducting neighbour to the block beyond it.
        for (Direction direction : Direction.Plane.HORIZONTAL) {
            BlockPos neighbor = pos.relative(direction);
            getBlockState(neighbor).neighborChanged(this, neighbor, block, false);
        }
    }

    public void playSound(@Nullable Entity source, BlockPos pos, SoundEvent sound, SoundSource category, float volume, float pitch) {
        playSound(source, pos.getX() + 0.5D, pos.getY() + 0.5D, pos.getZ() + 0.5D, sound, category, volume, pitch);
    }

    public void playSound(
            @Nullable Entity source,
            double x,
            double y,
            double z,
            SoundEvent sound,
            SoundSource category,
            float volume,
            float pitch) {
        recordedSounds.add(new RecordedSound(sound, category, new Vec3(x, y, z), volume, pitch));
    }

    public void addParticle(ParticleOptions particle, double x, double y, double z, double dx, double dy, double dz) {
        recordedParticles.add(new RecordedParticle(particle, new Vec3(x, y, z), 1));
    }

    @Nullable
    public <T, C> T getCapability(BlockCapability<T, C> capability, BlockPos pos, @Nullable C context) {
        // Only the block entity is asked here; NeoForge's lookup goes through providers registered
        // for the block, which can serve blocks with no block entity.
        BlockEntity blockEntity = getBlockEntity(pos);
        return blockEntity == null ? null : capability.getCapability(blockEntity, context);
    }

    public boolean addFreshEntity(Entity entity) {
        if (entity.isRemoved() || entities.contains(entity)) {
            return false;
        }
        entities.add(entity);
        entity.onAddedToLevel();
        return true;
    }

    public List<Entity> getAllEntities() {
        return List.copyOf(entities);
    }

    public List<Entity> getEntities(@Nullable Entity except, AABB area, Predicate<? super Entity> filter) {
        List<Entity> found = new ArrayList<>();
        for (Entity entity : entities) {
            if (entity != except && !entity.isRemoved() && entity.getBoundingBox().intersects(area) && filter.test(entity)) {
                found.add(entity);
            }
        }
        return found;
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB area) {
        return getEntitiesOfClass(type, area, entity -> true);
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB area, Predicate<? super T> filter) {
        List<T> found = new ArrayList<>();
        for (Entity entity : entities) {
            if (type.isInstance(entity) && !entity.isRemoved() && entity.getBoundingBox().intersects(area)) {
                T typed = type.cast(entity);
                if (filter.test(typed)) {
                    found.add(typed);
                }
            }
        }
        return found;
    }

    @Nullable
    public Entity getEntity(int id) {
        for (Entity entity : entities) {
            if (entity.getId() == id) {
                return entity;
            }
        }
        return null;
    }

    public abstract List<? extends Player> players();

    public BlockHitResult clip(ClipContext context) {
        Vec3 from = context.getFrom();
        Vec3 to = context.getTo();
        Vec3 delta = to.subtract(from);
        double length = delta.length();
        // The ray is sampled eight times per block of length instead of walking every block it
        // crosses as the game does, so a block the ray only clips between two samples can be
        // missed.
        int steps = Math.max(1, (int) Math.ceil(length * 8.0D));
        for (int step = 0; step <= steps; step++) {
            Vec3 point = from.lerp(to, step / (double) steps);
            BlockPos pos = BlockPos.containing(point);
            BlockState state = getBlockState(pos);
            if (!state.isAir()) {
                for (AABB box : context.shapeOf(state, this, pos).toAabbs()) {
                    Optional<Vec3> hit = box.move(pos).clip(from, to);
                    if (hit.isPresent()) {
                        Vec3 location = hit.get();
                        return new BlockHitResult(location, nearestFace(location, pos), pos, false);
                    }
                }
            }
        }
        // The miss face points along the ray, where the game uses from minus to: a miss heading
        // east reports EAST here and WEST in the game.
        Direction missFace = Direction.getApproximateNearest(delta.x, delta.y, delta.z);
        return BlockHitResult.miss(to, missFace, BlockPos.containing(to));
    }

    private static Direction nearestFace(Vec3 location, BlockPos pos) {
        Vec3 local = location.subtract(Vec3.atCenterOf(pos));
        return Direction.getApproximateNearest(local.x, local.y, local.z);
    }

    /**
     * Scheduled ticks are dropped here, so the block's tick never runs; the game runs it after
     * delay ticks.
     */
    @Override
    public void scheduleTick(BlockPos pos, Block block, int delay) {
    }

    protected void tickBlockEntitiesAndEntities() {
        for (BlockEntity blockEntity : List.copyOf(blockEntities.values())) {
            if (!blockEntity.isRemoved()) {
                blockEntity.runTicker();
            }
        }
        for (Entity entity : List.copyOf(entities)) {
            if (!entity.isRemoved()) {
                entity.tickInLevel();
            }
        }
        entities.removeIf(Entity::isRemoved);
    }

    public record RecordedSound(SoundEvent sound, SoundSource source, Vec3 position, float volume, float pitch) {
    }

    public record RecordedParticle(ParticleOptions particle, Vec3 position, int count) {
    }
}
