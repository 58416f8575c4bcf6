/*
 * Offers a recipe registration hook that takes the mod event bus but registers nothing.
 */
package br.com.pritenix.neoforge.registry;

import net.neoforged.bus.api.IEventBus;

public final class NeoForgeRecipes {
    private NeoForgeRecipes() {
    }

    public static void register(IEventBus modEventBus) {
        // Currently a no-op.
    }
}
