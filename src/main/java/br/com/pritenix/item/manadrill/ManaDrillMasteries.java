/*
 * Registers the Mana Drill's two mastery spells as static fields through MasterySpell.register.
 * Calling initialize loads the class, which runs both registrations.
 */
package br.com.pritenix.item.manadrill;

import br.com.pritenix.machine.TechnologyContentIds;
import br.com.pritenix.skill.MasterySpell;

import net.minecraft.resources.Identifier;

public final class ManaDrillMasteries {
    public static final MasterySpell CHANNELED_DRILLING = MasterySpell.register(
            id("channeled_drilling"),
            "skill.arcane_realms.channeled_drilling",
            0);

    public static final MasterySpell RESONANCE_CATACLYSM = MasterySpell.register(
            id("resonance_cataclysm"),
            "skill.arcane_realms.resonance_cataclysm",
            700);

    private ManaDrillMasteries() {
    }

    /**
     * The empty body only forces class loading. The two static MasterySpell.register calls run the
     * first time any member is touched.
     */
    public static void initialize() {
        // Static registration side effect.
    }

    private static Identifier id(String path) {
        return TechnologyContentIds.id(path);
    }
}
