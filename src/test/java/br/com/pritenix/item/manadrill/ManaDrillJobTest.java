/*
 * Drives the mana drill through its four skills in a test world, with the selected skill written
 * onto the stack by the drill helper. Channeled drilling is a held use that breaks blocks in reach
 * and charges mana per block. Resonance cataclysm throws a rotor projectile that damages nearby
 * warriors and blocks block breaking until it is gone. Resonant excavation and prospector pulse
 * act when a block is broken. The catalyst test shows that the skills form a ring cycled in both
 * directions, and mastery experience unlocks sneaking selectivity, haste and ore extraction.
 */
package br.com.pritenix.item.manadrill;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import br.com.pritenix.TestWorld;
import br.com.pritenix.entity.AmethystWarriorEntity;
import br.com.pritenix.magic.ManaManager;
import br.com.pritenix.magic.ManaState;
import br.com.pritenix.magic.PickaxeSkill;
import br.com.pritenix.magic.SelectableCatalyst;
import br.com.pritenix.magic.SelectableCatalystRegistry;
import br.com.pritenix.magic.SpellSelectionStorage;
import br.com.pritenix.neoforge.registry.NeoForgeEntities;
import br.com.pritenix.network.ManaDrillCastPayload;
import br.com.pritenix.skill.MasterySpell;
import br.com.pritenix.skill.SkillModifierService;
import br.com.pritenix.skill.SkillProgressManager;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import org.junit.jupiter.api.Test;

class ManaDrillJobTest {
    /**
     * Box around the test area, used to look up rotor projectiles and item drops. Every placed
     * block, the drops and all three warriors fall inside it.
     */
    private static final AABB AROUND = new AABB(-10, 60, -10, 10, 70, 20);

    @Test
    void holdingUseDrillsTheBlocksInReachForThreeManaEachUntilTheManaRunsOut() {
        TestWorld world = new TestWorld();
        for (int z = 1; z <= 5; z++) {
            world.level.setBlock(new BlockPos(0, 65, z), Blocks.STONE.defaultBlockState(), Block.UPDATE_KNOWN_SHAPE);
        }
        ManaState mana = ManaManager.get(world.player);
        // Leaves 12.5 mana: enough for four blocks at three mana each (12) but not for a fifth.
        mana.tryConsume(mana.mana() - 12.5D);

        assertEquals(InteractionResult.CONSUME, world.useInAir(drill(ManaDrillSkill.CHANNELED_DRILLING)));
        // After 19 ticks the blocks up to z 3 are gone and 12.5 - 3 × 3 = 3.5 mana remains, while
        // the fourth block still stands.
        world.tick(19);
        assertTrue(world.level.getBlockState(new BlockPos(0, 65, 3)).isAir());
        assertFalse(world.level.getBlockState(new BlockPos(0, 65, 4)).isAir());
        assertEquals(3.5D, mana.mana(), 1.0E-9D);
        // Eleven more ticks break the fourth block and leave 3.5 - 3 = 0.5 mana. That is below the
        // cost of the fifth block, so the use stops with a not-enough-mana message.
        world.tick(11);

        assertTrue(world.level.getBlockState(new BlockPos(0, 65, 4)).isAir());
        assertFalse(world.level.getBlockState(new BlockPos(0, 65, 5)).isAir());
        // The whole channel earns one point of mastery experience even though four blocks were
        // broken.
        assertEquals(1, SkillProgressManager.experience(world.player, ManaDrillMasteries.CHANNELED_DRILLING));
        assertFalse(world.player.isUsingItem());
        assertTrue(world.player.receivedMessages.getLast().getString().contains("message.arcane_realms.not_enough_mana"));
    }

    @Test
    void resonanceCataclysmThrowsTheRotorAndStrikesAroundItsImpactWhileTheDrillWaits() {
        TestWorld world = new TestWorld();
        world.level.setBlock(new BlockPos(0, 65, 8), Blocks.STONE.defaultBlockState(), Block.UPDATE_KNOWN_SHAPE);
        AmethystWarriorEntity near = world.spawn(NeoForgeEntities.AMETHYST_WARRIOR.get(), 2.5D, 64.0D, 7.5D);
        AmethystWarriorEntity far = world.spawn(NeoForgeEntities.AMETHYST_WARRIOR.get(), -4.5D, 64.0D, 6.0D);
        AmethystWarriorEntity outside = world.spawn(NeoForgeEntities.AMETHYST_WARRIOR.get(), 0.5D, 64.0D, 18.5D);
        // One tick settles the warriors and brings the game time to 1 before the cast.
        world.tick(1);

        ItemStack drill = drill(ManaDrillSkill.RESONANCE_CATACLYSM);
        assertEquals(InteractionResult.SUCCESS_SERVER, world.useInAir(drill));
        assertEquals(28.0D, ManaManager.get(world.player).mana(), 1.0E-9D);
        // The ready-at value is the game time of the cast, 1, plus a 700-tick recharge.
        assertEquals(1L + 700L, drill.get(ManaDrillContent.MANA_DRILL_CATACLYSM_READY_AT.get()));
        assertTrue(drill.get(ManaDrillContent.MANA_DRILL_ROTOR_DEPLOYED.get()));
        assertEquals(new ManaDrillCastPayload(world.player.getId(), 4), world.player.connection.sentPayloads.getLast());
        // While the rotor is deployed, the player cannot break blocks.
        assertFalse(world.player.gameMode.destroyBlock(new BlockPos(3, 63, 3)));

        // Within five ticks the rotor has struck and is gone: no projectile remains and the
        // deployed flag is cleared, so breaking works again.
        world.tick(5);
        assertTrue(world.level.getEntitiesOfClass(ManaDrillRotorProjectileEntity.class, AROUND).isEmpty());
        assertFalse(drill.get(ManaDrillContent.MANA_DRILL_ROTOR_DEPLOYED.get()));
        float nearLoss = near.getMaxHealth() - near.getHealth();
        float farLoss = far.getMaxHealth() - far.getHealth();
        // Damage falls off with distance from the impact. The nearer warrior loses more, at most
        // 18, the farther one loses at least 8, and the one at z 18.5 is untouched.
        assertTrue(nearLoss > farLoss && nearLoss <= 18.0F && farLoss >= 8.0F);
        assertEquals(outside.getMaxHealth(), outside.getHealth());
        assertTrue(world.player.gameMode.destroyBlock(new BlockPos(3, 63, 3)));

        // A second cast before the ready time fails, and the player is told the drill is
        // recharging.
        assertEquals(InteractionResult.FAIL, world.player.gameMode.useItem(InteractionHand.MAIN_HAND));
        assertTrue(world.player.receivedMessages.getLast().getString().contains("message.arcane_realms.mana_drill.recharging"));
    }

    @Test
    void cyclingTheDrillsSkillThroughItsCatalystChangesWhatUseDoes() {
        TestWorld world = new TestWorld();
        ItemStack drill = drill(ManaDrillSkill.RESONANT_EXCAVATION);
        world.player.setItemInHand(InteractionHand.MAIN_HAND, drill);
        SelectableCatalyst catalyst = SelectableCatalystRegistry.heldBy(world.player).orElseThrow();
        assertEquals(ManaDrillCatalyst.INSTANCE, catalyst);
        // Resonant excavation does nothing on use in the air, because it acts on block breaks.
        assertEquals(InteractionResult.PASS, world.useInAir(drill));
        // Stepping back from resonant excavation wraps to resonance cataclysm. Three forward steps
        // then pass resonant excavation, prospector pulse and channeled drilling, so the skills
        // form a ring of four.
        assertEquals(ManaDrillSkill.RESONANCE_CATACLYSM, catalyst.cycle(drill, -1, world.player));
        assertEquals(ManaDrillSkill.RESONANT_EXCAVATION, catalyst.cycle(drill, 1, world.player));
        assertEquals(ManaDrillSkill.PROSPECTOR_PULSE, catalyst.cycle(drill, 1, world.player));
        assertEquals(ManaDrillSkill.CHANNELED_DRILLING, catalyst.cycle(drill, 1, world.player));

        // Channeled drilling starts a held use that ends when the player releases it.
        assertEquals(InteractionResult.CONSUME, world.useInAir(drill));
        assertTrue(world.player.isUsingItem());
        world.player.releaseUsingItem();
        assertFalse(world.player.isUsingItem());

        // One more forward step wraps back to resonance cataclysm, and using it spawns exactly one
        // rotor.
        assertEquals(ManaDrillSkill.RESONANCE_CATACLYSM, catalyst.cycle(drill, 1, world.player));
        assertEquals(InteractionResult.SUCCESS_SERVER, world.useInAir(drill));
        assertEquals(1, world.level.getEntitiesOfClass(ManaDrillRotorProjectileEntity.class, AROUND).size());
    }

    @Test
    void resonantExcavationBreaksTheBlocksAroundAndSelectsAndQuickensWithMastery() {
        TestWorld world = new TestWorld();
        world.player.setItemInHand(InteractionHand.MAIN_HAND, drill(ManaDrillSkill.RESONANT_EXCAVATION));
        wall(world);
        // Breaking the centre of the front layer clears the rest of that 3x3 layer except the dirt
        // corner, and leaves the layer behind at z 3 intact.
        world.player.gameMode.destroyBlock(new BlockPos(0, 65, 2));
        world.tick(1);
        assertTrue(world.level.getBlockState(new BlockPos(1, 66, 2)).isAir());
        assertTrue(world.level.getBlockState(new BlockPos(1, 64, 2)).isAir());
        assertTrue(world.level.getBlockState(new BlockPos(-1, 64, 2)).is(Blocks.DIRT));
        assertTrue(world.level.getBlockState(new BlockPos(0, 65, 3)).is(Blocks.STONE));
        // This break gives one point of excavation mastery, and at that level no haste is granted.
        assertEquals(1, SkillProgressManager.experience(world.player, PickaxeSkill.RESONANT_EXCAVATION.masterySpell()));
        assertNull(world.player.getEffect(MobEffects.HASTE));

        // Adding the experience required for level 10 unlocks the sneaking and haste behaviour
        // checked below.
        SkillProgressManager.addExperience(world.player, PickaxeSkill.RESONANT_EXCAVATION.masterySpell(),
                SkillProgressManager.requiredExperience(10));
        // While sneaking at this mastery, the excavation leaves the iron ore corner in place and
        // still clears the stone around it.
        world.player.setShiftKeyDown(true);
        wall(world);
        world.player.gameMode.destroyBlock(new BlockPos(0, 65, 2));
        world.tick(1);
        assertTrue(world.level.getBlockState(new BlockPos(1, 64, 2)).isAir());
        assertTrue(world.level.getBlockState(new BlockPos(1, 66, 2)).is(Blocks.IRON_ORE));
        // At this mastery the excavation also grants 60 ticks of haste.
        assertEquals(60, world.player.getEffect(MobEffects.HASTE).getDuration());
    }

    @Test
    void prospectorPulseDrawsTheOreAndFullyMasteredExtractsTheSameOreNearbyForMana() {
        TestWorld world = new TestWorld();
        world.player.setItemInHand(InteractionHand.MAIN_HAND, drill(ManaDrillSkill.PROSPECTOR_PULSE));
        MasterySpell mastery = PickaxeSkill.PROSPECTOR_PULSE.masterySpell();
        // Prospector mastery is raised to level 10, which the nearby extraction checked below
        // depends on.
        SkillProgressManager.addExperience(world.player, mastery, SkillProgressManager.requiredExperience(10));
        for (BlockPos ore : List.of(new BlockPos(0, 65, 2), new BlockPos(3, 65, 2), new BlockPos(0, 65, 8),
                new BlockPos(0, 65, 12))) {
            world.level.setBlock(ore, Blocks.IRON_ORE.defaultBlockState(), Block.UPDATE_KNOWN_SHAPE);
        }
        // A stone block next to the broken ore checks that only the same ore is extracted.
        world.level.setBlock(new BlockPos(1, 65, 2), Blocks.STONE.defaultBlockState(), Block.UPDATE_KNOWN_SHAPE);

        world.player.gameMode.destroyBlock(new BlockPos(0, 65, 2));
        world.tick(1);
        // The ores at (3,65,2) and (0,65,8) are extracted, while the one at (0,65,12) lies beyond
        // reach and stays.
        assertTrue(world.level.getBlockState(new BlockPos(3, 65, 2)).isAir());
        assertTrue(world.level.getBlockState(new BlockPos(0, 65, 8)).isAir());
        assertTrue(world.level.getBlockState(new BlockPos(0, 65, 12)).is(Blocks.IRON_ORE));
        assertTrue(world.level.getBlockState(new BlockPos(1, 65, 2)).is(Blocks.STONE));
        // Mana is paid once for each extracted ore, two here, at the mastery-adjusted cost of 1,
        // deducted from 100.
        assertEquals(100.0D - 2 * SkillModifierService.manaCost(world.player, mastery, 1.0D),
                ManaManager.get(world.player).mana(), 1.0E-9D);
        List<ItemEntity> drops = world.level.getEntitiesOfClass(ItemEntity.class, AROUND);
        // Three drops, one for the broken ore and one for each extracted ore, all appear at the
        // player's position.
        assertEquals(3, drops.size());
        drops.forEach(drop -> assertEquals(world.player.position(), drop.position()));
    }

    // A 3x3 stone wall facing the player, with an iron ore and a dirt block in two corners.
    private static void wall(TestWorld world) {
        for (BlockPos pos : BlockPos.betweenClosed(new BlockPos(-1, 64, 2), new BlockPos(1, 66, 3))) {
            world.level.setBlock(pos, Blocks.STONE.defaultBlockState(), Block.UPDATE_KNOWN_SHAPE);
        }
        world.level.setBlock(new BlockPos(1, 66, 2), Blocks.IRON_ORE.defaultBlockState(), Block.UPDATE_KNOWN_SHAPE);
        world.level.setBlock(new BlockPos(-1, 64, 2), Blocks.DIRT.defaultBlockState(), Block.UPDATE_KNOWN_SHAPE);
    }

    /**
     * Builds a fresh drill whose skill is the index stored on the stack, the same selection that
     * the catalyst cycles.
     */
    static ItemStack drill(ManaDrillSkill skill) {
        ItemStack drill = new ItemStack(ManaDrillContent.MANA_DRILL.get());
        SpellSelectionStorage.setSelectedIndex(drill, skill.index());
        return drill;
    }
}
