package br.com.pritenix.client;

import br.com.pritenix.client.machine.TechnologyClientBootstrap;
import br.com.pritenix.client.manadrill.ManaDrillClientBootstrap;
import br.com.pritenix.client.manadrill.ManaDrillClientPayloadHandler;
import br.com.pritenix.client.render.block.ArcaneWorkbenchBlockEntityRenderer;
import br.com.pritenix.client.ritual.RitualAltarBlockEntityRenderer;
import br.com.pritenix.neoforge.registry.NeoForgeBlockEntities;
import br.com.pritenix.neoforge.registry.NeoForgeMenuTypes;
import br.com.pritenix.network.ManaDrillCastPayload;
import br.com.pritenix.ritual.registry.RitualBlockEntities;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;
import net.neoforged.neoforge.client.network.event.RegisterClientPayloadHandlersEvent;

@Mod(value = "arcane_realms", dist = Dist.CLIENT)
public final class PriteNixClient {
    public PriteNixClient(IEventBus modEventBus) {
        // Screens, block entity renderers, the special item renderer and the client recipe cache
        // of the technology machines, registered through the mod bus's client events.
        TechnologyClientBootstrap.register(modEventBus);
        modEventBus.addListener(PriteNixClient::registerWorkbenchScreen);
        modEventBus.addListener(PriteNixClient::registerWorkbenchRenderer);
        modEventBus.addListener(PriteNixClient::registerRitualAltarRenderer);
        ManaDrillClientBootstrap.register(modEventBus);
        modEventBus.addListener(PriteNixClient::registerPayloadHandlers);
        // Sends the glider pilot's input every client tick while riding.
        ArcaneGliderClientControls.initialize();
    }

    private static void registerPayloadHandlers(RegisterClientPayloadHandlersEvent event) {
        event.register(ManaDrillCastPayload.ID, ManaDrillClientPayloadHandler::handle);
    }

    private static void registerWorkbenchScreen(RegisterMenuScreensEvent event) {
        event.register(NeoForgeMenuTypes.ARCANE_WORKBENCH.get(), ArcaneWorkbenchScreen::new);
    }

    private static void registerWorkbenchRenderer(EntityRenderersEvent.RegisterRenderers event) {
        event.registerBlockEntityRenderer(NeoForgeBlockEntities.ARCANE_WORKBENCH.get(), ArcaneWorkbenchBlockEntityRenderer::new);
    }

    private static void registerRitualAltarRenderer(EntityRenderersEvent.RegisterRenderers event) {
        event.registerBlockEntityRenderer(RitualBlockEntities.RITUAL_ALTAR.get(), RitualAltarBlockEntityRenderer::new);
    }
}
