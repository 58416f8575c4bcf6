/*
 * Each method adds a listener to the global NeoForge event bus that unwraps the event and passes
 * its server, level, or entity and damage source to the given callback. Nothing is kept that could
 * remove a listener, so calling a method twice makes its callback run twice per event.
 */
package br.com.pritenix.neoforge.event;

import java.util.function.BiConsumer;
import java.util.function.Consumer;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;
import net.neoforged.neoforge.event.tick.LevelTickEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

/**
 * Static helpers that bind plain callbacks to NeoForge server events, keeping NeoForge types out
 * of callers.
 */
public final class ArcaneServerEvents {
    private ArcaneServerEvents() {
    }

    public static void onServerTick(Consumer<MinecraftServer> callback) {
        // Post fires at the end of each server tick.
        NeoForge.EVENT_BUS.addListener(ServerTickEvent.Post.class, event -> callback.accept(event.getServer()));
    }

    public static void onServerLevelTick(Consumer<ServerLevel> callback) {
        NeoForge.EVENT_BUS.addListener(LevelTickEvent.Post.class, event -> {
            // Level ticks also fire for client levels; those are dropped, so the callback only
            // ever receives a ServerLevel.
            if (event.getLevel() instanceof ServerLevel level) {
                callback.accept(level);
            }
        });
    }

    /**
     * Stopping fires while the server is shutting down and its levels are still loaded.
     */
    public static void onServerStopping(Consumer<MinecraftServer> callback) {
        NeoForge.EVENT_BUS.addListener(ServerStoppingEvent.class, event -> callback.accept(event.getServer()));
    }

    public static void onServerStopped(Consumer<MinecraftServer> callback) {
        // Stopped fires after shutdown has finished.
        NeoForge.EVENT_BUS.addListener(ServerStoppedEvent.class, event -> callback.accept(event.getServer()));
    }

    public static void onLivingDeath(BiConsumer<LivingEntity, DamageSource> callback) {
        // The callback gets the entity and the source, not the event, so it cannot cancel the death.
        NeoForge.EVENT_BUS.addListener(LivingDeathEvent.class, event -> callback.accept(event.getEntity(), event.getSource()));
    }
}
