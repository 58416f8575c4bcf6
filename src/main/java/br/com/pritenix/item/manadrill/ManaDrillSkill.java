/*
 * Defines the four drill skills a player can select, each with a stored selection index,
 * translation key, optional mastery spell and cooldown. The first two reuse the pickaxe skills'
 * keys, masteries and cooldowns. Selection indexes run 1 to 4, while cycle and atVisibleIndex work
 * on ordinals 0 to 3 and wrap around at both ends.
 */
package br.com.pritenix.item.manadrill;

import br.com.pritenix.magic.PickaxeSkill;
import br.com.pritenix.magic.SelectableSpell;
import br.com.pritenix.skill.MasterySpell;

import org.jspecify.annotations.Nullable;

public enum ManaDrillSkill implements SelectableSpell {
    RESONANT_EXCAVATION(1, PickaxeSkill.RESONANT_EXCAVATION.translationKey(),
            PickaxeSkill.RESONANT_EXCAVATION.masterySpell(),
            0),
    PROSPECTOR_PULSE(2, PickaxeSkill.PROSPECTOR_PULSE.translationKey(),
            PickaxeSkill.PROSPECTOR_PULSE.masterySpell(),
            PickaxeSkill.PROSPECTOR_PULSE.cooldownTicks()),
    CHANNELED_DRILLING(3, "skill.arcane_realms.channeled_drilling", ManaDrillMasteries.CHANNELED_DRILLING, 0),
    RESONANCE_CATACLYSM(4, "skill.arcane_realms.resonance_cataclysm", ManaDrillMasteries.RESONANCE_CATACLYSM, 700);

    /**
     * Cached once because values() returns a fresh array on every call.
     */
    private static final ManaDrillSkill[] VALUES = values();

    private final int selectionIndex;
    private final String translationKey;
    private final @Nullable MasterySpell masterySpell;
    private final int cooldownTicks;

    ManaDrillSkill(int selectionIndex, String translationKey, @Nullable MasterySpell masterySpell, int cooldownTicks) {
        this.selectionIndex = selectionIndex;
        this.translationKey = translationKey;
        this.masterySpell = masterySpell;
        this.cooldownTicks = cooldownTicks;
    }

    @Override
    public String translationKey() {
        return translationKey;
    }

    @Override
    public int index() {
        return selectionIndex;
    }

    @Override
    public @Nullable MasterySpell masterySpell() {
        return masterySpell;
    }

    @Override
    public int cooldownTicks() {
        return cooldownTicks;
    }

    public ManaDrillSkill cycle(int direction) {
        int delta = direction < 0 ? -1 : 1;
        // floorMod wraps both ways: RESONANCE_CATACLYSM.cycle(1) gives RESONANT_EXCAVATION and
        // RESONANT_EXCAVATION.cycle(-1) gives RESONANCE_CATACLYSM; any negative direction counts
        // as -1.
        return VALUES[Math.floorMod(ordinal() + delta, VALUES.length)];
    }

    public static int count() {
        return VALUES.length;
    }

    public static ManaDrillSkill atVisibleIndex(int visibleIndex) {
        // Any integer maps to a skill, e.g. -1 gives RESONANCE_CATACLYSM and 5 gives
        // PROSPECTOR_PULSE.
        return VALUES[Math.floorMod(visibleIndex, VALUES.length)];
    }

    public static ManaDrillSkill fromSelectionIndex(int selectionIndex) {
        for (ManaDrillSkill skill : VALUES) {
            if (skill.selectionIndex == selectionIndex) {
                return skill;
            }
        }
        // Unknown indexes, including 0, fall back to Resonant Excavation.
        return RESONANT_EXCAVATION;
    }
}
