package br.com.pritenix.fabric.event;

import java.util.function.BiConsumer;
import java.util.function.Consumer;

import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.event.player.PlayerBlockBreakEvents;
import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;

/**
 * Static helpers that bind plain callbacks to Fabric server events, keeping Fabric types out of
 * callers.
 */
public final class ArcaneServerEvents {
    private ArcaneServerEvents() {
    }

    public static void onServerTick(Consumer<MinecraftServer> callback) {
        // Runs at the end of each server tick, after all levels have ticked.
        ServerTickEvents.END_SERVER_TICK.register(callback::accept);
    }

    public static void onServerLevelTick(Consumer<ServerLevel> callback) {
        // Fires once per level per tick, so a callback sees each dimension separately.
        ServerTickEvents.END_LEVEL_TICK.register(callback::accept);
    }

    public static void onServerStopping(Consumer<MinecraftServer> callback) {
        ServerLifecycleEvents.SERVER_STOPPING.register(callback::accept);
    }

    public static void onServerStopped(Consumer<MinecraftServer> callback) {
        ServerLifecycleEvents.SERVER_STOPPED.register(callback::accept);
    }

    public static void onLivingDeath(BiConsumer<LivingEntity, DamageSource> callback) {
        // Fires after the death has happened, so the callback cannot cancel it.
        ServerLivingEntityEvents.AFTER_DEATH.register(callback::accept);
    }

    public static void onBlockBreak(BlockBreakCallback callback) {
        // Runs before the break; returning false from beforeBreak cancels it.
        PlayerBlockBreakEvents.BEFORE.register(callback::beforeBreak);
    }

    public static void onUseBlock(UseBlockCallbackContract callback) {
        // The returned InteractionResult follows Fabric's rules: PASS lets later handlers and
        // vanilla run, other results stop them.
        UseBlockCallback.EVENT.register(callback::interact);
    }

    public static void onRegisterCommands(CommandCallback callback) {
        // May fire again when commands are reloaded, so the callback should be able to register
        // its commands more than once.
        CommandRegistrationCallback.EVENT.register(callback::register);
    }

    @FunctionalInterface
    public interface BlockBreakCallback {
        boolean beforeBreak(
            net.minecraft.world.level.Level level,
            net.minecraft.world.entity.player.Player player,
            net.minecraft.core.BlockPos pos,
            net.minecraft.world.level.block.state.BlockState state,
            net.minecraft.world.level.block.entity.BlockEntity blockEntity
        );
    }

    @FunctionalInterface
    public interface UseBlockCallbackContract {
        net.minecraft.world.InteractionResult interact(
            net.minecraft.world.entity.player.Player player,
            net.minecraft.world.level.Level level,
            net.minecraft.world.InteractionHand hand,
            net.minecraft.world.phys.BlockHitResult hit
        );
    }

    @FunctionalInterface
    public interface CommandCallback {
        void register(
            com.mojang.brigadier.CommandDispatcher<net.minecraft.commands.CommandSourceStack> dispatcher,
            net.minecraft.commands.CommandBuildContext registryAccess,
            net.minecraft.commands.Commands.CommandSelection environment
        );
    }
}
