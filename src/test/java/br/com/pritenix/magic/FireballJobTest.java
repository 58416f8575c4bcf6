/*
 * Drives a wand-cast fireball through a TestWorld and checks its direct hit, splash damage and
 * burning, plus the delayed remnant blast once the FIREBALL mastery reaches milestone 10. Each
 * test spawns stationary targets and ticks once before the cast. It fires with useInAir, finds the
 * projectile with the fireball helper, then advances ticks and reads health and fire ticks.
 */
package br.com.pritenix.magic;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import br.com.pritenix.TestWorld;
import br.com.pritenix.entity.AmethystCrawlerEntity;
import br.com.pritenix.entity.AmethystWarriorEntity;
import br.com.pritenix.entity.ArcaneFireballProjectileEntity;
import br.com.pritenix.neoforge.registry.NeoForgeEntities;
import br.com.pritenix.neoforge.registry.NeoForgeItems;
import br.com.pritenix.skill.MasterySpell;
import br.com.pritenix.skill.SkillProgressManager;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;
import org.junit.jupiter.api.Test;

class FireballJobTest {
    @Test
    void theFireballHitsForDirectAndSplashDamageAndSetsFire() {
        TestWorld world = new TestWorld();
        // struck stands in the fireball's path and takes the direct hit; beside stands 1.5 blocks
        // to the side on x and can only take splash.
        AmethystWarriorEntity struck = world.spawnStill(NeoForgeEntities.AMETHYST_WARRIOR.get(), 0.5D, 64.0D, 6.5D);
        AmethystWarriorEntity beside = world.spawnStill(NeoForgeEntities.AMETHYST_WARRIOR.get(), 2.0D, 64.0D, 6.5D);
        world.tick(1);

        world.useInAir(new ItemStack(NeoForgeItems.ARCANE_WAND.get()));
        ArcaneFireballProjectileEntity fireball = fireball(world);
        // Eight ticks cover the flight and the impact, so the projectile is already removed when
        // the asserts run.
        world.tick(8);

        assertTrue(fireball.isRemoved());
        // The struck warrior's total loss is exactly 8 from its 30, so splash does not stack on
        // top of the direct hit.
        assertEquals(30.0F - 8.0F, struck.getHealth(), 1.0E-4F);
        assertTrue(struck.getRemainingFireTicks() > 0);
        // The neighbour loses more than nothing but at most 4.
        assertTrue(beside.getHealth() < 30.0F && beside.getHealth() >= 30.0F - 4.0F);
        assertTrue(beside.getRemainingFireTicks() > 0);
    }

    @Test
    void atMilestoneTenTheRemnantExplodesEightTicksAfterTheImpact() {
        TestWorld world = new TestWorld();
        // Grants the experience that requiredExperience(10) returns, starting from none, so the
        // mastery stands at milestone 10.
        SkillProgressManager.addExperience(world.player, MasterySpell.FIREBALL, SkillProgressManager.requiredExperience(10));
        world.spawnStill(NeoForgeEntities.AMETHYST_WARRIOR.get(), 0.5D, 64.0D, 6.5D);
        world.tick(1);
        world.useInAir(new ItemStack(NeoForgeItems.ARCANE_WAND.get()));
        ArcaneFireballProjectileEntity fireball = fireball(world);
        // Ticking one step at a time stops on the impact tick, so the counts below are measured
        // from the removal.
        while (!fireball.isRemoved()) {
            world.tick(1);
        }

        // The crawler arrives at the impact point only after the fireball is gone, so only the
        // remnant can hurt it.
        AmethystCrawlerEntity latecomer = world.spawnStill(NeoForgeEntities.AMETHYST_CRAWLER.get(),
                fireball.getX(), 64.0D, fireball.getZ());
        // It stays untouched for seven ticks and is burned and damaged on the eighth.
        world.tick(7);
        assertEquals(latecomer.getMaxHealth(), latecomer.getHealth());
        world.tick(1);
        assertTrue(latecomer.getHealth() < latecomer.getMaxHealth());
        assertTrue(latecomer.getRemainingFireTicks() > 0);
    }

    private static ArcaneFireballProjectileEntity fireball(TestWorld world) {
        // Searches a box 10 blocks around the origin between y 60 and 70, takes the first match,
        // and throws if there is none.
        return world.level.getEntitiesOfClass(ArcaneFireballProjectileEntity.class, new AABB(-10, 60, -10, 10, 70, 10)).get(0);
    }
}
