// Stand-in for the game's MultiPlayerGameMode: the client's menu actions, sent over the connection.
package net.minecraft.client.multiplayer;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ContainerInput;

/**
 * Forwards each action straight to the connection and ignores the player; the game also applies
 * container clicks and item use on the client.
 */
public class MultiPlayerGameMode {
    private final ClientPacketListener connection;

    public MultiPlayerGameMode(ClientPacketListener connection) {
        this.connection = connection;
    }

    public void handleInventoryButtonClick(int containerId, int buttonId) {
        connection.sendButtonClick(containerId, buttonId);
    }

    public InteractionResult useItem(Player player, InteractionHand hand) {
        return connection.sendUseItem(hand);
    }

    public void handleContainerInput(int containerId, int slot, int button, ContainerInput input, Player player) {
        connection.sendContainerInput(containerId, slot, button, input);
    }
}
