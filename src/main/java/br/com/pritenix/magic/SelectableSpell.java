/*
 * A spell entry in a catalyst's list, with its translation key, position and optional mastery; its
 * cooldown is zero without a mastery.
 */
package br.com.pritenix.magic;

import br.com.pritenix.skill.MasterySpell;

import org.jspecify.annotations.Nullable;

public interface SelectableSpell {
    String translationKey();

    int index();

    @Nullable MasterySpell masterySpell();

    default int cooldownTicks() {
        MasterySpell spell = masterySpell();
        return spell == null ? 0 : spell.cooldownTicks();
    }
}
