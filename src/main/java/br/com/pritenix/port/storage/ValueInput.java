package br.com.pritenix.port.storage;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.MapCodec;

import java.util.Iterator;
import java.util.Optional;
import java.util.stream.Stream;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.Tag;

/**
 * Codec-aware read accessor for NBT compounds. The tag-backed implementation lives in {@link TagValueInput};
 * callers can read directly via {@link #tag()} or use the typed helpers below to go through their Codecs.
 */
public interface ValueInput {

    /** The underlying compound tag backing this input. */
    CompoundTag tag();

    /**
     * The registry lookup used to decode registry-backed Codecs (items, blocks, entity types, …);
     * may be {@code null}.
     */
    HolderLookup.Provider lookup();

    /** Decodes the value stored under {@code key}, if present and valid. */
    default <T> Optional<T> read(String key, Codec<T> codec) {
        Tag raw = tag().get(key);
        // Decode failures return empty, the same as a missing key.
        return raw == null ? Optional.empty() : codec.parse(ops(), raw).result();
    }

    /** Decodes the whole compound with a map codec. */
    default <T> Optional<T> read(MapCodec<T> codec) {
        // The whole compound is handed to the map codec, so unrelated keys are present during
        // decoding.
        return codec.codec().parse(ops(), tag()).result();
    }

    /** Returns the nested compound at the given key, if present. */
    default Optional<ValueInput> child(String key) {
        // 10 is the compound tag type id; a non-compound value under the key counts as absent.
        return tag().contains(key, 10)
               ? Optional.of(of(tag().getCompound(key), lookup()))
               : Optional.empty();
    }

    default ValueInput childOrEmpty(String key) {
        // A missing or mistyped key gives an empty compound, so reads from the child return
        // defaults.
        return of(tag().getCompound(key), lookup());
    }

    /** Returns the list of nested compounds at the given key, if a list is present. */
    default Optional<ValueInputList> childrenList(String key) {
        // 9 is the list tag type id; the list's element type is checked only in
        // childrenListOrEmpty.
        return tag().contains(key, 9)
               ? Optional.of(childrenListOrEmpty(key))
               : Optional.empty();
    }

    default ValueInputList childrenListOrEmpty(String key) {
        // getList with type 10 returns an empty list when the stored list holds other element
        // types, so the cast below only sees compounds.
        ListTag list = tag().getList(key, 10);
        final HolderLookup.Provider lookup = lookup();
        return new ValueInputList() {
            @Override
            public boolean isEmpty() {
                return list.isEmpty();
            }

            @Override
            public Stream<ValueInput> stream() {
                return list.stream().map(tag -> of((CompoundTag) tag, lookup));
            }
        };
    }

    default <T> Optional<TypedInputList<T>> list(String key, Codec<T> codec) {
        return tag().contains(key, 9)
               ? Optional.of(listOrEmpty(key, codec))
               : Optional.empty();
    }

    default <T> TypedInputList<T> listOrEmpty(String key, Codec<T> codec) {
        Tag raw = tag().get(key);
        // A non-list value under the key is read as an empty list.
        ListTag list = raw instanceof ListTag listTag ? listTag : new ListTag();
        DynamicOps<Tag> ops = ops();
        return new TypedInputList<>() {
            @Override
            public boolean isEmpty() {
                return list.isEmpty();
            }

            @Override
            public Stream<T> stream() {
                // Entries that fail to decode are skipped.
                return list.stream().flatMap(tag -> codec.parse(ops, tag).result().stream());
            }
        };
    }

    private DynamicOps<Tag> ops() {
        // Without a lookup, registry-backed codecs fail and their values read as absent.
        return lookup() == null ? NbtOps.INSTANCE : lookup().createSerializationContext(NbtOps.INSTANCE);
    }

    default boolean getBooleanOr(String key, boolean defaultValue) {
        return tag().contains(key, Tag.TAG_ANY_NUMERIC) ? tag().getBoolean(key) : defaultValue;
    }

    default byte getByteOr(String key, byte defaultValue) {
        return tag().contains(key, Tag.TAG_ANY_NUMERIC) ? tag().getByte(key) : defaultValue;
    }

    default int getShortOr(String key, short defaultValue) {
        // The short is widened to int on return.
        return tag().contains(key, Tag.TAG_ANY_NUMERIC) ? tag().getShort(key) : defaultValue;
    }

    /**
     * Returns an {@link Optional} so callers can tell "absent" from "default"; see
     * {@link #getIntOr(String, int)} for the defaulted helper.
     */
    default Optional<Integer> getInt(String key) {
        return tag().contains(key, Tag.TAG_ANY_NUMERIC)
               ? Optional.of(tag().getInt(key))
               : Optional.empty();
    }

    default int getIntOr(String key, int defaultValue) {
        return tag().contains(key, Tag.TAG_ANY_NUMERIC) ? tag().getInt(key) : defaultValue;
    }

    default long getLongOr(String key, long defaultValue) {
        return tag().contains(key, Tag.TAG_ANY_NUMERIC) ? tag().getLong(key) : defaultValue;
    }

    default Optional<Long> getLong(String key) {
        return tag().contains(key, Tag.TAG_ANY_NUMERIC)
               ? Optional.of(tag().getLong(key))
               : Optional.empty();
    }

    default float getFloatOr(String key, float defaultValue) {
        return tag().contains(key, Tag.TAG_ANY_NUMERIC) ? tag().getFloat(key) : defaultValue;
    }

    default double getDoubleOr(String key, double defaultValue) {
        return tag().contains(key, Tag.TAG_ANY_NUMERIC) ? tag().getDouble(key) : defaultValue;
    }

    default Optional<String> getString(String key) {
        return tag().contains(key, Tag.TAG_STRING)
               ? Optional.of(tag().getString(key))
               : Optional.empty();
    }

    default String getStringOr(String key, String defaultValue) {
        return tag().contains(key, Tag.TAG_STRING) ? tag().getString(key) : defaultValue;
    }

    default Optional<int[]> getIntArray(String key) {
        return tag().contains(key, Tag.TAG_INT_ARRAY)
               ? Optional.of(tag().getIntArray(key))
               : Optional.empty();
    }

    /** Read-side view of a list of nested compounds. */
    interface ValueInputList extends Iterable<ValueInput> {
        boolean isEmpty();

        Stream<ValueInput> stream();

        @Override
        default Iterator<ValueInput> iterator() {
            return stream().iterator();
        }
    }

    /** Codec-decoded view of a list. */
    interface TypedInputList<T> extends Iterable<T> {
        boolean isEmpty();

        Stream<T> stream();

        @Override
        default Iterator<T> iterator() {
            return stream().iterator();
        }
    }

    /** Build a {@code ValueInput} backed by the given tag (or an empty one) and registry provider. */
    static ValueInput of(CompoundTag tag, HolderLookup.Provider lookup) {
        // A null tag is replaced with a new empty compound, which is not attached to any parent.
        CompoundTag backing = tag == null ? new CompoundTag() : tag;
        return new ValueInput() {
            @Override
            public CompoundTag tag() {
                return backing;
            }

            @Override
            public HolderLookup.Provider lookup() {
                return lookup;
            }
        };
    }
}
