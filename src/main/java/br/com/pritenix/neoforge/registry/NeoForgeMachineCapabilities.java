package br.com.pritenix.neoforge.registry;

import net.neoforged.bus.api.IEventBus;

public final class NeoForgeMachineCapabilities {
    private NeoForgeMachineCapabilities() {}

    /**
     * Does nothing yet, so calling it registers no capabilities; it only fixes an entry point
     * taking the mod event bus.
     */
    public static void register(IEventBus modEventBus) {
        // Keep this as a no-op for now.
    }
}
