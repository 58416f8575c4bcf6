/*
 * Draws the glider spell HUD: a compact panel with the current spell's icon, name and cooldown, a
 * flight-status strip under it when one applies, and, for a short time after a cycle request, a
 * centred bar with one slot per spell. onCycleRequested and render share two static fields: a
 * preview spell and a millisecond deadline. A cycle request made before the deadline steps from
 * the preview instead of the glider's selected spell, so quick repeated presses walk through the
 * list. Once the deadline passes, render clears the preview and shows the glider's own selection
 * again.
 */
package br.com.pritenix.client;

import br.com.pritenix.entity.ArcaneGliderEntity;
import br.com.pritenix.magic.GliderSpell;
import br.com.pritenix.magic.ManaState;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.util.Util;
import net.minecraft.world.entity.LivingEntity;

public final class GliderSpellHud {
    /**
     * Every cycle request restarts this window, so the bar stays up for 2.4 seconds after the last
     * press.
     */
    private static final long EXPANDED_DURATION_MS = 2400L;
    private static final int COMPACT_HEIGHT = 22;
    private static final int COMPACT_MIN_WIDTH = 148;
    private static final int SLOT_SIZE = 28;
    private static final int SLOT_GAP = 4;
    private static final int BAR_PADDING = 5;

    /**
     * Spell highlighted in the expanded bar; it counts only while the current time is before
     * expandedUntilMs.
     */
    private static GliderSpell previewSpell;
    private static long expandedUntilMs;

    private GliderSpellHud() {
    }

    public static void onCycleRequested(int direction, ArcaneGliderEntity glider) {
        // A zero direction or a null glider leaves both the preview and its deadline as they were.
        if (direction == 0 || glider == null) return;
        long now = Util.getMillis();
        // Stepping from a live preview lets two quick presses of +1 move two spells past the
        // glider's selection rather than one.
        GliderSpell base = previewSpell != null && now < expandedUntilMs ? previewSpell : glider.getSelectedSpell();
        previewSpell = base.cycle(direction);
        expandedUntilMs = now + EXPANDED_DURATION_MS;
    }

    public static void render(GuiGraphicsExtractor context, Minecraft client, ArcaneGliderEntity glider, int compactX, int compactY) {
        long now = Util.getMillis();
        boolean previewActive = previewSpell != null && now < expandedUntilMs;
        GliderSpell spell = previewActive ? previewSpell : glider.getSelectedSpell();
        // Clearing an expired preview resets the shared field; onCycleRequested also checks the
        // deadline, so this does not change which spell a new press starts from.
        if (!previewActive) previewSpell = null;

        Component name = Component.translatable(spell.translationKey());
        // Ticks are divided by 20 to give seconds, so 50 remaining ticks passes 2.5 to
        // ManaState.format.
        Component cooldown = glider.getCooldownTicks() > 0
                ? Component.translatable("hud.arcane_realms.glider.cooldown", ManaState.format(glider.getCooldownTicks() / 20.0D))
                : Component.translatable("hud.arcane_realms.glider.ready");

        int textWidth = Math.max(client.font.width(name), client.font.width(cooldown));
        // The 34 extra pixels leave room for the icon inset and margins; text 130 wide gives a
        // panel 164 wide, while shorter text keeps the 148 minimum.
        int width = Math.max(COMPACT_MIN_WIDTH, textWidth + 16 + 18);
        ArcaneUiTheme.drawPanel(context, compactX, compactY, width, COMPACT_HEIGHT);
        ArcaneUiTheme.drawInset(context, compactX + 2, compactY + 2, 18, 18, -383307718);
        GliderSpellIconRenderer.draw(context, spell, compactX + 3, compactY + 3, true);
        context.text(client.font, name, compactX + 25, compactY + 3, -854794);
        int cooldownColor = glider.getCooldownTicks() > 0 ? -5524291 : -5648670;
        context.text(client.font, cooldown, compactX + 25, compactY + 12, cooldownColor);
        // The status strip starts 3 pixels below the 22-pixel compact panel.
        renderFlightStatus(context, client, glider, compactX, compactY + COMPACT_HEIGHT + 3);

        if (previewActive) renderExpanded(context, client, spell);
    }

    private static void renderFlightStatus(GuiGraphicsExtractor context, Minecraft client, ArcaneGliderEntity glider, int x, int y) {
        LivingEntity target = glider.getLockedTarget();
        boolean free = glider.isFreeFlight();
        // With no free flight and no locked target, nothing is drawn and no panel is reserved.
        if (!free && target == null) return;

        MutableComponent status = Component.empty();
        if (free) status.append(Component.translatable("hud.arcane_realms.glider.free_flight"));
        if (target != null) {
            // The separator is added only when both parts are present.
            if (free) status.append(Component.literal(" • "));
            status.append(Component.translatable("hud.arcane_realms.glider.locked_target", target.getDisplayName()));
        }
        int width = Math.max(COMPACT_MIN_WIDTH, client.font.width(status) + 10);
        ArcaneUiTheme.drawPanel(context, x, y, width, 14);
        context.text(client.font, status, x + 5, y + 3, -5648670);
    }

    private static void renderExpanded(GuiGraphicsExtractor context, Minecraft client, GliderSpell selected) {
        int count = GliderSpell.count();
        // The padding is on both sides and there are count - 1 gaps between slots; for 3 spells
        // this gives 10 + 84 + 8 = 102 pixels.
        int barWidth = BAR_PADDING * 2 + count * SLOT_SIZE + (count - 1) * SLOT_GAP;
        int screenWidth = context.guiWidth();
        int screenHeight = context.guiHeight();
        int barX = (screenWidth - barWidth) / 2;
        int barY = screenHeight - 100;

        Component hint = Component.translatable("hud.arcane_realms.glider.selection_hint");
        context.text(client.font, hint, (screenWidth - client.font.width(hint)) / 2, barY - 12, -5524291);
        ArcaneUiTheme.drawPanel(context, barX, barY, barWidth, SLOT_SIZE + 10);

        for (int index = 0; index < count; index++) {
            GliderSpell spell = GliderSpell.fromIndex(index);
            boolean active = spell == selected;
            // Each slot is 32 pixels past the previous one, so slot 2 starts at barX + 5 + 64.
            int x = barX + BAR_PADDING + index * (SLOT_SIZE + SLOT_GAP);
            int y = barY + BAR_PADDING;
            ArcaneUiTheme.drawPanel(context, x, y, SLOT_SIZE, SLOT_SIZE, active ? -13547177 : -383307718,
                    active ? -8145198 : -1254866869);
            // The active slot also gets an underline inset 5 pixels from each side, 2 pixels tall,
            // near its bottom edge.
            if (active) context.fill(x + BAR_PADDING, y + SLOT_SIZE - 3, x + SLOT_SIZE - BAR_PADDING, y + SLOT_SIZE - 1, -8145198);
            // An offset of 6 centres the 16-pixel icon in the 28-pixel slot.
            GliderSpellIconRenderer.draw(context, spell, x + 6, y + 6, active);
        }

        Component selectedName = Component.translatable(selected.translationKey());
        // The name sits 4 pixels below the bar, whose height is SLOT_SIZE + 10.
        context.text(client.font, selectedName, (screenWidth - client.font.width(selectedName)) / 2, barY + SLOT_SIZE + 10 + 4, -5648670);
    }
}
