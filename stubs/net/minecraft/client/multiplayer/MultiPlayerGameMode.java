// Stand-in for the game's MultiPlayerGameMode: the client's menu actions, sent over the connection.
package net.minecraft.client.multiplayer;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ContainerInput;

public class MultiPlayerGameMode {
    private final ClientPacketListener connection;

    public MultiPlayerGameMode(ClientPacketListener connection) {
        this.connection = connection;
    }

    public void handleInventoryButtonClick(int containerId, int buttonId) {
        connection.sendButtonClick(containerId, buttonId);
    }

    public void handleContainerInput(int containerId, int slot, int button, ContainerInput input, Player player) {
        connection.sendContainerInput(containerId, slot, button, input);
    }
}
