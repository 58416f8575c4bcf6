/*
 * Gives implementers a default pre-removal step that drops every slot's contents at the position.
 * It runs only when the implementer is also a Container and removalLevel reports a level.
 */
package br.com.pritenix.port.world;

import net.minecraft.core.BlockPos;
import net.minecraft.world.Container;
import net.minecraft.world.Containers;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

/** Block-entity pre-removal hook; containers drop their contents. */
public interface PortRemovalHook {
    default void preRemoveSideEffects(BlockPos pos, BlockState state) {
        // A null level skips the drop, so the contents are not spilled.
        if (this instanceof Container container && removalLevel() != null) {
            Containers.dropContents(removalLevel(), pos, container);
        }
    }

    Level removalLevel();
}
