/*
 * Steps the crystal dragon through its encounter states. It stays asleep for a creative player 12
 * blocks away, starts waking on the first tick that player is in survival, and is awake with a
 * growl after WAKE_UP_DURATION_TICKS. Once no survival player is within range, it lies down and is
 * asleep again after LIE_DOWN_DURATION_TICKS.
 */
package br.com.pritenix.entity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import br.com.pritenix.TestWorld;
import br.com.pritenix.entity.CrystalDragonEntity.EncounterState;
import br.com.pritenix.neoforge.registry.NeoForgeEntities;
import net.minecraft.sounds.SoundEvents;
import org.junit.jupiter.api.Test;

class CrystalDragonJobTest {
    @Test
    void theDragonWakesForASurvivalPlayerWithin24BlocksAndLiesDownWhenNoneIs() {
        TestWorld world = new TestWorld();
        world.floor(30);
        world.player.setCreative(true);
        CrystalDragonEntity dragon = world.spawn(NeoForgeEntities.CRYSTAL_DRAGON.get(), 0.5D, 64.0D, 12.5D);
        world.tick(40);
        assertEquals(EncounterState.SLEEPING, dragon.getEncounterState());

        world.player.setCreative(false);
        world.tick(1);
        assertEquals(EncounterState.WAKING, dragon.getEncounterState());
        world.tick(CrystalDragonEntity.WAKE_UP_DURATION_TICKS);
        assertEquals(EncounterState.AWAKE, dragon.getEncounterState());
        assertTrue(world.level.recordedSounds.stream().anyMatch(sound -> sound.sound() == SoundEvents.ENDER_DRAGON_GROWL));

        // z -12 is 24.5 blocks from the dragon at z 12.5, just beyond the 24-block range.
        world.player.teleportTo(0.5D, 64.0D, -12.0D);
        world.tick(1);
        assertEquals(EncounterState.LYING_DOWN, dragon.getEncounterState());
        world.tick(CrystalDragonEntity.LIE_DOWN_DURATION_TICKS);
        assertEquals(EncounterState.SLEEPING, dragon.getEncounterState());
    }
}
