/*
 * Runs a delayed summoning ritual that a player starts by paying mana and one amethyst shard, or
 * that a guardian entity starts for free. `initialize` registers a server tick handler that
 * advances the pending rituals, so it must run first. Rituals live in a static map keyed by the
 * caster's UUID, and both entry points refuse to start while one is pending. Each tick draws
 * particles, and once the activation time is reached it spawns summons on nearby ground, grants a
 * player caster mastery experience if anything spawned, plays finish effects and drops the ritual.
 * A ritual is also dropped early when its caster is missing, dead or removed.
 */
package br.com.pritenix.magic;

import br.com.pritenix.entity.AmethystArcherEntity;
import br.com.pritenix.entity.AmethystCrawlerEntity;
import br.com.pritenix.entity.AmethystSummon;
import br.com.pritenix.entity.AmethystWarriorEntity;
import br.com.pritenix.entity.PrismaticGuardianEntity;
import br.com.pritenix.neoforge.event.ArcaneServerEvents;
import br.com.pritenix.neoforge.registry.NeoForgeEntities;
import br.com.pritenix.skill.MasterySpell;
import br.com.pritenix.skill.SkillModifierService;
import br.com.pritenix.skill.SkillProgressManager;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

public final class SummonCrystalsSpell
{
  /**
   * Base cost only; the amount actually charged is adjusted by the caster's mastery modifiers.
   */
  public static final double MANA_COST = 42.0D;
  public static final int COOLDOWN_TICKS = 60;
  /**
   * Ticks between starting a ritual and spawning summons; also the denominator of the particle
   * progress fraction.
   */
  public static final int ACTIVATION_DELAY_TICKS = 40;
  public static final int PLAYER_CAST_ANIMATION_TICKS = 20;
  public static final float GUARDIAN_HEALTH_THRESHOLD = 0.40F;
  public static final int GUARDIAN_COOLDOWN_TICKS = 600;
  public static final int GUARDIAN_CAST_DURATION_TICKS = 24;
  public static final int GUARDIAN_RELEASE_TICK = 12;
  public static final int GUARDIAN_SUMMON_COUNT = 2;
  /**
   * Lifetime handed to each summon when it is bound; casters with the level five milestone get
   * 1200 ticks instead.
   */
  public static final int BASE_SUMMON_LIFETIME_TICKS = 900;
  public static final int LEVEL_FIVE_SUMMON_LIFETIME_TICKS = 1200;

  private static final int SUMMON_TYPE_COUNT = 3;
  /**
   * Tries the preferred height first, then alternates one, two and three blocks up and down.
   */
  private static final int[] VERTICAL_SEARCH_OFFSETS = { 0, 1, -1, 2, -2, 3, -3 };
  /**
   * The ritual centre plus eight points two blocks away on the axes and diagonals, walked from a
   * rotated starting index.
   */
  private static final int[][] SPAWN_OFFSETS = {
      { 0, 0 },
      { 2, 0 },
      { -2, 0 },
      { 0, 2 },
      { 0, -2 },
      { 2, 2 },
      { -2, 2 },
      { 2, -2 },
      { -2, -2 }
  };
  /**
   * One pending ritual per caster UUID; the server stop handler clears it.
   */
  private static final Map<UUID, Ritual> ACTIVE_RITUALS = new HashMap<>();
  private static boolean initialized;

  private SummonCrystalsSpell()
  {
  }

  public static void initialize()
  {
    // Guards against registering the tick and stop handlers more than once.
    if (initialized)
    {
      return;
    }

    initialized = true;
    ArcaneServerEvents.onServerTick(SummonCrystalsSpell::tick);
    ArcaneServerEvents.onServerStopping(server -> ACTIVE_RITUALS.clear());
  }

  /**
   * Checks that can fail without side effects run first; mana is taken before the shard, and is
   * refunded if the shard cannot be taken, so a failed cast costs nothing.
   */
  public static boolean cast(ServerPlayer caster)
  {
    ServerLevel world = caster.level();
    long gameTime = world.getGameTime();
    if (hasActiveRitual(caster.getUUID())
        || ManaManager.isOnCooldown(caster, gameTime)
        || !hasRequiredAmethyst(caster))
    {
      return false;
    }

    // Null when no standable spot exists in front of the caster or at the caster's own position.
    BlockPos ritualFeet = findPlayerRitualPosition(caster);
    if (ritualFeet == null)
    {
      return false;
    }

    ManaState manaState = ManaManager.get(caster);
    double manaCost = SkillModifierService.manaCost(caster, MasterySpell.SUMMON_CRYSTALS, MANA_COST);
    if (!manaState.tryConsume(manaCost))
    {
      return false;
    }

    if (!consumeAmethyst(caster))
    {
      manaState.regenerate(manaCost);
      return false;
    }

    // Milestones from mastery decide the summon lifetime (900 or 1200 ticks) and the summon count
    // (1, or 2 at milestone ten).
    int lifetimeTicks = SkillModifierService.hasMilestone(caster, MasterySpell.SUMMON_CRYSTALS, 5)
        ? LEVEL_FIVE_SUMMON_LIFETIME_TICKS
        : BASE_SUMMON_LIFETIME_TICKS;
    int summonCount = SkillModifierService.hasMilestone(caster, MasterySpell.SUMMON_CRYSTALS, 10) ? 2 : 1;
    ACTIVE_RITUALS.put(caster.getUUID(), new Ritual(
        world,
        caster.getUUID(),
        null,
        ritualFeet,
        gameTime + ACTIVATION_DELAY_TICKS,
        true,
        lifetimeTicks,
        summonCount));
    beginEffects(world, ritualFeet, SoundSource.PLAYERS);
    // The cooldown length comes from the mastery spell rather than this class's constant.
    ManaManager.startCooldown(caster, gameTime, MasterySpell.SUMMON_CRYSTALS.cooldownTicks());
    // Each successful cast raises maximum mana by 0.1.
    manaState.increaseMaxMana(0.1);    
    return true;
  }

  /**
   * Places the ritual ahead of the guardian toward the target and off to a random side. Example:
   * with the target due east, `toTarget` is (1,0,0), `side` is (0,0,±2.25), and the spot tried is
   * the guardian position plus (2.75, 0, ±2.25), falling back to the guardian's own feet.
   */
  public static boolean beginGuardianRitual(PrismaticGuardianEntity guardian, LivingEntity target)
  {
    if (!(guardian.level() instanceof ServerLevel world) || hasActiveRitual(guardian.getUUID()))
    {
      return false;
    }

    Vec3 toTarget = target.position().subtract(guardian.position()).multiply(1.0D, 0.0D, 1.0D);
    // A target almost straight above or below leaves a near-zero horizontal vector, so the
    // guardian's facing is used instead.
    if (toTarget.lengthSqr() < 1.0E-6D)
    {
      toTarget = guardian.getViewVector(1.0F).multiply(1.0D, 0.0D, 1.0D);
    }
    toTarget = toTarget.normalize();

    Vec3 side = new Vec3(-toTarget.z, 0.0D, toTarget.x).scale(guardian.getRandom().nextBoolean() ? 2.25D : -2.25D);
    BlockPos ritualFeet = findGround(world, guardian.position().add(toTarget.scale(2.75D)).add(side));
    if (ritualFeet == null)
    {
      ritualFeet = findGround(world, guardian.position());
    }
    if (ritualFeet == null)
    {
      return false;
    }

    ACTIVE_RITUALS.put(guardian.getUUID(), new Ritual(
        world,
        guardian.getUUID(),
        target.getUUID(),
        ritualFeet,
        world.getGameTime() + ACTIVATION_DELAY_TICKS,
        false,
        BASE_SUMMON_LIFETIME_TICKS,
        GUARDIAN_SUMMON_COUNT));
    beginEffects(world, ritualFeet, SoundSource.HOSTILE);
    return true;
  }

  public static boolean hasRequiredAmethyst(ServerPlayer player)
  {
    // Creative-mode players need no shard.
    return player.getAbilities().instabuild || findAmethystSlot(player) >= 0;
  }

  public static boolean hasActiveRitual(UUID casterUuid)
  {
    return ACTIVE_RITUALS.containsKey(casterUuid);
  }

  /**
   * Removes entries through the iterator so the map can shrink while it is being walked. The
   * caster is looked up only in the ritual's own level, so a caster who left that level ends the
   * ritual.
   */
  private static void tick(MinecraftServer server)
  {
    Iterator<Map.Entry<UUID, Ritual>> iterator = ACTIVE_RITUALS.entrySet().iterator();
    while (iterator.hasNext())
    {
      Ritual ritual = iterator.next().getValue();
      Entity caster = ritual.world().getEntity(ritual.casterUuid());
      if (!(caster instanceof LivingEntity livingCaster) || !livingCaster.isAlive() || livingCaster.isRemoved())
      {
        iterator.remove();
        continue;
      }

      long gameTime = ritual.world().getGameTime();
      spawnRitualParticles(ritual, gameTime);
      // Still charging: only particles this tick.
      if (gameTime < ritual.activationGameTime())
      {
        continue;
      }

      int spawned = activateRitual(ritual);
      // Experience is granted only for player rituals that produced at least one summon.
      if (spawned > 0 && ritual.playerAllied() && caster instanceof ServerPlayer player)
      {
        SkillProgressManager.addExperience(player, MasterySpell.SUMMON_CRYSTALS, 1);
      }
      finishEffects(ritual, spawned > 0);
      iterator.remove();
    }
  }

  /**
   * Returns how many of the requested summons were actually added to the world.
   */
  private static int activateRitual(Ritual ritual)
  {
    int spawned = 0;
    for (int index = 0; index < ritual.summonCount(); index++)
    {
      if (spawnOne(ritual, index))
      {
        spawned++;
      }
    }
    return spawned;
  }

  /**
   * Player rituals try all three summon types in turn, while guardian rituals try only one random
   * type. The starting spawn offset is shifted by three per summon index so paired summons begin
   * at different points; for example, a random 7 with index 1 gives floorMod(10, 9) = 1, which is
   * offset {2, 0}. The first position that has ground, no collision and is accepted by the world
   * wins.
   */
  private static boolean spawnOne(Ritual ritual, int summonIndex)
  {
    ServerLevel world = ritual.world();
    int firstType = world.getRandom().nextInt(SUMMON_TYPE_COUNT);
    int typeAttempts = ritual.playerAllied() ? SUMMON_TYPE_COUNT : 1;
    int firstOffset = Math.floorMod(
        world.getRandom().nextInt(SPAWN_OFFSETS.length) + summonIndex * SUMMON_TYPE_COUNT,
        SPAWN_OFFSETS.length);

    for (int typeOffset = 0; typeOffset < typeAttempts; typeOffset++)
    {
      // A new entity is made for each type tried and reused across every spawn position.
      Monster summon = createSummon(world, Math.floorMod(firstType + typeOffset, SUMMON_TYPE_COUNT));

      for (int offsetIndex = 0; offsetIndex < SPAWN_OFFSETS.length; offsetIndex++)
      {
        int[] offset = SPAWN_OFFSETS[Math.floorMod(firstOffset + offsetIndex, SPAWN_OFFSETS.length)];
        BlockPos preferred = ritual.feet().offset(offset[0], 0, offset[1]);
        BlockPos spawnFeet = findGround(world, Vec3.atBottomCenterOf(preferred));
        if (spawnFeet == null)
        {
          continue;
        }

        // Centres the summon on the block with a random yaw before the collision test, since the
        // test uses its current bounding box.
        summon.snapTo(
            spawnFeet.getX() + 0.5D,
            spawnFeet.getY(),
            spawnFeet.getZ() + 0.5D,
            world.getRandom().nextFloat() * 360.0F,
            0.0F);

        if (!world.noCollision(summon))
        {
          continue;
        }

        // Only amethyst summons are made persistent and bound to their caster with the ritual's
        // lifetime.
        if (summon instanceof AmethystSummon amethystSummon)
        {
          summon.setPersistenceRequired();
          amethystSummon.bindToSummoner(ritual.casterUuid(), ritual.playerAllied(), ritual.summonLifetimeTicks());
        }

        // Guardian summons start attacking the guardian's target if it is still alive in the same
        // level.
        if (!ritual.playerAllied()
            && ritual.targetUuid() != null
            && world.getEntity(ritual.targetUuid()) instanceof LivingEntity livingTarget
            && livingTarget.isAlive())
        {
          summon.setTarget(livingTarget);
        }

        if (world.addFreshEntity(summon))
        {
          return true;
        }
      }
    }

    // No type fitted at any of the nine offsets.
    return false;
  }

  private static Monster createSummon(ServerLevel world, int type)
  {
    // Any value other than 0 or 1 yields an archer.
    return switch (type)
    {
      case 0 -> new AmethystCrawlerEntity(NeoForgeEntities.AMETHYST_CRAWLER.get(), world);
      case 1 -> new AmethystWarriorEntity(NeoForgeEntities.AMETHYST_WARRIOR.get(), world);
      default -> new AmethystArcherEntity(NeoForgeEntities.AMETHYST_ARCHER.get(), world);
    };
  }

  @Nullable
  private static BlockPos findPlayerRitualPosition(ServerPlayer caster)
  {
    Vec3 horizontalLook = caster.getViewVector(1.0F).multiply(1.0D, 0.0D, 1.0D);
    if (horizontalLook.lengthSqr() < 1.0E-6D)
    {
      horizontalLook = new Vec3(0.0D, 0.0D, 1.0D);
    }

    BlockPos result = findGround(caster.level(), caster.position().add(horizontalLook.normalize().scale(3.25D)));
    return result != null ? result : findGround(caster.level(), caster.position());
  }

  @Nullable
  private static BlockPos findGround(ServerLevel world, Vec3 preferred)
  {
    BlockPos origin = BlockPos.containing(preferred);
    for (int verticalOffset : VERTICAL_SEARCH_OFFSETS)
    {
      BlockPos feet = origin.offset(0, verticalOffset, 0);
      BlockPos support = feet.below();
      BlockState supportState = world.getBlockState(support);
      // The supporting block must be solid, non-fluid and have a collision shape.
      if (supportState.isAir() || !supportState.getFluidState().isEmpty()
          || supportState.getCollisionShape(world, support).isEmpty())
      {
        continue;
      }

      boolean clear = true;
      // Feet level and the two blocks above must be free of collision and fluid, giving three
      // blocks of headroom.
      for (int height = 0; height < 3; height++)
      {
        BlockPos body = feet.above(height);
        BlockState bodyState = world.getBlockState(body);
        if (!bodyState.getCollisionShape(world, body).isEmpty() || !bodyState.getFluidState().isEmpty())
        {
          clear = false;
          break;
        }
      }

      if (clear)
      {
        return feet.immutable();
      }
    }
    return null;
  }

  private static boolean consumeAmethyst(ServerPlayer player)
  {
    // Creative players succeed without losing an item.
    if (player.getAbilities().instabuild)
    {
      return true;
    }

    int slot = findAmethystSlot(player);
    if (slot < 0)
    {
      return false;
    }

    ItemStack stack = player.getInventory().getItem(slot);
    // Takes one shard from the first matching stack.
    stack.shrink(1);
    return true;
  }

  /**
   * Scans slots in container order and returns the first slot holding amethyst shards, or -1.
   */
  private static int findAmethystSlot(ServerPlayer player)
  {
    for (int slot = 0; slot < player.getInventory().getContainerSize(); slot++)
    {
      if (player.getInventory().getItem(slot).is(Items.AMETHYST_SHARD))
      {
        return slot;
      }
    }
    return -1;
  }

  private static void beginEffects(ServerLevel world, BlockPos feet, SoundSource category)
  {
    Vec3 center = Vec3.atBottomCenterOf(feet);
    world.playSound(null, center.x, center.y, center.z, SoundEvents.EVOKER_PREPARE_SUMMON,
        category, 0.95F, 1.12F);
    world.sendParticles(ParticleTypes.REVERSE_PORTAL, center.x, center.y + 0.12D, center.z,
        28, 0.72D, 0.08D, 0.72D, 0.06D);
  }

  /**
   * Progress runs from 0 at the start to 1 at activation. Example: 10 ticks remaining gives 0.75,
   * so the orbit radius is 1.05 − 0.285 = 0.765. Every second tick, three particles 120° apart
   * orbit inward and rise; every twentieth tick, a portal burst tightens and a chime grows louder
   * and higher.
   */
  private static void spawnRitualParticles(Ritual ritual, long gameTime)
  {
    long remaining = Math.max(0L, ritual.activationGameTime() - gameTime);
    float progress = Mth.clamp(1.0F - (remaining / (float) ACTIVATION_DELAY_TICKS), 0.0F, 1.0F);
    Vec3 center = Vec3.atBottomCenterOf(ritual.feet());

    if (gameTime % 2L == 0L)
    {
      double angle = gameTime * 0.24D;
      double radius = 1.05D - (progress * 0.38D);
      for (int index = 0; index < 3; index++)
      {
        double phase = angle + (index * Math.PI * 2.0D / 3.0D);
        ritual.world().sendParticles(
            index == 0 ? ParticleTypes.END_ROD : ParticleTypes.WITCH,
            center.x + Math.cos(phase) * radius,
            center.y + 0.12D + (progress * 1.55D) + (index * 0.08D),
            center.z + Math.sin(phase) * radius,
            1, 0.0D, 0.015D, 0.0D, 0.0D);
      }
    }

    if (gameTime % 20L == 0L)
    {
      ritual.world().sendParticles(
          ParticleTypes.REVERSE_PORTAL,
          center.x, center.y + 0.08D, center.z,
          12, 0.82D - (progress * 0.25D), 0.04D, 0.82D - (progress * 0.25D), 0.02D);
      ritual.world().playSound(null, center.x, center.y, center.z,
          SoundEvents.AMETHYST_BLOCK_CHIME,
          ritual.playerAllied() ? SoundSource.PLAYERS : SoundSource.HOSTILE,
          0.28F + (progress * 0.22F), 0.92F + (progress * 0.62F));
    }
  }

  /**
   * Success gives a larger, faster end-rod burst and a cluster-break sound; failure gives sparse
   * smoke and a dull hit.
   */
  private static void finishEffects(Ritual ritual, boolean success)
  {
    Vec3 center = Vec3.atBottomCenterOf(ritual.feet());
    ritual.world().sendParticles(
        success ? ParticleTypes.END_ROD : ParticleTypes.SMOKE,
        center.x, center.y + 0.85D, center.z,
        success ? 42 : 18, 0.72D, 0.82D, 0.72D, success ? 0.12D : 0.02D);
    ritual.world().playSound(null, center.x, center.y, center.z,
        success ? SoundEvents.AMETHYST_CLUSTER_BREAK : SoundEvents.AMETHYST_BLOCK_HIT,
        ritual.playerAllied() ? SoundSource.PLAYERS : SoundSource.HOSTILE,
        success ? 1.0F : 0.55F,
        success ? 1.28F : 0.72F);
  }

  /**
   * `activationGameTime` is an absolute game time in the ritual's level. `targetUuid` is null for
   * player rituals. `playerAllied` selects the number of types tried, the summon binding, the
   * targeting, the sound category and the experience reward.
   */
  private record Ritual(
      ServerLevel world,
      UUID casterUuid,
      @Nullable UUID targetUuid,
      BlockPos feet,
      long activationGameTime,
      boolean playerAllied,
      int summonLifetimeTicks,
      int summonCount)
  {
  }
}
