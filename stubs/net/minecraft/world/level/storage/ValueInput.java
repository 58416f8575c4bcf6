// Stand-in for the game's ValueInput: keyed reads of save data with defaults (see TagValueInput); only members this mod and the stand-ins use.
package net.minecraft.world.level.storage;

import com.mojang.serialization.Codec;

import java.util.Optional;

public interface ValueInput {
    int getIntOr(String key, int defaultValue);

    long getLongOr(String key, long defaultValue);

    boolean getBooleanOr(String key, boolean defaultValue);

    String getStringOr(String key, String defaultValue);

    // Empty when the key is missing or its value does not decode.
    <T> Optional<T> read(String key, Codec<T> codec);

    Iterable<ValueInput> childrenListOrEmpty(String key);

    // Elements that do not decode are skipped.
    <T> Iterable<T> listOrEmpty(String key, Codec<T> codec);
}
