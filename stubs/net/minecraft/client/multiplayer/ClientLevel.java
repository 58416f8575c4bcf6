// Stand-in for the game's ClientLevel: the client's copy of a level, filled from what the server sends.
package net.minecraft.client.multiplayer;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public class ClientLevel extends Level {
    private final RegistryAccess registryAccess;
    private final List<Player> players = new ArrayList<>();

    public ClientLevel(ResourceKey<Level> dimension, RegistryAccess registryAccess, long gameTime) {
        super(dimension, true);
        this.registryAccess = registryAccess;
        this.gameTime = gameTime;
    }

    @Override
    public MinecraftServer getServer() {
        return null;
    }

    @Override
    public RegistryAccess registryAccess() {
        return registryAccess;
    }

    @Override
    public List<Player> players() {
        return players;
    }

    // Players are kept apart from the other entities, but are found by id as well.
    @Override
    public Entity getEntity(int id) {
        for (Player player : players) {
            if (player.getId() == id) {
                return player;
            }
        }
        return super.getEntity(id);
    }

    public void tick() {
        gameTime++;
        tickBlockEntitiesAndEntities();
    }
}
