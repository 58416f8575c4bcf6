/*
 * Static bridge through which server-side Mana Drill code starts and stops casts without knowing
 * their implementation. initialize must receive a non-null Access before any call to start or
 * stop. Otherwise those calls throw IllegalStateException.
 */
package br.com.pritenix.item.manadrill;

import java.util.Objects;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;

public final class ManaDrillCastDispatcher {
    /**
     * Set once by initialize. A later call replaces the previous access.
     */
    private static Access access;

    private ManaDrillCastDispatcher() {
    }

    public static void initialize(Access castAccess) {
        access = Objects.requireNonNull(castAccess, "castAccess");
    }

    /**
     * Returns the implementation's answer unchanged. ManaDrillItem turns false into a failed use.
     */
    public static boolean start(ServerPlayer player, InteractionHand hand, ManaDrillSkill skill) {
        return access().start(player, hand, skill);
    }

    public static void stop(ServerPlayer player) {
        access().stop(player);
    }

    private static Access access() {
        if (access == null) {
            throw new IllegalStateException("Mana Drill cast dispatcher is not initialized");
        }
        return access;
    }

    public interface Access {
        boolean start(ServerPlayer player, InteractionHand hand, ManaDrillSkill skill);

        void stop(ServerPlayer player);
    }
}
