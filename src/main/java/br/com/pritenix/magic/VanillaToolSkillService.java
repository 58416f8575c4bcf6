package br.com.pritenix.magic;

import br.com.pritenix.skill.MasterySpell;
import br.com.pritenix.skill.SkillModifierService;
import br.com.pritenix.skill.SkillProgressManager;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.common.Tags;
import net.neoforged.neoforge.event.level.block.BreakBlockEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

/**
 * Runs the pickaxe skill selected on the catalyst a player mines with, once the block it broke is
 * gone. Resonant Excavation takes the blocks around the broken one; Prospector Pulse, on an ore,
 * draws the drops to the miner and, fully mastered, extracts the same ore nearby.
 */
public final class VanillaToolSkillService {
    /**
     * Breaks queued by the event and drained once per server tick.
     */
    private static final List<BrokenBlock> BROKEN = new ArrayList<>();

    private static boolean initialized;
    /**
     * True while a skill is breaking blocks, so those breaks are not queued.
     */
    private static boolean applying;

    private VanillaToolSkillService() {
    }

    public static void initialize() {
        if (initialized) {
            return;
        }
        initialized = true;
        // LOWEST: a break that another listener cancels never reaches the skills.
        NeoForge.EVENT_BUS.addListener(EventPriority.LOWEST, VanillaToolSkillService::onBreakBlock);
        NeoForge.EVENT_BUS.addListener(VanillaToolSkillService::onServerTick);
    }

    private static void onBreakBlock(BreakBlockEvent event) {
        // Blocks the skills break themselves do not set off another round.
        if (!applying && event.getLevel() instanceof ServerLevel level && event.getPlayer() instanceof ServerPlayer player) {
            BROKEN.add(new BrokenBlock(level, player, event.getPos(), event.getState()));
        }
    }

    /**
     * The break event comes before the block is removed; at the end of the tick the breaks that
     * went through have their drops in the world.
     */
    private static void onServerTick(ServerTickEvent.Post event) {
        // Copied and cleared first, so anything queued during processing waits for the next tick.
        List<BrokenBlock> broken = List.copyOf(BROKEN);
        BROKEN.clear();
        for (BrokenBlock block : broken) {
            // An unchanged state means the break did not go through, so no skill runs.
            if (block.level().getBlockState(block.pos()) != block.state()) {
                onBlockBreak(block.level(), block.player(), block.pos(), block.state());
            }
        }
    }

    public static void onBlockBreak(ServerLevel level, ServerPlayer player, BlockPos pos, BlockState state) {
        ItemStack tool = player.getMainHandItem();
        // Only a catalyst that matches the main hand item counts, and its stored choice picks the
        // skill.
        SelectableSpell spell = SelectableCatalystRegistry.heldBy(player)
                .filter(catalyst -> catalyst.matches(tool))
                .map(catalyst -> catalyst.getSelected(tool, player))
                .orElse(null);
        MasterySpell mastery = spell == null ? null : spell.masterySpell();
        PickaxeSkill skill = mastery == null ? null : PickaxeSkill.byMastery(mastery);
        long gameTime = level.getGameTime();
        // Only a skill with a cooldown waits for the shared one.
        if (skill == null || spell.cooldownTicks() > 0 && ManaManager.isOnCooldown(player, gameTime)) {
            return;
        }
        boolean acted;
        // Reset in finally, so a failing skill cannot leave later breaks unqueued.
        applying = true;
        try {
            acted = skill == PickaxeSkill.RESONANT_EXCAVATION
                    ? excavate(level, player, pos, state, mastery)
                    : prospect(level, player, pos, state, mastery);
        } finally {
            applying = false;
        }
        // Experience and the cooldown are given only when the skill did something.
        if (acted) {
            SkillProgressManager.addExperience(player, mastery, 1);
            if (spell.cooldownTicks() > 0) {
                ManaManager.startCooldown(player, gameTime, spell.cooldownTicks());
            }
        }
    }

    /**
     * Breaks the eight blocks around the broken one in the plane facing the miner; in selective
     * mode only those of the same block.
     */
    private static boolean excavate(ServerLevel level, ServerPlayer player, BlockPos pos, BlockState state,
                                    MasterySpell mastery) {
        int masteryLevel = SkillModifierService.level(player, mastery);
        boolean selective = ResonantExcavationTuning.usesSelectiveMode(masteryLevel, player.isShiftKeyDown());
        Vec3 look = player.getLookAngle();
        // The dominant axis of the look; only blocks level with the broken block on that axis are
        // taken.
        Direction.Axis axis = Direction.getApproximateNearest(look.x, look.y, look.z).getAxis();
        int extra = 0;
        for (BlockPos target : BlockPos.betweenClosed(pos.offset(-1, -1, -1), pos.offset(1, 1, 1))) {
            BlockPos offset = target.subtract(pos);
            // Skips blocks off the plane and the broken block itself, leaving 8 of the 27.
            if (axis.choose(offset.getX(), offset.getY(), offset.getZ()) != 0 || offset.equals(BlockPos.ZERO)) {
                continue;
            }
            BlockState around = level.getBlockState(target);
            if (!around.isAir()
                    && (!selective || around.is(state.getBlock()))
                    && around.getDestroySpeed(level, target) >= 0.0F
                    && player.getMainHandItem().isCorrectToolForDrops(around)
                    && player.gameMode.destroyBlock(target.immutable())) {
                extra++;
            }
        }
        int hasteTicks = ResonantExcavationTuning.hasteTicks(masteryLevel, extra);
        if (hasteTicks > 0) {
            player.addEffect(new MobEffectInstance(MobEffects.HASTE, hasteTicks,
                    ResonantExcavationTuning.CADENCE_HASTE_AMPLIFIER), player);
        }
        return extra > 0;
    }

    /**
     * A pulse runs on ores only. Extraction takes the nearest blocks of the same ore within the
     * radius, paying mana for each, and stops when the mana runs out.
     */
    private static boolean prospect(ServerLevel level, ServerPlayer player, BlockPos pos, BlockState state,
                                    MasterySpell mastery) {
        // Non-ore blocks return false, so they earn no experience and start no cooldown.
        if (!state.is(Tags.Blocks.ORES)) {
            return false;
        }
        int masteryLevel = SkillModifierService.level(player, mastery);
        // Starts with the broken block so that its own drops are drawn in too.
        List<BlockPos> mined = new ArrayList<>(List.of(pos));
        int radius = ProspectorPulseTuning.extractionRadius(masteryLevel);
        List<BlockPos> ores = new ArrayList<>();
        for (BlockPos target : BlockPos.betweenClosed(pos.offset(-radius, -radius, -radius), pos.offset(radius, radius, radius))) {
            // A sphere, not a cube: with radius 3, only blocks within 3 blocks in straight-line
            // distance count.
            if (!target.equals(pos) && target.distSqr(pos) <= radius * radius && level.getBlockState(target).is(state.getBlock())) {
                ores.add(target.immutable());
            }
        }
        // Nearest first, so when mana or the ore cap runs short, the closest ores are the ones
        // taken.
        ores.sort(Comparator.comparingDouble(target -> target.distSqr(pos)));
        double cost = SkillModifierService.manaCost(player, mastery, ProspectorPulseTuning.manaCostPerExtraOre(masteryLevel));
        ManaState mana = ManaManager.get(player);
        for (BlockPos ore : ores.subList(0, Math.min(ores.size(), ProspectorPulseTuning.maximumExtraOres(masteryLevel)))) {
            // Stops at the first cost the pool cannot pay; ores past that point stay in place.
            if (!mana.tryConsume(cost)) {
                break;
            }
            if (player.gameMode.destroyBlock(ore)) {
                mined.add(ore);
            } else {
                // A break that fails gets its cost back.
                mana.regenerate(cost);
            }
        }
        if (ProspectorPulseTuning.hasMineralAttraction(masteryLevel)) {
            for (BlockPos minedPos : mined) {
                // The box reaches one block around each mined position, catching drops that
                // scattered a little.
                for (ItemEntity drop : level.getEntitiesOfClass(ItemEntity.class, new AABB(minedPos).inflate(1.0D))) {
                    drop.setPos(player.position());
                    drop.setDeltaMovement(Vec3.ZERO);
                }
            }
        }
        // Returns true for any ore, even when nothing extra was extracted, so every ore broken
        // earns experience.
        return true;
    }

    private record BrokenBlock(ServerLevel level, ServerPlayer player, BlockPos pos, BlockState state) {
    }
}
