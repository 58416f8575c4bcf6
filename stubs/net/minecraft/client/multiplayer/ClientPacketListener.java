// Stand-in for the game's ClientPacketListener: the client end of an in-process connection to one server player.
// Packets from the server update the client's copies (menus and screens, blocks, block entities, recipes); what
// the client sends is handled on the server player at once, as the server would on receipt.
package net.minecraft.client.multiplayer;

import io.netty.buffer.Unpooled;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.network.protocol.game.ClientboundBlockUpdatePacket;
import net.minecraft.network.protocol.game.ClientboundContainerSetDataPacket;
import net.minecraft.network.protocol.game.ClientboundContainerSetSlotPacket;
import net.minecraft.network.protocol.game.ClientboundOpenScreenPacket;
import net.minecraft.network.protocol.game.ClientboundSetCursorItemPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerInput;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.RecipeMap;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.storage.TagValueInput;
import net.neoforged.neoforge.attachment.AttachmentHolder;
import net.neoforged.neoforge.attachment.AttachmentType;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.RecipesReceivedEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.OnDatapackSyncEvent;
import net.neoforged.neoforge.network.registration.NetworkRegistry;

public class ClientPacketListener implements ClientGamePacketListener, NetworkRegistry.ClientSide {
    private final Minecraft minecraft;
    private final ServerPlayer serverPlayer;
    // How many of the server level's entity events this client has been sent.
    private int entityEventsSent;

    public ClientPacketListener(Minecraft minecraft, ServerPlayer serverPlayer) {
        this.minecraft = minecraft;
        this.serverPlayer = serverPlayer;
    }

    // Joining: the client gets its own level and player, the blocks and block entities the server level holds,
    // and the recipes the server syncs; from then on the server player's packets come here.
    public void join() {
        ServerLevel serverLevel = serverPlayer.level();
        ClientLevel level = new ClientLevel(serverLevel.dimension(), serverLevel.registryAccess(), serverLevel.getGameTime());
        LocalPlayer player = new LocalPlayer(level, this);
        player.setUUID(serverPlayer.getUUID());
        player.setId(serverPlayer.getId());
        player.setPos(serverPlayer.getX(), serverPlayer.getY(), serverPlayer.getZ());
        level.players().add(player);
        minecraft.level = level;
        minecraft.player = player;
        minecraft.gameMode = new MultiPlayerGameMode(this);
        entityEventsSent = serverLevel.recordedEntityEvents.size();
        serverLevel.forEachBlock((pos, state) -> handle(new ClientboundBlockUpdatePacket(pos, state)));
        for (BlockEntity blockEntity : serverLevel.blockEntities()) {
            handle(ClientboundBlockEntityDataPacket.create(blockEntity));
        }
        serverPlayer.connection.client = this::handle;
        AttachmentHolder.syncTarget = (holder, type) -> {
            if (holder == serverPlayer) {
                receiveAttachment(type);
            }
        };
        NetworkRegistry.connectClient(this);
        receiveRecipes();
    }

    public void leave() {
        NeoForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingOut());
        serverPlayer.connection.client = packet -> {
        };
        NetworkRegistry.connectClient(null);
        AttachmentHolder.syncTarget = (holder, type) -> {
        };
        minecraft.setScreen(null);
        minecraft.player = null;
        minecraft.level = null;
        minecraft.gameMode = null;
    }

    public void handle(Packet<?> packet) {
        AbstractContainerMenu menu = minecraft.player.containerMenu;
        // Any packet type not matched below is dropped; the game's listener has a handler for each
        // clientbound game packet.
        switch (packet) {
            case ClientboundOpenScreenPacket open -> MenuScreens.create(open.type(), minecraft, open.containerId(), open.title());
            case ClientboundContainerSetSlotPacket slot -> {
                // Only the open menu is updated; the game's listener also writes container id 0 to
                // the player's inventory menu while another menu is open.
                if (menu != null && menu.containerId == slot.containerId()) {
                    menu.setItem(slot.slot(), slot.stateId(), slot.item());
                }
            }
            case ClientboundContainerSetDataPacket data -> {
                if (menu != null && menu.containerId == data.containerId()) {
                    menu.setData(data.id(), data.value());
                }
            }
            case ClientboundSetCursorItemPacket cursor -> {
                if (menu != null) {
                    menu.setCarried(cursor.contents());
                }
            }
            case ClientboundBlockUpdatePacket update -> minecraft.level.setBlock(update.pos(), update.blockState(), Block.UPDATE_KNOWN_SHAPE);
            case ClientboundBlockEntityDataPacket data -> {
                BlockEntity blockEntity = minecraft.level.getBlockEntity(data.pos());
                if (blockEntity != null) {
                    blockEntity.loadWithComponents(new TagValueInput(data.tag()));
                }
            }
            default -> {
            }
        }
    }

    public void send(CustomPacketPayload payload) {
        NetworkRegistry.sendToServer(serverPlayer, payload);
    }

    /**
     * The use runs on the server player at once and its result comes back to the caller; in the
     * game the client sends a use-item packet and gets no server result back.
     */
    public InteractionResult sendUseItem(InteractionHand hand) {
        return serverPlayer.gameMode.useItem(hand);
    }

    public void sendCarriedItem(int slot) {
        // Sets the server player's selected slot directly, with no range check here; the game's
        // server ignores an out-of-range slot from the client.
        serverPlayer.getInventory().setSelectedSlot(slot);
    }

    public void sendSwapHands() {
        // Swapped outright; the game's server does this on a player action packet and skips it for
        // a spectator.
        ItemStack offhand = serverPlayer.getOffhandItem();
        serverPlayer.setItemInHand(InteractionHand.OFF_HAND, serverPlayer.getMainHandItem());
        serverPlayer.setItemInHand(InteractionHand.MAIN_HAND, offhand);
    }

    // A synced attachment of the player reaches the client's player through its stream codec.
    private <T> void receiveAttachment(AttachmentType<T> type) {
        RegistryFriendlyByteBuf buffer = new RegistryFriendlyByteBuf(Unpooled.buffer(), minecraft.level.registryAccess());
        type.syncCodec().encode(buffer, serverPlayer.getData(type));
        minecraft.player.setData(type, type.syncCodec().decode(buffer));
    }

    // The client keeps a copy of each entity of the server level (players aside) under the same id, with its
    // position, rotation and synced data; its player has copies of the server player's items and rides the copy
    // of what the server player rides. The entity events the server broadcast since go to the copies, as the
    // game's entity event packets do.
    public void syncEntities() {
        ClientLevel level = minecraft.level;
        List<Entity> serverEntities = serverPlayer.level().getAllEntities();
        for (Entity entity : serverEntities) {
            if (entity instanceof Player) {
                continue;
            }
            Entity copy = level.getEntity(entity.getId());
            if (copy == null) {
                copy = entity.getType().create(level, EntitySpawnReason.LOAD);
                copy.setId(entity.getId());
                copy.setUUID(entity.getUUID());
                level.addFreshEntity(copy);
            }
            copy.snapTo(entity.getX(), entity.getY(), entity.getZ(), entity.getYRot(), entity.getXRot());
            copy.getEntityData().copyValuesFrom(entity.getEntityData());
        }
        for (Entity copy : level.getAllEntities()) {
            if (serverEntities.stream().noneMatch(entity -> entity.getId() == copy.getId())) {
                copy.discard();
            }
        }
        Inventory inventory = minecraft.player.getInventory();
        for (int slot = 0; slot < inventory.getContainerSize(); slot++) {
            inventory.setItem(slot, serverPlayer.getInventory().getItem(slot).copy());
        }
        inventory.setSelectedSlot(serverPlayer.getInventory().getSelectedSlot());
        minecraft.player.setItemInHand(InteractionHand.OFF_HAND, serverPlayer.getOffhandItem().copy());
        List<ServerLevel.RecordedEntityEvent> events = serverPlayer.level().recordedEntityEvents;
        for (; entityEventsSent < events.size(); entityEventsSent++) {
            Entity copy = level.getEntity(events.get(entityEventsSent).entity().getId());
            if (copy != null) {
                copy.handleEntityEvent(events.get(entityEventsSent).status());
            }
        }
        Entity vehicle = serverPlayer.getVehicle() == null ? null : level.getEntity(serverPlayer.getVehicle().getId());
        if (minecraft.player.getVehicle() != vehicle) {
            minecraft.player.stopRiding();
            if (vehicle != null) {
                minecraft.player.startRiding(vehicle);
            }
        }
    }

    public void sendButtonClick(int containerId, int buttonId) {
        AbstractContainerMenu menu = openServerMenu(containerId);
        if (menu != null && menu.clickMenuButton(serverPlayer, buttonId)) {
            menu.broadcastChanges();
        }
    }

    public void sendContainerInput(int containerId, int slot, int button, ContainerInput input) {
        AbstractContainerMenu menu = openServerMenu(containerId);
        if (menu != null) {
            // The click is applied with no spectator, slot index or state id check, all of which
            // the game's server makes before clicking.
            menu.clicked(slot, button, input, serverPlayer);
            menu.broadcastChanges();
        }
    }

    public void sendCloseContainer(int containerId) {
        if (serverPlayer.containerMenu != null && serverPlayer.containerMenu.containerId == containerId) {
            serverPlayer.closeContainer();
        }
    }

    @Override
    public boolean isConnectedAs(ServerPlayer player) {
        return player == serverPlayer;
    }

    @Override
    public Player player() {
        return minecraft.player;
    }

    @Override
    public void execute(Runnable work) {
        work.run();
    }

    private AbstractContainerMenu openServerMenu(int containerId) {
        AbstractContainerMenu menu = serverPlayer.containerMenu;
        return menu != null && menu.containerId == containerId && menu.stillValid(serverPlayer) ? menu : null;
    }

    // Recipes of the types the server chose to sync, each copied through its serializer's network codec.
    private void receiveRecipes() {
        OnDatapackSyncEvent sync = serverPlayer.getServer().syncDatapack(serverPlayer);
        List<RecipeHolder<?>> received = new ArrayList<>();
        for (RecipeHolder<?> holder : serverPlayer.getServer().getRecipeManager().getRecipes()) {
            if (sync.getRecipeTypesToSend().contains(holder.value().getType())) {
                received.add(copy(holder));
            }
        }
        NeoForge.EVENT_BUS.post(new RecipesReceivedEvent(RecipeMap.create(received)));
    }

    @SuppressWarnings("unchecked")
    private <T extends Recipe<?>> RecipeHolder<T> copy(RecipeHolder<T> holder) {
        StreamCodec<RegistryFriendlyByteBuf, T> codec =
                (StreamCodec<RegistryFriendlyByteBuf, T>) holder.value().getSerializer().streamCodec();
        RegistryFriendlyByteBuf buffer = new RegistryFriendlyByteBuf(Unpooled.buffer(), minecraft.level.registryAccess());
        codec.encode(buffer, holder.value());
        return new RecipeHolder<>(holder.id(), codec.decode(buffer));
    }
}
