package br.com.pritenix.recipe;

import static org.junit.jupiter.api.Assertions.assertTrue;

import br.com.pritenix.TestWorld;
import java.util.List;
import org.junit.jupiter.api.Test;

class MachineRecipeSyncTest {
    @Test
    void aDatapackSyncSendsTheMachineRecipesToThePlayer() {
        TestWorld world = new TestWorld();
        assertTrue(world.server.syncDatapack(world.player).getRecipeTypesToSend().containsAll(
                List.of(MachineRecipes.CRUSHING.get(), MachineRecipes.ENERGIZING.get(), MachineRecipes.CRYSTAL_GROWING.get())));
    }
}
