/*
 * Drives a connected client through a glider ride. The player deploys and mounts the glider; held
 * forward and jump keys must move it along +z and spend lift mana; the use key must cast the
 * glider's spell instead of firing the wand; and the swap-offhand key must toggle free flight
 * without trading hands.
 */
package br.com.pritenix.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import br.com.pritenix.TestWorld;
import br.com.pritenix.entity.ArcaneFireballProjectileEntity;
import br.com.pritenix.entity.ArcaneGliderEntity;
import br.com.pritenix.magic.GliderSpell;
import br.com.pritenix.magic.ManaManager;
import br.com.pritenix.magic.ManaState;
import br.com.pritenix.neoforge.registry.NeoForgeItems;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;
import org.junit.jupiter.api.Test;
import standin.StandInClient;

class ArcaneGliderClientJobTest {
    /**
     * The box reaches z = 40, so the glider and any projectiles stay inside it after the forward
     * flight.
     */
    private static final AABB AREA = new AABB(-20, 55, -20, 20, 80, 40);

    private final TestWorld world = new TestWorld();
    private final Minecraft client = StandInClient.connect(world.player);

    @Test
    void theRidingClientSendsItsKeysToTheGliderAndUseAndSwapOffhandCastAndToggleFreeFlight() {
        world.player.setXRot(60.0F);
        world.useInAir(new ItemStack(NeoForgeItems.ARCANE_GLIDER.get()));
        ArcaneGliderEntity glider = world.level.getEntitiesOfClass(ArcaneGliderEntity.class, AREA).get(0);
        world.player.interactOn(glider, InteractionHand.MAIN_HAND);
        // The wand is put in hand after mounting so that the use key could fire it; the empty
        // fireball search later shows that it did not.
        world.player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(NeoForgeItems.ARCANE_WAND.get()));
        world.tick(1);
        // One tick later the client's own player reports the glider as its vehicle, so the mount
        // reached the client.
        assertInstanceOf(ArcaneGliderEntity.class, client.player.getVehicle());

        ManaState mana = ManaManager.get(world.player);
        double startZ = glider.getZ();
        client.options.keyUp.setDown(true);
        client.options.keyJump.setDown(true);
        world.tick(4);
        // Starting from 100, four ticks with jump held leave exactly one LIFT_MANA_COST spent.
        assertEquals(100.0D - ArcaneGliderEntity.LIFT_MANA_COST, mana.mana(), 1.0E-9D);
        assertTrue(glider.getZ() > startZ);

        // Right click while riding casts the glider's spell instead of using the wand in hand.
        client.options.keyUse.setDown(true);
        world.tick(2);
        // The cast takes SLIPSTREAM_BLADE's mana cost on top of the lift cost.
        assertEquals(100.0D - ArcaneGliderEntity.LIFT_MANA_COST - GliderSpell.SLIPSTREAM_BLADE.manaCost(), mana.mana(), 1.0E-9D);
        assertTrue(world.level.getEntitiesOfClass(ArcaneFireballProjectileEntity.class, AREA).isEmpty());

        client.options.keySwapOffhand.setDown(true);
        world.tick(2);
        assertTrue(glider.isFreeFlight());
        // The wand is still in the main hand, so the swap key did not trade hands.
        assertTrue(world.player.getMainHandItem().is(NeoForgeItems.ARCANE_WAND.get()));
        // The keys let go: the client and its options are shared with the other client tests.
        List.of(client.options.keyUp, client.options.keyJump, client.options.keyUse, client.options.keySwapOffhand)
                .forEach(key -> key.setDown(false));
    }
}
