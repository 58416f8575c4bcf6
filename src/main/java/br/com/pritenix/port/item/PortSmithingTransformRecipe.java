/*
 * Defines a smithing transform recipe that builds its output the normal way and then strips every
 * data component type listed in the recipe. The map codec reads it from recipe JSON, with
 * removed_components defaulting to an empty list. The stream codec sends the same five fields over
 * the network. Both codecs feed the constructor, and SERIALIZER hands out both. The nested
 * Registration class puts SERIALIZER into the recipe serializer registry under ID, and
 * getSerializer returns that same instance so the recipe uses the matching codecs.
 */
package br.com.pritenix.port.item;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.List;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.crafting.SmithingRecipeInput;
import net.minecraft.world.item.crafting.SmithingTransformRecipe;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.registries.RegisterEvent;

/** Smithing transform recipe that also strips the listed data components from its result. */
public final class PortSmithingTransformRecipe extends SmithingTransformRecipe {

    /**
     * Registry name of SERIALIZER; recipe JSON picks this recipe type by naming it.
     */
    public static final ResourceLocation ID = ResourceLocation.fromNamespaceAndPath(
            "arcane_realms", "port_smithing_transform");

    /**
     * Decodes a list of data component types, each written as its registry name.
     */
    private static final Codec<List<DataComponentType<?>>> REMOVED_CODEC =
            BuiltInRegistries.DATA_COMPONENT_TYPE.byNameCodec().listOf();

    /**
     * The group's field order must match the constructor's parameter order, because apply passes
     * the decoded values by position; an absent removed_components becomes List.of(), which strips
     * nothing.
     */
    public static final MapCodec<PortSmithingTransformRecipe> CODEC = RecordCodecBuilder.mapCodec(in -> in.group(
            Ingredient.CODEC.fieldOf("template").forGetter(PortSmithingTransformRecipe::template),
            Ingredient.CODEC.fieldOf("base").forGetter(PortSmithingTransformRecipe::base),
            Ingredient.CODEC.fieldOf("addition").forGetter(PortSmithingTransformRecipe::addition),
            ItemStack.STRICT_CODEC.fieldOf("result").forGetter(PortSmithingTransformRecipe::result),
            REMOVED_CODEC.optionalFieldOf("removed_components", List.of())
                    .forGetter(PortSmithingTransformRecipe::removedComponents)
    ).apply(in, PortSmithingTransformRecipe::new));

    /**
     * Fields are written and read in exactly this order on both sides, and the removed component
     * types travel as a list of registry references.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, PortSmithingTransformRecipe> STREAM_CODEC =
            StreamCodec.composite(
                    Ingredient.CONTENTS_STREAM_CODEC, PortSmithingTransformRecipe::template,
                    Ingredient.CONTENTS_STREAM_CODEC, PortSmithingTransformRecipe::base,
                    Ingredient.CONTENTS_STREAM_CODEC, PortSmithingTransformRecipe::addition,
                    ItemStack.STREAM_CODEC, PortSmithingTransformRecipe::result,
                    ByteBufCodecs.registry(Registries.DATA_COMPONENT_TYPE).apply(ByteBufCodecs.list()),
                    PortSmithingTransformRecipe::removedComponents,
                    PortSmithingTransformRecipe::new);

    public static final RecipeSerializer<PortSmithingTransformRecipe> SERIALIZER =
            new RecipeSerializer<>() {
                @Override
                public MapCodec<PortSmithingTransformRecipe> codec() {
                    return CODEC;
                }

                @Override
                public StreamCodec<RegistryFriendlyByteBuf, PortSmithingTransformRecipe> streamCodec() {
                    return STREAM_CODEC;
                }
            };

    private final Ingredient template;
    private final Ingredient base;
    private final Ingredient addition;
    private final ItemStack result;
    private final List<DataComponentType<?>> removedComponents;

    public PortSmithingTransformRecipe(Ingredient template, Ingredient base, Ingredient addition,
                                       ItemStack result, List<DataComponentType<?>> removedComponents) {
        // The parent keeps its own copies of these four values; this class stores them again
        // because the getters below are what both codecs read.
        super(template, base, addition, result);
        this.template = template;
        this.base = base;
        this.addition = addition;
        this.result = result;
        // List.copyOf makes an immutable copy, so later changes to the caller's list cannot alter
        // assemble; it throws on a null list or a null entry.
        this.removedComponents = List.copyOf(removedComponents);
    }

    public Ingredient template() {
        return this.template;
    }

    public Ingredient base() {
        return this.base;
    }

    public Ingredient addition() {
        return this.addition;
    }

    public ItemStack result() {
        return this.result;
    }

    public List<DataComponentType<?>> removedComponents() {
        return this.removedComponents;
    }

    @Override
    public ItemStack assemble(SmithingRecipeInput input, HolderLookup.Provider registries) {
        // The parent builds the transformed result stack, and removal happens afterwards so it
        // also drops anything the parent carried over from the inputs.
        ItemStack output = super.assemble(input, registries);
        for (DataComponentType<?> type : this.removedComponents) {
            // Removing a type the stack lacks does nothing, so duplicate or absent entries leave
            // the output unchanged.
            output.remove(type);
        }
        return output;
    }

    @Override
    public RecipeSerializer<?> getSerializer() {
        // Returns the registered instance so the recipe is encoded and synced with the same codecs
        // that decoded it.
        return SERIALIZER;
    }

    @EventBusSubscriber(modid = "arcane_realms", bus = EventBusSubscriber.Bus.MOD)
    static final class Registration {
        private Registration() {
        }

        @SubscribeEvent
        static void register(RegisterEvent event) {
            // RegisterEvent fires once per registry; event.register runs this helper only when the
            // event is for recipe serializers.
            event.register(Registries.RECIPE_SERIALIZER,
                    helper -> helper.register(ID, SERIALIZER));
        }
    }
}
