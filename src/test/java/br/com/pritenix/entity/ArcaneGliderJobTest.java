/*
 * Tests the arcane glider: placing it from the item, steering it with client input, casting its
 * spells, cycling spells, free flight and lock-on, and recovering or breaking it. The helper
 * `glider` builds an item with a chosen spell; `place` uses that item while looking down and
 * returns the newest glider; `mount` places a glider, waits three ticks and rides it. Riding input
 * and every pilot command go through `NetworkRegistry.sendToServer` and take effect on the next
 * tick. Mana checks are written as 100 minus the costs, so the player starts each test with 100
 * mana.
 */
package br.com.pritenix.entity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import br.com.pritenix.TestWorld;
import br.com.pritenix.magic.GliderSpell;
import br.com.pritenix.magic.GliderSpellManager;
import br.com.pritenix.magic.ManaManager;
import br.com.pritenix.magic.ManaState;
import br.com.pritenix.neoforge.registry.NeoForgeEntities;
import br.com.pritenix.neoforge.registry.NeoForgeItems;
import br.com.pritenix.network.CastGliderSpellPayload;
import br.com.pritenix.network.CycleGliderSpellPayload;
import br.com.pritenix.network.GliderInputPayload;
import br.com.pritenix.network.ToggleGliderFreeFlightPayload;
import br.com.pritenix.network.ToggleGliderLockPayload;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.gamerules.GameRules;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.network.registration.NetworkRegistry;
import org.junit.jupiter.api.Test;

class ArcaneGliderJobTest {
    /**
     * Covers both the placed gliders and any item drops around the player; used for counting both.
     */
    private static final AABB AREA = new AABB(-20, 55, -20, 20, 80, 40);

    /**
     * JUnit makes a new test instance for each test method by default, so each test gets a fresh
     * world here.
     */
    private final TestWorld world = new TestWorld();

    @Test
    void usingTheItemOnTheGroundPlacesAGliderWithItsSpellOnlyWhereThereIsHeadroom() {
        // A stone plane at y 66 leaves no headroom anywhere within eight blocks of the origin.
        for (int x = -8; x <= 8; x++) {
            for (int z = -8; z <= 8; z++) {
                world.level.setBlock(new BlockPos(x, 66, z), Blocks.STONE.defaultBlockState(), Block.UPDATE_KNOWN_SHAPE);
            }
        }
        // A pitch of 60 degrees looks down at the ground just ahead of the player.
        world.player.setXRot(60.0F);
        ItemStack stack = glider(GliderSpell.COMET_DRIVE);
        assertEquals(InteractionResult.FAIL, world.useInAir(stack));
        assertTrue(gliders().isEmpty());
        // A failed use must not consume the item.
        assertEquals(1, stack.getCount());

        // Opens a 5 × 5 gap in the plane where the player is looking, which gives the glider room
        // to be placed.
        for (int x = -2; x <= 2; x++) {
            for (int z = -1; z <= 3; z++) {
                world.level.removeBlock(new BlockPos(x, 66, z), false);
            }
        }
        assertEquals(InteractionResult.SUCCESS_SERVER, world.useInAir(stack));
        assertEquals(GliderSpell.COMET_DRIVE, gliders().get(0).getSelectedSpell());
        // A successful placement consumes the only item in the stack.
        assertTrue(stack.isEmpty());
    }

    @Test
    void aMountedGliderFollowsThePilotsInputAndLiftAndClimbCostMana() {
        ArcaneGliderEntity glider = mount(world, GliderSpell.SLIPSTREAM_BLADE);
        assertSame(glider, world.player.getVehicle());
        ManaState mana = ManaManager.get(world.player);
        double startZ = glider.getZ();
        double startY = glider.getY();

        // Only the first input presses jump, so LIFT_MANA_COST is charged once.
        input(1.0F, -50.0F, true);
        assertEquals(100.0D - ArcaneGliderEntity.LIFT_MANA_COST, mana.mana(), 1.0E-9D);
        for (int tick = 0; tick < 5; tick++) {
            input(1.0F, -50.0F, false);
        }
        // The five non-jump inputs each cost 0.15 while climbing, so they add up to 0.75 on top of
        // the lift cost.
        assertEquals(100.0D - ArcaneGliderEntity.LIFT_MANA_COST - 5 * 0.15D, mana.mana(), 1.0E-9D);
        assertTrue(glider.getY() > startY + 0.5D);
        assertTrue(glider.getZ() > startZ + 0.5D);
        // The rider must stay within half a block of the glider's height, so the pilot moves with
        // it.
        assertEquals(glider.getY(), world.player.getY(), 0.5D);
    }

    @Test
    void castingWhileRidingReleasesEachGliderSpellForItsManaWithCooldownAndHurtsMobs() {
        // Each spell gets its own fresh world, so mana, cooldowns and the target start anew for
        // every spell.
        for (GliderSpell spell : GliderSpell.values()) {
            TestWorld world = new TestWorld();
            AmethystWarriorEntity mob = world.spawnStill(NeoForgeEntities.AMETHYST_WARRIOR.get(), 0.5D, 64.0D,
                    spell == GliderSpell.RUPTURE_CONSTELLATION ? 2.5D : 6.5D);
            mount(world, spell);
            ManaState mana = ManaManager.get(world.player);
            NetworkRegistry.sendToServer(world.player, new CastGliderSpellPayload(1));
            world.tick(1);
            assertEquals(100.0D - spell.manaCost(), mana.mana(), 1.0E-9D, spell.name());
            NetworkRegistry.sendToServer(world.player, new CastGliderSpellPayload(2));
            world.tick(1);
            // A second cast one tick later must cost nothing, because the first one put the spell
            // on cooldown.
            assertEquals(100.0D - spell.manaCost(), mana.mana(), 1.0E-9D, spell.name() + " is on cooldown");
            // 18 more ticks, 20 after the first cast, give the spell time to reach the mob.
            world.tick(18);
            assertTrue(mob.getHealth() < mob.getMaxHealth(), spell.name());
        }
    }

    @Test
    void cyclingFreeFlightAndLockOnAnswerThePilot() {
        AmethystWarriorEntity target = world.spawnStill(NeoForgeEntities.AMETHYST_WARRIOR.get(), 0.5D, 64.0D, 7.5D);
        ArcaneGliderEntity glider = mount(world, GliderSpell.SLIPSTREAM_BLADE);
        // A step of -1 from SLIPSTREAM_BLADE must select RUPTURE_CONSTELLATION.
        NetworkRegistry.sendToServer(world.player, new CycleGliderSpellPayload(-1));
        world.tick(1);
        assertEquals(GliderSpell.RUPTURE_CONSTELLATION, glider.getSelectedSpell());

        ManaState mana = ManaManager.get(world.player);
        NetworkRegistry.sendToServer(world.player, new ToggleGliderFreeFlightPayload(1));
        world.tick(1);
        assertTrue(glider.isFreeFlight());
        double before = mana.mana();
        world.tick(40);
        // Free flight drains 0.05 mana per tick, so 40 ticks cost 2.0.
        assertEquals(before - 40 * 0.05D, mana.mana(), 1.0E-9D);

        NetworkRegistry.sendToServer(world.player, new ToggleGliderLockPayload(2));
        world.tick(1);
        // The lock goes to the warrior standing 7.5 blocks ahead of the pilot.
        assertEquals(target.getId(), glider.getLockTargetId());
    }

    @Test
    void sneakUsingAnEmptyGliderReturnsTheItemAndHitsBreakItIntoADrop() {
        // Like `mount`, waits three ticks after placing before interacting with the glider.
        ArcaneGliderEntity recovered = place(world, GliderSpell.COMET_DRIVE);
        world.tick(3);
        world.player.setShiftKeyDown(true);
        world.player.interactOn(recovered, InteractionHand.MAIN_HAND);
        assertTrue(recovered.isRemoved());
        // The recovered item ends up in the main hand and keeps the glider's selected spell.
        ItemStack returned = world.player.getMainHandItem();
        assertTrue(GliderSpellManager.isGlider(returned));
        assertEquals(GliderSpell.COMET_DRIVE, GliderSpellManager.getSelected(returned));
        world.player.setShiftKeyDown(false);

        ArcaneGliderEntity broken = place(world, GliderSpell.RUPTURE_CONSTELLATION);
        // Four hits leave the glider standing; the fifth breaks it.
        for (int hit = 0; hit < 4; hit++) {
            world.player.attack(broken);
        }
        assertFalse(broken.isRemoved());
        world.player.attack(broken);
        assertTrue(broken.isRemoved());
        List<ItemEntity> drops = world.level.getEntitiesOfClass(ItemEntity.class, AREA);
        // The dropped item carries the broken glider's spell.
        assertEquals(GliderSpell.RUPTURE_CONSTELLATION, GliderSpellManager.getSelected(drops.get(0).getItem()));

        // With entity drops turned off, the count stays at the single drop left by the earlier
        // break.
        world.level.getGameRules().set(GameRules.ENTITY_DROPS, false);
        ArcaneGliderEntity noDrop = place(world, GliderSpell.SLIPSTREAM_BLADE);
        for (int hit = 0; hit < 5; hit++) {
            world.player.attack(noDrop);
        }
        assertTrue(noDrop.isRemoved());
        assertEquals(1, world.level.getEntitiesOfClass(ItemEntity.class, AREA).size());
    }

    /**
     * Stores the spell on the item before it is placed, so the placed glider inherits that spell.
     */
    private static ItemStack glider(GliderSpell spell) {
        ItemStack stack = new ItemStack(NeoForgeItems.ARCANE_GLIDER.get());
        GliderSpellManager.setSelected(stack, spell);
        return stack;
    }

    private List<ArcaneGliderEntity> gliders() {
        return world.level.getEntitiesOfClass(ArcaneGliderEntity.class, AREA);
    }

    /** Places a glider on the ground just ahead of the player, who looks down at it. */
    private static ArcaneGliderEntity place(TestWorld world, GliderSpell spell) {
        world.player.setXRot(60.0F);
        world.useInAir(glider(spell));
        world.player.setXRot(0.0F);
        List<ArcaneGliderEntity> placed = world.level.getEntitiesOfClass(ArcaneGliderEntity.class, AREA);
        // The newest glider is taken as the last one in the entity list.
        return placed.get(placed.size() - 1);
    }

    private static ArcaneGliderEntity mount(TestWorld world, GliderSpell spell) {
        ArcaneGliderEntity glider = place(world, spell);
        world.tick(3);
        world.player.interactOn(glider, InteractionHand.MAIN_HAND);
        return glider;
    }

    /** What the client sends each tick while riding: forward throttle, the view and the jump key. */
    private void input(float forward, float pitch, boolean jump) {
        // Only forward throttle, pitch and the jump flag are set; the other two axes are zero.
        NetworkRegistry.sendToServer(world.player, new GliderInputPayload(forward, 0.0F, 0.0F, pitch,
                GliderInputPayload.flags(jump)));
        world.tick(1);
    }
}
