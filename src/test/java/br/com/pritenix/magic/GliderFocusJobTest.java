/*
 * Checks that using the arcane glider with SLIPSTREAM_BLADE selected succeeds on the server and
 * pays that spell's mana cost. It sends the same cast-animation payload to the caster and to a
 * nearby watching player. The cast spawns a blade on the caster's right that wounds a warrior
 * ahead, and the held stack is not used up.
 */
package br.com.pritenix.magic;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import br.com.pritenix.TestWorld;
import br.com.pritenix.entity.AmethystWarriorEntity;
import br.com.pritenix.entity.SlipstreamBladeEntity;
import br.com.pritenix.neoforge.registry.NeoForgeEntities;
import br.com.pritenix.neoforge.registry.NeoForgeItems;
import br.com.pritenix.network.GliderFocusCastAnimationPayload;
import java.util.List;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;
import org.junit.jupiter.api.Test;

class GliderFocusJobTest {
    @Test
    void theHeldGliderCastsItsSelectedSpellAndShowsTheCastToTrackingPlayers() {
        TestWorld world = new TestWorld();
        // The watcher stands 10 blocks east, near enough to track the caster, so it must receive
        // the same payload.
        ServerPlayer watcher = world.server.addPlayer("Watcher", 10.5D, 64.0D, 0.5D);
        AmethystWarriorEntity mob = world.spawnStill(NeoForgeEntities.AMETHYST_WARRIOR.get(), 0.5D, 64.0D, 6.5D);
        world.tick(1);
        ItemStack focus = new ItemStack(NeoForgeItems.ARCANE_GLIDER.get());
        GliderSpellManager.setSelected(focus, GliderSpell.SLIPSTREAM_BLADE);

        assertEquals(InteractionResult.SUCCESS_SERVER, world.useInAir(focus));
        // The pool starts full at 100 and drops by exactly the spell's manaCost.
        assertEquals(100.0D - GliderSpell.SLIPSTREAM_BLADE.manaCost(), ManaManager.get(world.player).mana(), 1.0E-9D);
        GliderFocusCastAnimationPayload animation = new GliderFocusCastAnimationPayload(world.player.getId(),
                GliderSpell.SLIPSTREAM_BLADE.index(), true);
        // getLast requires the animation to be the last payload sent to each player after the
        // cast.
        assertEquals(animation, world.player.connection.sentPayloads.getLast());
        assertEquals(animation, watcher.connection.sentPayloads.getLast());
        List<SlipstreamBladeEntity> blades = List.of();
        // Polls up to ten ticks for the blade because it does not appear within the use call; if
        // none ever appears, getFirst below fails the test.
        for (int tick = 0; tick < 10 && blades.isEmpty(); tick++) {
            world.tick(1);
            blades = world.level.getEntitiesOfClass(SlipstreamBladeEntity.class, new AABB(-8, 60, -8, 8, 70, 8));
        }
        // Facing south, a right-handed caster's right hand is to the west.
        assertTrue(blades.getFirst().getX() < world.player.getX());
        // Ten more ticks give the blade time to reach the warrior 6 blocks ahead.
        world.tick(10);
        assertTrue(mob.getHealth() < mob.getMaxHealth());
        // A count of 1 shows that casting does not consume the glider.
        assertEquals(1, focus.getCount());
    }
}
