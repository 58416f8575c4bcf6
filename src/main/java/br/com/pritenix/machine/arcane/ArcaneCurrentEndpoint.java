package br.com.pritenix.machine.arcane;

import net.minecraft.core.BlockPos;

/**
 * Block entity that can be registered with and discovered through {@link ArcaneEndpointIndex}.
 */
public interface ArcaneCurrentEndpoint {
    /**
     * Position used as the key in the index and for range checks.
     */
    BlockPos arcaneEndpointPosition();

    boolean isArcaneEndpointLoaded();
}
