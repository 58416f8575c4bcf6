package br.com.pritenix.registry;

import br.com.pritenix.PriteNix;

import com.mojang.serialization.Codec;

import net.minecraft.core.Registry;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.codec.ByteBufCodecs;

/**
 * Integer item components that are saved with the item and synchronized to clients.
 */
public final class ModDataComponents {
    public static final DataComponentType<Integer> SELECTED_SPELL = register("selected_spell");
    public static final DataComponentType<Integer> DUNGEON_FINDER_SELECTION = register("dungeon_finder_selection");

    private ModDataComponents() {
    }

    public static void initialize() {
    }

    /**
     * Codec.INT handles saving and VAR_INT the network encoding; the two must stay in step with
     * the Integer type.
     */
    private static DataComponentType<Integer> register(String path) {
        return Registry.register(
            BuiltInRegistries.DATA_COMPONENT_TYPE,
            PriteNix.id(path),
            DataComponentType.<Integer>builder()
                .persistent(Codec.INT)
                .networkSynchronized(ByteBufCodecs.VAR_INT)
                .build()
        );
    }
}
