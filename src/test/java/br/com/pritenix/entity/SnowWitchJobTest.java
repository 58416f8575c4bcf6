/*
 * Tests the snow witch boss through `Arena`, which sets up a witch and a sturdy player, can force
 * all but one spell onto a long cooldown through loaded save data, and provokes the witch.
 * `Arena.run` ticks the world and replays the witch's recorded entity events into a client-side
 * copy, whose client spell type shows which spells started. `strikes` uses this to check that each
 * spell lands. The other tests cover phase changes by health, waiting while sight is blocked, the
 * ritual that is cast once, and the boss bar.
 */
package br.com.pritenix.entity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import br.com.pritenix.TestWorld;
import br.com.pritenix.entity.SnowWitchEntity.BossPhase;
import br.com.pritenix.entity.SnowWitchEntity.SpellType;
import br.com.pritenix.neoforge.registry.NeoForgeEntities;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.BossEvent;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.storage.TagValueInput;
import org.junit.jupiter.api.Test;

class SnowWitchJobTest {
    /** The save keys of the spell cooldowns; a loaded witch clamps each to its longest cooldown. */
    private static final Map<SpellType, String> COOLDOWNS = Map.of(
            SpellType.FROST_BOLT, "FrostCastCooldown",
            SpellType.GLACIAL_SEAM, "GlacialSeamCooldown",
            SpellType.WINTER_REPULSE, "WinterRepulseCooldown",
            SpellType.WINTER_FLASKS, "WinterFlasksCooldown",
            SpellType.WINTER_STEP, "WinterStepCooldown",
            SpellType.FROST_MIRRORS, "FrostMirrorsCooldown");

    @Test
    void eachSpellStrikesThePlayer() {
        // Each call gives the health fraction and distance at which that spell is expected: full
        // health for the first four, 0.6 for the mirror and step spells, 0.35 for the ritual.
        strikes(SpellType.FROST_BOLT, 1.0F, 8.0D);
        strikes(SpellType.GLACIAL_SEAM, 1.0F, 8.0D);
        strikes(SpellType.WINTER_REPULSE, 1.0F, 3.0D);
        strikes(SpellType.WINTER_FLASKS, 1.0F, 8.0D);
        strikes(SpellType.FROST_MIRRORS, 0.6F, 8.0D);
        strikes(SpellType.WINTER_STEP, 0.6F, 1.5D);
        strikes(SpellType.WHITE_HEART_RITUAL, 0.35F, 3.0D);
    }

    @Test
    void theWitchChoosesByPhaseRangeAndSightAndHoldsTheRitualOnce() {
        Arena arena = new Arena(1.0F, 10.0D, SpellType.FROST_MIRRORS);
        assertEquals(BossPhase.FROSTBOUND, arena.witch.getBossPhase());
        // At full health the FROSTBOUND phase casts nothing in 100 ticks, even though frost
        // mirrors is ready.
        assertEquals(List.of(), arena.run(100));
        // Dropping to 60% moves the witch into MIRRORED, where frost mirrors is cast within 20
        // ticks.
        arena.witch.setHealth(arena.witch.getMaxHealth() * 0.6F);
        assertEquals(BossPhase.MIRRORED, arena.witch.getBossPhase());
        assertEquals(SpellType.FROST_MIRRORS, arena.run(20).get(0));

        Arena hidden = new Arena(1.0F, 10.0D, SpellType.FROST_BOLT);
        // A stone wall at z 5, four blocks high and seven wide, blocks the view between the witch
        // at z 0.5 and the player at z 10.5.
        for (int x = -3; x <= 3; x++) {
            for (int y = 64; y <= 67; y++) {
                hidden.world.level.setBlock(new BlockPos(x, y, 5), Blocks.STONE.defaultBlockState(), Block.UPDATE_ALL);
            }
        }
        assertEquals(List.of(), hidden.run(60));
        assertEquals(hidden.world.player, hidden.witch.getTarget());
        // While it cannot see the player, the witch keeps its target and moves forward past z 2
        // instead of casting.
        assertTrue(hidden.witch.getZ() > 2.0D);
        for (int x = -3; x <= 3; x++) {
            for (int y = 64; y <= 67; y++) {
                hidden.world.level.removeBlock(new BlockPos(x, y, 5), false);
            }
        }
        assertEquals(SpellType.FROST_BOLT, hidden.run(20).get(0));

        // No spell is forced, so the ritual arena keeps the cooldowns the witch starts with.
        Arena ritual = new Arena(0.35F, 4.0D, null);
        List<SpellType> cast = ritual.run(600);
        assertEquals(SpellType.WHITE_HEART_RITUAL, cast.get(0));
        // In 600 ticks the ritual comes first, happens only once, and is followed by at least
        // three other casts.
        assertEquals(1, Collections.frequency(cast, SpellType.WHITE_HEART_RITUAL));
        assertTrue(cast.size() > 3, cast.toString());
        assertEquals(BossPhase.WHITE_HEART, ritual.witch.getBossPhase());
    }

    @Test
    void theBossBarFollowsTheWitchsHealth() {
        Arena arena = new Arena(1.0F, 10.0D, SpellType.FROST_BOLT);
        arena.world.tick(1);
        BossEvent bar = arena.world.player.connection.bossBars.iterator().next();
        assertEquals(1.0F, bar.getProgress());
        arena.witch.setHealth(150.0F);
        arena.world.tick(1);
        // 150 health giving 0.75 progress means a maximum health of 200: 150 / 200 = 0.75.
        assertEquals(0.75F, bar.getProgress(), 1.0E-4F);
        // Standing 90 blocks away removes the player from the boss bar.
        arena.world.player.teleportTo(0.5D, 64.0D, 90.5D);
        arena.world.tick(1);
        assertEquals(0, arena.world.player.connection.bossBars.size());
    }

    /** Only the given spell is ready; it must be the one cast, and its blow must land. */
    private static void strikes(SpellType spell, float health, double distance) {
        Arena arena = new Arena(health, distance, spell);
        assertEquals(spell, arena.run(160).get(0));
        // Slowness is only required to have touched the player at some tick during the run.
        assertTrue(arena.slowed, spell.name());
        if (spell == SpellType.WINTER_STEP) {
            // WINTER_STEP starts 1.5 blocks away and passes once the witch is more than 4 blocks
            // from the player, instead of by damage.
            assertTrue(arena.witch.distanceTo(arena.world.player) > 4.0D);
        } else {
            assertTrue(arena.world.player.getHealth() < arena.world.player.getMaxHealth(), spell.name());
        }
    }

    /**
     * A witch at the origin, struck by a sturdy player the given distance away along +Z. With a spell given, the
     * witch is loaded with every other spell cooling down for as long as it can; a client copy of the
     * witch takes the entity events the server broadcasts, and shows which spell each one started.
     */
    private static final class Arena {
        final TestWorld world = new TestWorld();
        final SnowWitchEntity witch;
        final SnowWitchEntity mirror;
        /**
         * The index of the next recorded entity event to replay; it carries over between `run`
         * calls so each event is replayed only once.
         */
        private int events;
        boolean slowed;

        Arena(float health, double distance, SpellType onlyReady) {
            world.floor(20);
            world.sturdyPlayer();
            world.player.teleportTo(0.5D, 64.0D, 0.5D + distance);
            witch = world.spawn(NeoForgeEntities.SNOW_WITCH.get(), 0.5D, 64.0D, 0.5D);
            if (onlyReady != null) {
                CompoundTag saved = new CompoundTag();
                // The ready spell gets 0 and each other listed spell gets 1000, which the loaded
                // witch clamps to that spell's longest cooldown.
                COOLDOWNS.forEach((spell, key) -> saved.putInt(key, spell == onlyReady ? 0 : 1000));
                witch.readAdditionalSaveData(new TagValueInput(saved));
            }
            // The 1-point player attack makes the witch target the player; setting health
            // afterward replaces the health it lost, so the chosen fraction is exact.
            witch.hurtServer(world.level, world.level.damageSources().playerAttack(world.player), 1.0F);
            witch.setHealth(witch.getMaxHealth() * health);
            // The copy lives in a client level of its own and is never added to the test world; it
            // only receives replayed events.
            mirror = NeoForgeEntities.SNOW_WITCH.get().create(
                    new ClientLevel(ServerLevel.OVERWORLD, world.level.registryAccess(), 0L), EntitySpawnReason.LOAD);
        }

        List<SpellType> run(int ticks) {
            List<SpellType> started = new ArrayList<>();
            for (int tick = 0; tick < ticks; tick++) {
                world.tick(1);
                // The `|=` keeps `slowed` true once any tick has shown slowness.
                slowed |= world.player.getEffect(MobEffects.SLOWNESS) != null;
                // Works through every event recorded since the last replay, including those of
                // other entities, which move the index on without being replayed.
                for (; events < world.level.recordedEntityEvents.size(); events++) {
                    ServerLevel.RecordedEntityEvent event = world.level.recordedEntityEvents.get(events);
                    SpellType before = mirror.getClientSpellType();
                    if (event.entity() == witch) {
                        mirror.handleEntityEvent(event.status());
                    }
                    // A spell counts as started only when the event changed the client's spell
                    // type to something other than NONE.
                    if (mirror.getClientSpellType() != SpellType.NONE && mirror.getClientSpellType() != before) {
                        started.add(mirror.getClientSpellType());
                    }
                }
            }
            return started;
        }
    }
}
