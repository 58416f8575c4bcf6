/*
 * Static helpers that read and write NBT compounds and lists, decode and encode values with
 * codecs, and save or load item lists through ContainerHelper. Typed getters check the tag type
 * first and then return either a caller-supplied default or an empty Optional, so a missing or
 * wrongly typed entry never falls through to the library's zero or empty value. The ValueInput and
 * ValueOutput overloads only forward to those interfaces' own methods, which use the wrapper's
 * registry lookup. The class holds no state, and every method works only on its arguments.
 */
package br.com.pritenix.port.storage;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.MapCodec;

import java.util.Map;
import java.util.Optional;
import java.util.Set;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.NonNullList;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.NumericTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.ContainerHelper;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;

/**
 * Centralised NBT / codec helpers.
 *
 * <p>Item helpers derive a registry provider from the supplied {@code lookup}, falling back to
 * {@code BuiltInRegistries.REGISTRY} when none is available, and delegate to {@link ContainerHelper}.
 */
public final class PortNbt {

    private PortNbt() {}

    /**
     * Save items into the tag of a {@link ValueOutput}. Resolves the provider for the caller.
     */
    public static void saveAllItems(ValueOutput output, NonNullList<ItemStack> items) {
        // The lookup is resolved on each call, so an output created without registry context still
        // gets a provider.
        ContainerHelper.saveAllItems(output.tag(), items, registries(output.lookup()));
    }

    /**
     * Save items into the tag of a {@link ValueOutput}, optionally writing the list even when empty.
     */
    public static void saveAllItems(ValueOutput output, NonNullList<ItemStack> items, boolean alwaysPutTag) {
        ContainerHelper.saveAllItems(output.tag(), items, alwaysPutTag, registries(output.lookup()));
    }

    /**
     * Load items from the tag of a {@link ValueInput}.
     */
    public static void loadAllItems(ValueInput input, NonNullList<ItemStack> items) {
        ContainerHelper.loadAllItems(input.tag(), items, registries(input.lookup()));
    }

    /**
     * A null lookup, such as the one a TagValueOutput made by createWithoutContext reports, is
     * replaced by a provider built from the built-in registry of registries.
     */
    private static HolderLookup.Provider registries(@Nullable HolderLookup.Provider lookup) {
        return lookup != null ? lookup : RegistryAccess.fromRegistryOfRegistries(BuiltInRegistries.REGISTRY);
    }

    public static boolean getBooleanOr(CompoundTag tag, String key, boolean defaultValue) {
        // TAG_ANY_NUMERIC accepts every numeric tag type, and getBoolean tests the value narrowed
        // to a byte, so a stored int of 256 narrows to 0 and reads as false.
        return tag.contains(key, Tag.TAG_ANY_NUMERIC) ? tag.getBoolean(key) : defaultValue;
    }

    public static byte getByteOr(CompoundTag tag, String key, byte defaultValue) {
        return tag.contains(key, Tag.TAG_ANY_NUMERIC) ? tag.getByte(key) : defaultValue;
    }

    public static int getIntOr(CompoundTag tag, String key, int defaultValue) {
        // A key holding a non-numeric tag, such as a string, gives the default rather than a
        // silent 0.
        return tag.contains(key, Tag.TAG_ANY_NUMERIC) ? tag.getInt(key) : defaultValue;
    }

    public static long getLongOr(CompoundTag tag, String key, long defaultValue) {
        return tag.contains(key, Tag.TAG_ANY_NUMERIC) ? tag.getLong(key) : defaultValue;
    }

    public static float getFloatOr(CompoundTag tag, String key, float defaultValue) {
        return tag.contains(key, Tag.TAG_ANY_NUMERIC) ? tag.getFloat(key) : defaultValue;
    }

    public static double getDoubleOr(CompoundTag tag, String key, double defaultValue) {
        return tag.contains(key, Tag.TAG_ANY_NUMERIC) ? tag.getDouble(key) : defaultValue;
    }

    public static String getStringOr(CompoundTag tag, String key, String defaultValue) {
        // The default also applies when the key exists but holds a non-string tag.
        return tag.contains(key, Tag.TAG_STRING) ? tag.getString(key) : defaultValue;
    }

    public static ListTag getListOrEmpty(CompoundTag tag, String key) {
        // Any list is accepted whatever its element type. When the key is missing or is not a
        // list, the result is a new ListTag that is not attached to the compound, so adding to it
        // changes nothing in the compound.
        return tag.get(key) instanceof ListTag list ? list : new ListTag();
    }

    public static CompoundTag getCompoundOrEmpty(CompoundTag tag, String key) {
        // getCompound returns a new, unattached empty compound when the key is absent or holds
        // another type.
        return tag.getCompound(key);
    }

    public static CompoundTag getCompoundOrEmpty(ListTag tag, int index) {
        // The bounds are checked before get is called, so a negative index, or index 3 in a list
        // of size 3, gives a fresh empty compound instead of throwing.
        return index >= 0 && index < tag.size() && tag.get(index) instanceof CompoundTag compound
                ? compound
                : new CompoundTag();
    }

    public static int getIntOr(ListTag tag, int index, int defaultValue) {
        // Any numeric element is converted with getAsInt. A non-numeric element or an out-of-range
        // index gives the default.
        return index >= 0 && index < tag.size() && tag.get(index) instanceof NumericTag numeric
                ? numeric.getAsInt()
                : defaultValue;
    }

    public static float getFloatOr(ListTag tag, int index, float defaultValue) {
        return index >= 0 && index < tag.size() && tag.get(index) instanceof NumericTag numeric
                ? numeric.getAsFloat()
                : defaultValue;
    }

    public static double getDoubleOr(ListTag tag, int index, double defaultValue) {
        return index >= 0 && index < tag.size() && tag.get(index) instanceof NumericTag numeric
                ? numeric.getAsDouble()
                : defaultValue;
    }

    public static String getStringOr(ListTag tag, int index, String defaultValue) {
        // The element's type id is compared before getString is called, so a numeric element gives
        // the default rather than its string form.
        return index >= 0 && index < tag.size() && tag.get(index).getId() == Tag.TAG_STRING
                ? tag.getString(index)
                : defaultValue;
    }

    /**
     * A missing key and a parse failure both give an empty Optional, and the parse error message
     * is dropped. Decoding uses plain NbtOps with no registry context, unlike ValueInput.read.
     */
    public static <T> Optional<T> read(CompoundTag tag, String key, Codec<T> codec) {
        Tag encoded = tag.get(key);
        return encoded == null
                ? Optional.<T>empty()
                : codec.parse(NbtOps.INSTANCE, encoded).result();
    }

    public static <T> void store(CompoundTag tag, String key, Codec<T> codec, T value) {
        // When encoding fails, nothing is written and any earlier value under the key stays in
        // place.
        codec.encodeStart(NbtOps.INSTANCE, value).result().ifPresent(encoded -> tag.put(key, encoded));
    }

    /**
     * A null value leaves the compound, and any existing entry under the key, untouched.
     */
    public static <T> void storeNullable(CompoundTag tag, String key, Codec<T> codec, @Nullable T value) {
        if (value != null) {
            store(tag, key, codec, value);
        }
    }

    /**
     * Forwards to the input's own default-returning getter.
     */
    public static boolean getBooleanOr(ValueInput input, String key, boolean defaultValue) {
        return input.getBooleanOr(key, defaultValue);
    }

    public static byte getByteOr(ValueInput input, String key, byte defaultValue) {
        return input.getByteOr(key, defaultValue);
    }

    public static int getIntOr(ValueInput input, String key, int defaultValue) {
        return input.getIntOr(key, defaultValue);
    }

    public static long getLongOr(ValueInput input, String key, long defaultValue) {
        return input.getLongOr(key, defaultValue);
    }

    public static float getFloatOr(ValueInput input, String key, float defaultValue) {
        return input.getFloatOr(key, defaultValue);
    }

    public static double getDoubleOr(ValueInput input, String key, double defaultValue) {
        return input.getDoubleOr(key, defaultValue);
    }

    public static String getStringOr(ValueInput input, String key, String defaultValue) {
        return input.getStringOr(key, defaultValue);
    }

    /**
     * Decodes through the input's registry-aware ops when it has a lookup.
     */
    public static <T> Optional<T> read(ValueInput input, String key, Codec<T> codec) {
        return input.read(key, codec);
    }

    /**
     * TagValueOutput is both a CompoundTag and a ValueOutput, so without this overload a call with
     * one would be ambiguous. The cast then routes to the ValueOutput version, which encodes with
     * the output's lookup.
     */
    public static <T> void store(TagValueOutput output, String key, Codec<T> codec, T value) {
        store((ValueOutput) output, key, codec, value);
    }

    public static <T> void store(ValueOutput output, String key, Codec<T> codec, T value) {
        output.store(key, codec, value);
    }

    public static <T> void storeNullable(ValueOutput output, String key, Codec<T> codec, @Nullable T value) {
        output.storeNullable(key, codec, value);
    }

    public static Set<String> keys(CompoundTag tag) {
        return tag.getAllKeys();
    }

    public static <K> Set<K> keys(Map<K, ?> map) {
        return map.keySet();
    }

    public static <T> Codec<T> codec(MapCodec<T> codec) {
        return codec.codec();
    }

    /**
     * The nested compound is returned only when the entry's type is compound, so callers can tell
     * absent from empty.
     */
    public static Optional<CompoundTag> compound(CompoundTag tag, String key) {
        return tag.contains(key, Tag.TAG_COMPOUND) ? Optional.of(tag.getCompound(key)) : Optional.empty();
    }

    public static Optional<Component> displayText(CompoundTag tag) {
        // A missing "text" entry, or one that is not a string, gives no component.
        if (!tag.contains("text", Tag.TAG_STRING)) {
            return Optional.empty();
        }
        try {
            // Parsing uses RegistryAccess.EMPTY. A null result is mapped to empty, and malformed
            // JSON is caught as a RuntimeException so a bad entry cannot abort the read.
            return Optional.ofNullable(Component.Serializer.fromJson(tag.getString("text"), RegistryAccess.EMPTY));
        } catch (RuntimeException ignored) {
            return Optional.empty();
        }
    }

    public static void storeDisplayText(CompoundTag tag, Component text) {
        // Writes the same "text" key that displayText reads, replacing any earlier value.
        tag.putString("text", Component.Serializer.toJson(text, RegistryAccess.EMPTY));
    }

    public static short getShortOr(CompoundTag tag, String key, short defaultValue) {
        // Numeric values of other widths are narrowed to a short.
        return tag.contains(key, Tag.TAG_ANY_NUMERIC) ? tag.getShort(key) : defaultValue;
    }

    public static Optional<String> optString(CompoundTag tag, String key) {
        return tag.contains(key, Tag.TAG_STRING) ? Optional.of(tag.getString(key)) : Optional.empty();
    }

    public static Optional<Boolean> optBoolean(CompoundTag tag, String key) {
        // Unlike getBooleanOr, the Optional form lets callers tell an absent key from a stored
        // false.
        return tag.contains(key, Tag.TAG_ANY_NUMERIC) ? Optional.of(tag.getBoolean(key)) : Optional.empty();
    }

    public static Optional<Byte> optByte(CompoundTag tag, String key) {
        return tag.contains(key, Tag.TAG_ANY_NUMERIC) ? Optional.of(tag.getByte(key)) : Optional.empty();
    }

    public static Optional<Short> optShort(CompoundTag tag, String key) {
        return tag.contains(key, Tag.TAG_ANY_NUMERIC) ? Optional.of(tag.getShort(key)) : Optional.empty();
    }

    public static Optional<Integer> optInt(CompoundTag tag, String key) {
        return tag.contains(key, Tag.TAG_ANY_NUMERIC) ? Optional.of(tag.getInt(key)) : Optional.empty();
    }

    public static Optional<Long> optLong(CompoundTag tag, String key) {
        return tag.contains(key, Tag.TAG_ANY_NUMERIC) ? Optional.of(tag.getLong(key)) : Optional.empty();
    }

    public static Optional<Float> optFloat(CompoundTag tag, String key) {
        return tag.contains(key, Tag.TAG_ANY_NUMERIC) ? Optional.of(tag.getFloat(key)) : Optional.empty();
    }

    public static Optional<Double> optDouble(CompoundTag tag, String key) {
        return tag.contains(key, Tag.TAG_ANY_NUMERIC) ? Optional.of(tag.getDouble(key)) : Optional.empty();
    }

    public static Optional<int[]> optIntArray(CompoundTag tag, String key) {
        // The array readers match the exact array type, so an int array is not returned for a
        // long-array key.
        return tag.contains(key, Tag.TAG_INT_ARRAY) ? Optional.of(tag.getIntArray(key)) : Optional.empty();
    }

    public static Optional<long[]> optLongArray(CompoundTag tag, String key) {
        return tag.contains(key, Tag.TAG_LONG_ARRAY) ? Optional.of(tag.getLongArray(key)) : Optional.empty();
    }

    public static Optional<byte[]> optByteArray(CompoundTag tag, String key) {
        return tag.contains(key, Tag.TAG_BYTE_ARRAY) ? Optional.of(tag.getByteArray(key)) : Optional.empty();
    }

    public static Optional<ListTag> optList(CompoundTag tag, String key) {
        // The cast holds because contains has just confirmed that the entry's type id is a list.
        return tag.contains(key, Tag.TAG_LIST) ? Optional.of((ListTag) tag.get(key)) : Optional.empty();
    }
}
