/*
 * Holds one replaceable callback that every refresh call forwards to. A later install replaces the
 * earlier one.
 */
package br.com.pritenix.entity;

import java.util.Objects;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;

/** Server-side light refresh hook; does nothing until an implementation is installed. */
public final class BorealWitchlightLightService {
    private static Access access = (level, pos, lightLevel) -> {
    };

    private BorealWitchlightLightService() {
    }

    public static void install(Access implementation) {
        // A null implementation throws NullPointerException here, so the field is never null and
        // refresh needs no check of its own.
        access = Objects.requireNonNull(implementation, "implementation");
    }

    public static void refresh(ServerLevel level, BlockPos pos, int lightLevel) {
        access.refresh(level, pos, lightLevel);
    }

    @FunctionalInterface
    public interface Access {
        void refresh(ServerLevel level, BlockPos pos, int lightLevel);
    }
}
