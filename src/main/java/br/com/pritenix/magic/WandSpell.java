package br.com.pritenix.magic;

import br.com.pritenix.skill.MasterySpell;

import java.util.function.Predicate;

import net.minecraft.server.level.ServerPlayer;

/**
 * The player spells cast through a catalyst item, each with the server cast it runs. The index is
 * the declaration order and is stored on the item, so reordering changes saved selections.
 */
public enum WandSpell implements SelectableSpell {
    /**
     * The index stored on items is the ordinal, so a new spell must go after SUMMON_CRYSTALS.
     * Inserting it earlier shifts every saved selection.
     */
    FIREBALL("spell.arcane_realms.fireball", MasterySpell.FIREBALL, FireballSpell::cast),
    AQUA_WHIP("spell.arcane_realms.aqua_whip", MasterySpell.AQUA_WHIP, AquaWhipSpell::cast),
    EARTH_SHAKER("spell.arcane_realms.earth_shaker", MasterySpell.EARTH_SHAKER, EarthShakerSpell::cast),
    SUMMON_CRYSTALS("spell.arcane_realms.summon_crystals", MasterySpell.SUMMON_CRYSTALS, SummonCrystalsSpell::cast);

    private final String translationKey;
    private final MasterySpell masterySpell;
    private final Predicate<ServerPlayer> cast;

    WandSpell(String translationKey, MasterySpell masterySpell, Predicate<ServerPlayer> cast) {
        this.translationKey = translationKey;
        this.masterySpell = masterySpell;
        this.cast = cast;
    }

    @Override
    public String translationKey() {
        return translationKey;
    }

    @Override
    public int index() {
        return ordinal();
    }

    @Override
    public MasterySpell masterySpell() {
        return masterySpell;
    }

    /**
     * Runs the spell for the caster; false when it was refused (cooldown, mana, ground or
     * reagent), in which case nothing was spent.
     */
    public boolean cast(ServerPlayer caster) {
        // Returns the spell's own predicate result unchanged and adds no checks of its own.
        return cast.test(caster);
    }
}
