// Stand-in for the game's ExtraCodecs: extra codec helpers; only members this mod calls.
package net.minecraft.util;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;

public final class ExtraCodecs {
    private ExtraCodecs() {
    }

    // Values outside min..max (inclusive) fail to decode and to encode.
    public static Codec<Integer> intRange(int min, int max) {
        return Codec.INT.validate(value -> value >= min && value <= max
                ? DataResult.success(value)
                : DataResult.error(() -> "Value " + value + " outside of range [" + min + ":" + max + "]"));
    }
}
