/*
 * Carries a container id, a recipe registry key and a max-transfer flag for the storage terminal.
 * A composite codec writes them in field order.
 */
package br.com.pritenix.network;

import br.com.pritenix.machine.TechnologyContentIds;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.crafting.Recipe;

public record ArcaneStorageTerminalRecipeTransferPayload(
        int containerId,
        ResourceKey<Recipe<?>> recipeId,
        boolean maxTransfer
) implements CustomPacketPayload {
    public static final Type<ArcaneStorageTerminalRecipeTransferPayload> ID =
            new Type<>(TechnologyContentIds.id("arcane_storage_terminal_recipe_transfer"));
    /**
     * The pair order here is the wire order: VarInt id, recipe key, then boolean. The last
     * argument rebuilds the record from the three decoded values, so reordering the pairs or the
     * record components breaks agreement between encoder and decoder.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, ArcaneStorageTerminalRecipeTransferPayload> CODEC =
            StreamCodec.composite(
                    ByteBufCodecs.VAR_INT,
                    ArcaneStorageTerminalRecipeTransferPayload::containerId,
                    ResourceKey.streamCodec(Registries.RECIPE),
                    ArcaneStorageTerminalRecipeTransferPayload::recipeId,
                    ByteBufCodecs.BOOL,
                    ArcaneStorageTerminalRecipeTransferPayload::maxTransfer,
                    ArcaneStorageTerminalRecipeTransferPayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return ID;
    }
}
