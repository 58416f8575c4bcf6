/*
 * Follows the mana pool through a wand cast, which costs 30 from the starting 100 and raises the
 * maximum by 0.1. Twenty ticks of regeneration add 1.001, one hundredth of the new 100.1 maximum.
 * A cast the pool cannot pay returns FAIL and leaves both mana and the maximum unchanged.
 */
package br.com.pritenix.magic;

import static org.junit.jupiter.api.Assertions.assertEquals;

import br.com.pritenix.TestWorld;
import br.com.pritenix.neoforge.registry.NeoForgeItems;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.Test;

class ManaJobTest {
    @Test
    void thePoolPaysForCastsRegeneratesAndRefusesCastsItCannotPay() {
        TestWorld world = new TestWorld();
        ManaState mana = ManaManager.get(world.player);
        assertEquals(100.0D, mana.maxMana());

        assertEquals(InteractionResult.SUCCESS_SERVER, world.useInAir(new ItemStack(NeoForgeItems.ARCANE_WAND.get())));
        assertEquals(70.0D, mana.mana(), 1.0E-9D);
        assertEquals(100.1D, mana.maxMana(), 1.0E-9D);

        // 20 ticks regenerate 1.001 while the maximum is 100.1.
        world.tick(20);
        assertEquals(70.0D + 1.001D, mana.mana(), 1.0E-9D);

        world.tick(20);
        // Drains the pool to exactly 29, one short of the wand's 30 cost.
        mana.tryConsume(mana.mana() - 29.0D);
        // The use goes straight through gameMode.useItem on the main hand, which still holds the
        // wand from the first cast.
        assertEquals(InteractionResult.FAIL, world.player.gameMode.useItem(InteractionHand.MAIN_HAND));
        assertEquals(29.0D, mana.mana(), 1.0E-9D);
        assertEquals(100.1D, mana.maxMana(), 1.0E-9D);
    }
}
