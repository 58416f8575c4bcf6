package br.com.pritenix.magic;

import br.com.pritenix.entity.ArcaneGliderEntity;
import br.com.pritenix.neoforge.registry.NeoForgeAttachments;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

/**
 * Entry point to the per-player mana pool. The pool itself is the player's ManaState attachment,
 * so it is saved with the player, kept through death and read the same way on both sides: the
 * client sees the copy the server last sent.
 */
public final class ManaManager {
    /**
     * Passive regeneration runs once a second and restores 1% of the maximum, so a 100 maximum
     * refills from empty in 100 seconds.
     */
    private static final int REGENERATION_INTERVAL_TICKS = 20;
    /**
     * This is 1% of the current maximum, so a pool raised to 150 gains 1.5 each second.
     */
    private static final double REGENERATION_FRACTION = 0.01D;

    private static boolean initialized;

    private ManaManager() {
    }

    /**
     * Works on both sides. On the server the returned state is live, and changes made to it reach
     * the client by the end of the tick; on the client it is the last synced copy.
     */
    public static ManaState get(Player player) {
        return player.getData(NeoForgeAttachments.PLAYER_MANA);
    }

    /**
     * One cooldown is shared by every player spell, so any cast blocks all others until it ends.
     */
    public static boolean isOnCooldown(ServerPlayer player, long gameTime) {
        return get(player).isOnCooldown(gameTime);
    }

    /**
     * Game time at which the shared cooldown ends; 0 when none was started.
     */
    public static long cooldownUntil(Player player) {
        return get(player).cooldownUntil();
    }

    public static void startCooldown(ServerPlayer player, long gameTime, int ticks) {
        get(player).startCooldown(gameTime, ticks);
    }

    /**
     * Hooks regeneration and client sync to the server tick. Call once while the mod starts; later
     * calls do nothing.
     */
    public static void initialize() {
        if (initialized) {
            return;
        }
        // Set before the listener is added, so a repeated call cannot register a second one.
        initialized = true;
        NeoForge.EVENT_BUS.addListener(ManaManager::onServerTick);
    }

    private static void onServerTick(ServerTickEvent.Post event) {
        MinecraftServer server = event.getServer();
        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            ManaState mana = get(player);
            // Regeneration follows the player's level time, so every player in one level gains
            // on the same tick; it pauses while the player rides a glider in free flight.
            if (player.level().getGameTime() % REGENERATION_INTERVAL_TICKS == 0L
                    && !(player.getVehicle() instanceof ArcaneGliderEntity glider && glider.isFreeFlight())) {
                // Does nothing when the pool is already full, so a full pool stays clean and sends
                // nothing.
                mana.regenerate(mana.maxMana() * REGENERATION_FRACTION);
            }
            // Everything that changed this tick, from spells, machines, gliders or regeneration,
            // goes to the client in one sync.
            if (mana.takeDirty()) {
                player.syncData(NeoForgeAttachments.PLAYER_MANA.get());
            }
        }
    }
}
