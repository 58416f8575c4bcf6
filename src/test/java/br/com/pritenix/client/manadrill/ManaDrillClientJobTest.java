/*
 * Checks how the mana drill and its rotor are drawn and that the drill's skill icon and mastery
 * stats are registered. The drill is rendered before and after its rotor-deployed component is
 * set. The loose rotor entity is then drawn at rest and in motion, so its geometry can be compared
 * with what the drill loses when the rotor is deployed. Last, an icon is drawn into a fresh
 * GuiGraphicsExtractor and the mastery stats are read for the client player.
 */
package br.com.pritenix.client.manadrill;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import br.com.pritenix.TestWorld;
import br.com.pritenix.client.SpellIconRenderer;
import br.com.pritenix.client.SpellMasteryScreen;
import br.com.pritenix.item.manadrill.ManaDrillContent;
import br.com.pritenix.item.manadrill.ManaDrillMasteries;
import br.com.pritenix.item.manadrill.ManaDrillRotorProjectileEntity;
import br.com.pritenix.item.manadrill.ManaDrillSkill;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.Test;
import standin.StandInClient;

class ManaDrillClientJobTest {
    @Test
    void theDrillAndItsRotorSubmitGeometryAndTheSkillIconsAndMasteryStatsAreRegistered() {
        TestWorld world = new TestWorld();
        Minecraft minecraft = StandInClient.connect(world.player);
        ItemStack drill = new ItemStack(ManaDrillContent.MANA_DRILL.get());
        List<SubmitNodeCollector.Quad> spinning = StandInClient.renderItem(drill, ItemDisplayContext.FIXED);
        // Setting the rotor-deployed component to true should drop the rotor from the held model,
        // so the deployed drill draws fewer quads but still some.
        drill.set(ManaDrillContent.MANA_DRILL_ROTOR_DEPLOYED.get(), true);
        List<SubmitNodeCollector.Quad> deployed = StandInClient.renderItem(drill, ItemDisplayContext.FIXED);
        assertTrue(!deployed.isEmpty() && spinning.size() > deployed.size());

        ManaDrillRotorProjectileEntity rotor = new ManaDrillRotorProjectileEntity(
                ManaDrillContent.MANA_DRILL_ROTOR.get(), minecraft.level);
        // A rotor that has just been built and has no motion draws nothing.
        assertTrue(StandInClient.renderEntity(rotor).isEmpty());
        rotor.setDeltaMovement(0.0D, 0.0D, 3.15D);
        // Once moving along z, the rotor draws exactly the quads the drill lost. For example, 40
        // quads before and 28 after deploying means the rotor must draw 12.
        assertEquals(spinning.size() - deployed.size(), StandInClient.renderEntity(rotor).size());

        GuiGraphicsExtractor graphics = new GuiGraphicsExtractor();
        SpellIconRenderer.draw(graphics, ManaDrillSkill.RESONANCE_CATACLYSM, 0, 0, true);
        // The cataclysm icon, drawn at the origin with the final flag true, issues exactly 8
        // fills.
        assertEquals(8, graphics.fills.size());
        List<SpellMasteryScreen.MasteryStat> stats = SpellMasteryScreen.stats(ManaDrillMasteries.CHANNELED_DRILLING,
                minecraft.player);
        // Each stat's two values are equal here, and the three stats must come back in this order.
        assertEquals(List.of(new SpellMasteryScreen.MasteryStat("range", 5.5D, 5.5D),
                new SpellMasteryScreen.MasteryStat("drilling_interval", 5.0D, 5.0D),
                new SpellMasteryScreen.MasteryStat("mana_per_block", 3.0D, 3.0D)), stats);
        assertEquals(4, SpellMasteryScreen.stats(ManaDrillMasteries.RESONANCE_CATACLYSM, minecraft.player).size());
        // Disconnecting ends the client session that connect opened for this test.
        StandInClient.disconnect();
    }
}
