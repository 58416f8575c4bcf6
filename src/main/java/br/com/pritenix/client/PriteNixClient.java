package br.com.pritenix.client;

import br.com.pritenix.client.machine.TechnologyClientBootstrap;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;

@Mod(value = "arcane_realms", dist = Dist.CLIENT)
public final class PriteNixClient {
    public PriteNixClient(IEventBus modEventBus) {
        // Screens, block entity renderers, the special item renderer and the client recipe cache
        // of the technology machines, registered through the mod bus's client events.
        TechnologyClientBootstrap.register(modEventBus);
    }
}
