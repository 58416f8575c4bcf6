package br.com.pritenix.port.storage;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.MapCodec;

import java.util.AbstractList;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.Tag;

import org.jetbrains.annotations.Nullable;

/**
 * Codec-aware write into a {@link CompoundTag}. Callers can use the Codec-driven helpers below or write
 * directly through {@link #tag()}.
 */
public interface ValueOutput {

    /** The underlying compound tag backing this output. */
    CompoundTag tag();

    /**
     * The registry lookup used to encode registry-backed Codecs (items, blocks, entity types, …).
     * {@code null} when this output does not have registry context.
     */
    HolderLookup.Provider lookup();

    /** Encodes {@code value} under {@code key}; nothing is written if encoding fails. */
    default <T> void store(String key, Codec<T> codec, T value) {
        // If encoding fails, the key is left as it was.
        codec.encodeStart(ops(), value).result().ifPresent(encoded -> tag().put(key, encoded));
    }

    /** Like {@link #store(String, Codec, Object)}, but skips {@code null} values. */
    default <T> void storeNullable(String key, Codec<T> codec, @Nullable T value) {
        if (value != null) {
            store(key, codec, value);
        }
    }

    /** Encodes {@code value} with a map codec and merges the result into this compound. */
    default <T> void store(MapCodec<T> codec, T value) {
        codec.codec().encodeStart(ops(), value).result().ifPresent(encoded -> {
            // A map codec encodes to a compound; any other result is ignored, and merge overwrites
            // keys that already exist.
            if (encoded instanceof CompoundTag compound) {
                tag().merge(compound);
            }
        });
    }

    private DynamicOps<Tag> ops() {
        return lookup() == null ? NbtOps.INSTANCE : lookup().createSerializationContext(NbtOps.INSTANCE);
    }

    default void putBoolean(String key, boolean value) {
        tag().putBoolean(key, value);
    }

    default void putByte(String key, byte value) {
        tag().putByte(key, value);
    }

    default void putShort(String key, short value) {
        tag().putShort(key, value);
    }

    default void putInt(String key, int value) {
        tag().putInt(key, value);
    }

    default void putLong(String key, long value) {
        tag().putLong(key, value);
    }

    default void putFloat(String key, float value) {
        tag().putFloat(key, value);
    }

    default void putDouble(String key, double value) {
        tag().putDouble(key, value);
    }

    default void putString(String key, String value) {
        tag().putString(key, value);
    }

    default void putIntArray(String key, int[] value) {
        tag().putIntArray(key, value);
    }

    /** Creates a nested compound under {@code key} and returns an output writing into it. */
    default ValueOutput child(String key) {
        CompoundTag child = new CompoundTag();
        // The child is attached before it is filled, so later writes through the returned output
        // appear in this tag.
        tag().put(key, child);
        return of(child, lookup());
    }

    /** Creates a list of nested compounds under {@code key}. */
    default ValueOutputList childrenList(String key) {
        net.minecraft.nbt.ListTag list = new net.minecraft.nbt.ListTag();
        // The list is attached immediately, so an empty list is still written when no child is
        // added.
        tag().put(key, list);
        final HolderLookup.Provider lookup = lookup();
        return new ValueOutputList() {
            @Override
            public ValueOutput addChild() {
                CompoundTag child = new CompoundTag();
                list.add(child);
                return of(child, lookup);
            }

            @Override
            public void discardLast() {
                // Throws on an empty list because the index becomes -1.
                list.remove(list.size() - 1);
            }

            @Override
            public boolean isEmpty() {
                return list.isEmpty();
            }
        };
    }

    /** Creates a list under {@code key} whose entries are encoded with {@code codec}. */
    default <T> TypedOutputList<T> list(String key, Codec<T> codec) {
        net.minecraft.nbt.ListTag list = new net.minecraft.nbt.ListTag();
        // The list is attached even when nothing is added; a value already under the key is
        // replaced.
        tag().put(key, list);
        DynamicOps<Tag> ops = ops();
        return new TypedOutputList<>() {
            @Override
            public void add(T value) {
                // Values that fail to encode are skipped, so the list can be shorter than the
                // number of add calls.
                codec.encodeStart(ops, value).result().ifPresent(list::add);
            }

            @Override
            public boolean isEmpty() {
                return list.isEmpty();
            }
        };
    }

    default void discard(String key) {
        tag().remove(key);
    }

    default boolean isEmpty() {
        return tag().isEmpty();
    }

    /** Write-side list of nested compounds. */
    interface ValueOutputList {
        ValueOutput addChild();

        void discardLast();

        boolean isEmpty();
    }

    /** Codec-aware list output. */
    interface TypedOutputList<T> {
        void add(T value);

        boolean isEmpty();
    }

    /** Build a {@code ValueOutput} backed by the given tag and registry provider. */
    static ValueOutput of(CompoundTag tag, HolderLookup.Provider lookup) {
        return new ValueOutput() {
            @Override
            public CompoundTag tag() {
                return tag;
            }

            @Override
            public HolderLookup.Provider lookup() {
                return lookup;
            }
        };
    }
}
