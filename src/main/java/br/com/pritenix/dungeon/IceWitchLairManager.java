/*
 * Runs one boss encounter per generated lair on the server, keeping per-lair records in the
 * level's saved data. When game time is a multiple of 20, it scans around each player for living
 * Snow Witches with the generated tag, then finds or creates the matching record, binds the witch
 * and switches the record to ACTIVE. On every tick, each record with a non-spectator player near
 * the lair advances its phase: DORMANT finds or spawns the boss and activates it, ACTIVE keeps the
 * boss running and respawns it after a long absence, and CLEARED places the reward chest. The
 * death hook moves an ACTIVE record to CLEARED. Records and witches are linked both ways, by the
 * stored UUID and by an instance tag on the witch.
 */
package br.com.pritenix.dungeon;

import br.com.pritenix.entity.SnowWitchEntity;
import br.com.pritenix.neoforge.event.ArcaneServerEvents;
import br.com.pritenix.neoforge.registry.NeoForgeEntities;
import br.com.pritenix.neoforge.registry.NeoForgeItems;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.ChestBlock;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;

import org.jetbrains.annotations.Nullable;

/**
 * Tracks one Snow Witch encounter per generated Ice Witch Lair, from
 * discovery of the lair's boss through its defeat and reward chest.
 */
public final class IceWitchLairManager {
    /**
     * Carried by every lair boss, whether placed by generation or spawned by createBoss; discovery
     * and findBoss search for witches with it.
     */
    public static final String GENERATED_BOSS_TAG = "arcane_realms_ice_witch_lair_anchor";

    private static final String STATE_KEY = "arcane_realms_ice_witch_lairs";
    /**
     * Added only by bindBoss, so onBossDeath ignores any Snow Witch that was never bound to a
     * record.
     */
    private static final String DUNGEON_BOSS_TAG = "arcane_realms_ice_witch_lair_boss";
    /**
     * Followed by the record's UUID, so a witch names the one record it belongs to; bindBoss
     * strips any older tag with this prefix first.
     */
    private static final String INSTANCE_TAG_PREFIX = "arcane_realms_ice_witch_lair_instance_";
    private static final int DISCOVERY_INTERVAL_TICKS = 20;
    /**
     * Added to each side of a player's bounding box when looking for unbound witches.
     */
    private static final double DISCOVERY_RADIUS = 112.0D;
    /**
     * Extra margin around the lair box inside which a player keeps the lair ticking.
     */
    private static final double RUNTIME_MARGIN = 32.0D;
    /**
     * Counts only ticks in which tickActive runs, which happen only while a player is near, so the
     * delay pauses when everyone leaves.
     */
    private static final int MISSING_BOSS_RESPAWN_TICKS = 40;

    private IceWitchLairManager() {
    }

    /**
     * The tick and death handlers are registered only here, so no lair logic runs until this is
     * called.
     */
    public static void initialize() {
        ArcaneServerEvents.onServerLevelTick(IceWitchLairManager::tickWorld);
        // Only Snow Witches dying in a server level get through; onBossDeath then checks the tags.
        ArcaneServerEvents.onLivingDeath((entity, source) -> {
            if (entity instanceof SnowWitchEntity witch
                    && entity.level() instanceof ServerLevel world) {
                onBossDeath(world, witch);
            }
        });
    }

    private static void tickWorld(ServerLevel world) {
        boolean shouldDiscover = world.getGameTime() % DISCOVERY_INTERVAL_TICKS == 0L;
        if (shouldDiscover) {
            // Discovery runs first and may create the saved data, so a lair found in this tick is
            // also processed in this same call.
            discoverGeneratedLairs(world);
        }
        // findState never creates the data, so a level with no lairs returns here without writing
        // an empty save.
        IceWitchLairPersistentState state = findState(world);
        if (state == null || state.instances.isEmpty()) {
            return;
        }
        boolean changed = false;
        for (IceWitchLairInstance instance : state.instances) {
            // Records with no nearby player are skipped, so missing-boss counts and reward retries
            // pause until someone returns.
            if (!isRuntimeActive(world, instance)) {
                continue;
            }
            // Ice removal is retried each tick until clearLegacyArenaLock reaches every block in
            // loaded chunks; a record that is already cleared just sets the flag.
            if (!instance.legacyArenaLockCleared
                    && (instance.isCleared() || clearLegacyArenaLock(world, instance))) {
                instance.legacyArenaLockCleared = true;
                changed = true;
            }
            // Each handler reports whether it changed the record, and the results are OR-ed so
            // that one setDirty covers the whole pass.
            changed |= switch (instance.phase) {
                case DORMANT -> tickDormant(world, state, instance);
                case ACTIVE -> tickActive(world, state, instance);
                case CLEARED -> tickCleared(world, instance);
            };
        }
        if (changed) {
            state.setDirty();
        }
    }

    private static void discoverGeneratedLairs(ServerLevel world) {
        // A witch within range of two players is visited twice; the second visit finds an ACTIVE
        // record, and bindBoss does nothing new.
        for (ServerPlayer player : world.players()) {
            for (SnowWitchEntity witch : world.getEntitiesOfClass(
                    SnowWitchEntity.class,
                    player.getBoundingBox().inflate(DISCOVERY_RADIUS),
                    candidate -> candidate.isAlive()
                            && candidate.entityTags().contains(GENERATED_BOSS_TAG))) {
                // state(world) creates the saved data when it is absent.
                IceWitchLairPersistentState state = state(world);
                // A record is matched by stored UUID or by instance tag first. Only then is the
                // anchor derived from the witch's position tried, so a witch that lost its binding
                // reattaches to the record at the same spot.
                IceWitchLairInstance instance = state.instances.stream()
                        .filter(candidate -> witch.getUUID().equals(candidate.bossUuid)
                                || witch.entityTags().contains(instanceTag(candidate)))
                        .findFirst()
                        .orElse(null);
                if (instance == null) {
                    BlockPos anchor = IceWitchLairLayout.anchorFromBoss(witch.blockPosition());
                    instance = state.instances.stream()
                            .filter(candidate -> candidate.anchor.equals(anchor))
                            .findFirst()
                            .orElse(null);
                }
                if (instance == null) {
                    BlockPos anchor = IceWitchLairLayout.anchorFromBoss(witch.blockPosition());
                    // A witch with no matching record gets a new record with a random id, and the
                    // encounter starts at once.
                    instance = new IceWitchLairInstance(UUID.randomUUID(), anchor);
                    state.instances.add(instance);
                    bindBoss(state, instance, witch);
                    activateFreeEncounter(world, state, instance, witch);
                    state.setDirty();
                    // Binding and activation are already done, so the shared code below is
                    // skipped.
                    continue;
                }
                bindBoss(state, instance, witch);
                // Records that are ACTIVE or CLEARED are only rebound, so party size and boss
                // health are not scaled again.
                if (instance.phase == IceWitchLairInstance.Phase.DORMANT) {
                    activateFreeEncounter(world, state, instance, witch);
                }
            }
        }
    }

    /**
     * Returns false only when no boss is found and spawning fails, for example in an unloaded
     * chunk, so the next tick tries again.
     */
    private static boolean tickDormant(
            ServerLevel world,
            IceWitchLairPersistentState state,
            IceWitchLairInstance instance
    ) {
        SnowWitchEntity witch = findBoss(world, state, instance);
        if (witch == null) {
            witch = createBoss(world, state, instance);
            if (witch == null) {
                return false;
            }
        }
        activateFreeEncounter(world, state, instance, witch);
        return true;
    }

    private static boolean tickActive(
            ServerLevel world,
            IceWitchLairPersistentState state,
            IceWitchLairInstance instance
    ) {
        boolean changed = false;
        SnowWitchEntity witch = findBoss(world, state, instance);
        // A witch that is still bound but cannot be found while the spawn area is not loaded is
        // most likely in an unloaded chunk, so no respawn countdown starts; once the area is
        // loaded, the bound UUID is cleared and the countdown begins.
        if (witch == null) {
            if (instance.bossUuid != null) {
                if (!world.isPositionEntityTicking(IceWitchLairLayout.bossSpawn(instance.anchor))) {
                    return false;
                }
                instance.bossUuid = null;
            }
            // Example: once the UUID is cleared, ticks 1 to 39 return early. At 40, createBoss is
            // tried, and if it fails the count stays at 40 or more, so every later tick retries.
            instance.missingBossTicks++;
            changed = true;
            if (instance.missingBossTicks < MISSING_BOSS_RESPAWN_TICKS) {
                return changed;
            }
            witch = createBoss(world, state, instance);
            if (witch == null) {
                return changed;
            }
            // The respawned boss is scaled with the party size stored at activation, not with a
            // fresh player count.
            prepareActiveBoss(witch, instance);
        } else if (instance.missingBossTicks != 0) {
            instance.missingBossTicks = 0;
            changed = true;
        }
        // These flags are reapplied on every tick the boss is present, overriding no-AI or
        // invulnerability set anywhere else.
        witch.setNoAi(false);
        witch.setInvulnerable(false);
        witch.setDungeonBossBarVisible(true);
        return changed;
    }

    private static boolean tickCleared(ServerLevel world, IceWitchLairInstance instance) {
        boolean changed = false;
        // Retried each tick until the chest is placed, since onBossDeath tries only once and fails
        // when the chunk is unloaded.
        if (!instance.rewardGenerated && createRewardChest(world, instance)) {
            instance.rewardGenerated = true;
            changed = true;
        }
        return changed;
    }

    private static void activateFreeEncounter(
            ServerLevel world,
            IceWitchLairPersistentState state,
            IceWitchLairInstance instance,
            SnowWitchEntity witch
    ) {
        instance.phase = IceWitchLairInstance.Phase.ACTIVE;
        // Only living players inside the lair box who are neither spectators nor in creative mode
        // are counted.
        List<ServerPlayer> players = playersIn(world, IceWitchLairLayout.wholeLair(instance.anchor));
        // Example: with 0 players the party size is max(1, min(4, 0)) = 1; with 6 players it is 4.
        instance.partySize = Math.max(1, Math.min(4, players.size()));
        instance.missingBossTicks = 0;
        prepareActiveBoss(witch, instance);
        sendToLair(world, instance, Component.translatable(
                "message.arcane_realms.ice_witch_lair.awakened"));
        state.setDirty();
    }

    private static void onBossDeath(ServerLevel world, SnowWitchEntity witch) {
        // Witches never bound by bindBoss are ignored, even if they carry the generated tag.
        if (!witch.entityTags().contains(DUNGEON_BOSS_TAG)) {
            return;
        }
        IceWitchLairPersistentState state = findState(world);
        if (state == null) {
            return;
        }
        // Takes the first tag with the prefix; bindBoss leaves exactly one such tag on a witch.
        String instanceTag = findTag(witch, INSTANCE_TAG_PREFIX);
        if (instanceTag == null) {
            return;
        }
        String instanceId = instanceTag.substring(INSTANCE_TAG_PREFIX.length());
        IceWitchLairInstance instance = state.instances.stream()
                .filter(candidate -> candidate.id.toString().equals(instanceId))
                .findFirst()
                .orElse(null);
        // Deaths for a missing record or one that is not ACTIVE are ignored, so a cleared lair is
        // never rewarded twice.
        if (instance == null || instance.phase != IceWitchLairInstance.Phase.ACTIVE) {
            return;
        }
        instance.phase = IceWitchLairInstance.Phase.CLEARED;
        instance.bossUuid = null;
        instance.missingBossTicks = 0;
        // A false result, such as from an unloaded chunk, leaves the flag unset so that
        // tickCleared retries.
        instance.rewardGenerated = createRewardChest(world, instance);
        sendToLair(world, instance, Component.translatable(
                "message.arcane_realms.ice_witch_lair.cleared"));
        state.setDirty();
    }

    @Nullable
    private static SnowWitchEntity findBoss(
            ServerLevel world,
            IceWitchLairPersistentState state,
            IceWitchLairInstance instance
    ) {
        // Fast path through the stored UUID; a dead witch or another entity type falls through to
        // the area search.
        if (instance.bossUuid != null
                && world.getEntity(instance.bossUuid) instanceof SnowWitchEntity witch
                && witch.isAlive()) {
            return witch;
        }
        BlockPos spawn = IceWitchLairLayout.bossSpawn(instance.anchor);
        // Fallback search of the spawn block's box grown by 6 blocks, for living witches with the
        // generated tag or this record's tag; the first one found is bound to this record.
        SnowWitchEntity boundWitch = world.getEntitiesOfClass(
                SnowWitchEntity.class,
                new AABB(spawn).inflate(6.0D),
                candidate -> candidate.isAlive()
                        && (candidate.entityTags().contains(GENERATED_BOSS_TAG)
                        || candidate.entityTags().contains(instanceTag(instance)))
        ).stream().findFirst().orElse(null);
        if (boundWitch != null) {
            bindBoss(state, instance, boundWitch);
        }
        return boundWitch;
    }

    @Nullable
    private static SnowWitchEntity createBoss(
            ServerLevel world,
            IceWitchLairPersistentState state,
            IceWitchLairInstance instance
    ) {
        BlockPos spawn = IceWitchLairLayout.bossSpawn(instance.anchor);
        // No spawn into an unloaded chunk; null tells the caller to retry on a later tick.
        if (!world.hasChunkAt(spawn)) {
            return null;
        }
        SnowWitchEntity witch = NeoForgeEntities.SNOW_WITCH.get().create(
                world,
                EntitySpawnReason.STRUCTURE
        );
        if (witch == null) {
            return null;
        }
        // Centred on the spawn block, facing yaw 180.
        witch.snapTo(spawn.getX() + 0.5D, spawn.getY(), spawn.getZ() + 0.5D, 180.0F, 0.0F);
        // Marked persistent so the boss is not despawned.
        witch.setPersistenceRequired();
        witch.addTag(GENERATED_BOSS_TAG);
        // Bound before it is added so it enters the world already tagged. If the level refuses it,
        // the stored UUID is cleared again so the record does not point at an entity that does not
        // exist.
        bindBoss(state, instance, witch);
        if (!world.addFreshEntity(witch)) {
            instance.bossUuid = null;
            state.setDirty();
            return null;
        }
        return witch;
    }

    private static void bindBoss(
            IceWitchLairPersistentState state,
            IceWitchLairInstance instance,
            SnowWitchEntity witch
    ) {
        // Loops over a copy because tags are removed inside the loop.
        for (String tag : new ArrayList<>(witch.entityTags())) {
            if (tag.startsWith(INSTANCE_TAG_PREFIX)) {
                witch.removeTag(tag);
            }
        }
        witch.addTag(GENERATED_BOSS_TAG);
        witch.addTag(DUNGEON_BOSS_TAG);
        witch.addTag(instanceTag(instance));
        // Marks the data dirty only when the UUID really changes, so rebinding the same witch on
        // every search forces no save.
        if (!witch.getUUID().equals(instance.bossUuid)) {
            instance.bossUuid = witch.getUUID();
            state.setDirty();
        }
    }

    private static void prepareActiveBoss(SnowWitchEntity witch, IceWitchLairInstance instance) {
        scaleBossHealth(witch, instance.partySize);
        witch.setInvulnerable(false);
        witch.setNoAi(false);
        witch.setDungeonBossBarVisible(true);
    }

    /**
     * Example: a party of 3 gives index 2 and 200 × 1.80 = 360 health. Sizes of 0 or less clamp to
     * 200, and sizes above 4 clamp to 420.
     */
    private static void scaleBossHealth(SnowWitchEntity witch, int partySize) {
        double[] multipliers = {1.0D, 1.45D, 1.80D, 2.10D};
        int index = Math.max(0, Math.min(multipliers.length - 1, partySize - 1));
        double health = 200.0D * multipliers[index];
        AttributeInstance attribute = witch.getAttribute(Attributes.MAX_HEALTH);
        if (attribute == null) {
            return;
        }
        // Sets both the maximum and the current health, so every rescale fully heals the boss.
        attribute.setBaseValue(health);
        witch.setHealth((float) health);
    }

    /**
     * Scans a 7-by-5 wall at x 14 to 20 and y 3 to 7, on the fixed plane z 7 from the anchor,
     * turning packed or blue ice into air. It stops with false at the first unloaded chunk; blocks
     * already changed stay changed, and the call is repeated later.
     */
    private static boolean clearLegacyArenaLock(ServerLevel world, IceWitchLairInstance instance) {
        for (int x = 14; x <= 20; x++) {
            for (int y = 3; y <= 7; y++) {
                BlockPos pos = instance.anchor.offset(x, y, 7);
                if (!world.hasChunkAt(pos)) {
                    return false;
                }
                BlockState state = world.getBlockState(pos);
                if (state.is(Blocks.PACKED_ICE) || state.is(Blocks.BLUE_ICE)) {
                    world.setBlock(pos, Blocks.AIR.defaultBlockState(), 3);
                }
            }
        }
        return true;
    }

    private static boolean createRewardChest(ServerLevel world, IceWitchLairInstance instance) {
        // Overwrites whatever block is at the chest position with a north-facing chest.
        BlockPos chestPos = IceWitchLairLayout.rewardChest(instance.anchor);
        if (!world.hasChunkAt(chestPos)) {
            return false;
        }
        BlockState chestState = Blocks.CHEST.defaultBlockState()
                .setValue(ChestBlock.FACING, Direction.NORTH);
        world.setBlock(chestPos, chestState, 3);
        // Returns false if the placed block has no chest block entity, so the reward is retried.
        if (!(world.getBlockEntity(chestPos) instanceof ChestBlockEntity chest)) {
            return false;
        }
        RandomSource random = world.getRandom();
        // Clearing first means a retry or re-placement never stacks loot.
        chest.clearContent();
        // nextInt(n) yields 0 to n-1, so the ranges are: snowballs 12 to 24, blue ice 4 to 8,
        // diamonds 1 to 2, amethyst 5 to 10, emeralds 3 to 7 and bottles 6 to 12, plus exactly one
        // frozen core in slot 13.
        chest.setItem(4, new ItemStack(Items.SNOWBALL, 12 + random.nextInt(13)));
        chest.setItem(10, new ItemStack(Items.BLUE_ICE, 4 + random.nextInt(5)));
        chest.setItem(11, new ItemStack(Items.DIAMOND, 1 + random.nextInt(2)));
        chest.setItem(12, new ItemStack(Items.AMETHYST_SHARD, 5 + random.nextInt(6)));
        chest.setItem(13, new ItemStack(NeoForgeItems.FROZEN_CORE.get()));
        chest.setItem(14, new ItemStack(Items.EMERALD, 3 + random.nextInt(5)));
        chest.setItem(16, new ItemStack(Items.EXPERIENCE_BOTTLE, 6 + random.nextInt(7)));
        chest.setChanged();
        world.sendParticles(
                ParticleTypes.SNOWFLAKE,
                chestPos.getX() + 0.5D,
                chestPos.getY() + 0.8D,
                chestPos.getZ() + 0.5D,
                36,
                0.55D,
                0.65D,
                0.55D,
                0.07D
        );
        // A null player means the chime is sent to every nearby player.
        world.playSound(
                null,
                chestPos,
                SoundEvents.AMETHYST_BLOCK_CHIME,
                SoundSource.BLOCKS,
                1.0F,
                1.65F
        );
        return true;
    }

    /**
     * True when any non-spectator player, creative ones included, stands inside the lair box plus
     * margin with their own block in a loaded chunk.
     */
    private static boolean isRuntimeActive(ServerLevel world, IceWitchLairInstance instance) {
        AABB activation = IceWitchLairLayout.wholeLair(instance.anchor).inflate(RUNTIME_MARGIN);
        return !world.getPlayers(player -> !player.isSpectator()
                && activation.contains(player.position())
                && world.hasChunkAt(player.blockPosition())).isEmpty();
    }

    /**
     * Stricter than isRuntimeActive: dead and creative players are excluded, so they never raise
     * the party size.
     */
    private static List<ServerPlayer> playersIn(ServerLevel world, AABB box) {
        return world.getPlayers(player -> player.isAlive()
                && !player.isSpectator()
                && !player.isCreative()
                && box.contains(player.position()));
    }

    private static void sendToLair(
            ServerLevel world,
            IceWitchLairInstance instance,
            Component message
    ) {
        // Messages reach non-spectators within 16 blocks of the lair box, creative players
        // included.
        AABB audience = IceWitchLairLayout.wholeLair(instance.anchor).inflate(16.0D);
        for (ServerPlayer player : world.getPlayers(candidate -> !candidate.isSpectator()
                && audience.contains(candidate.position()))) {
            player.sendSystemMessage(message);
        }
    }

    private static String instanceTag(IceWitchLairInstance instance) {
        return INSTANCE_TAG_PREFIX + instance.id;
    }

    @Nullable
    private static String findTag(SnowWitchEntity witch, String prefix) {
        return witch.entityTags().stream()
                .filter(tag -> tag.startsWith(prefix))
                .findFirst()
                .orElse(null);
    }

    /**
     * Public query that ignores Y. It is true when any CLEARED record's anchor is within 96 blocks
     * horizontally, and false when no saved data exists.
     */
    public static boolean isClearedNear(ServerLevel world, BlockPos position) {
        IceWitchLairPersistentState state = findState(world);
        if (state == null) {
            return false;
        }
        long maximumDistanceSquared = 96L * 96L;
        return state.instances.stream().anyMatch(instance -> {
            if (!instance.isCleared()) {
                return false;
            }
            // Using long math keeps the squared distance from overflowing at distant coordinates.
            // Example: anchor (0, 0) and position (60, 70) give 3600 + 4900 = 8500 ≤ 9216, so the
            // result is true.
            long deltaX = instance.anchor.getX() - (long) position.getX();
            long deltaZ = instance.anchor.getZ() - (long) position.getZ();
            return deltaX * deltaX + deltaZ * deltaZ <= maximumDistanceSquared;
        });
    }

    /**
     * Creates and registers empty data when none exists; findState below only looks the data up.
     */
    private static IceWitchLairPersistentState state(ServerLevel world) {
        return world.getDataStorage().computeIfAbsent(IceWitchLairPersistentState.TYPE);
    }

    @Nullable
    private static IceWitchLairPersistentState findState(ServerLevel world) {
        return world.getDataStorage().get(IceWitchLairPersistentState.TYPE);
    }
}
