/*
 * Declares deferred registers for the three machine recipe types and their serializers, all under
 * one namespace. Each recipe class reaches its type and serializer through these suppliers.
 * register() must attach both registers to the mod event bus for the suppliers to resolve. Each
 * serializer pairs a recipe's MAP_CODEC with its STREAM_CODEC.
 */
package br.com.pritenix.recipe;

import br.com.pritenix.machine.TechnologyContentIds;

import java.util.function.Supplier;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.crafting.RecipeType;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class MachineRecipes {
    /**
     * These ids name both the recipe type and the serializer for each machine, so recipe data
     * refers to one id per machine.
     */
    public static final String CRUSHING_ID = "crushing";
    public static final String ENERGIZING_ID = "energizing";
    public static final String CRYSTAL_GROWING_ID = "crystal_growing";

    /**
     * Recipe types and serializers go into separate registers with the same namespace, so both
     * must be attached in register().
     */
    public static final DeferredRegister<RecipeType<?>> RECIPE_TYPES =
        DeferredRegister.create(Registries.RECIPE_TYPE, "arcane_realms");
    public static final DeferredRegister<RecipeSerializer<?>> RECIPE_SERIALIZERS =
        DeferredRegister.create(Registries.RECIPE_SERIALIZER, "arcane_realms");

    public static final Supplier<RecipeType<CrusherRecipe>> CRUSHING = RECIPE_TYPES.register(
        CRUSHING_ID,
        () -> RecipeType.simple(TechnologyContentIds.id(CRUSHING_ID))
    );
    /**
     * The lambda reads the codec fields only when the registry fills the entry, not when this
     * class loads.
     */
    public static final Supplier<RecipeSerializer<CrusherRecipe>> CRUSHING_SERIALIZER =
        RECIPE_SERIALIZERS.register(
            CRUSHING_ID,
            () -> new RecipeSerializer<>(CrusherRecipe.MAP_CODEC, CrusherRecipe.STREAM_CODEC)
        );
    public static final Supplier<RecipeType<EnergizerRecipe>> ENERGIZING = RECIPE_TYPES.register(
        ENERGIZING_ID,
        () -> RecipeType.simple(TechnologyContentIds.id(ENERGIZING_ID))
    );
    public static final Supplier<RecipeSerializer<EnergizerRecipe>> ENERGIZING_SERIALIZER =
        RECIPE_SERIALIZERS.register(
            ENERGIZING_ID,
            () -> new RecipeSerializer<>(EnergizerRecipe.MAP_CODEC, EnergizerRecipe.STREAM_CODEC)
        );
    public static final Supplier<RecipeType<CrystalGrowingRecipe>> CRYSTAL_GROWING =
        RECIPE_TYPES.register(
            CRYSTAL_GROWING_ID,
            () -> RecipeType.simple(TechnologyContentIds.id(CRYSTAL_GROWING_ID))
        );
    public static final Supplier<RecipeSerializer<CrystalGrowingRecipe>> CRYSTAL_GROWING_SERIALIZER =
        RECIPE_SERIALIZERS.register(
            CRYSTAL_GROWING_ID,
            () -> new RecipeSerializer<>(
                CrystalGrowingRecipe.MAP_CODEC,
                CrystalGrowingRecipe.STREAM_CODEC
            )
        );

    private MachineRecipes() {
    }

    /**
     * Both registers must be attached here during mod construction. Otherwise the suppliers above
     * have nothing to return when recipes load.
     */
    public static void register(IEventBus modEventBus) {
        RECIPE_TYPES.register(modEventBus);
        RECIPE_SERIALIZERS.register(modEventBus);
    }
}
