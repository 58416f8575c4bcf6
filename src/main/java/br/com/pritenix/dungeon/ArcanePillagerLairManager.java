/*
 * Moves each arcane pillager lair through its dormant, active and cleared phases and keeps one
 * record per lair in the level's saved data. initialize hooks tickWorld to level ticks and
 * onBossDeath to living deaths. Every 20 game ticks, discovery adopts tagged bosses found near
 * players. Then each lair with a nearby non-spectator player is advanced by the handler for its
 * phase, and any change marks the state dirty. A boss is tied to its lair by a stored UUID and by
 * entity tags written in bindBoss, which onBossDeath reads back to find the lair to clear and
 * reward.
 */
package br.com.pritenix.dungeon;

import br.com.pritenix.entity.ArcanePillagerEntity;
import br.com.pritenix.neoforge.event.ArcaneServerEvents;
import br.com.pritenix.neoforge.registry.NeoForgeBlocks;
import br.com.pritenix.neoforge.registry.NeoForgeEntities;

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
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.ChestBlock;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;

import org.jetbrains.annotations.Nullable;

public final class ArcanePillagerLairManager {
    /**
     * Put on every boss this class spawns or binds; discovery and findBoss use it to recognise
     * lair bosses.
     */
    public static final String GENERATED_BOSS_TAG = "arcane_realms_arcane_pillager_lair_anchor";
    private static final String STATE_KEY = "arcane_realms_arcane_pillager_lairs";
    /**
     * bindBoss adds this tag, and only bosses that carry it are handled on death.
     */
    private static final String DUNGEON_BOSS_TAG = "arcane_realms_arcane_pillager_lair_boss";
    /**
     * Followed by the lair id; bindBoss keeps at most one such tag on a boss so that onBossDeath
     * can parse it back.
     */
    private static final String INSTANCE_TAG_PREFIX = "arcane_realms_arcane_pillager_lair_instance_";
    private static final int DISCOVERY_INTERVAL_TICKS = 20;
    private static final double DISCOVERY_RADIUS = 128.0D;
    /**
     * Blocks added on every side of the lair box when deciding whether a lair is ticked.
     */
    private static final double RUNTIME_MARGIN = 32.0D;
    /**
     * Ticks that a loaded lair must go without a boss before a replacement is spawned; they are
     * counted only while the lair is being ticked.
     */
    private static final int MISSING_BOSS_RESPAWN_TICKS = 40;

    private ArcanePillagerLairManager() {}

    public static void initialize() {
        ArcaneServerEvents.onServerLevelTick(ArcanePillagerLairManager::tickWorld);
        // Fires for any arcane pillager that dies in a server level; onBossDeath keeps only lair
        // bosses.
        ArcaneServerEvents.onLivingDeath((entity, damageSource) -> {
            if (entity instanceof ArcanePillagerEntity pillager
                    && entity.level() instanceof ServerLevel world) {
                onBossDeath(world, pillager);
            }
        });
    }

    private static void tickWorld(ServerLevel world) {
        // True at game times 0, 20, 40 and so on.
        boolean discoveryTick = world.getGameTime() % DISCOVERY_INTERVAL_TICKS == 0L;
        if (discoveryTick) {
            discoverGeneratedLairs(world);
        }

        // findState does not create the state, so a level with no lair yet skips all the work
        // below.
        ArcanePillagerLairPersistentState state = findState(world);
        if (state == null || state.instances.isEmpty()) {
            return;
        }

        boolean dirty = false;
        for (ArcanePillagerLairInstance instance : state.instances) {
            // A lair with no nearby player is left untouched, so its counters and phase pause.
            if (!isRuntimeActive(world, instance)) {
                continue;
            }

            // A cleared lair skips the barrier scan and only sets the flag. Otherwise the flag is
            // set once every scanned block was loaded and stripped of barriers, and the scan is
            // retried on later ticks until then.
            if (!instance.legacyArenaLockCleared && (instance.isCleared() || clearLegacyArenaLock(world, instance))) {
                instance.legacyArenaLockCleared = true;
                dirty = true;
            }

            // Each handler returns whether it changed the instance, so the state is marked dirty
            // at most once per tick.
            dirty |= switch (instance.phase) {
                case DORMANT -> tickDormant(world, state, instance);
                case ACTIVE -> tickActive(world, state, instance);
                case CLEARED -> tickCleared(world, instance);
            };
        }

        if (dirty) {
            state.setDirty();
        }
    }

    /**
     * Adota as salas sem estado persistido a partir dos chefes marcados encontrados perto dos jogadores.
     */
    private static void discoverGeneratedLairs(ServerLevel world) {
        // Runs once per player, so a boss near two players is examined twice. On the second pass
        // the lair is found by UUID and, being active already, is not activated again.
        for (ServerPlayer player : world.players()) {
            List<ArcanePillagerEntity> bosses = world.getEntitiesOfClass(
                    ArcanePillagerEntity.class,
                    player.getBoundingBox().inflate(DISCOVERY_RADIUS),
                    candidate -> candidate.isAlive()
                            && candidate.entityTags().contains(GENERATED_BOSS_TAG)
            );
            for (ArcanePillagerEntity pillager : bosses) {
                // Creates the saved state on first use; this is the only place here that does.
                ArcanePillagerLairPersistentState state = state(world);
                // The first match is found by bound UUID or by this boss's instance tag.
                ArcanePillagerLairInstance instance = state.instances.stream()
                        .filter(candidate -> pillager.getUUID().equals(candidate.bossUuid)
                                || pillager.entityTags().contains(instanceTag(candidate)))
                        .findFirst()
                        .orElse(null);
                if (instance == null) {
                    // If nothing matched, falls back to the lair anchored one boss-spawn offset
                    // back from the boss's current block. For example, a boss at (118, 70, 223)
                    // gives anchor (100, 64, 200), and a boss that has walked away from its spawn
                    // gives a different anchor.
                    BlockPos anchor = ArcanePillagerLairLayout.anchorFromBoss(pillager.blockPosition());
                    instance = state.instances.stream()
                            .filter(candidate -> candidate.anchor.equals(anchor))
                            .findFirst()
                            .orElse(null);
                }
                if (instance == null) {
                    BlockPos anchor = ArcanePillagerLairLayout.anchorFromBoss(pillager.blockPosition());
                    // No record matched, so a new lair is recorded at that anchor and started at
                    // once.
                    instance = new ArcanePillagerLairInstance(UUID.randomUUID(), anchor);
                    state.instances.add(instance);
                    bindBoss(state, instance, pillager);
                    activateFreeEncounter(world, state, instance, pillager);
                    state.setDirty();
                } else {
                    bindBoss(state, instance, pillager);
                    // A known lair is activated only from dormant; active and cleared lairs keep
                    // their phase.
                    if (instance.phase == ArcanePillagerLairInstance.Phase.DORMANT) {
                        activateFreeEncounter(world, state, instance, pillager);
                    }
                }
            }
        }
    }

    /**
     * Makes sure a boss exists, spawning one if none is found, then activates the lair. It returns
     * false only when no boss could be found or created, which leaves the lair dormant for the
     * next tick.
     */
    private static boolean tickDormant(
            ServerLevel world,
            ArcanePillagerLairPersistentState state,
            ArcanePillagerLairInstance instance
    ) {
        ArcanePillagerEntity pillager = findBoss(world, state, instance);
        if (pillager == null) {
            pillager = createBoss(world, state, instance);
            if (pillager == null) {
                return false;
            }
        }

        activateFreeEncounter(world, state, instance, pillager);
        return true;
    }

    private static boolean tickActive(
            ServerLevel world,
            ArcanePillagerLairPersistentState state,
            ArcanePillagerLairInstance instance
    ) {
        boolean dirty = false;
        ArcanePillagerEntity pillager = findBoss(world, state, instance);
        if (pillager == null) {
            // A stored UUID with no boss found while the spawn area is not loaded usually means
            // its chunk is unloaded, so no duplicate boss is spawned; once the area is loaded, the
            // bound UUID is cleared and the countdown begins.
            if (instance.bossUuid != null) {
                if (!world.isPositionEntityTicking(ArcanePillagerLairLayout.bossSpawn(instance.anchor))) {
                    return false;
                }
                instance.bossUuid = null;
            }
            // Counts one for each tick the lair is ticked. On the 40th boss-less tick the count
            // reaches MISSING_BOSS_RESPAWN_TICKS and a replacement is spawned; if spawning fails,
            // the count stays at 40 or more, so each later tick retries.
            instance.missingBossTicks++;
            dirty = true;
            if (instance.missingBossTicks < MISSING_BOSS_RESPAWN_TICKS) {
                return dirty;
            }
            pillager = createBoss(world, state, instance);
            if (pillager == null) {
                return dirty;
            }
            prepareActiveBoss(pillager);
        } else if (instance.missingBossTicks != 0) {
            instance.missingBossTicks = 0;
            dirty = true;
        }

        // Reapplied every tick so the boss stays able to move, take damage and show its bar.
        pillager.setNoAi(false);
        pillager.setInvulnerable(false);
        pillager.setDungeonBossBarVisible(true);
        return dirty;
    }

    private static boolean tickCleared(ServerLevel world, ArcanePillagerLairInstance instance) {
        boolean dirty = false;
        // Retried on each tick of a cleared lair until the chest is placed, which covers a death
        // whose chest position was not loaded.
        if (!instance.rewardGenerated && createRewardChest(world, instance)) {
            instance.rewardGenerated = true;
            dirty = true;
        }
        return dirty;
    }

    /**
     * Switches the lair to active, resets the missing-boss count, readies the boss, tells players
     * within 16 blocks of the lair box that it has awakened, and marks the state dirty.
     */
    private static void activateFreeEncounter(
            ServerLevel world,
            ArcanePillagerLairPersistentState state,
            ArcanePillagerLairInstance instance,
            ArcanePillagerEntity pillager
    ) {
        instance.phase = ArcanePillagerLairInstance.Phase.ACTIVE;
        instance.missingBossTicks = 0;
        prepareActiveBoss(pillager);
        sendToLair(world, instance, Component.translatable("message.arcane_realms.arcane_pillager_lair.awakened"));
        state.setDirty();
    }

    private static void onBossDeath(ServerLevel world, ArcanePillagerEntity pillager) {
        // Other arcane pillagers are ignored, including tagged ones that were never bound.
        if (!pillager.entityTags().contains(DUNGEON_BOSS_TAG)) {
            return;
        }

        ArcanePillagerLairPersistentState state = findState(world);
        if (state == null) {
            return;
        }

        String instanceTag = findTag(pillager, INSTANCE_TAG_PREFIX);
        if (instanceTag == null) {
            return;
        }

        // The suffix is the lair id in UUID string form, which is compared with each instance's
        // id.
        String instanceId = instanceTag.substring(INSTANCE_TAG_PREFIX.length());
        ArcanePillagerLairInstance instance = state.instances.stream()
                .filter(candidate -> candidate.id.toString().equals(instanceId))
                .findFirst()
                .orElse(null);
        // Only an active lair is cleared, so a repeat death event, or a boss of a dormant or
        // cleared lair, changes nothing.
        if (instance == null || instance.phase != ArcanePillagerLairInstance.Phase.ACTIVE) {
            return;
        }

        instance.phase = ArcanePillagerLairInstance.Phase.CLEARED;
        instance.bossUuid = null;
        instance.missingBossTicks = 0;
        // This is false when the chest position is not loaded, leaving tickCleared to place the
        // chest later.
        instance.rewardGenerated = createRewardChest(world, instance);
        sendToLair(world, instance, Component.translatable("message.arcane_realms.arcane_pillager_lair.cleared"));
        state.setDirty();
    }

    @Nullable
    private static ArcanePillagerEntity findBoss(
            ServerLevel world,
            ArcanePillagerLairPersistentState state,
            ArcanePillagerLairInstance instance
    ) {
        // Tries the stored UUID first. Otherwise it searches a 13-block cube centred on the spawn
        // block (the one-block box grown by 6 on each side) and binds the first live pillager that
        // has either tag.
        if (instance.bossUuid != null
                && world.getEntity(instance.bossUuid) instanceof ArcanePillagerEntity pillager
                && pillager.isAlive()) {
            return pillager;
        }

        BlockPos spawn = ArcanePillagerLairLayout.bossSpawn(instance.anchor);
        ArcanePillagerEntity pillager = world.getEntitiesOfClass(
                ArcanePillagerEntity.class,
                new AABB(spawn).inflate(6.0D),
                candidate -> candidate.isAlive()
                        && (candidate.entityTags().contains(GENERATED_BOSS_TAG)
                        || candidate.entityTags().contains(instanceTag(instance)))
        ).stream().findFirst().orElse(null);
        if (pillager != null) {
            bindBoss(state, instance, pillager);
        }
        return pillager;
    }

    @Nullable
    private static ArcanePillagerEntity createBoss(
            ServerLevel world,
            ArcanePillagerLairPersistentState state,
            ArcanePillagerLairInstance instance
    ) {
        BlockPos spawn = ArcanePillagerLairLayout.bossSpawn(instance.anchor);
        // Needs the spawn chunk loaded; returning null tells callers to try again on a later tick.
        if (!world.hasChunkAt(spawn)) {
            return null;
        }

        ArcanePillagerEntity pillager = NeoForgeEntities.ARCANE_PILLAGER.get().create(world, EntitySpawnReason.STRUCTURE);
        if (pillager == null) {
            return null;
        }

        // Centres the boss on the spawn block and turns it to yaw 180.
        pillager.snapTo(spawn.getX() + 0.5D, spawn.getY(), spawn.getZ() + 0.5D, 180.0F, 0.0F);
        pillager.setPersistenceRequired();
        pillager.setVeilCommander(true);
        pillager.addTag(GENERATED_BOSS_TAG);
        // Bound before it is added, so the entity enters the world already carrying its tags, with
        // its UUID stored.
        bindBoss(state, instance, pillager);
        if (!world.addFreshEntity(pillager)) {
            // The spawn was refused, so the UUID stored by bindBoss is dropped.
            instance.bossUuid = null;
            state.setDirty();
            return null;
        }
        return pillager;
    }

    private static void bindBoss(
            ArcanePillagerLairPersistentState state,
            ArcanePillagerLairInstance instance,
            ArcanePillagerEntity pillager
    ) {
        // Loops over a copy because tags are removed inside the loop. Removing old instance tags
        // leaves the boss with only this lair's tag.
        for (String tag : new ArrayList<>(pillager.entityTags())) {
            if (tag.startsWith(INSTANCE_TAG_PREFIX)) {
                pillager.removeTag(tag);
            }
        }
        pillager.ensureArcaneWandEquipped();
        pillager.addTag(GENERATED_BOSS_TAG);
        pillager.addTag(DUNGEON_BOSS_TAG);
        pillager.addTag(instanceTag(instance));
        // Marks the state dirty only when the bound UUID actually changes.
        if (!pillager.getUUID().equals(instance.bossUuid)) {
            instance.bossUuid = pillager.getUUID();
            state.setDirty();
        }
    }

    private static void prepareActiveBoss(ArcanePillagerEntity pillager) {
        pillager.setVeilCommander(true);
        pillager.setInvulnerable(false);
        pillager.setNoAi(false);
        pillager.setDungeonBossBarVisible(true);
    }

    private static boolean clearLegacyArenaLock(ServerLevel world, ArcanePillagerLairInstance instance) {
        // Scans a wall 7 blocks wide and 8 high (x 15 to 21, y 6 to 13, z 15 from the anchor) and
        // replaces barrier blocks with air. It returns false at the first unloaded block, so a
        // partly cleared wall is finished on a later call.
        for (int x = 15; x <= 21; x++) {
            for (int y = 6; y <= 13; y++) {
                BlockPos pos = instance.anchor.offset(x, y, 15);
                if (!world.hasChunkAt(pos)) {
                    return false;
                }
                if (world.getBlockState(pos).is(NeoForgeBlocks.VIOLET_ENERGY_BARRIER.get())) {
                    // Flag 3 updates neighbouring blocks and sends the change to clients.
                    world.setBlock(pos, Blocks.AIR.defaultBlockState(), 3);
                }
            }
        }
        return true;
    }

    private static boolean createRewardChest(ServerLevel world, ArcanePillagerLairInstance instance) {
        BlockPos chestPos = ArcanePillagerLairLayout.rewardChest(instance.anchor);
        if (!world.hasChunkAt(chestPos)) {
            return false;
        }

        // Replaces whatever block is at the chest position with a north-facing chest.
        BlockState chestState = Blocks.CHEST.defaultBlockState().setValue(ChestBlock.FACING, Direction.NORTH);
        world.setBlock(chestPos, chestState, 3);
        if (world.getBlockEntity(chestPos) instanceof ChestBlockEntity chest) {
            RandomSource random = world.getRandom();
            // Emptied first so the chest holds only this roll.
            chest.clearContent();
            // nextInt(n) adds 0 to n-1, so lapis is 8 to 16, gold and blaze powder 2 to 5, pearls
            // 1 to 3, amethyst and emeralds 6 to 12, and bottles 6 to 10.
            chest.setItem(4, new ItemStack(Items.LAPIS_LAZULI, 8 + random.nextInt(9)));
            chest.setItem(10, new ItemStack(Items.GOLD_INGOT, 2 + random.nextInt(4)));
            chest.setItem(11, new ItemStack(Items.ENDER_PEARL, 1 + random.nextInt(3)));
            chest.setItem(12, new ItemStack(Items.AMETHYST_SHARD, 6 + random.nextInt(7)));
            chest.setItem(13, new ItemStack(Items.EMERALD, 6 + random.nextInt(7)));
            chest.setItem(14, new ItemStack(Items.BLAZE_POWDER, 2 + random.nextInt(4)));
            chest.setItem(16, new ItemStack(Items.EXPERIENCE_BOTTLE, 6 + random.nextInt(5)));
            chest.setChanged();

            world.sendParticles(
                    ParticleTypes.WITCH,
                    chestPos.getX() + 0.5D, chestPos.getY() + 0.8D, chestPos.getZ() + 0.5D,
                    42, 0.58D, 0.65D, 0.58D, 0.055D
            );
            world.sendParticles(
                    ParticleTypes.ENCHANT,
                    chestPos.getX() + 0.5D, chestPos.getY() + 0.8D, chestPos.getZ() + 0.5D,
                    28, 0.48D, 0.55D, 0.48D, 0.07D
            );
            world.playSound(null, chestPos, SoundEvents.AMETHYST_BLOCK_CHIME, SoundSource.BLOCKS, 1.0F, 1.28F);
            return true;
        }
        // If no chest block entity is at the position, the reward counts as not placed and is
        // retried.
        return false;
    }

    private static boolean isRuntimeActive(ServerLevel world, ArcanePillagerLairInstance instance) {
        AABB activation = ArcanePillagerLairLayout.wholeLair(instance.anchor).inflate(RUNTIME_MARGIN);
        // A lair runs only while some non-spectator player is inside the lair box grown by 32 on
        // each side and stands in a loaded chunk. Along x, for example, that covers anchor x minus
        // 32 to anchor x plus 69.
        return !world.getPlayers(player -> !player.isSpectator()
                && activation.contains(player.position())
                && world.hasChunkAt(player.blockPosition())).isEmpty();
    }

    private static void sendToLair(ServerLevel world, ArcanePillagerLairInstance instance, Component message) {
        // The message reaches non-spectators inside the lair box grown by 16 blocks; their chunks
        // need not be loaded.
        AABB audience = ArcanePillagerLairLayout.wholeLair(instance.anchor).inflate(16.0D);
        for (ServerPlayer player : world.getPlayers(candidate ->
                !candidate.isSpectator() && audience.contains(candidate.position()))) {
            player.sendSystemMessage(message);
        }
    }

    /**
     * onBossDeath strips the prefix off this tag to get the id back.
     */
    private static String instanceTag(ArcanePillagerLairInstance instance) {
        return INSTANCE_TAG_PREFIX + instance.id;
    }

    @Nullable
    private static String findTag(ArcanePillagerEntity pillager, String prefix) {
        return pillager.entityTags().stream()
                .filter(tag -> tag.startsWith(prefix))
                .findFirst()
                .orElse(null);
    }

    /**
     * True when the anchor of any cleared lair lies within 96 blocks of the position horizontally,
     * ignoring height. For example, anchor x 100, z 0 and position x 160, z 70 give 3600 + 4900 =
     * 8500, which is at most 9216, so the result is true. The longs keep the squares from
     * overflowing.
     */
    public static boolean isClearedNear(ServerLevel world, BlockPos position) {
        ArcanePillagerLairPersistentState state = findState(world);
        if (state == null) {
            return false;
        }
        long maximumDistanceSquared = 96L * 96L;
        return state.instances.stream().anyMatch(instance -> {
            if (!instance.isCleared()) {
                return false;
            }
            long deltaX = (long) instance.anchor.getX() - position.getX();
            long deltaZ = (long) instance.anchor.getZ() - position.getZ();
            return deltaX * deltaX + deltaZ * deltaZ <= maximumDistanceSquared;
        });
    }

    /**
     * Creates and registers an empty state if the level has none.
     */
    private static ArcanePillagerLairPersistentState state(ServerLevel world) {
        return world.getDataStorage().computeIfAbsent(ArcanePillagerLairPersistentState.TYPE);
    }

    @Nullable
    private static ArcanePillagerLairPersistentState findState(ServerLevel world) {
        return world.getDataStorage().get(ArcanePillagerLairPersistentState.TYPE);
    }
}
