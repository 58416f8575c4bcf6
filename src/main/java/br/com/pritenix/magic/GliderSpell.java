/*
 * Defines the glider spells, each with its translation key, linked mastery spell, mana cost and
 * cast length in ticks. Cooldown comes from the MasterySpell. The index is the ordinal and is what
 * GliderSpellManager stores on the item, so reordering the constants changes which spell saved
 * items select.
 */
package br.com.pritenix.magic;

import br.com.pritenix.skill.MasterySpell;

public enum GliderSpell implements SelectableSpell {
    SLIPSTREAM_BLADE("spell.arcane_realms.slipstream_blade", MasterySpell.SLIPSTREAM_BLADE, 18.0D, 12),
    COMET_DRIVE("spell.arcane_realms.comet_drive", MasterySpell.COMET_DRIVE, 34.0D, 26),
    RUPTURE_CONSTELLATION("spell.arcane_realms.rupture_constellation", MasterySpell.RUPTURE_CONSTELLATION, 30.0D, 22);

    /**
     * Cached so that each lookup does not copy the values() array.
     */
    private static final GliderSpell[] VALUES = values();

    private final String translationKey;
    private final MasterySpell masterySpell;
    private final double manaCost;
    private final int durationTicks;

    GliderSpell(String translationKey, MasterySpell masterySpell, double manaCost, int durationTicks) {
        this.translationKey = translationKey;
        this.masterySpell = masterySpell;
        this.manaCost = manaCost;
        this.durationTicks = durationTicks;
    }

    @Override
    public String translationKey() {
        return translationKey;
    }

    @Override
    public MasterySpell masterySpell() {
        return masterySpell;
    }

    @Override
    public int index() {
        return ordinal();
    }

    public double manaCost() {
        return manaCost;
    }

    public int cooldownTicks() {
        return masterySpell.cooldownTicks();
    }

    public int durationTicks() {
        return durationTicks;
    }

    /**
     * Only the sign matters: a negative direction steps back one, and zero or a positive direction
     * steps forward one.
     */
    public GliderSpell cycle(int direction) {
        return fromIndex(index() + (direction < 0 ? -1 : 1));
    }

    public static int count() {
        return VALUES.length;
    }

    /**
     * floorMod wraps in both directions. With three spells, -1 maps to RUPTURE_CONSTELLATION and 3
     * maps to SLIPSTREAM_BLADE.
     */
    public static GliderSpell fromIndex(int index) {
        return VALUES[Math.floorMod(index, VALUES.length)];
    }
}
