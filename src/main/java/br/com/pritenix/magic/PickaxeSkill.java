package br.com.pritenix.magic;

import br.com.pritenix.machine.TechnologyContentIds;
import br.com.pritenix.skill.MasterySpell;

import org.jspecify.annotations.Nullable;

/**
 * The pickaxe skills. They have no cast of their own: VanillaToolSkillService runs the selected
 * one when its holder breaks a block. Each is mastered under its own id.
 */
public enum PickaxeSkill implements SelectableSpell {
    /**
     * Cooldowns are in ticks: 1 second and 5 seconds.
     */
    RESONANT_EXCAVATION("resonant_excavation", 20),
    PROSPECTOR_PULSE("prospector_pulse", 100);

    private final MasterySpell masterySpell;

    PickaxeSkill(String path, int cooldownTicks) {
        // Each constant registers once as it is created, with the translation key
        // skill.arcane_realms. followed by the path.
        this.masterySpell = MasterySpell.register(TechnologyContentIds.id(path), "skill.arcane_realms." + path,
                cooldownTicks);
    }

    @Override
    public String translationKey() {
        return masterySpell.translationKey();
    }

    @Override
    public int index() {
        // The ordinal is the index stored on stacks, so reordering the constants changes which
        // skill saved stacks select.
        return ordinal();
    }

    @Override
    public MasterySpell masterySpell() {
        return masterySpell;
    }

    /**
     * The pickaxe skill mastered under the spell, or null when it is none of them.
     */
    public static @Nullable PickaxeSkill byMastery(MasterySpell spell) {
        for (PickaxeSkill skill : values()) {
            // Compared by identity against the instance each constant registered.
            if (skill.masterySpell == spell) {
                return skill;
            }
        }
        return null;
    }
}
