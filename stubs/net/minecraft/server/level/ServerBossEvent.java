// Stand-in for the game's ServerBossEvent: a boss bar shown to the players added to it while it is visible; what a
// player's screen shows is kept on the player's connection.
package net.minecraft.server.level;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.UUID;
import net.minecraft.network.chat.Component;
import net.minecraft.world.BossEvent;

public class ServerBossEvent extends BossEvent {
    private final Set<ServerPlayer> players = new LinkedHashSet<>();
    private boolean visible = true;

    public ServerBossEvent(UUID id, Component name, BossBarColor color, BossBarOverlay overlay) {
        super(id, name, color, overlay);
    }

    public void addPlayer(ServerPlayer player) {
        if (players.add(player) && visible) {
            player.connection.bossBars.add(this);
        }
    }

    public void removePlayer(ServerPlayer player) {
        if (players.remove(player)) {
            player.connection.bossBars.remove(this);
        }
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
        for (ServerPlayer player : players) {
            if (visible) {
                player.connection.bossBars.add(this);
            } else {
                player.connection.bossBars.remove(this);
            }
        }
    }
}
