/*
 * Double-clicking a machine row on the coordinator screen should trace that machine's block with
 * particles and close the screen. The test places a crusher and a coordinator and opens the
 * coordinator with an empty hand. It finds the single row whose text begins with the machine key
 * prefix, clicks just inside that text, and then checks the particles the client level recorded.
 */
package br.com.pritenix.client.machine;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import br.com.pritenix.TestWorld;
import br.com.pritenix.machine.registry.TechnologyItems;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import org.junit.jupiter.api.Test;
import standin.StandInClient;

class MachineHighlightJobTest {
    @Test
    void doubleClickingAMachineOnTheCoordinatorScreenTracesItsBlockAndClosesTheScreen() {
        TestWorld world = new TestWorld();
        Minecraft client = StandInClient.connect(world.player);
        BlockPos crusher = new BlockPos(4, 64, 0);
        BlockPos coordinator = new BlockPos(-2, 64, -2);
        world.place(new ItemStack(TechnologyItems.CRUSHER.get()), crusher);
        world.place(new ItemStack(TechnologyItems.ARCANE_COORDINATOR.get()), coordinator);
        world.tick(1);
        // Using the coordinator with an empty hand opens its screen, and the tick after it
        // delivers the menu to the client.
        world.use(ItemStack.EMPTY, coordinator, Direction.UP);
        world.tick(1);

        // The only machine row; its label is the endpoint's translation key, cut to the row's width.
        GuiGraphicsExtractor.Text row = StandInClient.draw(0, 0).texts.stream()
                .filter(text -> text.text().startsWith("machine.arcane")).findFirst().orElseThrow();
        // The point (x+1, y+4) lies inside the drawn label, and the final true marks the click as
        // the second of a double click.
        client.screen.mouseClicked(new MouseButtonEvent(row.x() + 1, row.y() + 4, 0), true);

        // Exactly 44 particles are recorded, and every one must be END_ROD and lie on the
        // crusher's block.
        assertEquals(44, client.level.recordedParticles.size());
        // Growing the box by 1e-6 keeps particles that sit exactly on a block face counted as
        // inside.
        AABB block = new AABB(crusher).inflate(1.0E-6D);
        for (Level.RecordedParticle particle : client.level.recordedParticles) {
            assertEquals(ParticleTypes.END_ROD, particle.particle());
            assertTrue(block.contains(particle.position()));
        }
        // The click both closes the screen and clears the player's open menu.
        assertNull(client.screen);
        assertNull(world.player.containerMenu);
    }
}
