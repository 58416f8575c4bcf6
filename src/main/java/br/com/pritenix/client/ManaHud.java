package br.com.pritenix.client;

import br.com.pritenix.magic.ManaState;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;

/**
 * The mana panel in the top-left corner: the player's mana and maximum, and a bar filled by
 * their ratio. The spell panels sit under it, aligned to x() and starting below bottomY().
 */
public final class ManaHud {
    private static final int X = 6;
    private static final int Y = 6;
    private static final int WIDTH = 148;
    private static final int HEIGHT = 24;
    private static final int BAR_HEIGHT = 5;
    private static final int BAR_COLOR = 0xff5fa8e8;

    private ManaHud() {
    }

    public static int x() {
        return X;
    }

    public static int bottomY() {
        return Y + HEIGHT;
    }

    public static void render(GuiGraphicsExtractor graphics, Minecraft client, ManaState state) {
        ArcaneUiTheme.drawPanel(graphics, X, Y, WIDTH, HEIGHT);
        graphics.text(client.font, Component.translatable("hud.arcane_realms.mana",
                ManaState.format(state.mana()), ManaState.format(state.maxMana())), X + 5, Y + 4, 0xfff2f4f6);
        int barX = X + 5;
        // This leaves a bottom margin of 4: 6 + 24 - 5 - 4 = 21, so the bar covers rows 21..25 of
        // a panel that ends at 30.
        int barY = Y + HEIGHT - BAR_HEIGHT - 4;
        // The bar is 148 - 10 = 138 wide. With 50 of 200 mana it fills (int)(138 * 0.25) = 34
        // pixels, and mana above the maximum still fills only 138.
        int barWidth = WIDTH - 10;
        ArcaneUiTheme.drawInset(graphics, barX, barY, barWidth, BAR_HEIGHT, 0xff0d1217);
        // Rounded down, so the bar is full only when the pool is.
        int filled = (int) (barWidth * Math.min(1.0D, state.mana() / state.maxMana()));
        if (filled > 0) {
            graphics.fill(barX, barY, barX + filled, barY + BAR_HEIGHT, BAR_COLOR);
        }
    }
}
