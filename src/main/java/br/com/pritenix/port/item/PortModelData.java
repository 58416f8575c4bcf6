package br.com.pritenix.port.item;

import java.util.List;

import net.minecraft.world.item.component.CustomModelData;

import org.jetbrains.annotations.Nullable;

/**
 * Port shim for boolean custom model data flags, packed as bits of the custom model data value.
 * Only the first 31 flags are kept, so the value stays non-negative.
 */
public final class PortModelData {
    private PortModelData() {
    }

    public static CustomModelData flags(List<Boolean> flags) {
        int value = 0;
        // Stops at 31 so the sign bit is never set. Extra flags are dropped, and null counts as
        // false. Example: [true, false, true] gives 5.
        for (int index = 0; index < flags.size() && index < 31; index++) {
            if (Boolean.TRUE.equals(flags.get(index))) {
                value |= 1 << index;
            }
        }
        return new CustomModelData(value);
    }

    @Nullable
    public static Boolean flag(@Nullable CustomModelData data, int index) {
        // Missing data or an index outside 0..30 gives null rather than false.
        if (data == null || index < 0 || index >= 31) {
            return null;
        }
        return (data.value() & (1 << index)) != 0;
    }
}
