// Stand-in for the game's ServerPlayer: a player on the server side, opening menus with container ids and
// sending their contents to the player's client.
package net.minecraft.server.level;

import java.util.OptionalInt;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundContainerSetDataPacket;
import net.minecraft.network.protocol.game.ClientboundContainerSetSlotPacket;
import net.minecraft.network.protocol.game.ClientboundOpenScreenPacket;
import net.minecraft.network.protocol.game.ClientboundSetCursorItemPacket;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerSynchronizer;
import net.minecraft.world.item.ItemStack;

public class ServerPlayer extends net.minecraft.world.entity.player.Player {
    public final ServerGamePacketListenerImpl connection = new ServerGamePacketListenerImpl();
    public final ServerPlayerGameMode gameMode = new ServerPlayerGameMode(this);
    private final MinecraftServer server;
    private final String name;
    private int containerCounter;

    public ServerPlayer(MinecraftServer server, ServerLevel level, String name) {
        super(level);
        this.server = server;
        this.name = name;
    }

    public MinecraftServer getServer() {
        return server;
    }

    @Override
    public ServerLevel level() {
        return (ServerLevel) super.level();
    }

    public OptionalInt openMenu(MenuProvider provider) {
        if (containerMenu != null) {
            closeContainer();
        }
        containerCounter = containerCounter % 100 + 1;
        AbstractContainerMenu menu = provider.createMenu(containerCounter, getInventory(), this);
        if (menu == null) {
            return OptionalInt.empty();
        }
        containerMenu = menu;
        connection.send(new ClientboundOpenScreenPacket(menu.containerId, menu.getType(), provider.getDisplayName()));
        menu.setSynchronizer(new ContainerSynchronizer() {
            @Override
            public void sendSlotChange(AbstractContainerMenu changed, int slot, ItemStack stack) {
                connection.send(new ClientboundContainerSetSlotPacket(changed.containerId, changed.incrementStateId(), slot, stack));
            }

            @Override
            public void sendCarriedChange(AbstractContainerMenu changed, ItemStack stack) {
                connection.send(new ClientboundSetCursorItemPacket(stack));
            }

            @Override
            public void sendDataChange(AbstractContainerMenu changed, int index, int value) {
                connection.send(new ClientboundContainerSetDataPacket(changed.containerId, index, value));
            }
        });
        // No PlayerContainerEvent.Open is posted here, while NeoForge's game posts one after
        // opening a menu.
        return OptionalInt.of(containerCounter);
    }

    // Each server tick sends what changed in the open menu, as the game's player tick does.
    @Override
    public void tick() {
        super.tick();
        if (containerMenu != null) {
            // Unlike the game, the menu is not closed here when stillValid turns false, while the
            // game checks that on each tick.
            containerMenu.broadcastChanges();
        }
    }

    @Override
    public Component getName() {
        return Component.literal(name);
    }
}
