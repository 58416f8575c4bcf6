/*
 * Renders three technology items in the FIXED display context. It checks that each one produces
 * geometry and that every vertex lies inside the unit block. boot() starts a client without a
 * world, which is enough because only item rendering is used.
 */
package br.com.pritenix.client.machine.render;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import br.com.pritenix.machine.registry.TechnologyItems;
import java.util.List;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.Test;
import standin.StandInClient;

class TechnologyItemRendererJobTest {
    @Test
    void theTechnologyDynamicItemModelDrawsTheCrusherBatteryAndConnectorWithinTheirBlock() {
        StandInClient.boot();
        for (Item item : List.of(TechnologyItems.CRUSHER.get(), TechnologyItems.ENERGY_BATTERY.get(),
                TechnologyItems.UNIVERSAL_ARCANE_CONNECTOR.get())) {
            List<SubmitNodeCollector.Quad> quads = StandInClient.renderItem(new ItemStack(item), ItemDisplayContext.FIXED);
            // An empty list would make the per-vertex bounds check pass with nothing to check, so
            // at least one quad is required first.
            assertFalse(quads.isEmpty());
            for (SubmitNodeCollector.Quad quad : quads) {
                for (SubmitNodeCollector.Vertex vertex : quad.vertices()) {
                    // The item's name is the failure message, so a failing run shows which of the
                    // three items left the block.
                    assertTrue(inUnitBlock(vertex.x()) && inUnitBlock(vertex.y()) && inUnitBlock(vertex.z()), item::toString);
                }
            }
        }
    }

    private static boolean inUnitBlock(float coordinate) {
        // Accepts [0, 1] with 1e-4 slack on both ends, so that float rounding at a face still
        // passes: 1.00005 passes, while 1.0002 and -0.0002 fail.
        return coordinate >= -1.0E-4F && coordinate <= 1.0001F;
    }
}
