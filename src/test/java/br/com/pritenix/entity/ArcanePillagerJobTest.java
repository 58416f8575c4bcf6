/*
 * Tests the arcane pillager's spacing from the player, its choice of spell by range, and the
 * wounded veil commander's faster casting and lack of loot. `spawned` finds spell entities on
 * their first tick, so calling it after every tick counts each cast exactly once. `walledPillager`
 * pins a pillager inside a ring of stone so the player's distance from it stays fixed.
 * `crystalShotIntervals` uses both helpers to measure the ticks between crystal shots.
 */
package br.com.pritenix.entity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import br.com.pritenix.TestWorld;
import br.com.pritenix.neoforge.registry.NeoForgeEntities;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import org.junit.jupiter.api.Test;

class ArcanePillagerJobTest {
    @Test
    void thePillagerKeepsItsDistanceAndCastsBySpellRange() {
        TestWorld world = sturdyPlayerWorld();
        ArcanePillagerEntity pillager = world.spawn(NeoForgeEntities.ARCANE_PILLAGER.get(), 0.5D, 64.0D, 18.5D);
        Set<Class<?>> cast = new HashSet<>();
        // Scans after every single tick, because a projectile's tickCount is zero only on its
        // first tick.
        for (int tick = 0; tick < 300; tick++) {
            world.tick(1);
            spawned(world, cast);
        }
        // Over 300 ticks, starting 18 blocks away, the pillager must use both ranged spells and no
        // melee whip.
        assertEquals(Set.of(ArcaneCrystalProjectileEntity.class, ArcaneFireballProjectileEntity.class), cast);
        assertTrue(world.player.getHealth() < world.player.getMaxHealth());
        double distance = pillager.distanceTo(world.player);
        assertTrue(distance >= 7.0D && distance <= 12.5D, "distance " + distance);

        // Puts the player 3 blocks from the pillager; after 100 ticks the pillager must have
        // backed off to at least 7 blocks.
        world.player.teleportTo(pillager.getX(), 64.0D, pillager.getZ() - 3.0D);
        world.tick(100);
        assertTrue(pillager.distanceTo(world.player) >= 7.0D);

        TestWorld walled = sturdyPlayerWorld();
        walledPillager(walled);
        // 3 blocks from the walled pillager at z 7.5, so only the aqua whip is in range.
        walled.player.teleportTo(0.5D, 64.0D, 4.5D);
        Set<Class<?>> close = new HashSet<>();
        for (int tick = 0; tick < 100 && close.isEmpty(); tick++) {
            walled.tick(1);
            spawned(walled, close);
        }
        assertEquals(Set.of(AquaWhipEntity.class), close);
    }

    @Test
    void aWoundedVeilCommanderCastsFasterAndDropsNoLoot() {
        List<Integer> plain = crystalShotIntervals(false);
        List<Integer> commander = crystalShotIntervals(true);
        // Every commander interval must be shorter than every plain interval, which compares the
        // commander's longest gap with the plain pillager's shortest.
        assertTrue(commander.stream().mapToInt(Integer::intValue).max().orElseThrow()
                < plain.stream().mapToInt(Integer::intValue).min().orElseThrow(), plain + " " + commander);

        TestWorld world = new TestWorld();
        for (boolean veilCommander : new boolean[] {false, true}) {
            ArcanePillagerEntity pillager = world.spawnStill(NeoForgeEntities.ARCANE_PILLAGER.get(), 4.5D, 64.0D, 4.5D);
            pillager.setVeilCommander(veilCommander);
            pillager.setItemInHand(InteractionHand.OFF_HAND, new ItemStack(Items.EMERALD));
            // A drop chance above one makes the emerald drop whenever drops are allowed.
            pillager.setDropChance(EquipmentSlot.OFFHAND, 2.0F);
            // 500 damage kills either pillager at once.
            pillager.hurtServer(world.level, world.level.damageSources().playerAttack(world.player), 500.0F);
        }
        // Both pillagers die in the same spot, so the single emerald found is the plain one's and
        // the commander dropped nothing.
        assertEquals(1, world.level.getEntitiesOfClass(ItemEntity.class, new AABB(-8, 60, -8, 8, 70, 8)).size());
    }

    /** 6.5 blocks from the player only the crystal shot is in range; returns the ticks between shots. */
    private static List<Integer> crystalShotIntervals(boolean woundedCommander) {
        TestWorld world = sturdyPlayerWorld();
        ArcanePillagerEntity pillager = walledPillager(world);
        // z 1.0 against the pillager's 7.5 gives the 6.5 blocks the method's comment relies on.
        world.player.teleportTo(0.5D, 64.0D, 1.0D);
        if (woundedCommander) {
            pillager.setVeilCommander(true);
            // Half health is the wounded state this measurement compares.
            pillager.setHealth(pillager.getMaxHealth() * 0.5F);
        }
        List<Integer> shots = new ArrayList<>();
        Set<Class<?>> cast = new HashSet<>();
        for (int tick = 0; tick < 400; tick++) {
            world.tick(1);
            if (spawned(world, cast) > 0) {
                shots.add(tick);
            }
        }
        assertEquals(Set.of(ArcaneCrystalProjectileEntity.class), cast);
        List<Integer> intervals = new ArrayList<>();
        // Takes differences of neighbouring shot ticks, so shots at ticks 20, 60 and 100 give [40,
        // 40].
        for (int index = 1; index < shots.size(); index++) {
            intervals.add(shots.get(index) - shots.get(index - 1));
        }
        return intervals;
    }

    /** A pillager at (0.5, 64, 7.5) in a ring of stone it cannot walk out of, and can cast over. */
    private static ArcanePillagerEntity walledPillager(TestWorld world) {
        for (int dx = -1; dx <= 1; dx++) {
            for (int dz = -1; dz <= 1; dz++) {
                // Skips the centre block, leaving the eight blocks around the pillager.
                if (dx != 0 || dz != 0) {
                    world.level.setBlock(new BlockPos(dx, 64, 7 + dz), Blocks.STONE.defaultBlockState(), Block.UPDATE_ALL);
                }
            }
        }
        return world.spawn(NeoForgeEntities.ARCANE_PILLAGER.get(), 0.5D, 64.0D, 7.5D);
    }

    private static TestWorld sturdyPlayerWorld() {
        TestWorld world = new TestWorld();
        world.floor(24);
        world.sturdyPlayer();
        return world;
    }

    /** Records the kinds of spell entities that appeared this tick and returns how many appeared. */
    private static int spawned(TestWorld world, Set<Class<?>> kinds) {
        int count = 0;
        for (Entity entity : world.level.getAllEntities()) {
            // A tickCount of zero marks an entity that appeared during the tick just run.
            if (entity.tickCount == 0 && (entity instanceof ArcaneCrystalProjectileEntity
                    || entity instanceof ArcaneFireballProjectileEntity || entity instanceof AquaWhipEntity)) {
                kinds.add(entity.getClass());
                count++;
            }
        }
        return count;
    }
}
