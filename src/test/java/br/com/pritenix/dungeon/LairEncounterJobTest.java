/*
 * Checks that a tagged snow witch wakes when players are near and is scaled to the party, and that
 * the lair's saved state survives a server restart. After waking, the witch is damaged, the level
 * is saved, and a new server is started from that save with the same two players. The reloaded
 * lair must keep its id, anchor, phase, party size and bound boss. It must not wake the witch
 * again, and it must replace her with a new witch once she disappears without dying.
 */
package br.com.pritenix.dungeon;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import br.com.pritenix.TestWorld;
import br.com.pritenix.entity.SnowWitchEntity;
import br.com.pritenix.neoforge.registry.NeoForgeEntities;
import java.util.List;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import org.junit.jupiter.api.Test;
import standin.StandInHost;

class LairEncounterJobTest {
    @Test
    void aTaggedWitchNearPlayersAwakensScaledToThePartyAndTheLairKeepsItsStateAcrossARestart() {
        TestWorld world = new TestWorld();
        // A second survival player stands 2 blocks from the first, so the party that wakes the
        // witch is 2 strong.
        ServerPlayer second = world.server.addPlayer("Second", 2.5D, 64.0D, 0.5D);
        SnowWitchEntity witch = world.spawnStill(NeoForgeEntities.SNOW_WITCH.get(), 0.5D, 64.0D, 5.5D);
        witch.addTag(IceWitchLairManager.GENERATED_BOSS_TAG);

        // Twenty ticks let the lair manager find the tagged witch and wake her.
        world.tick(20);
        // Two survival players inside the lair: 200 × 1.45.
        assertEquals(290.0F, witch.getMaxHealth());
        assertEquals(290.0F, witch.getHealth());
        assertEquals("message.arcane_realms.ice_witch_lair.awakened", second.receivedMessages.getLast().getString());
        // The woken lair is the first instance in the level's persistent lair state, and it is now
        // ACTIVE.
        IceWitchLairPersistentState state = world.level.getDataStorage().get(IceWitchLairPersistentState.TYPE);
        IceWitchLairInstance instance = state.instances.getFirst();
        assertEquals(IceWitchLairInstance.Phase.ACTIVE, instance.phase);
        // Fifty damage takes her from 290 to 240, which the check after the restart relies on.
        witch.hurtServer(world.level, world.level.damageSources().playerAttack(world.player), 50.0F);

        // The level is saved and a new server is started from that save, so every field below is
        // read back from saved data.
        MinecraftServer restarted = StandInHost.restart(StandInHost.save(world.level));
        ServerLevel level = restarted.overworld();
        ServerPlayer player = restarted.addPlayer("Tester", 0.5D, 64.0D, 0.5D);
        // Both players are added again at the same places, so the reloaded party stays at 2.
        restarted.addPlayer("Second", 2.5D, 64.0D, 0.5D);
        IceWitchLairPersistentState loaded = level.getDataStorage().get(IceWitchLairPersistentState.TYPE);
        IceWitchLairInstance reloaded = loaded.instances.getFirst();
        assertEquals(instance.id, reloaded.id);
        assertEquals(instance.anchor, reloaded.anchor);
        assertEquals(IceWitchLairInstance.Phase.ACTIVE, reloaded.phase);
        assertEquals(2, reloaded.partySize);
        assertEquals(witch.getUUID(), reloaded.bossUuid);

        // The loaded lair is already active, so finding its witch again does not wake (and heal) her a second time.
        SnowWitchEntity loadedWitch = (SnowWitchEntity) level.getEntity(witch.getUUID());
        // Twenty ticks on the restarted server give the manager time to find her again. The checks
        // below show that she neither wakes nor heals a second time.
        for (int tick = 0; tick < 20; tick++) {
            restarted.tickServer();
        }
        assertEquals(290.0F, loadedWitch.getMaxHealth());
        assertEquals(240.0F, loadedWitch.getHealth());
        // The first player receives no messages, so no second awakening notice is sent.
        assertEquals(List.of(), player.receivedMessages);
        assertEquals(1, loaded.instances.size());

        // A bound witch that leaves the loaded lair without dying is replaced after the countdown.
        loadedWitch.discard();
        // The loop runs 41 ticks, from 0 through 40 inclusive, which covers the replacement
        // countdown.
        for (int tick = 0; tick <= 40; tick++) {
            restarted.tickServer();
        }
        // The lair's boss UUID now leads to a live snow witch that differs from the original, so a
        // new witch was spawned and bound.
        assertInstanceOf(SnowWitchEntity.class, level.getEntity(reloaded.bossUuid));
        assertNotEquals(witch.getUUID(), reloaded.bossUuid);
    }
}
