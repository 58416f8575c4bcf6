/*
 * Client-only subscriber on the mod event bus of the arcane_realms mod; during client setup it
 * registers the level render event handlers.
 */
package br.com.pritenix.port.client;

import br.com.pritenix.port.client.event.PortLevelRenderEvents;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;

@EventBusSubscriber(modid = "arcane_realms", value = Dist.CLIENT, bus = EventBusSubscriber.Bus.MOD)
public final class PortClient {
    private PortClient() {
    }

    @SubscribeEvent
    static void setup(FMLClientSetupEvent event) {
        // Registration runs in the client setup phase, once per launch.
        PortLevelRenderEvents.register();
    }
}
