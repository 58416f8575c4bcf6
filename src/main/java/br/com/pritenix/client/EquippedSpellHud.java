/*
 * Draws a panel with the selected equipped spell's name, a status line and its catalyst. A centred
 * slot bar, with the free hand as the first slot, appears while sneaking or for 2.4 seconds after
 * showSelection. The status is chosen in steps: the base hint, cooldown or free-hand text, then a
 * manifestation override, then a Flaming Hell override. When several apply, the last one wins.
 */
package br.com.pritenix.client;

import br.com.pritenix.api.spell.EquippedSpellAccess;
import br.com.pritenix.api.spell.EquippedSpellKey;
import br.com.pritenix.magic.ember.FlamingHellAccess;
import br.com.pritenix.magic.ember.FlamingHellVisual;
import br.com.pritenix.magic.ember.ManifestAccess;
import br.com.pritenix.magic.ember.ManifestVisual;

import java.util.List;
import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Util;

/** Client HUD for the equipped spell cycle. */
public final class EquippedSpellHud {
    private static long expandedUntil;

    private EquippedSpellHud() {
    }

    public static void showSelection() {
        // Uses wall-clock milliseconds, so the 2400 ms window runs regardless of game ticks.
        expandedUntil = Util.getMillis() + 2_400L;
    }

    public static void render(GuiGraphicsExtractor graphics, Minecraft client, int x, int y) {
        List<EquippedSpellAccess.Entry> entries = EquippedSpellAccess.entries(client.player);
        if (entries.isEmpty()) {
            return;
        }
        EquippedSpellKey selected = EquippedSpellAccess.selected(client.player);
        // Null when the selection is NONE or no longer among the offered entries.
        EquippedSpellAccess.Entry current = entries.stream()
                .filter(entry -> entry.key().equals(selected)).findFirst().orElse(null);
        Component name = current == null ? Component.translatable("hud.arcane_realms.equipped_none")
                : Component.translatable(current.spell().translationKey());
        // Remaining ticks are clamped at 0 and shown in seconds, so 30 ticks displays as 1.5.
        long remaining = client.level == null ? 0L
                : Math.max(0L, EquippedSpellAccess.cooldownUntil(client.player) - client.level.getGameTime());
        // An empty, idle main hand shows the selection hint when nothing is chosen and the
        // cooldown otherwise. Anything held shows the free-hand text.
        Component status = client.player.getMainHandItem().isEmpty() && !client.player.isUsingItem()
                ? current == null ? Component.translatable("hud.arcane_realms.spell_selection_hint")
                : Component.translatable("hud.arcane_realms.spell_cooldown",
                        String.format(java.util.Locale.ROOT, "%.1f", remaining / 20.0D))
                : Component.translatable("hud.arcane_realms.equipped_free_hand");
        ManifestVisual manifestation = ManifestAccess.visual(client.player);
        // The manifestation status applies only with an empty hand or a sword. Phase 1 reads as
        // summoning, phase 4 as recalling, and any other phase as time remaining.
        if (manifestation.occupied() && (client.player.getMainHandItem().isEmpty()
                || ManifestAccess.isSword(client.player.getMainHandItem()))) {
            status = Component.translatable(manifestation.phase() == 1
                            ? "hud.arcane_realms.manifest_summoning"
                            : manifestation.phase() == 4 ? "hud.arcane_realms.manifest_recalling"
                            : "hud.arcane_realms.manifest_remaining",
                    String.format(Locale.ROOT, "%.1f",
                            manifestation.remaining(client.level.getGameTime()) / 20.0D));
        }
        Component source = current == null ? Component.empty()
                : Component.translatable("item." + current.catalyst().id().getNamespace()
                        + "." + current.catalyst().id().getPath());
        FlamingHellVisual hell = FlamingHellAccess.visual(client.player);
        if (hell.visible(client.level.getGameTime())) {
            // Before tick 160 the countdown runs to 160, and afterwards to 220. Age 100 shows 3.0,
            // and age 200 shows 1.0.
            double age = client.level.getGameTime() - hell.startedAt();
            status = Component.translatable(age < 160 ? "hud.arcane_realms.flaming_hell_detonation"
                            : "hud.arcane_realms.flaming_hell_return",
                    String.format(java.util.Locale.ROOT, "%.1f",
                            Math.max(0.0D, (age < 160 ? 160 : 220) - age) / 20.0D));
        }
        // The width is at least 150 and fits the name and status after the 26-pixel icon indent,
        // plus the source line.
        int width = Math.max(150, Math.max(Math.max(client.font.width(name), client.font.width(status)) + 32,
                client.font.width(source) + 10));
        ArcaneUiTheme.drawPanel(graphics, x, y, width, 44);
        if (current != null) {
            SpellIconRenderer.draw(graphics, current.spell(), x + 5, y + 8, true);
        }
        graphics.text(client.font, name, x + 26, y + 5, 0xfff2f4f6);
        graphics.text(client.font, status, x + 26, y + 18, 0xffabb4bd);
        if (current != null) {
            graphics.text(client.font, source, x + 5, y + 31, 0xffabb4bd);
        }
        // The bar appears only while sneaking or inside the window set by showSelection.
        if (!client.player.isShiftKeyDown() && Util.getMillis() >= expandedUntil) {
            return;
        }
        // Slot 0 is the free hand and entry i sits at slot i + 1, the same layout EquippedSpellBar
        // cycles through.
        int selectedIndex = current == null ? 0 : entries.indexOf(current) + 1;
        int count = entries.size() + 1;
        // Each slot takes 32 pixels with a 20-pixel margin. At least one slot is shown and never
        // more than exist.
        int visible = Math.min(count, Math.max(1, (graphics.guiWidth() - 20) / 32));
        // The window is centred on the selection and clamped to the ends. With 6 slots, 3 visible
        // and slot 5 selected, 5 - 1 = 4 clamps to 3, showing slots 3 to 5.
        int first = Math.clamp(selectedIndex - visible / 2, 0, count - visible);
        int barWidth = visible * 32 + 6;
        int barX = (graphics.guiWidth() - barWidth) / 2;
        int barY = graphics.guiHeight() - 100;
        ArcaneUiTheme.drawPanel(graphics, barX, barY, barWidth, 38);
        for (int index = first; index < first + visible; index++) {
            int slotX = barX + 5 + (index - first) * 32;
            boolean active = index == selectedIndex;
            ArcaneUiTheme.drawPanel(graphics, slotX, barY + 5, 28, 28,
                    active ? 0xff314957 : 0xe927303a, active ? 0xff83b6d2 : 0xb534404b);
            // Slot 0 has no spell icon, so a dash marks the free hand.
            if (index == 0) {
                graphics.text(client.font, net.minecraft.network.chat.Component.literal("—"),
                        slotX + 10, barY + 14, 0xffabb4bd);
            } else {
                SpellIconRenderer.draw(graphics, entries.get(index - 1).spell(), slotX + 6, barY + 11, active);
            }
        }
        graphics.text(client.font, name, (graphics.guiWidth() - client.font.width(name)) / 2,
                barY + 42, 0xffa9cee2);
    }
}
