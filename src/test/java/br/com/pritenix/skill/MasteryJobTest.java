/*
 * Two JUnit tests drive fireball mastery through a TestWorld: one checks that a second wand use
 * after cycling the catalyst fails, leaves the mana unchanged, and that the cast adds one
 * experience point at level 0; the other grants experience directly and checks the level 5 and 10
 * milestones and the mana a real cast then costs.
 */
package br.com.pritenix.skill;

import static org.junit.jupiter.api.Assertions.assertEquals;

import br.com.pritenix.TestWorld;
import br.com.pritenix.magic.ManaManager;
import br.com.pritenix.magic.SelectableCatalystRegistry;
import br.com.pritenix.neoforge.registry.NeoForgeEntities;
import br.com.pritenix.neoforge.registry.NeoForgeItems;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.Test;

class MasteryJobTest {
    @Test
    void theSharedCooldownRefusesASecondCastAndMasteryGrowsWithHits() {
        TestWorld world = new TestWorld();
        world.spawnStill(NeoForgeEntities.AMETHYST_WARRIOR.get(), 0.5D, 64.0D, 5.5D);
        world.tick(1);
        ItemStack wand = new ItemStack(NeoForgeItems.ARCANE_WAND.get());
        assertEquals(InteractionResult.SUCCESS_SERVER, world.useInAir(wand));
        SelectableCatalystRegistry.heldBy(world.player).orElseThrow().cycle(wand, 1, world.player);
        assertEquals(InteractionResult.FAIL, world.player.gameMode.useItem(InteractionHand.MAIN_HAND));
        // Only one cast was paid for: the other test expects a full pool of 100 and passes 30 as
        // the fireball's base cost.
        assertEquals(70.0D, ManaManager.get(world.player).mana(), 1.0E-9D);

        world.tick(10);
        assertEquals(1, SkillProgressManager.experience(world.player, MasterySpell.FIREBALL));
        assertEquals(0, SkillModifierService.level(world.player, MasterySpell.FIREBALL));
    }

    @Test
    void milestonesLowerTheCostAndRaiseRadiusAndDamage() {
        TestWorld world = new TestWorld();
        MasterySpell spell = MasterySpell.FIREBALL;
        // One point short of the level 5 threshold, so the level reads 4 and the cost of 30 is
        // unchanged.
        SkillProgressManager.addExperience(world.player, spell, SkillProgressManager.requiredExperience(5) - 1);
        assertEquals(4, SkillModifierService.level(world.player, spell));
        assertEquals(30.0D, SkillModifierService.manaCost(world.player, spell, 30.0D), 1.0E-9D);

        SkillProgressManager.addExperience(world.player, spell, 1);
        // Level 5 is the first 10% step: 30 × 0.9 = 27, 2.5 × 1.1 = 2.75 and 8 × 1.1 = 8.8.
        assertEquals(27.0D, SkillModifierService.manaCost(world.player, spell, 30.0D), 1.0E-9D);
        assertEquals(2.75D, SkillModifierService.radiusValue(world.player, spell, 2.5D), 1.0E-9D);
        assertEquals(8.8F, SkillModifierService.damageValue(world.player, spell, 8.0F), 1.0E-5F);

        // The oversized grant is capped at the level 10 threshold, which doubles the step: 30 ×
        // 0.8 = 24, 2.5 × 1.2 = 3 and 8 × 1.2 = 9.6.
        SkillProgressManager.addExperience(world.player, spell, 10_000);
        assertEquals(SkillProgressManager.requiredExperience(10), SkillProgressManager.experience(world.player, spell));
        assertEquals(24.0D, SkillModifierService.manaCost(world.player, spell, 30.0D), 1.0E-9D);
        assertEquals(3.0D, SkillModifierService.radiusValue(world.player, spell, 2.5D), 1.0E-9D);
        assertEquals(9.6F, SkillModifierService.damageValue(world.player, spell, 8.0F), 1.0E-5F);
        world.tick(1);
        world.useInAir(new ItemStack(NeoForgeItems.ARCANE_WAND.get()));
        // The wand charges the reduced cost of 24 rather than the base 30.
        assertEquals(100.0D - 24.0D, ManaManager.get(world.player).mana(), 1.0E-9D);
    }
}
