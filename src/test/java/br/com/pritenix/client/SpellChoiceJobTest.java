/*
 * Drives client input through a test world and checks how the spell choice takes scroll and key
 * presses. Scrolling picks the held wand's or glider's spell, and sneaking with an empty hand
 * picks a slot on the equipped bar. Any other scroll falls through to the hotbar. Each test shares
 * one TestWorld and a client connected to its player, and each press goes through the helper that
 * ticks once on key-down and once on release.
 */
package br.com.pritenix.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import br.com.pritenix.TestWorld;
import br.com.pritenix.entity.AmethystWarriorEntity;
import br.com.pritenix.entity.AquaWhipEntity;
import br.com.pritenix.entity.ArcaneGliderEntity;
import br.com.pritenix.item.manadrill.ManaDrillContent;
import br.com.pritenix.magic.GliderSpell;
import br.com.pritenix.magic.GliderSpellManager;
import br.com.pritenix.magic.ManaManager;
import br.com.pritenix.neoforge.registry.NeoForgeEntities;
import br.com.pritenix.neoforge.registry.NeoForgeItems;
import java.util.List;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;
import org.junit.jupiter.api.Test;
import standin.StandInClient;

class SpellChoiceJobTest {
    /**
     * Search box for entities spawned by casts, spanning x and z from -20 to 20 and 40, and y 55
     * to 80, around the player and the mob at z 7.5.
     */
    private static final AABB AREA = new AABB(-20, 55, -20, 20, 80, 40);

    private final TestWorld world = new TestWorld();
    /**
     * The client is built from the world's player, so it must be created after the world field
     * above.
     */
    private final Minecraft client = StandInClient.connect(world.player);

    @Test
    void scrollingPicksTheWandsSpellThenSneakingWithAnEmptyHandTheEquippedBarsSlot() {
        // A single tick after equipping lets the client see the wand before the scroll is sent.
        world.player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(NeoForgeItems.ARCANE_WAND.get()));
        world.tick(1);
        // One notch back (-1.0) moves the wand's spell choice and not the hotbar, which the
        // selected-slot check below confirms.
        StandInClient.scroll(-1.0D);
        press(client.options.keyUse);
        // Using the wand after the scroll leaves exactly one AquaWhipEntity in AREA, so the
        // scrolled spell is the one cast.
        assertEquals(1, world.level.getEntitiesOfClass(AquaWhipEntity.class, AREA).size());
        assertEquals(0, world.player.getInventory().getSelectedSlot());

        // Carrying the wand and the mana drill, the bar highlights the slot the step selected.
        world.player.getInventory().setItem(7, world.player.getMainHandItem());
        // The wand moves to slot 7 and the drill goes to slot 8, which leaves the selected slot 0
        // empty, as the sneak case needs.
        world.player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        world.player.getInventory().setItem(8, new ItemStack(ManaDrillContent.MANA_DRILL.get()));
        world.tick(1);
        client.player.setShiftKeyDown(true);
        StandInClient.scroll(-1.0D);
        world.tick(1);
        GuiGraphicsExtractor hud = StandInClient.drawHud();
        // Keeps only the 26-pixel-wide fills in either of the two slot colours, in draw order, so
        // the position of the first colour marks the selected slot.
        List<Integer> slots = hud.fills.stream().filter(fill -> fill.x1() - fill.x0() == 26
                && (fill.color() == 0xff314957 || fill.color() == 0xe927303a)).map(GuiGraphicsExtractor.Fill::color).toList();
        // Index 1 means the second bar slot carries the first colour after a single scroll from
        // the first.
        assertEquals(1, slots.indexOf(0xff314957));
        assertTrue(hud.texts.stream().anyMatch(text -> text.text().equals("spell.arcane_realms.aqua_whip")));

        // Any other scroll is left to the game, which moves the hotbar: not sneaking, or sneaking with no bar.
        client.player.setShiftKeyDown(false);
        // Without sneaking the scroll reaches the hotbar and moves it from slot 0 to slot 1.
        StandInClient.scroll(-1.0D);
        assertEquals(1, world.player.getInventory().getSelectedSlot());
        client.player.setShiftKeyDown(true);
        // With the inventory cleared there is no bar to choose from, so even a sneaking scroll
        // moves the hotbar, here from 1 to 2.
        world.player.getInventory().clearContent();
        world.tick(1);
        StandInClient.scroll(-1.0D);
        assertEquals(2, world.player.getInventory().getSelectedSlot());
    }

    @Test
    void scrollingPicksTheHeldAndTheRiddenGlidersSpellAndTheLockOnKeyLocksTheMobInView() {
        // The mob stands still straight ahead at z 7.5, which is where the lock-on key will look.
        AmethystWarriorEntity mob = world.spawnStill(NeoForgeEntities.AMETHYST_WARRIOR.get(), 0.5D, 64.0D, 7.5D);
        world.player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(NeoForgeItems.ARCANE_GLIDER.get()));
        world.tick(1);
        StandInClient.scroll(-1.0D);
        world.tick(1);
        assertEquals(GliderSpell.COMET_DRIVE, GliderSpellManager.getSelected(world.player.getMainHandItem()));

        // The glider is used while the player looks down 60 degrees. The pitch is then set back to
        // level so that the later lock-on faces the mob.
        world.player.setXRot(60.0F);
        press(client.options.keyUse);
        world.player.setXRot(0.0F);
        // Takes the first glider found in AREA; the player then mounts it through interactOn.
        ArcaneGliderEntity glider = world.level.getEntitiesOfClass(ArcaneGliderEntity.class, AREA).get(0);
        world.player.interactOn(glider, InteractionHand.MAIN_HAND);
        world.tick(1);
        press(StandInClient.key("key.arcane_realms.glider_lock_on"));
        assertEquals(mob, glider.getLockedTarget());

        // While riding, the scroll moves the glider's own spell instead of the stack's, one step
        // on to RUPTURE_CONSTELLATION.
        StandInClient.scroll(-1.0D);
        world.tick(1);
        assertEquals(GliderSpell.RUPTURE_CONSTELLATION, glider.getSelectedSpell());
        press(client.options.keyUse);
        // The test expects the player to start at 100 mana. Casting must take exactly the spell's
        // manaCost, within a 1e-9 tolerance.
        assertEquals(100.0D - GliderSpell.RUPTURE_CONSTELLATION.manaCost(), ManaManager.get(world.player).mana(), 1.0E-9D);
    }

    /**
     * Holds the key for one tick and releases it for another, so the client sees the press and the
     * release on separate ticks.
     */
    private void press(KeyMapping key) {
        key.setDown(true);
        world.tick(1);
        key.setDown(false);
        world.tick(1);
    }
}
