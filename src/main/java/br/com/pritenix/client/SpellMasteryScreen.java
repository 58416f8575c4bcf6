package br.com.pritenix.client;

import br.com.pritenix.skill.MasterySpell;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;

import net.minecraft.world.entity.player.Player;

/**
 * The mastery screen's stat lines. Content registers, per mastery, how to compute its stats for a
 * player, each next to its value without mastery.
 */
public final class SpellMasteryScreen {
    private static final Map<MasterySpell, Function<Player, List<MasteryStat>>> STATS = new ConcurrentHashMap<>();

    private SpellMasteryScreen() {
    }

    public static void registerStats(MasterySpell spell, Function<Player, List<MasteryStat>> stats) {
        STATS.put(spell, stats);
    }

    /**
     * The lines the screen lists for the mastery; none when nothing was registered for it.
     */
    public static List<MasteryStat> stats(MasterySpell spell, Player player) {
        Function<Player, List<MasteryStat>> stats = STATS.get(spell);
        return stats == null ? List.of() : stats.apply(player);
    }

    /**
     * key names the stat's translation (skill.arcane_realms.stat.&lt;key&gt;).
     */
    public record MasteryStat(String key, double base, double current) {
    }
}
