package br.com.pritenix.neoforge;

import br.com.pritenix.guide.TechnologyGuideBookContent;
import br.com.pritenix.machine.menu.ArcaneStorageTerminalMenu;
import br.com.pritenix.machine.registry.TechnologyContentRegistries;
import br.com.pritenix.magic.ManaManager;
import br.com.pritenix.neoforge.registry.NeoForgeAttachments;
import br.com.pritenix.neoforge.registry.NeoForgeMachineCapabilities;
import br.com.pritenix.neoforge.registry.NeoForgeRecipes;
import br.com.pritenix.network.ArcaneStorageTerminalQueryPayload;
import br.com.pritenix.network.ArcaneStorageTerminalRecipeTransferPayload;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

/**
 * The mod's entry point: the loader constructs it with the mod event bus, and it attaches every
 * register, listener and bootstrap of the mod.
 */
@Mod("arcane_realms")
public final class PriteNixNeoForge {
    public PriteNixNeoForge(IEventBus modEventBus) {
        TechnologyContentRegistries.register(modEventBus);
        NeoForgeAttachments.register(modEventBus);
        NeoForgeMachineCapabilities.register(modEventBus);
        NeoForgeRecipes.register(modEventBus);
        modEventBus.addListener(PriteNixNeoForge::registerPayloads);
        ManaManager.initialize();
        TechnologyGuideBookContent.register();
    }

    private static void registerPayloads(RegisterPayloadHandlersEvent event) {
        PayloadRegistrar registrar = event.registrar("1");
        registrar.playToServer(
                ArcaneStorageTerminalQueryPayload.ID,
                ArcaneStorageTerminalQueryPayload.CODEC,
                PriteNixNeoForge::handleTerminalQuery);
        registrar.playToServer(
                ArcaneStorageTerminalRecipeTransferPayload.ID,
                ArcaneStorageTerminalRecipeTransferPayload.CODEC,
                PriteNixNeoForge::handleTerminalRecipeTransfer);
    }

    /**
     * The menu checks the sender itself; the container id only makes sure the payload is for the
     * terminal the player still has open.
     */
    private static void handleTerminalQuery(ArcaneStorageTerminalQueryPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            if (context.player() instanceof ServerPlayer player
                    && player.containerMenu instanceof ArcaneStorageTerminalMenu menu
                    && menu.containerId == payload.containerId()) {
                menu.updateSearchQuery(player, payload.query());
            }
        });
    }

    private static void handleTerminalRecipeTransfer(
            ArcaneStorageTerminalRecipeTransferPayload payload,
            IPayloadContext context) {
        context.enqueueWork(() -> {
            if (context.player() instanceof ServerPlayer player
                    && player.containerMenu instanceof ArcaneStorageTerminalMenu menu
                    && menu.containerId == payload.containerId()) {
                menu.transferRecipeFromNetwork(player, payload.recipeId(), payload.maxTransfer());
            }
        });
    }
}
