/*
 * During game test startup, swaps the server's structure grid spawner for a PortTestSpawner
 * anchored at the same origin.
 */
package br.com.pritenix.port.mixin;

import br.com.pritenix.port.gametest.PortTestSpawner;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTestServer;
import net.minecraft.gametest.framework.StructureGridSpawner;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

/**
 * Replaces the grid spawner constructed in {@code startTests} with a {@link PortTestSpawner}.
 */
@Mixin(GameTestServer.class)
public abstract class GameTestServerSpawnerMixin {

    /**
     * Targets the StructureGridSpawner constructor call inside startTests that takes an origin, an
     * int and a boolean.
     */
    @WrapOperation(method = "startTests",
            at = @At(value = "NEW",
                    target = "(Lnet/minecraft/core/BlockPos;IZ)Lnet/minecraft/gametest/framework/StructureGridSpawner;"))
    private StructureGridSpawner priteNix$paddedCells(BlockPos origin, int testsPerRow, boolean clearOnBatch,
                                                          Operation<StructureGridSpawner> original) {
        // The original constructor is not called; testsPerRow and clearOnBatch are dropped, and
        // only the origin reaches the replacement.
        return new PortTestSpawner(origin);
    }
}
