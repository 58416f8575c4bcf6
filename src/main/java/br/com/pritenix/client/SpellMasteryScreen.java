package br.com.pritenix.client;

import br.com.pritenix.entity.ArcaneGliderEntity;
import br.com.pritenix.magic.GliderSpell;
import br.com.pritenix.magic.ManaState;
import br.com.pritenix.magic.SelectableCatalyst;
import br.com.pritenix.neoforge.registry.NeoForgeItems;
import br.com.pritenix.skill.MasterySpell;
import br.com.pritenix.skill.SkillProgressManager;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;

/**
 * Lists the masteries of one catalyst (or of the glider): each one's level, the experience
 * towards the next level, and its stat lines. Content registers, per mastery, how to compute its
 * stats for a player, each next to its value without mastery.
 */
public final class SpellMasteryScreen extends Screen {
    private static final Map<MasterySpell, Function<Player, List<MasteryStat>>> STATS = new ConcurrentHashMap<>();
    private static final int PANEL_WIDTH = 260;
    private static final int LINE_HEIGHT = 11;

    private final List<MasterySpell> masteries;

    public SpellMasteryScreen(SelectableCatalyst catalyst, List<MasterySpell> masteries) {
        // The title key is built as item.<namespace>.<path> from the catalyst's id.
        this(Component.translatable("item." + catalyst.id().getNamespace() + "." + catalyst.id().getPath()), masteries);
    }

    private SpellMasteryScreen(Component title, List<MasterySpell> masteries) {
        super(title);
        // The list is copied, so later changes to the caller's list cannot alter the blocks the
        // screen lays out.
        this.masteries = List.copyOf(masteries);
    }

    /**
     * A player riding a glider, or holding the glider item in either hand, masters the glider's
     * spells.
     */
    public static boolean hasGliderAccess(Player player) {
        return player.getVehicle() instanceof ArcaneGliderEntity
                || player.getMainHandItem().is(NeoForgeItems.ARCANE_GLIDER.get())
                || player.getOffhandItem().is(NeoForgeItems.ARCANE_GLIDER.get());
    }

    public static SpellMasteryScreen forGlider() {
        return new SpellMasteryScreen(Component.translatable("item.arcane_realms.arcane_glider"),
                Arrays.stream(GliderSpell.values()).map(GliderSpell::masterySpell).toList());
    }

    public static void registerStats(MasterySpell spell, Function<Player, List<MasteryStat>> stats) {
        // A later registration for the same spell replaces the earlier function.
        STATS.put(spell, stats);
    }

    /**
     * The lines the screen lists for the mastery; none when nothing was registered for it.
     */
    public static List<MasteryStat> stats(MasterySpell spell, Player player) {
        Function<Player, List<MasteryStat>> stats = STATS.get(spell);
        // The function runs on every call. extractContents calls this twice per mastery per frame,
        // once for the height and once for drawing, so the lines drawn match the panel only if
        // both calls return the same count.
        return stats == null ? List.of() : stats.apply(player);
    }

    /**
     * One block per mastery: its name, level out of the maximum and experience towards the next
     * level (or the maximum reached), then its stats, base value first.
     */
    @Override
    public void extractContents(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        Player player = minecraft.player;
        int x = (width - PANEL_WIDTH) / 2;
        // Each mastery takes 3 header lines plus one per stat, 11 pixels each, plus a 4-pixel gap;
        // 26 covers the title. Two masteries with 2 stats each: 26 + 2 * (5 * 11 + 4) = 144. This
        // local height shadows the screen field, which is why the next line reads this.height.
        int height = 26 + masteries.stream().mapToInt(spell -> (3 + stats(spell, player).size()) * LINE_HEIGHT + 4).sum();
        // The panel is centred, but never starts above y = 4; one taller than the screen runs off
        // the bottom instead.
        int y = Math.max(4, (this.height - height) / 2);
        ArcaneUiTheme.drawPanel(graphics, x, y, PANEL_WIDTH, height);
        graphics.centeredText(font, title, width / 2, y + 8, 0xfff2f4f6);
        int line = y + 26;
        for (MasterySpell spell : masteries) {
            int level = SkillProgressManager.level(player, spell);
            int experience = SkillProgressManager.experience(player, spell);
            graphics.text(font, Component.translatable(spell.translationKey()), x + 8, line, 0xffa9cee2);
            graphics.text(font, Component.translatable("screen.arcane_realms.mastery.level", level,
                    SkillProgressManager.MAX_LEVEL), x + 16, line + LINE_HEIGHT, 0xfff2f4f6);
            // At MAX_LEVEL there is no next level, so requiredExperience(level + 1) is never asked
            // for.
            graphics.text(font, level >= SkillProgressManager.MAX_LEVEL
                    ? Component.translatable("screen.arcane_realms.mastery.max")
                    : Component.translatable("screen.arcane_realms.mastery.experience", experience,
                            SkillProgressManager.requiredExperience(level + 1)), x + 16, line + 2 * LINE_HEIGHT, 0xffabb4bd);
            line += 3 * LINE_HEIGHT;
            for (MasteryStat stat : stats(spell, player)) {
                graphics.text(font, Component.translatable("skill.arcane_realms.stat." + stat.key(),
                        ManaState.format(stat.base()), ManaState.format(stat.current())), x + 16, line, 0xffabb4bd);
                line += LINE_HEIGHT;
            }
            // Matches the + 4 per mastery in the height sum.
            line += 4;
        }
    }

    /**
     * key names the stat's translation (skill.arcane_realms.stat.&lt;key&gt;).
     */
    public record MasteryStat(String key, double base, double current) {
    }
}
