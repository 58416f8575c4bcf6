package br.com.pritenix.dungeon;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;

import br.com.pritenix.TestWorld;
import br.com.pritenix.entity.SnowWitchEntity;
import br.com.pritenix.neoforge.registry.NeoForgeEntities;
import net.minecraft.server.level.ServerPlayer;
import org.junit.jupiter.api.Test;

class LairEncounterJobTest {
    @Test
    void aTaggedWitchNearPlayersAwakensScaledToThePartyAndTheLairKeepsItsStateAcrossASaveAndLoad() {
        TestWorld world = new TestWorld();
        ServerPlayer second = world.server.addPlayer("Second", 2.5D, 64.0D, 0.5D);
        SnowWitchEntity witch = world.spawnStill(NeoForgeEntities.SNOW_WITCH.get(), 0.5D, 64.0D, 5.5D);
        witch.addTag(IceWitchLairManager.GENERATED_BOSS_TAG);

        world.tick(20);
        // Two survival players inside the lair: 200 × 1.45.
        assertEquals(290.0F, witch.getMaxHealth());
        assertEquals(290.0F, witch.getHealth());
        assertEquals("message.arcane_realms.ice_witch_lair.awakened", second.receivedMessages.getLast().getString());
        IceWitchLairPersistentState state = world.level.getDataStorage().get(IceWitchLairPersistentState.TYPE);
        IceWitchLairInstance instance = state.instances.getFirst();
        assertEquals(IceWitchLairInstance.Phase.ACTIVE, instance.phase);

        world.level.getDataStorage().saveAll();
        world.level.getDataStorage().reload();
        IceWitchLairPersistentState loaded = world.level.getDataStorage().get(IceWitchLairPersistentState.TYPE);
        assertNotSame(state, loaded);
        IceWitchLairInstance reloaded = loaded.instances.getFirst();
        assertEquals(instance.id, reloaded.id);
        assertEquals(instance.anchor, reloaded.anchor);
        assertEquals(IceWitchLairInstance.Phase.ACTIVE, reloaded.phase);
        assertEquals(2, reloaded.partySize);
        assertEquals(witch.getUUID(), reloaded.bossUuid);

        // The loaded lair is already active, so finding its witch again does not wake (and heal) her a second time.
        witch.hurtServer(world.level, world.level.damageSources().playerAttack(world.player), 50.0F);
        world.tick(20);
        assertEquals(240.0F, witch.getHealth());
        assertEquals(1, loaded.instances.size());
    }
}
