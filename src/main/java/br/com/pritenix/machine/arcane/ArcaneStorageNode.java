/*
 * Contract for a storage endpoint that exposes its position, loaded state and inventory to network
 * lookups.
 */
package br.com.pritenix.machine.arcane;

import net.minecraft.core.BlockPos;
import net.minecraft.world.Container;

public interface ArcaneStorageNode {
    BlockPos arcaneStoragePosition();

    boolean isArcaneStorageLoaded();

    Container arcaneStorageInventory();
}
