// Stand-in for the game's UUIDUtil: a UUID codec (stored as its standard text form); only members this mod calls.
package net.minecraft.core;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;

import java.util.UUID;

public final class UUIDUtil {
    /**
     * Text here; the game saves a UUID as four ints.
     */
    public static final Codec<UUID> CODEC = Codec.STRING.comapFlatMap(UUIDUtil::read, UUID::toString);

    private UUIDUtil() {
    }

    private static DataResult<UUID> read(String text) {
        try {
            return DataResult.success(UUID.fromString(text));
        } catch (IllegalArgumentException malformed) {
            return DataResult.error(() -> "Not a UUID: " + text);
        }
    }
}
