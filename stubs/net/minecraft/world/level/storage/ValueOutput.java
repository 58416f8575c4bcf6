// Stand-in for the game's ValueOutput: keyed writes of save data (see TagValueOutput); only members this mod and the stand-ins use.
package net.minecraft.world.level.storage;

import com.mojang.serialization.Codec;

import org.jspecify.annotations.Nullable;

public interface ValueOutput {
    void putInt(String key, int value);

    void putLong(String key, long value);

    void putString(String key, String value);

    void putBoolean(String key, boolean value);

    <T> void store(String key, Codec<T> codec, T value);

    // A null value writes nothing.
    <T> void storeNullable(String key, Codec<T> codec, @Nullable T value);

    ValueOutputList childrenList(String key);

    <T> TypedOutputList<T> list(String key, Codec<T> codec);

    interface ValueOutputList {
        ValueOutput addChild();
    }

    interface TypedOutputList<T> {
        void add(T value);

        boolean isEmpty();
    }
}
