/*
 * Tests amethyst summons and the amethyst crawler. The first test shows that a summon bound to the
 * player kills a wild crawler, keeps its allegiance and remaining lifetime through a save and
 * restart, and is removed once its time runs out. It also shows that a wounded prismatic guardian
 * calls two summons that fight the player and leave the guardian unharmed. The other two tests
 * time the crawler's beam and headbutt against the animation data its renderer reads, and check
 * where the crawler may spawn naturally.
 */
package br.com.pritenix.entity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import br.com.pritenix.TestWorld;
import br.com.pritenix.entity.AmethystCrawlerEntity.AttackAnimation;
import br.com.pritenix.neoforge.registry.NeoForgeEntities;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import org.junit.jupiter.api.Test;
import standin.StandInHost;

class AmethystSummonJobTest {
    @Test
    void aPlayersSummonHuntsMonstersWhileTheGuardiansSummonsHuntThePlayerAndBoundSummonsExpire() {
        TestWorld world = new TestWorld();
        AmethystWarriorEntity ally = world.spawn(NeoForgeEntities.AMETHYST_WARRIOR.get(), -3.5D, 64.0D, 0.5D);
        // The test expects removal after 200 ticks here plus 100 more, matching the 300 given in
        // this call.
        ally.bindToSummoner(world.player.getUUID(), true, 300);
        AmethystCrawlerEntity wild = world.spawnStill(NeoForgeEntities.AMETHYST_CRAWLER.get(), 4.5D, 64.0D, 4.5D);
        world.tick(200);
        assertFalse(wild.isAlive());
        // Full health shows that the bound summon never turned on its own summoner.
        assertEquals(world.player.getMaxHealth(), world.player.getHealth());
        // Saved and loaded, the summon keeps its side and the rest of its lifetime.
        MinecraftServer restarted = StandInHost.restart(StandInHost.save(world.level));
        ServerPlayer player = restarted.addPlayer("Tester", 0.5D, 64.0D, 0.5D);
        AmethystSummon reloaded = (AmethystSummon) restarted.overworld().getEntity(ally.getUUID());
        assertTrue(reloaded.isAlliedTo(player));
        // 200 ticks passed before the save, so these 100 ticks bring the reloaded summon to 300
        // and end it.
        for (int tick = 0; tick < 100; tick++) {
            restarted.tickServer();
        }
        assertTrue(reloaded.isRemoved());
        // The original world reaches the same 300 ticks on its own and removes its copy too.
        world.tick(100);
        assertTrue(ally.isRemoved());

        TestWorld arena = new TestWorld();
        arena.floor(16);
        arena.sturdyPlayer();
        PrismaticGuardianEntity guardian = arena.spawn(NeoForgeEntities.PRISMATIC_GUARDIAN.get(), 0.5D, 64.0D, 8.5D);
        // At 40% health the test expects exactly two summons within 150 ticks.
        guardian.setHealth(guardian.getMaxHealth() * 0.4F);
        arena.tick(150);
        List<AmethystSummon> summons = arena.level.getEntitiesOfClass(AmethystSummon.class, new AABB(-16, 60, -16, 16, 70, 16));
        assertEquals(2, summons.size());
        for (AmethystSummon summon : summons) {
            assertTrue(summon.isAlliedTo(guardian));
            assertFalse(summon.isAlliedTo(arena.player));
            assertEquals(arena.player, summon.getTarget());
        }
        arena.tick(100);
        assertTrue(arena.player.getHealth() < arena.player.getMaxHealth());
        // The guardian's health must still be exactly 40% of its maximum, so its summons never hit
        // it.
        assertEquals(guardian.getMaxHealth() * 0.4F, guardian.getHealth(), 1.0E-4F);
    }

    @Test
    void theCrawlerBeamsDistantTargetsAndButtsNearOnesOnTheAnimationItsRendererReads() {
        TestWorld world = new TestWorld();
        AmethystCrawlerEntity crawler = world.spawn(NeoForgeEntities.AMETHYST_CRAWLER.get(), 0.5D, 64.0D, 6.5D);
        // A 1-point hit from the player makes the crawler take the player as its target.
        crawler.hurtServer(world.level, world.level.damageSources().playerAttack(world.player), 1.0F);
        // Polls for up to 100 ticks and stops on the first tick that shows any animation.
        for (int tick = 0; tick < 100 && crawler.getVisualAttackAnimation() == AttackAnimation.NONE; tick++) {
            world.tick(1);
        }
        assertEquals(AttackAnimation.LIGHT_BEAM, crawler.getVisualAttackAnimation());
        // On the first tick of the animation, a partial tick of 0.5 reads back as 0.5, so the
        // renderer's time starts at zero.
        assertEquals(0.5F, crawler.getVisualAttackTick(0.5F));
        // No damage may land before `releaseTick`; the hit comes exactly on the next tick.
        world.tick(AttackAnimation.LIGHT_BEAM.releaseTick() - 1);
        assertEquals(world.player.getMaxHealth(), world.player.getHealth());
        world.tick(1);
        assertEquals(world.player.getMaxHealth() - AmethystCrawlerEntity.LIGHT_BEAM_DAMAGE, world.player.getHealth());
        assertEquals(1, world.level.getEntitiesOfClass(LightBeamVisualEntity.class, new AABB(-8, 60, -8, 8, 70, 8)).size());
        // Ticking for the rest of `durationTicks` ends the beam, after which the renderer reads
        // NONE and 0.
        world.tick(AttackAnimation.LIGHT_BEAM.durationTicks() - AttackAnimation.LIGHT_BEAM.releaseTick());
        assertEquals(AttackAnimation.NONE, crawler.getVisualAttackAnimation());
        assertEquals(0.0F, crawler.getVisualAttackTick(0.5F));

        // 1.5 blocks from the crawler at z 6.5, close enough for the melee headbutt instead of the
        // beam.
        world.player.teleportTo(0.5D, 64.0D, 5.0D);
        for (int tick = 0; tick < 100 && crawler.getVisualAttackAnimation() == AttackAnimation.NONE; tick++) {
            world.tick(1);
        }
        assertEquals(AttackAnimation.HEADBUTT, crawler.getVisualAttackAnimation());
        float before = world.player.getHealth();
        world.tick(AttackAnimation.HEADBUTT.releaseTick());
        // The headbutt deals 3 damage on its release tick.
        assertEquals(before - 3.0F, world.player.getHealth());
    }

    @Test
    void theCrawlersSpawnPlacementRefusesTheOpenSkyAndAllowsADarkSpotUnderground() {
        TestWorld world = new TestWorld();
        EntityType<AmethystCrawlerEntity> crawler = NeoForgeEntities.AMETHYST_CRAWLER.get();
        assertFalse(StandInHost.naturalSpawnAllowed(crawler, world.level, new BlockPos(3, 64, 3)));
        // A hollow under the stone floor: ground below, room for the crawler, the floor over it.
        world.level.setBlock(new BlockPos(3, 60, 3), Blocks.STONE.defaultBlockState(), Block.UPDATE_KNOWN_SHAPE);
        // Y 61 sits directly on the new stone at y 60, out of the open sky above the floor.
        assertTrue(StandInHost.naturalSpawnAllowed(crawler, world.level, new BlockPos(3, 61, 3)));
    }
}
