package br.com.pritenix.port.storage;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DynamicOps;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Supplier;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.datafix.DataFixTypes;
import net.minecraft.world.level.saveddata.SavedData;

import org.jetbrains.annotations.Nullable;

/**
 * Description of a {@link SavedData} file: a stable {@link #id}, a fresh-state {@link #constructor},
 * a {@link #codec} that serialises/parses the data under the {@code "data"} key, and an optional vanilla
 * {@link DataFixTypes} passed on to the factory.
 */
public final class SavedDataType<T extends SavedData> {

    /** All {@link SavedData} files store their {@link Codec}-encoded payload under this key. */
    static final String DATA_KEY = "data";

    private static final Map<Class<?>, SavedDataType<?>> BY_CLASS = new ConcurrentHashMap<>();

    private final ResourceLocation id;
    private final Supplier<T> constructor;
    private final Codec<T> codec;
    @Nullable
    private final DataFixTypes dataFixType;

    public SavedDataType(ResourceLocation id, Supplier<T> constructor, Codec<T> codec,
                         @Nullable DataFixTypes dataFixType) {
        this.id = id;
        this.constructor = constructor;
        this.codec = codec;
        this.dataFixType = dataFixType;
    }

    public SavedDataType(ResourceLocation id, Supplier<T> constructor, Codec<T> codec) {
        this(id, constructor, codec, null);
    }

    public ResourceLocation id() {
        return this.id;
    }

    public Codec<T> codec() {
        return this.codec;
    }

    /** Deterministic file name (without {@code .dat}) derived from the id. */
    public String fileName() {
        // Slashes in the path become underscores so the name stays a single file, for example
        // "mymod:a/b" gives "mymod_a_b".
        return this.id.getNamespace() + "_" + this.id.getPath().replace('/', '_');
    }

    public SavedData.Factory<T> factory() {
        // Both the fresh and the loaded paths go through remember, so save can always find the
        // codec for instances made by this factory.
        return new SavedData.Factory<>(() -> remember(this.constructor.get()), this::load, this.dataFixType);
    }

    private T load(CompoundTag tag, HolderLookup.Provider registries) {
        Tag data = tag.get(DATA_KEY);
        // A missing "data" key yields a fresh default instance; a payload that fails to parse
        // fails the load instead of being replaced.
        T result = data == null
                ? this.constructor.get()
                : this.codec.parse(registries.createSerializationContext(NbtOps.INSTANCE), data)
                .getOrThrow(message -> new IllegalStateException(
                        "Failed to parse saved data " + this.id + ": " + message));
        return remember(result);
    }

    // Records which type handles this concrete class so save() can find the codec.
    private T remember(T data) {
        // putIfAbsent keeps the first type registered for a class; a second SavedDataType for the
        // same class never replaces it.
        BY_CLASS.putIfAbsent(data.getClass(), this);
        return data;
    }

    /** Serialise {@code data} into {@code tag}, using the codec registered for its concrete class. */
    @SuppressWarnings("unchecked")
    static <T extends SavedData> CompoundTag save(T data, CompoundTag tag, HolderLookup.Provider registries) {
        SavedDataType<T> type = (SavedDataType<T>) BY_CLASS.get(data.getClass());
        if (type == null) {
            throw new IllegalStateException("No saved data type for " + data.getClass().getName());
        }
        // If encoding fails, an exception is thrown and nothing is written under "data".
        tag.put(DATA_KEY, type.codec.encodeStart(registries.createSerializationContext(NbtOps.INSTANCE), data)
                .getOrThrow(message -> new IllegalStateException(
                        "Failed to encode saved data " + type.id + ": " + message)));
        return tag;
    }
}
