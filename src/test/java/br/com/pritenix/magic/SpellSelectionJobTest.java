/*
 * Covers two ways of picking a spell. The first is the SelectableCatalyst found for a held wand,
 * whose cycle walks the WandSpell choices with wraparound and whose stored choice decides what the
 * next cast spawns. The second is the equipped bar built from catalysts carried in the inventory.
 * EquippedSpellBar orders that bar's keys, cycles through them with a NONE step between the ends,
 * and normalizes keys that are not offered to NONE.
 */
package br.com.pritenix.magic;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import br.com.pritenix.TestWorld;
import br.com.pritenix.api.spell.EquippedSpellAccess;
import br.com.pritenix.api.spell.EquippedSpellBar;
import br.com.pritenix.api.spell.EquippedSpellKey;
import br.com.pritenix.entity.AquaWhipEntity;
import br.com.pritenix.entity.ArcaneFireballProjectileEntity;
import br.com.pritenix.neoforge.registry.NeoForgeItems;
import java.util.List;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;
import org.junit.jupiter.api.Test;

class SpellSelectionJobTest {
    /**
     * A box 8 blocks around the origin, between y 60 and 70, in which cast entities are counted.
     */
    private static final AABB AROUND = new AABB(-8, 60, -8, 8, 70, 8);

    @Test
    void cyclingTheHeldCatalystChangesWhatTheWandCasts() {
        TestWorld world = new TestWorld();
        ItemStack wand = new ItemStack(NeoForgeItems.ARCANE_WAND.get());
        world.player.setItemInHand(InteractionHand.MAIN_HAND, wand);
        // heldBy looks at what the player holds, so the wand must be in the main hand first;
        // orElseThrow fails the test if no catalyst is found.
        SelectableCatalyst catalyst = SelectableCatalystRegistry.heldBy(world.player).orElseThrow();
        assertEquals(WandSpell.FIREBALL, catalyst.getSelected(wand, world.player));
        // Stepping back from FIREBALL wraps to EARTH_SHAKER, so FIREBALL comes first in the order
        // and EARTH_SHAKER last.
        assertEquals(WandSpell.EARTH_SHAKER, catalyst.cycle(wand, -1, world.player));
        assertEquals(WandSpell.FIREBALL, catalyst.cycle(wand, 1, world.player));
        // Going forward from FIREBALL gives AQUA_WHIP, and that choice is kept on the wand stack.
        assertEquals(WandSpell.AQUA_WHIP, catalyst.cycle(wand, 1, world.player));

        // The cast follows the stored selection: one aqua whip and no fireball.
        world.useInAir(wand);
        assertEquals(1, world.level.getEntitiesOfClass(AquaWhipEntity.class, AROUND).size());
        assertEquals(0, world.level.getEntitiesOfClass(ArcaneFireballProjectileEntity.class, AROUND).size());
    }

    @Test
    void theEquippedBarOffersCarriedCatalystsSpellsInOrderAndCyclesThroughFreeHand() {
        TestWorld world = new TestWorld();
        // With an empty inventory there is no equipped context; putting catalysts in slots 8 and 7
        // turns it on.
        assertFalse(EquippedSpellAccess.usesEquippedContext(world.player));
        world.player.getInventory().setItem(8, new ItemStack(NeoForgeItems.CODEBLADE.get()));
        world.player.getInventory().setItem(7, new ItemStack(NeoForgeItems.CRYSTAL_BRACELET.get()));
        assertTrue(EquippedSpellAccess.usesEquippedContext(world.player));

        List<EquippedSpellKey> offered = EquippedSpellAccess.entries(world.player).stream()
                .map(EquippedSpellAccess.Entry::key).toList();
        EquippedSpellKey bracelet = new EquippedSpellKey("arcane_realms:crystal_bracelet", "arcane_realms:summon_crystals");
        EquippedSpellKey codeblade = new EquippedSpellKey("arcane_realms:codeblade", "arcane_realms:light_beam");
        // The bracelet sits in the lower slot 7, yet ordered puts the codeblade first.
        assertEquals(List.of(codeblade, bracelet), EquippedSpellBar.ordered(offered));
        EquippedSpellKey selected = EquippedSpellAccess.selected(world.player);
        assertEquals(EquippedSpellKey.NONE, selected);
        // From NONE, +1 gives the first key and −1 the last; +1 from the last key returns to NONE.
        assertEquals(codeblade, EquippedSpellBar.cycle(offered, selected, 1));
        assertEquals(bracelet, EquippedSpellBar.cycle(offered, selected, -1));
        assertEquals(EquippedSpellKey.NONE, EquippedSpellBar.cycle(offered, bracelet, 1));
        EquippedSpellKey stale = new EquippedSpellKey("arcane_realms:arcane_wand", "arcane_realms:fireball");
        // A key for a catalyst that is not carried normalizes to NONE.
        assertEquals(EquippedSpellKey.NONE, EquippedSpellBar.normalize(offered, stale));
        // fromStored gives NONE for a string with spaces and capitals, which is not a valid
        // identifier.
        assertEquals(EquippedSpellKey.NONE, EquippedSpellKey.fromStored("Not An Id", "x"));
    }
}
