// Stand-in for the game's DataComponents: the vanilla component types this mod reads or sets, under minecraft: ids.
package net.minecraft.core.component;

import com.mojang.serialization.Codec;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Unit;
import net.minecraft.world.item.component.ItemAttributeModifiers;
import net.minecraft.world.item.component.Tool;

public final class DataComponents {
    // Saved as the name's plain text.
    public static final DataComponentType<Component> CUSTOM_NAME = register("custom_name",
            DataComponentType.<Component>builder()
                    .persistent(Codec.STRING.xmap(text -> (Component) Component.literal(text), Component::getString)));
    public static final DataComponentType<Unit> UNBREAKABLE = register("unbreakable",
            DataComponentType.<Unit>builder().persistent(Codec.BOOL.xmap(present -> Unit.INSTANCE, unit -> true)));
    // Only ever an item default, so it is neither saved nor synced.
    public static final DataComponentType<Tool> TOOL = register("tool", DataComponentType.builder());
    // Only ever an item default, like TOOL.
    public static final DataComponentType<ItemAttributeModifiers> ATTRIBUTE_MODIFIERS =
            register("attribute_modifiers", DataComponentType.builder());

    private DataComponents() {
    }

    private static <T> DataComponentType<T> register(String path, DataComponentType.Builder<T> builder) {
        return Registry.register(BuiltInRegistries.DATA_COMPONENT_TYPE,
                Identifier.fromNamespaceAndPath("minecraft", path), builder.build());
    }
}
