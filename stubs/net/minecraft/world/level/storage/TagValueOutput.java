// Stand-in for the game's TagValueOutput: a ValueOutput writing into a CompoundTag through NbtOps.
package net.minecraft.world.level.storage;

import com.mojang.serialization.Codec;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.Tag;

import org.jspecify.annotations.Nullable;

/**
 * Encodes with plain NbtOps and has no problem reporter, unlike the game's output, which uses
 * registry-aware ops; a list value whose encoding fails is dropped without any report.
 */
public final class TagValueOutput implements ValueOutput {
    private final CompoundTag tag;

    public TagValueOutput() {
        this(new CompoundTag());
    }

    public TagValueOutput(CompoundTag tag) {
        this.tag = tag;
    }

    public CompoundTag buildResult() {
        return tag;
    }

    @Override
    public void putInt(String key, int value) {
        tag.putInt(key, value);
    }

    @Override
    public void putLong(String key, long value) {
        tag.putLong(key, value);
    }

    @Override
    public void putString(String key, String value) {
        tag.putString(key, value);
    }

    @Override
    public void putBoolean(String key, boolean value) {
        tag.putBoolean(key, value);
    }

    @Override
    public <T> void store(String key, Codec<T> codec, T value) {
        tag.store(key, codec, value);
    }

    @Override
    public <T> void storeNullable(String key, Codec<T> codec, @Nullable T value) {
        if (value != null) {
            tag.store(key, codec, value);
        }
    }

    // Lists are put into the compound on their first element, so an empty list leaves no key.
    @Override
    public ValueOutputList childrenList(String key) {
        ListTag list = new ListTag();
        return new ValueOutputList() {
            @Override
            public ValueOutput addChild() {
                CompoundTag child = new CompoundTag();
                addTo(key, list, child);
                return new TagValueOutput(child);
            }
        };
    }

    @Override
    public <T> TypedOutputList<T> list(String key, Codec<T> codec) {
        ListTag list = new ListTag();
        return new TypedOutputList<>() {
            @Override
            public void add(T value) {
                codec.encodeStart(NbtOps.INSTANCE, value).result().ifPresent(element -> addTo(key, list, element));
            }

            @Override
            public boolean isEmpty() {
                return list.isEmpty();
            }
        };
    }

    private void addTo(String key, ListTag list, Tag element) {
        if (list.isEmpty()) {
            tag.put(key, list);
        }
        list.add(element);
    }
}
