// Stand-in for the game's DataComponentPatch: a stack's changes to its item's default components (set or removed).
package net.minecraft.core.component;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.Identifier;

public final class DataComponentPatch {
    public static final DataComponentPatch EMPTY = new DataComponentPatch(Map.of());
    // Saved as {"ns:path": value, "!ns:path": ""}, each value through its type's codec; transient components are not
    // saved, and unknown component ids and values that no longer decode are dropped on load.
    public static final Codec<DataComponentPatch> CODEC = new Codec<>() {
        @Override
        public <T> DataResult<DataComponentPatch> parse(DynamicOps<T> ops, T input) {
            return ops.getMap(input).map(saved -> {
                Map<DataComponentType<?>, Optional<?>> entries = new LinkedHashMap<>();
                saved.forEach((key, value) -> {
                    boolean removed = key.startsWith("!");
                    Identifier id = Identifier.tryParse(removed ? key.substring(1) : key);
                    DataComponentType<?> type = id == null ? null : BuiltInRegistries.DATA_COMPONENT_TYPE.getValue(id);
                    if (type != null && type.codec() != null) {
                        if (removed) {
                            entries.put(type, Optional.empty());
                        } else {
                            type.codec().parse(ops, value).result().ifPresent(decoded -> entries.put(type, Optional.of(decoded)));
                        }
                    }
                });
                return of(entries);
            });
        }

        @Override
        public <T> DataResult<T> encodeStart(DynamicOps<T> ops, DataComponentPatch patch) {
            Map<String, T> saved = new LinkedHashMap<>();
            patch.entries.forEach((type, value) -> {
                Identifier id = BuiltInRegistries.DATA_COMPONENT_TYPE.getKey(type);
                if (type.codec() != null && value.isEmpty()) {
                    // Removals are written with an empty-string value here, and read back whatever
                    // their value is; the game writes an empty map for them.
                    saved.put("!" + id, ops.createString(""));
                } else if (type.codec() != null) {
                    saveValue(ops, type, value.get()).result().ifPresent(encoded -> saved.put(id.toString(), encoded));
                }
            });
            return DataResult.success(ops.createMap(saved));
        }
    };
    // Sent as a count, then per entry the type's network id, a present flag and the value.
    public static final StreamCodec<RegistryFriendlyByteBuf, DataComponentPatch> STREAM_CODEC = new StreamCodec<>() {
        @Override
        public DataComponentPatch decode(RegistryFriendlyByteBuf buffer) {
            int size = ByteBufCodecs.VAR_INT.decode(buffer);
            Map<DataComponentType<?>, Optional<?>> entries = new LinkedHashMap<>();
            for (int i = 0; i < size; i++) {
                DataComponentType<?> type = BuiltInRegistries.DATA_COMPONENT_TYPE.byId(ByteBufCodecs.VAR_INT.decode(buffer));
                entries.put(type, buffer.readBoolean() ? Optional.of(type.streamCodec().decode(buffer)) : Optional.empty());
            }
            return new DataComponentPatch(entries);
        }

        @Override
        public void encode(RegistryFriendlyByteBuf buffer, DataComponentPatch patch) {
            Map<DataComponentType<?>, Optional<?>> sent = new LinkedHashMap<>();
            patch.entries.forEach((type, value) -> {
                if (type.streamCodec() != null) {
                    sent.put(type, value);
                }
            });
            // The game's format differs: it sends the number of set components and the number of
            // removed ones as two counts, then each set type with its value, then each removed
            // type.
            ByteBufCodecs.VAR_INT.encode(buffer, sent.size());
            sent.forEach((type, value) -> {
                ByteBufCodecs.VAR_INT.encode(buffer, BuiltInRegistries.DATA_COMPONENT_TYPE.getId(type));
                buffer.writeBoolean(value.isPresent());
                value.ifPresent(present -> encodeValue(buffer, type, present));
            });
        }
    };

    // A present Optional sets the component, an empty one removes the item's default.
    private final Map<DataComponentType<?>, Optional<?>> entries;

    DataComponentPatch(Map<DataComponentType<?>, Optional<?>> entries) {
        this.entries = Collections.unmodifiableMap(new LinkedHashMap<>(entries));
    }

    public static DataComponentPatch of(Map<DataComponentType<?>, Optional<?>> entries) {
        return entries.isEmpty() ? EMPTY : new DataComponentPatch(entries);
    }

    public Map<DataComponentType<?>, Optional<?>> entries() {
        return entries;
    }

    public boolean isEmpty() {
        return entries.isEmpty();
    }

    @SuppressWarnings("unchecked")
    private static <T> void encodeValue(RegistryFriendlyByteBuf buffer, DataComponentType<T> type, Object value) {
        ((StreamCodec<RegistryFriendlyByteBuf, T>) type.streamCodec()).encode(buffer, (T) value);
    }

    @SuppressWarnings("unchecked")
    private static <T, V> DataResult<T> saveValue(DynamicOps<T> ops, DataComponentType<V> type, Object value) {
        return type.codec().encodeStart(ops, (V) value);
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof DataComponentPatch patch && patch.entries.equals(entries);
    }

    @Override
    public int hashCode() {
        return entries.hashCode();
    }

    @Override
    public String toString() {
        return entries.toString();
    }
}
