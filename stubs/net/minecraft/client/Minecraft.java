// Stand-in for the game's Minecraft: the client singleton with the local player, its level, the game mode, the
// open screen, the font and the block atlas; standin.StandInClient fills it when it joins a server.
package net.minecraft.client;

import java.util.function.Function;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.resources.Identifier;
import org.jspecify.annotations.Nullable;

public class Minecraft {
    // The GUI-scaled size of the stand-in window.
    public static final int GUI_WIDTH = 640;
    public static final int GUI_HEIGHT = 360;
    private static final Minecraft INSTANCE = new Minecraft();

    public final Font font = new Font();
    @Nullable
    public LocalPlayer player;
    @Nullable
    public ClientLevel level;
    @Nullable
    public MultiPlayerGameMode gameMode;
    @Nullable
    public Screen screen;
    private final TextureAtlas blockAtlas = new TextureAtlas();

    public static Minecraft getInstance() {
        return INSTANCE;
    }

    public @Nullable ClientPacketListener getConnection() {
        return player == null ? null : player.connection;
    }

    public void setScreen(@Nullable Screen screen) {
        if (this.screen != null) {
            this.screen.removed();
        }
        this.screen = screen;
        if (screen != null) {
            screen.init(this, GUI_WIDTH, GUI_HEIGHT);
        }
    }

    public Function<Identifier, TextureAtlasSprite> getTextureAtlas(Identifier location) {
        if (!location.equals(TextureAtlas.LOCATION_BLOCKS)) {
            throw new IllegalArgumentException("No texture atlas " + location);
        }
        return blockAtlas::getSprite;
    }

    // One client tick: the level's game time and its block entity tickers.
    public void tick() {
        if (level != null) {
            level.tick();
        }
    }
}
