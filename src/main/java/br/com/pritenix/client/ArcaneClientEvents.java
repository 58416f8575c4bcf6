package br.com.pritenix.client;

import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.common.NeoForge;

/**
 * Static helpers that bind plain callbacks to NeoForge client events, the client twin of
 * ArcaneServerEvents.
 */
public final class ArcaneClientEvents {
    private ArcaneClientEvents() {
    }

    /**
     * Each call adds another listener that is never removed, so calling this twice runs the
     * callback twice per tick.
     */
    public static void onClientTick(Consumer<Minecraft> callback) {
        // Runs at the end of each client tick, after the level and its entities have ticked.
        NeoForge.EVENT_BUS.addListener(ClientTickEvent.Post.class, event -> callback.accept(Minecraft.getInstance()));
    }
}
