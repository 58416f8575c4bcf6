// Stand-in for the game's Minecraft: the client singleton with the local player, its level, the game mode, the
// open screen, the options, the font and the block atlas; standin.StandInClient fills it when it joins a server.
// It is made with the mod's mixins applied (standin.StandInMixins), whose HEAD handlers its methods run first.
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
import net.minecraft.world.InteractionHand;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.common.NeoForge;
import org.jspecify.annotations.Nullable;
import standin.StandInMixins;

public class Minecraft {
    // The GUI-scaled size of the stand-in window.
    public static final int GUI_WIDTH = 640;
    public static final int GUI_HEIGHT = 360;
    private static final Minecraft INSTANCE = StandInMixins.create(Minecraft.class);

    public final Font font = new Font();
    public final Options options = new Options();
    @Nullable
    public LocalPlayer player;
    @Nullable
    public ClientLevel level;
    @Nullable
    public MultiPlayerGameMode gameMode;
    @Nullable
    public Screen screen;
    private final TextureAtlas blockAtlas = new TextureAtlas();

    // The stand-in draws its frames between ticks, at the start of the next one.
    public DeltaTracker getDeltaTracker() {
        return runsNormally -> 0.0F;
    }

    public static Minecraft getInstance() {
        return INSTANCE;
    }

    public @Nullable ClientPacketListener getConnection() {
        return player == null ? null : player.connection;
    }

    public void setScreen(@Nullable Screen screen) {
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

    // One client tick: what the server sent about entities, the keys pressed, then the level's game time, block
    // entities and entities, between the NeoForge client tick events.
    public void tick() {
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Pre());
        if (level != null) {
            player.connection.syncEntities();
            handleKeybinds();
            level.tick();
        }
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
    }

    // Presses of the swap-offhand key swap the hands' items, presses of the use key use an item.
    private void handleKeybinds() {
        if (StandInMixins.head(Minecraft.class, this, "handleKeybinds")) {
            return;
        }
        while (options.keySwapOffhand.consumeClick()) {
            player.connection.sendSwapHands();
        }
        while (options.keyUse.consumeClick()) {
            startUseItem();
        }
    }

    // Uses the main hand's item, then the off hand's when the first did nothing.
    private void startUseItem() {
        if (StandInMixins.head(Minecraft.class, this, "startUseItem")) {
            return;
        }
        // The game first tries the block or entity under the crosshair; this stub only uses the
        // held item.
        for (InteractionHand hand : InteractionHand.values()) {
            if (gameMode.useItem(player, hand).consumesAction()) {
                return;
            }
        }
    }
}
