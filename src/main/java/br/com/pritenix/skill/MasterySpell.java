package br.com.pritenix.skill;

import br.com.pritenix.machine.TechnologyContentIds;
import br.com.pritenix.magic.AquaWhipSpell;
import br.com.pritenix.magic.EarthShakerSpell;
import br.com.pritenix.magic.FireballSpell;
import br.com.pritenix.magic.SummonCrystalsSpell;

import java.util.HashSet;
import java.util.Objects;
import java.util.Set;

import net.minecraft.resources.Identifier;

/**
 * A spell or skill whose use is mastered: the id its experience is stored under, its name and the
 * shared cast cooldown it starts. A class rather than an enum, so other content (the mana drill)
 * can register its own.
 */
public final class MasterySpell {
    /**
     * Grows only and is guarded by the class lock through the synchronized register.
     */
    private static final Set<Identifier> REGISTERED = new HashSet<>();

    /**
     * These constants register when the class initialises, so any later register call with one of
     * their ids throws.
     */
    public static final MasterySpell FIREBALL = register(id("fireball"), "spell.arcane_realms.fireball",
            FireballSpell.COOLDOWN_TICKS);
    public static final MasterySpell AQUA_WHIP = register(id("aqua_whip"), "spell.arcane_realms.aqua_whip",
            AquaWhipSpell.COOLDOWN_TICKS);
    public static final MasterySpell EARTH_SHAKER = register(id("earth_shaker"), "spell.arcane_realms.earth_shaker",
            EarthShakerSpell.COOLDOWN_TICKS);
    public static final MasterySpell SUMMON_CRYSTALS = register(id("summon_crystals"),
            "spell.arcane_realms.summon_crystals", SummonCrystalsSpell.COOLDOWN_TICKS);
    /**
     * 20 ticks, one second at the normal tick rate.
     */
    public static final MasterySpell LIGHT_BEAM = register(id("light_beam"), "spell.arcane_realms.light_beam", 20);
    /**
     * The glider spells cool down for as long as each cast runs (GliderSpell's duration), so the
     * next cast can start when the last one ends.
     */
    public static final MasterySpell SLIPSTREAM_BLADE = register(id("slipstream_blade"),
            "spell.arcane_realms.slipstream_blade", 12);
    public static final MasterySpell COMET_DRIVE = register(id("comet_drive"), "spell.arcane_realms.comet_drive", 26);
    public static final MasterySpell RUPTURE_CONSTELLATION = register(id("rupture_constellation"),
            "spell.arcane_realms.rupture_constellation", 22);

    private final Identifier id;
    private final String translationKey;
    private final int cooldownTicks;

    private MasterySpell(Identifier id, String translationKey, int cooldownTicks) {
        this.id = id;
        this.translationKey = translationKey;
        this.cooldownTicks = cooldownTicks;
    }

    /**
     * Each id can be registered once, since experience is stored under it.
     */
    public static synchronized MasterySpell register(Identifier id, String translationKey, int cooldownTicks) {
        // Checked before the set sees it, so null never enters REGISTERED.
        Objects.requireNonNull(id, "id");
        // A second registration of the same id throws instead of returning a second instance, so
        // two spells never share stored experience.
        if (!REGISTERED.add(id)) {
            throw new IllegalStateException("Duplicate mastery spell id: " + id);
        }
        // Negative cooldowns become 0; -5 gives 0 and 12 stays 12.
        return new MasterySpell(id, Objects.requireNonNull(translationKey, "translationKey"), Math.max(0, cooldownTicks));
    }

    public Identifier id() {
        return id;
    }

    public String translationKey() {
        return translationKey;
    }

    public int cooldownTicks() {
        return cooldownTicks;
    }

    @Override
    public String toString() {
        // The id alone, so two instances with one id would print alike; register keeps ids unique.
        return id.toString();
    }

    private static Identifier id(String path) {
        return TechnologyContentIds.id(path);
    }
}
