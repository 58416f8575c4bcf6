/*
 * Wires the mana drill into the game once: it registers ManaDrillService's event listeners, then
 * hands ManaDrillCastDispatcher an Access that forwards start and stop requests straight to
 * ManaDrillService.
 */
package br.com.pritenix.item.manadrill;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;

public final class ManaDrillRuntime {
    private static boolean initialized;

    private ManaDrillRuntime() {
    }

    /**
     * Synchronized so concurrent callers cannot both pass the initialized check.
     */
    public static synchronized void initialize() {
        if (initialized) {
            return;
        }
        initialized = true;
        ManaDrillService.initialize();
        ManaDrillCastDispatcher.initialize(new ManaDrillCastDispatcher.Access() {
            @Override
            public boolean start(ServerPlayer player, InteractionHand hand, ManaDrillSkill skill) {
                return ManaDrillService.start(player, hand, skill);
            }

            @Override
            public void stop(ServerPlayer player) {
                ManaDrillService.stop(player);
            }
        });
    }
}
