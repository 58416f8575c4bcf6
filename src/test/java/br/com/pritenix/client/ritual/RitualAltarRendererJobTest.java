/*
 * Renders the ritual altar's block entity before and during a ritual. It checks that channeling
 * draws streams from each lamp to the focus above the altar. One altar and four lamps are placed
 * around it. Using an amethyst core on the altar starts the ritual, and the tick after that lets
 * the streams appear. The touches helper then looks for a vertex near each expected stream end.
 */
package br.com.pritenix.client.ritual;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import br.com.pritenix.TestWorld;
import br.com.pritenix.neoforge.registry.NeoForgeItems;
import java.util.List;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.Test;
import standin.StandInClient;

class RitualAltarRendererJobTest {
    private final TestWorld world = new TestWorld();
    private final BlockPos altarPos = new BlockPos(0, 64, 3);
    /**
     * The four lamps sit at different offsets around the altar, so each stream has to start at its
     * own lamp.
     */
    private final List<BlockPos> lamps = List.of(
            new BlockPos(2, 64, 5), new BlockPos(-3, 64, 3), new BlockPos(0, 64, 6), new BlockPos(3, 64, 3));

    @Test
    void whileChannelingTheRendererDrawsAStreamFromEachReagentToTheFocus() {
        StandInClient.connect(world.player);
        world.place(new ItemStack(NeoForgeItems.RITUAL_ALTAR.get()), altarPos);
        lamps.forEach(lamp -> world.place(new ItemStack(NeoForgeItems.AMETHYST_LAMP.get()), lamp));
        world.tick(1);
        // With no ritual running the altar's renderer draws nothing.
        assertTrue(StandInClient.renderBlockEntity(altarPos).isEmpty());

        world.use(new ItemStack(NeoForgeItems.AMETHYST_CORE.get()), altarPos, Direction.UP);
        // Five ticks pass after the core is used so the channeling is under way before the altar
        // is drawn.
        world.tick(5);
        List<SubmitNodeCollector.Quad> quads = StandInClient.renderBlockEntity(altarPos);
        assertFalse(quads.isEmpty());
        // Every quad must use the ritual VFX layer, so no other geometry comes from this renderer.
        assertTrue(quads.stream().allMatch(quad -> quad.renderType() == RitualVfx.LAYER));
        // Each stream starts on top of its lamp and one ends at the focus above the altar.
        for (BlockPos lamp : lamps) {
            // The top of a lamp sits 14.25/16 = 0.890625 above its base. The lamp at (2, 64, 5),
            // for example, must have a vertex near (2.5, 64.890625, 5.5).
            assertTrue(touches(quads, lamp.getX() + 0.5D, lamp.getY() + 14.25D / 16.0D, lamp.getZ() + 0.5D), lamp.toString());
        }
        // The focus sits 0.75 above the altar's base, at (0.5, 64.75, 3.5).
        assertTrue(touches(quads, altarPos.getX() + 0.5D, altarPos.getY() + 0.75D, altarPos.getZ() + 0.5D));
    }

    private static boolean touches(List<SubmitNodeCollector.Quad> quads, double x, double y, double z) {
        // Each axis is checked on its own within 0.05, so a vertex inside a small box around the
        // point counts.
        return quads.stream().flatMap(quad -> quad.vertices().stream()).anyMatch(vertex ->
                Math.abs(vertex.x() - x) < 0.05D && Math.abs(vertex.y() - y) < 0.05D && Math.abs(vertex.z() - z) < 0.05D);
    }
}
