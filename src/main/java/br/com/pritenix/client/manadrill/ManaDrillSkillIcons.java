/*
 * Registers the mana drill's skill icons and mastery stat rows with shared client UI registries,
 * and is run from client setup. Each stat supplier reads the player's mastery level each time it
 * is called, so the values follow current progression. The two draw methods paint small pixel
 * icons from filled rectangles in three colours, switching to brighter shades when active is true.
 */
package br.com.pritenix.client.manadrill;

import br.com.pritenix.client.SpellIconRenderer;
import br.com.pritenix.client.SpellMasteryScreen;
import br.com.pritenix.item.manadrill.ManaDrillMasteries;
import br.com.pritenix.item.manadrill.ManaDrillSkill;
import br.com.pritenix.item.manadrill.ManaDrillTuning;
import br.com.pritenix.skill.SkillModifierService;

import java.util.List;

import net.minecraft.client.gui.GuiGraphicsExtractor;

final class ManaDrillSkillIcons {
    private ManaDrillSkillIcons() {
    }

    static void register() {
        // Icons are keyed by each skill's translation key.
        SpellIconRenderer.registerIcon(ManaDrillSkill.CHANNELED_DRILLING.translationKey(), ManaDrillSkillIcons::drawChanneledDrilling);
        SpellIconRenderer.registerIcon(ManaDrillSkill.RESONANCE_CATACLYSM.translationKey(), ManaDrillSkillIcons::drawResonanceCataclysm);
        SpellMasteryScreen.registerStats(ManaDrillMasteries.CHANNELED_DRILLING, player -> {
            int level = SkillModifierService.level(player, ManaDrillMasteries.CHANNELED_DRILLING);
            // The mana_per_block row repeats the base 3.0 that is passed to manaCost, so changing
            // one means changing the other.
            return List.of(
                    new SpellMasteryScreen.MasteryStat("range", 5.5D, ManaDrillTuning.channelRange(level)),
                    new SpellMasteryScreen.MasteryStat("drilling_interval", 5.0D, ManaDrillTuning.channelIntervalTicks(level)),
                    new SpellMasteryScreen.MasteryStat("mana_per_block", 3.0D,
                            SkillModifierService.manaCost(player, ManaDrillMasteries.CHANNELED_DRILLING, 3.0D)));
        });
        SpellMasteryScreen.registerStats(ManaDrillMasteries.RESONANCE_CATACLYSM, player -> {
            int level = SkillModifierService.level(player, ManaDrillMasteries.RESONANCE_CATACLYSM);
            // The damage and mana rows likewise repeat their bases, 18.0 and 72.0. The speed base
            // is a float literal widened to double.
            return List.of(
                    new SpellMasteryScreen.MasteryStat("damage", 18.0D,
                            SkillModifierService.damageValue(player, ManaDrillMasteries.RESONANCE_CATACLYSM, 18.0F)),
                    new SpellMasteryScreen.MasteryStat("radius", 8.0D, ManaDrillTuning.cataclysmRadius(level)),
                    new SpellMasteryScreen.MasteryStat("speed", 3.15F, ManaDrillTuning.cataclysmProjectileSpeed(level)),
                    new SpellMasteryScreen.MasteryStat("mana", 72.0D,
                            SkillModifierService.manaCost(player, ManaDrillMasteries.RESONANCE_CATACLYSM, 72.0D)));
        });
    }

    /**
     * Draws a drill that stays within x..x+16 and y+3..y+13: metal body, copper bands, a mana tip
     * at the right edge and two mana sparks on the left.
     */
    private static void drawChanneledDrilling(GuiGraphicsExtractor context, int x, int y, boolean active) {
        int metal = active ? 0xFFD8E3E8 : 0xFF7B878D;
        int copper = active ? 0xFFF39A62 : 0xFFA45F3C;
        int mana = active ? 0xFF5DE4F2 : 0xFF2B8FA7;
        context.fill(x + 1, y + 6, x + 8, y + 10, metal);
        context.fill(x + 6, y + 4, x + 10, y + 12, copper);
        context.fill(x + 9, y + 5, x + 12, y + 11, metal);
        context.fill(x + 12, y + 6, x + 15, y + 10, copper);
        context.fill(x + 14, y + 7, x + 16, y + 9, mana);
        context.fill(x + 2, y + 3, x + 4, y + 5, mana);
        context.fill(x + 1, y + 11, x + 3, y + 13, mana);
    }

    /**
     * Draws a copper core on a vertical stem crossed by a mana band, with quake marks on both
     * sides and a full-width mana base along rows y+14 to y+16.
     */
    private static void drawResonanceCataclysm(GuiGraphicsExtractor context, int x, int y, boolean active) {
        int quake = active ? 0xFFBB8DF1 : 0xFF71549A;
        int mana = active ? 0xFF54E2F0 : 0xFF2B8FA7;
        int core = active ? 0xFFF3A06A : 0xFFA45F3C;
        context.fill(x + 6, y + 1, x + 10, y + 5, core);
        context.fill(x + 4, y + 4, x + 12, y + 7, mana);
        context.fill(x + 7, y + 6, x + 9, y + 14, core);
        context.fill(x + 1, y + 11, x + 5, y + 13, quake);
        context.fill(x + 11, y + 11, x + 15, y + 13, quake);
        context.fill(x + 3, y + 8, x + 7, y + 10, quake);
        context.fill(x + 9, y + 8, x + 13, y + 10, quake);
        context.fill(x, y + 14, x + 16, y + 16, mana);
    }
}
