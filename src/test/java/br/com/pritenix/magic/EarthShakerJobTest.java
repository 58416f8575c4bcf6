/*
 * Casts Earth Shaker, first with the caster in the air and then on the ground, and checks the mana
 * cost and which crawlers the ring damages.
 */
package br.com.pritenix.magic;

import static org.junit.jupiter.api.Assertions.assertEquals;

import br.com.pritenix.TestWorld;
import br.com.pritenix.entity.AmethystCrawlerEntity;
import br.com.pritenix.neoforge.registry.NeoForgeEntities;
import br.com.pritenix.neoforge.registry.NeoForgeItems;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.Test;

class EarthShakerJobTest {
    @Test
    void theShakerNeedsSolidGroundAndItsRingHitsGroundedMobsInRange() {
        TestWorld world = new TestWorld();
        AmethystCrawlerEntity near = world.spawnStill(NeoForgeEntities.AMETHYST_CRAWLER.get(), 3.5D, 64.0D, 0.5D);
        AmethystCrawlerEntity far = world.spawnStill(NeoForgeEntities.AMETHYST_CRAWLER.get(), 0.5D, 64.0D, 7.5D);
        AmethystCrawlerEntity hovering = world.spawnStill(NeoForgeEntities.AMETHYST_CRAWLER.get(), -2.5D, 64.6D, 0.5D);
        hovering.setNoGravity(true);
        ItemStack wand = new ItemStack(NeoForgeItems.ARCANE_WAND.get());
        SpellSelectionStorage.setSelectedIndex(wand, WandSpell.EARTH_SHAKER.index());

        world.player.setPos(0.5D, 70.0D, 0.5D);
        world.tick(1);
        // At y 70 the cast fails and the 100 mana is untouched.
        assertEquals(InteractionResult.FAIL, world.useInAir(wand));
        assertEquals(100.0D, ManaManager.get(world.player).mana(), 1.0E-9D);

        // After 40 ticks the player has landed, and the cast succeeds for 38 mana. 21 ticks later
        // only the crawler 3 blocks away has lost 6 health. The one 7 blocks away and the
        // gravity-free one at y 64.6 stay at 16.
        world.tick(40);
        assertEquals(InteractionResult.SUCCESS_SERVER, world.useInAir(wand));
        assertEquals(100.0D - 38.0D, ManaManager.get(world.player).mana(), 1.0E-9D);
        world.tick(21);
        assertEquals(16.0F - 6.0F, near.getHealth(), 1.0E-4F);
        assertEquals(16.0F, far.getHealth());
        assertEquals(16.0F, hovering.getHealth());
    }
}
