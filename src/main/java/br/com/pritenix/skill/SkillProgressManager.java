package br.com.pritenix.skill;

import br.com.pritenix.neoforge.registry.NeoForgeAttachments;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;

/**
 * Mastery experience per player and spell, kept on the player as an attachment. Levels are
 * cumulative: level X needs 3 times X squared experience, so level 5 needs 75 and level 10, the
 * highest, 300.
 */
public final class SkillProgressManager {
    public static final int MAX_LEVEL = 10;
    private static final int EXPERIENCE_PER_LEVEL_SQUARED = 3;

    private SkillProgressManager() {
    }

    public static int experience(Player player, MasterySpell spell) {
        // A spell never practised reads as 0 experience, level 0.
        return player.getData(NeoForgeAttachments.SPELL_MASTERY).getOrDefault(spell.id(), 0);
    }

    public static int level(Player player, MasterySpell spell) {
        int experience = experience(player, spell);
        int level = 0;
        // Thresholds run 3, 12, 27, 48, 75 and so on up to 300; 80 experience gives level 5. Ten
        // passes at most.
        while (level < MAX_LEVEL && experience >= requiredExperience(level + 1)) {
            level++;
        }
        return level;
    }

    public static int requiredExperience(int level) {
        // Out-of-range levels clamp: -1 needs 0 and 12 needs 300, like 10.
        int clamped = Math.max(0, Math.min(MAX_LEVEL, level));
        return EXPERIENCE_PER_LEVEL_SQUARED * clamped * clamped;
    }

    /**
     * Non-positive amounts do nothing; experience stops at what level 10 needs. The change is sent
     * to the player's client, where mastery screens read it.
     */
    public static void addExperience(ServerPlayer player, MasterySpell spell, int amount) {
        if (amount <= 0) {
            return;
        }
        // The stored map is immutable, since it is always saved through Map.copyOf, so a mutable
        // copy takes the change.
        Map<Identifier, Integer> experience = new HashMap<>(player.getData(NeoForgeAttachments.SPELL_MASTERY));
        // Summing as long stops an int overflow before the cap: 290 plus Integer.MAX_VALUE still
        // gives 300.
        int total = (int) Math.min(requiredExperience(MAX_LEVEL), (long) experience(player, spell) + amount);
        experience.put(spell.id(), total);
        // A new immutable map is set rather than the old one changed, so the attachment sees a new
        // value.
        player.setData(NeoForgeAttachments.SPELL_MASTERY, Map.copyOf(experience));
        // Sync after setting; the client reads only what was sent here.
        player.syncData(NeoForgeAttachments.SPELL_MASTERY.get());
    }
}
