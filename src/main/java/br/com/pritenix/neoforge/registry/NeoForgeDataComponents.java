/*
 * Registers two integer item data components under the arcane_realms namespace, both made by one
 * helper so they share the same handling: stored with an int codec and synced to clients as a
 * variable-length int. The register must be attached to the mod bus before the registry events
 * fire.
 */
package br.com.pritenix.neoforge.registry;

import com.mojang.serialization.Codec;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.codec.ByteBufCodecs;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class NeoForgeDataComponents {
    public static final DeferredRegister.DataComponents DATA_COMPONENTS =
            DeferredRegister.createDataComponents(Registries.DATA_COMPONENT_TYPE, "arcane_realms");

    public static final DeferredHolder<DataComponentType<?>, DataComponentType<Integer>> SELECTED_SPELL = register("selected_spell");
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<Integer>> DUNGEON_FINDER_SELECTION = register("dungeon_finder_selection");

    private NeoForgeDataComponents() {
    }

    public static void register(IEventBus modEventBus) {
        DATA_COMPONENTS.register(modEventBus);
    }

    /**
     * Persistent means the value is written with the item stack when it is saved;
     * network-synchronized means clients receive it too, so server and client see the same index.
     */
    private static DeferredHolder<DataComponentType<?>, DataComponentType<Integer>> register(String path) {
        return DATA_COMPONENTS.registerComponentType(path, builder -> builder
                .persistent(Codec.INT)
                .networkSynchronized(ByteBufCodecs.VAR_INT)
        );
    }
}
