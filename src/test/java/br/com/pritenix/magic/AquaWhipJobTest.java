/*
 * Casts Aqua Whip from a wand and reads the damage done to crawlers around the caster, both before
 * and after the spell's milestone 10. steadyCrawler spawns still crawlers with full knockback
 * resistance, so the hits do not push them out of the sweep.
 */
package br.com.pritenix.magic;

import static org.junit.jupiter.api.Assertions.assertEquals;

import br.com.pritenix.TestWorld;
import br.com.pritenix.entity.AmethystCrawlerEntity;
import br.com.pritenix.item.ArcaneWandItem;
import br.com.pritenix.neoforge.registry.NeoForgeEntities;
import br.com.pritenix.neoforge.registry.NeoForgeItems;
import br.com.pritenix.skill.MasterySpell;
import br.com.pritenix.skill.SkillProgressManager;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.Test;

class AquaWhipJobTest {
    @Test
    void theWhipSweepsAroundTheCasterAndStrikesEachMobOncePerPass() {
        TestWorld world = new TestWorld();
        AmethystCrawlerEntity east = steadyCrawler(world, 3.5D, 0.5D);
        AmethystCrawlerEntity west = steadyCrawler(world, -2.5D, 0.5D);
        ItemStack wand = new ItemStack(NeoForgeItems.ARCANE_WAND.get());
        SpellSelectionStorage.setSelectedIndex(wand, WandSpell.AQUA_WHIP.index());
        world.tick(1);

        world.useInAir(wand);
        world.tick(16);
        // The crawlers 3 blocks east and west each lose 5 of their 16 health, one hit apiece over
        // 16 ticks.
        assertEquals(16.0F - 5.0F, east.getHealth(), 1.0E-4F);
        assertEquals(16.0F - 5.0F, west.getHealth(), 1.0E-4F);

        // Milestone 10 adds the reverse tide: a second pass at half damage.
        SkillProgressManager.addExperience(world.player, MasterySpell.AQUA_WHIP, SkillProgressManager.requiredExperience(10));
        world.tick(20);
        AmethystCrawlerEntity north = steadyCrawler(world, 0.5D, 4.3D);
        world.tick(1);
        world.useInAir(wand);
        world.tick(32);
        // The north crawler takes 6 on the first pass and 3 on the reverse pass, ending at 16 - 6
        // - 3 = 7. Afterwards the catalyst the player holds is the wand's.
        assertEquals(16.0F - 6.0F - 3.0F, north.getHealth(), 1.0E-4F);
        assertEquals(ArcaneWandItem.CATALYST, SelectableCatalystRegistry.heldBy(world.player).orElseThrow());
    }

    private static AmethystCrawlerEntity steadyCrawler(TestWorld world, double x, double z) {
        AmethystCrawlerEntity crawler = world.spawnStill(NeoForgeEntities.AMETHYST_CRAWLER.get(), x, 64.0D, z);
        crawler.getAttribute(Attributes.KNOCKBACK_RESISTANCE).setBaseValue(1.0D);
        return crawler;
    }
}
