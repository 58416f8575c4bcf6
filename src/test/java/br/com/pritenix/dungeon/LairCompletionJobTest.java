/*
 * Kills a tagged arcane pillager boss and checks the lair it belongs to. The lair's barrier is
 * removed, a clear message is sent, the reward chest is filled once, and the cleared state is
 * reported around the anchor. The boss's tag ties it to a lair whose anchor follows from the
 * boss's spawn offset. Ticking lets the lair manager see the boss, and the boss's death then
 * drives the clearing. The chest checks show that rewards which are taken are never refilled.
 */
package br.com.pritenix.dungeon;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import br.com.pritenix.TestWorld;
import br.com.pritenix.entity.ArcanePillagerEntity;
import br.com.pritenix.neoforge.registry.NeoForgeBlocks;
import br.com.pritenix.neoforge.registry.NeoForgeEntities;
import net.minecraft.core.BlockPos;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import org.junit.jupiter.api.Test;

class LairCompletionJobTest {
    @Test
    void theBossDeathClearsTheLairPlacesTheRewardChestOnceAndTellsThePlayers() {
        TestWorld world = new TestWorld();
        ArcanePillagerEntity pillager = world.spawnStill(NeoForgeEntities.ARCANE_PILLAGER.get(), 0.5D, 64.0D, 5.5D);
        // The generated-boss tag is what makes the manager treat this pillager as a lair's boss.
        pillager.addTag(ArcanePillagerLairManager.GENERATED_BOSS_TAG);
        // The boss stands on its spawn offset (18, 6, 23), so the lair's anchor is (-18, 58, -18).
        BlockPos anchor = new BlockPos(-18, 58, -18);
        // At anchor + (18, 8, 15), that is (0, 66, -3), a barrier block is set that the lair is
        // expected to remove.
        BlockPos oldBarrier = anchor.offset(18, 8, 15);
        world.level.setBlock(oldBarrier, NeoForgeBlocks.VIOLET_ENERGY_BARRIER.get().defaultBlockState(), Block.UPDATE_ALL);
        world.tick(20);
        assertTrue(world.level.getBlockState(oldBarrier).isAir());
        // Twenty ticks clear the barrier but not the lair, which counts as cleared only after the
        // boss dies.
        assertFalse(ArcanePillagerLairManager.isClearedNear(world.level, anchor));

        // 1000 points of player-attack damage kill the boss, and the player's last message must
        // then be the clear notice.
        pillager.hurtServer(world.level, world.level.damageSources().playerAttack(world.player), 1000.0F);
        assertEquals("message.arcane_realms.arcane_pillager_lair.cleared", world.player.receivedMessages.getLast().getString());
        // The reward chest stands at anchor + (18, 7, 30), that is (0, 65, 12), with lapis in slot
        // 4 and experience bottles in slot 16.
        BlockPos chestPos = anchor.offset(18, 7, 30);
        ChestBlockEntity chest = (ChestBlockEntity) world.level.getBlockEntity(chestPos);
        assertTrue(chest.getItem(4).is(Items.LAPIS_LAZULI));
        assertTrue(chest.getItem(16).is(Items.EXPERIENCE_BOTTLE));

        // Taken rewards are not put back: the chest is placed once.
        chest.clearContent();
        world.tick(40);
        // After forty ticks the emptied chest stays empty and the block is still a chest.
        assertTrue(chest.isEmpty());
        assertTrue(world.level.getBlockState(chestPos).is(Blocks.CHEST));

        // Within 96 blocks of the anchor across, at any height.
        assertTrue(ArcanePillagerLairManager.isClearedNear(world.level, anchor.offset(96, -100, 0)));
        assertFalse(ArcanePillagerLairManager.isClearedNear(world.level, anchor.offset(97, 0, 0)));
    }
}
