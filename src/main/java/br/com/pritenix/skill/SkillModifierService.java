package br.com.pritenix.skill;

import net.minecraft.world.entity.player.Player;

/**
 * What mastery changes in a spell. Each milestone reached, level 5 and then level 10, takes 10% off
 * the mana cost and adds 10% to radius and damage: at level 10 a 30 mana spell costs 24 and a 2.5
 * radius reaches 3.0.
 */
public final class SkillModifierService {
    /**
     * With two milestones at most, costs never fall below 80% and radius and damage never pass
     * 120%.
     */
    private static final double STEP_PER_MILESTONE = 0.10D;

    private SkillModifierService() {
    }

    public static int level(Player player, MasterySpell spell) {
        return SkillProgressManager.level(player, spell);
    }

    public static boolean hasMilestone(Player player, MasterySpell spell, int milestone) {
        return level(player, spell) >= milestone;
    }

    public static double manaCost(Player player, MasterySpell spell, double baseCost) {
        // Level 5 brings a 30 mana cost to 27, level 10 to 24.
        return baseCost * (1.0D - STEP_PER_MILESTONE * milestones(player, spell));
    }

    public static double radiusValue(Player player, MasterySpell spell, double baseRadius) {
        return baseRadius * (1.0D + STEP_PER_MILESTONE * milestones(player, spell));
    }

    public static float damageValue(Player player, MasterySpell spell, float baseDamage) {
        // Damage 8 gives 8.8 at level 5 and 9.6 at level 10.
        return (float) (baseDamage * (1.0D + STEP_PER_MILESTONE * milestones(player, spell)));
    }

    private static int milestones(Player player, MasterySpell spell) {
        int level = level(player, spell);
        // Levels 0 to 4 give 0, 5 to 9 give 1, and 10 gives 2.
        return level >= 10 ? 2 : level >= 5 ? 1 : 0;
    }
}
