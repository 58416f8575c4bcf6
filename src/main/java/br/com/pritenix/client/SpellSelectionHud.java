package br.com.pritenix.client;

import br.com.pritenix.api.spell.EquippedSpellAccess;
import br.com.pritenix.magic.ManaManager;
import br.com.pritenix.magic.ManaState;
import br.com.pritenix.magic.SelectableCatalyst;
import br.com.pritenix.magic.SelectableCatalystRegistry;
import br.com.pritenix.magic.SelectableSpell;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Util;
import net.minecraft.world.entity.player.Player;

import org.jspecify.annotations.Nullable;

/**
 * The selected-spell panel under the mana bar. The server confirms each cast it accepted, and the
 * panel marks the last one.
 */
public final class SpellSelectionHud {
    /**
     * How long the icon stays marked after the server confirmed a cast of the shown spell.
     */
    private static final long CONFIRMED_MARK_MS = 600L;
    /**
     * Only the latest confirmation is kept; a new one replaces it, whatever the entity or spell.
     */
    private static @Nullable Confirmed lastConfirmed;

    private SpellSelectionHud() {
    }

    public static void onCastConfirmed(int entityId, SelectableSpell spell) {
        // Util.getMillis counts real time, not game ticks, so the mark lasts 600 ms however the
        // ticks run.
        lastConfirmed = new Confirmed(entityId, spell, Util.getMillis());
    }

    /**
     * Shows the held catalyst's selected spell and the shared cooldown; with no catalyst in hand,
     * the equipped spell bar of the catalysts carried takes its place.
     */
    public static void render(GuiGraphicsExtractor graphics, Minecraft client, int x, int y) {
        Player player = client.player;
        SelectableCatalyst catalyst = SelectableCatalystRegistry.heldBy(player).orElse(null);
        if (catalyst == null) {
            if (EquippedSpellAccess.usesEquippedContext(player)) {
                EquippedSpellHud.render(graphics, client, x, y);
            }
            return;
        }
        SelectableSpell spell = catalyst.getSelected(catalyst.findHeld(player), player);
        // The cooldown is an absolute game time. It is clamped so that a deadline already passed
        // reads as 0 rather than negative.
        long remaining = Math.max(0L, ManaManager.cooldownUntil(player) - client.level.getGameTime());
        Component name = Component.translatable(spell.translationKey());
        // Ticks become seconds at 20 per second, so 30 remaining ticks show as 1.5.
        Component cooldown = remaining > 0L
                ? Component.translatable("hud.arcane_realms.spell_cooldown", ManaState.format(remaining / 20.0D))
                : Component.translatable("hud.arcane_realms.spell_ready");
        // Read once into a local, so every check below tests the same confirmation.
        Confirmed confirmed = lastConfirmed;
        // The entity id keeps another entity's confirmation from marking this panel. The spell is
        // compared with ==, so it must be the very object the catalyst returns.
        boolean marked = confirmed != null && confirmed.entityId() == player.getId() && confirmed.spell() == spell
                && Util.getMillis() - confirmed.atMillis() < CONFIRMED_MARK_MS;

        // At least 148 wide, to line up with the mana panel. Text starts at x + 25 and keeps 9
        // pixels on the right, hence + 34.
        int width = Math.max(148, Math.max(client.font.width(name), client.font.width(cooldown)) + 34);
        ArcaneUiTheme.drawPanel(graphics, x, y, width, 22);
        ArcaneUiTheme.drawInset(graphics, x + 2, y + 2, 18, 18, marked ? 0xff314957 : 0xe927303a);
        // The icon is always drawn active; only the inset colour shows the confirmation mark.
        SpellIconRenderer.draw(graphics, spell, x + 3, y + 3, true);
        graphics.text(client.font, name, x + 25, y + 3, 0xfff2f4f6);
        graphics.text(client.font, cooldown, x + 25, y + 12, remaining > 0L ? 0xffabb4bd : 0xffa9cee2);
    }

    private record Confirmed(int entityId, SelectableSpell spell, long atMillis) {
    }
}
