// Stand-in for the game's LocalPlayer: the client's own player, in the client level, talking to the server
// through the client connection.
package net.minecraft.client.player;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;

public class LocalPlayer extends AbstractClientPlayer {
    public final ClientPacketListener connection;
    public LocalPlayer(ClientLevel level, ClientPacketListener connection) {
        super(level);
        this.connection = connection;
    }

    // Tells the server, then closes the client copy of the menu.
    @Override
    public void closeContainer() {
        if (containerMenu != null) {
            connection.sendCloseContainer(containerMenu.containerId);
        }
        super.closeContainer();
    }
}
