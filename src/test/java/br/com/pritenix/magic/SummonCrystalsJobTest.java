/*
 * Runs the crystal bracelet ritual, which is refused and costs no mana when there is no amethyst
 * shard. With shards it takes one shard and 42 mana, summons a player-allied crystal 40 ticks
 * later and grants one mastery experience. That summon is gone within 900 more ticks. At milestone
 * 10 a cast summons two allied crystals that last exactly 1200 ticks.
 */
package br.com.pritenix.magic;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import br.com.pritenix.TestWorld;
import br.com.pritenix.entity.AmethystSummon;
import br.com.pritenix.neoforge.registry.NeoForgeItems;
import br.com.pritenix.skill.MasterySpell;
import br.com.pritenix.skill.SkillProgressManager;
import java.util.List;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.AABB;
import org.junit.jupiter.api.Test;

class SummonCrystalsJobTest {
    @Test
    void theRitualTakesAShardAndManaThenSummonsBoundCrystalsThatExpire() {
        TestWorld world = new TestWorld();
        ItemStack bracelet = new ItemStack(NeoForgeItems.CRYSTAL_BRACELET.get());
        world.tick(1);
        // No shard is carried, so the use fails and the pool stays at 100.
        assertEquals(InteractionResult.FAIL, world.useInAir(bracelet));
        assertEquals(100.0D, ManaManager.get(world.player).mana(), 1.0E-9D);

        // Two shards go into slot 5 so that the one left behind shows exactly one was taken.
        world.player.getInventory().setItem(5, new ItemStack(Items.AMETHYST_SHARD, 2));
        assertEquals(InteractionResult.SUCCESS_SERVER, world.useInAir(bracelet));
        assertEquals(1, world.player.getInventory().getItem(5).getCount());
        assertEquals(100.0D - 42.0D, ManaManager.get(world.player).mana(), 1.0E-9D);
        // Nothing exists after 39 ticks; the summon appears on the 40th.
        world.tick(39);
        assertEquals(List.of(), summons(world));
        world.tick(1);
        List<AmethystSummon> summoned = summons(world);
        assertEquals(1, summoned.size());
        // Player-allied: it spares every player, not only its summoner.
        assertTrue(summoned.get(0).isAlliedTo(world.server.addPlayer("Other", 4.5D, 64.0D, 4.5D)));
        // Exactly one experience point is counted when the summon completes.
        assertEquals(1, SkillProgressManager.experience(world.player, MasterySpell.SUMMON_CRYSTALS));
        world.tick(900);
        assertTrue(summoned.get(0).isRemoved());

        // Raises the mastery to milestone 10 before the second cast.
        SkillProgressManager.addExperience(world.player, MasterySpell.SUMMON_CRYSTALS, SkillProgressManager.requiredExperience(10));
        world.useInAir(bracelet);
        world.tick(40);
        assertEquals(2, summons(world).size());
        // Bound to the one caster, the pair are allies.
        assertTrue(summons(world).get(0).isAlliedTo(summons(world).get(1)));
        // Both crystals live through 1199 ticks after spawning and are gone on the 1200th.
        world.tick(1199);
        assertEquals(2, summons(world).size());
        world.tick(1);
        assertEquals(List.of(), summons(world));
    }

    private static List<AmethystSummon> summons(TestWorld world) {
        // Searches 16 blocks around the origin between y 56 and 72.
        return world.level.getEntitiesOfClass(AmethystSummon.class, new AABB(-16, 56, -16, 16, 72, 16));
    }
}
