// Stand-in for NeoForge's OnDatapackSyncEvent: posted when a player joins or data reloads; listeners pick the
// recipe types the server then sends to the client.
package net.neoforged.neoforge.event;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.item.crafting.RecipeType;
import net.neoforged.bus.api.Event;
import org.jetbrains.annotations.Nullable;

public class OnDatapackSyncEvent extends Event {
    private final PlayerList playerList;
    @Nullable
    private final ServerPlayer player;
    private final Set<RecipeType<?>> recipeTypesToSend = new LinkedHashSet<>();

    public OnDatapackSyncEvent(PlayerList playerList, @Nullable ServerPlayer player) {
        this.playerList = playerList;
        this.player = player;
    }

    public void sendRecipes(RecipeType<?>... types) {
        recipeTypesToSend.addAll(List.of(types));
    }

    public Set<RecipeType<?>> getRecipeTypesToSend() {
        return recipeTypesToSend;
    }
}
