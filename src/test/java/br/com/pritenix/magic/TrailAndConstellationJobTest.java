/*
 * Drives two spell mechanics directly, without an item cast. A BorealCrescentTrailService segment
 * sends its visual payload only to players tracking the caster. On the next tick it slows and
 * freezes the mobs it touches, and its later pulses keep a weaker slow going. A
 * RuptureConstellationTracker cast links fragments by castId. When the one on the target blows,
 * the linked ones blow too, yet the target is hit at most twice.
 */
package br.com.pritenix.magic;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import br.com.pritenix.TestWorld;
import br.com.pritenix.entity.AmethystWarriorEntity;
import br.com.pritenix.entity.RuptureFragmentEntity;
import br.com.pritenix.neoforge.registry.NeoForgeEntities;
import br.com.pritenix.network.BorealCrescentTrailVisualPayload;
import br.com.pritenix.skill.MasterySpell;
import br.com.pritenix.skill.SkillProgressManager;
import java.util.UUID;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;

class TrailAndConstellationJobTest {
    @Test
    void trailSegmentsSlowMobsTheyTouchAndReachThePlayersTrackingTheCaster() {
        TestWorld world = new TestWorld();
        ServerPlayer watcher = world.server.addPlayer("Watcher", 20.5D, 64.0D, 0.5D);
        // The distant player is 200 blocks away, beyond tracking range, so it receives nothing.
        ServerPlayer distant = world.server.addPlayer("Distant", 200.5D, 64.0D, 0.5D);
        AmethystWarriorEntity touched = world.spawnStill(NeoForgeEntities.AMETHYST_WARRIOR.get(), 0.5D, 64.0D, 4.0D);
        // The clear warrior stands 6 blocks off the segment's line and must not be slowed.
        AmethystWarriorEntity clear = world.spawnStill(NeoForgeEntities.AMETHYST_WARRIOR.get(), 6.5D, 64.0D, 4.0D);
        world.tick(1);

        // The segment runs along x 0.5 from z 2 to z 6, passing through the touched warrior at z
        // 4.
        BorealCrescentTrailService.addSegment(world.level, world.player, UUID.randomUUID(),
                new Vec3(0.5D, 64.5D, 2.0D), new Vec3(0.5D, 64.5D, 6.0D));
        assertTrue(world.player.connection.sentPayloads.getLast() instanceof BorealCrescentTrailVisualPayload);
        assertTrue(watcher.connection.sentPayloads.getLast() instanceof BorealCrescentTrailVisualPayload);
        assertTrue(distant.connection.sentPayloads.isEmpty());
        world.tick(1);
        // First contact applies slowness amplifier 1 and at least 20 frozen ticks.
        assertEquals(1, touched.getEffect(MobEffects.SLOWNESS).getAmplifier());
        assertNull(clear.getEffect(MobEffects.SLOWNESS));
        assertTrue(touched.getTicksFrozen() >= 20);
        // Once the first contact's stronger slow runs out, later pulses keep the weaker one going.
        world.tick(20);
        assertEquals(0, touched.getEffect(MobEffects.SLOWNESS).getAmplifier());
    }

    @Test
    void aConstellationDetonatesItsLinkedFragmentsAndHitsATargetAtMostTwice() {
        TestWorld world = new TestWorld();
        // Milestone 10 mastery is set before the fragments are made.
        SkillProgressManager.addExperience(world.player, MasterySpell.RUPTURE_CONSTELLATION,
                SkillProgressManager.requiredExperience(10));
        UUID castId = UUID.randomUUID();
        // Registers the cast with an end 120 ticks ahead; the fragments are tied to it by castId.
        RuptureConstellationTracker.registerCast(castId, world.level.getGameTime() + 120L);
        // Released in turn, the last one landing on the target; the earlier two reach the target only
        // when they blow.
        double[] xs = {6.6D, 2.4D, 4.5D};
        RuptureFragmentEntity[] fragments = new RuptureFragmentEntity[3];
        // Fragments are added three ticks apart, at x 6.6, 2.4 and 4.5, so the last one added lies
        // on the target at x 4.5.
        for (int index = 0; index < 3; index++) {
            fragments[index] = new RuptureFragmentEntity(world.player, castId, index, world.level);
            fragments[index].setPos(xs[index], 64.0D, 4.5D);
            world.level.addFreshEntity(fragments[index]);
            world.tick(3);
        }
        // The target arrives only after all three fragments, nine ticks after the first.
        AmethystWarriorEntity target = world.spawnStill(NeoForgeEntities.AMETHYST_WARRIOR.get(), 4.5D, 64.0D, 4.5D);
        double speed = target.getAttributeValue(Attributes.MOVEMENT_SPEED);

        // Nine more ticks make the last fragment twelve ticks old, counting the three ticks after
        // it was added.
        world.tick(12 - 3);
        // One hit is 3.5 × 1.2 = 4.2 damage.
        float hit = 3.5F * 1.2F;
        // The fragment on the target has blown while the first is still present.
        assertTrue(fragments[2].isRemoved() && !fragments[0].isRemoved());
        assertEquals(30.0F - hit, target.getHealth(), 1.0E-4F);
        // The blast also cuts the target's movement speed to 75%.
        assertEquals(speed * 0.75D, target.getAttributeValue(Attributes.MOVEMENT_SPEED), 1.0E-9D);
        // Within four more ticks the two linked fragments also blow.
        world.tick(4);
        assertTrue(fragments[0].isRemoved() && fragments[1].isRemoved());
        // Both linked fragments blow but the target takes only one more hit: 30 − 8.4 = 21.6.
        assertEquals(30.0F - 2 * hit, target.getHealth(), 1.0E-4F);
    }
}
