// Stand-in for the game's ItemStackTemplate: an immutable recipe result (item, count, components) that makes fresh stacks.
package net.minecraft.world.item;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import net.minecraft.core.component.DataComponentPatch;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;

public record ItemStackTemplate(Item item, int count, DataComponentPatch components) {
    // {"id": "ns:path", "count": n (default 1), "components": {...} (optional)}
    public static final Codec<ItemStackTemplate> CODEC = RecordCodecBuilder.create(instance -> instance.group(
            BuiltInRegistries.ITEM.byNameCodec().fieldOf("id").forGetter(ItemStackTemplate::item),
            Codec.INT.optionalFieldOf("count", 1).forGetter(ItemStackTemplate::count),
            DataComponentPatch.CODEC.optionalFieldOf("components", DataComponentPatch.EMPTY)
                    .forGetter(ItemStackTemplate::components)
    ).apply(instance, ItemStackTemplate::new));
    // Item network id, count, then the component patch.
    public static final StreamCodec<RegistryFriendlyByteBuf, ItemStackTemplate> STREAM_CODEC = new StreamCodec<>() {
        @Override
        public ItemStackTemplate decode(RegistryFriendlyByteBuf buffer) {
            Item item = BuiltInRegistries.ITEM.byId(ByteBufCodecs.VAR_INT.decode(buffer));
            int count = ByteBufCodecs.VAR_INT.decode(buffer);
            return new ItemStackTemplate(item, count, DataComponentPatch.STREAM_CODEC.decode(buffer));
        }

        @Override
        public void encode(RegistryFriendlyByteBuf buffer, ItemStackTemplate template) {
            ByteBufCodecs.VAR_INT.encode(buffer, BuiltInRegistries.ITEM.getId(template.item));
            ByteBufCodecs.VAR_INT.encode(buffer, template.count);
            DataComponentPatch.STREAM_CODEC.encode(buffer, template.components);
        }
    };

    public ItemStack create() {
        return new ItemStack(item, count, components);
    }
}
