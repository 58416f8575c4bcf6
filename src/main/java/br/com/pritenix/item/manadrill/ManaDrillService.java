/*
 * Runs the server side of the mana drill's Channeled Drilling and Resonance Cataclysm skills.
 * start validates the player and either registers a channel or fires a rotor projectile. Each post
 * server tick advances every channel, breaking the looked-at block on a schedule, charging mana
 * per block and granting mastery experience. A cataclysm charges mana, begins a mastery cast,
 * spawns the rotor and marks the drill as deployed. While that flag is set, start refuses any
 * skill and block breaks with the drill are cancelled, until the rotor calls resolveCataclysm or
 * cancelCataclysmMastery and then restoreRotor.
 */
package br.com.pritenix.item.manadrill;

import br.com.pritenix.magic.MagicDamageHelper;
import br.com.pritenix.magic.ManaManager;
import br.com.pritenix.magic.ManaState;
import br.com.pritenix.magic.SpellSelectionStorage;
import br.com.pritenix.network.ManaDrillCastPayload;
import br.com.pritenix.skill.MasterySpell;
import br.com.pritenix.skill.SkillModifierService;
import br.com.pritenix.skill.SkillProgressManager;
import br.com.pritenix.skill.SpellMasteryTracker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.level.block.BreakBlockEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;

import org.jspecify.annotations.Nullable;

public final class ManaDrillService {
    private static final DustParticleOptions MANA_BLUE = new DustParticleOptions(0x36c9e8, 0.9F);
    private static final DustParticleOptions RESONANCE_PURPLE = new DustParticleOptions(0x9b68e8, 1.0F);

    /**
     * One channel per player UUID, filled by startChannel, drained by stop, by failed ticks, by
     * running out of mana and on server stop.
     */
    private static final Map<UUID, ActiveChannel> CHANNELS = new HashMap<>();

    /**
     * Keeps listeners from being registered twice.
     */
    private static boolean initialized;

    private ManaDrillService() {
    }

    public static void initialize() {
        if (initialized) {
            return;
        }
        initialized = true;
        NeoForge.EVENT_BUS.addListener(ManaDrillService::onServerTick);
        // Highest priority so the cancellation happens before other break listeners run.
        NeoForge.EVENT_BUS.addListener(EventPriority.HIGHEST, ManaDrillService::onBlockBreak);
        NeoForge.EVENT_BUS.addListener(ManaDrillService::onServerStopping);
    }

    public static boolean start(ServerPlayer player, InteractionHand hand, ManaDrillSkill skill) {
        // Only a non-spectator using the main hand, holding a drill whose rotor is not out, may
        // start either skill.
        if (player.isSpectator()
                || hand != InteractionHand.MAIN_HAND
                || !player.getMainHandItem().is(ManaDrillContent.MANA_DRILL.get())
                || player.getMainHandItem().getOrDefault(ManaDrillContent.MANA_DRILL_ROTOR_DEPLOYED.get(), false)) {
            return false;
        }
        return switch (skill) {
            case CHANNELED_DRILLING -> startChannel(player, hand);
            case RESONANCE_CATACLYSM -> castCataclysm(player);
            // Other skills are not handled here and report false.
            default -> false;
        };
    }

    public static void stop(ServerPlayer player) {
        CHANNELS.remove(player.getUUID());
    }

    private static boolean startChannel(ServerPlayer player, InteractionHand hand) {
        // Replaces any existing channel, resetting its age, break schedule and experience
        // progress.
        CHANNELS.put(player.getUUID(), new ActiveChannel(hand));
        return true;
    }

    private static boolean castCataclysm(ServerPlayer player) {
        ItemStack stack = player.getMainHandItem();
        ServerLevel level = player.level();
        long gameTime = level.getGameTime();
        long readyAt = stack.getOrDefault(ManaDrillContent.MANA_DRILL_CATACLYSM_READY_AT.get(), 0L);
        // A stack with no stored time defaults to 0 and is ready; a deployed rotor also blocks the
        // cast and shows the recharging message.
        if (gameTime < readyAt || stack.getOrDefault(ManaDrillContent.MANA_DRILL_ROTOR_DEPLOYED.get(), false)) {
            player.sendOverlayMessage(Component.translatable("message.arcane_realms.mana_drill.recharging"));
            return false;
        }

        MasterySpell mastery = ManaDrillMasteries.RESONANCE_CATACLYSM;
        double manaCost = SkillModifierService.manaCost(player, mastery, ManaDrillTuning.CATACLYSM_MANA_COST);
        ManaState mana = ManaManager.get(player);
        if (!mana.tryConsume(manaCost)) {
            player.sendOverlayMessage(Component.translatable("message.arcane_realms.not_enough_mana",
                    ManaState.format(mana.mana())));
            return false;
        }

        int masteryLevel = SkillModifierService.level(player, mastery);
        // The cast begins before spawning so the rotor can carry its id; if spawning fails the
        // cast is cancelled and the mana handed back.
        UUID castId = SpellMasteryTracker.beginCast(player, mastery);
        ManaDrillRotorProjectileEntity rotor = new ManaDrillRotorProjectileEntity(player, level);
        rotor.setMasteryCastId(castId);
        Vec3 look = player.getLookAngle();
        // Places the rotor 0.85 blocks ahead along the look vector and 0.2 below eye level;
        // looking straight along +X gives x + 0.85 at eyeY - 0.2.
        rotor.setPos(player.getX() + look.x * 0.85D,
                player.getEyeY() - 0.20D + look.y * 0.85D,
                player.getZ() + look.z * 0.85D);
        rotor.shoot(look.x, look.y, look.z, ManaDrillTuning.cataclysmProjectileSpeed(masteryLevel), 0.0F);
        if (!level.addFreshEntity(rotor)) {
            SpellMasteryTracker.cancelCast(castId);
            mana.regenerate(manaCost);
            return false;
        }

        // Cooldown and deployed flag are written only after the entity was added, so a failed
        // spawn leaves the drill usable.
        stack.set(ManaDrillContent.MANA_DRILL_CATACLYSM_READY_AT.get(), gameTime + ManaDrillTuning.CATACLYSM_COOLDOWN_TICKS);
        stack.set(ManaDrillContent.MANA_DRILL_ROTOR_DEPLOYED.get(), true);
        player.getInventory().setChanged();
        level.playSound(null, player.blockPosition(), SoundEvents.TRIDENT_THROW.value(),
                SoundSource.PLAYERS, 1.0F, 0.62F);
        // Tells only the casting player's client, sending the player's entity id and skill index
        // 4.
        PacketDistributor.sendToPlayer(player, new ManaDrillCastPayload(
                player.getId(),
                ManaDrillSkill.RESONANCE_CATACLYSM.index()));
        return true;
    }

    private static void onServerTick(ServerTickEvent.Post event) {
        MinecraftServer server = event.getServer();
        // Iterates over a copy because drillTarget can remove the current player's channel while
        // the loop runs.
        for (Map.Entry<UUID, ActiveChannel> entry : new ArrayList<>(CHANNELS.entrySet())) {
            ServerPlayer player = server.getPlayerList().getPlayer(entry.getKey());
            ActiveChannel channel = entry.getValue();
            if (player == null || !canContinue(player, channel)) {
                // Two-argument remove leaves a newer channel under the same key untouched.
                CHANNELS.remove(entry.getKey(), channel);
                continue;
            }

            channel.age++;
            spawnChannelParticles(player);
            // First attempt comes at age 5; later ones follow the returned delay, e.g. at age 5
            // with a delay of 6 the next attempt is at age 11.
            if (channel.age >= channel.nextBreakTick) {
                channel.nextBreakTick = channel.age + drillTarget(player, channel);
            }
        }
    }

    private static boolean canContinue(ServerPlayer player, ActiveChannel channel) {
        ItemStack stack = player.getMainHandItem();
        // The channel lasts only while the player is still using the drill with the same hand and
        // its selected skill resolves to Channeled Drilling; an index that matches no skill
        // resolves to Resonant Excavation and ends it.
        return player.isAlive()
                && !player.isSpectator()
                && player.isUsingItem()
                && player.getUsedItemHand() == channel.hand
                && stack.is(ManaDrillContent.MANA_DRILL.get())
                && ManaDrillSkill.fromSelectionIndex(SpellSelectionStorage.selectedIndex(
                        stack,
                        ManaDrillSkill.RESONANT_EXCAVATION.index())) == ManaDrillSkill.CHANNELED_DRILLING;
    }

    // Returns the number of ticks to wait before the next break attempt.
    private static int drillTarget(ServerPlayer player, ActiveChannel channel) {
        MasterySpell mastery = ManaDrillMasteries.CHANNELED_DRILLING;
        int masteryLevel = SkillModifierService.level(player, mastery);
        int baseInterval = ManaDrillTuning.channelIntervalTicks(masteryLevel);
        // Ray range grows with mastery; fluids are not hit.
        HitResult hit = player.pick(ManaDrillTuning.channelRange(masteryLevel), 0.0F, false);
        // A miss, an unloaded chunk, a protected block, air, an unbreakable block or the wrong
        // tool all retry on the next tick without charging mana.
        if (!(hit instanceof BlockHitResult blockHit) || hit.getType() != HitResult.Type.BLOCK) {
            return 1;
        }

        ServerLevel level = player.level();
        BlockPos pos = blockHit.getBlockPos();
        if (!level.hasChunkAt(pos) || !player.mayInteract(level, pos)) {
            return 1;
        }

        BlockState state = level.getBlockState(pos);
        ItemStack stack = player.getMainHandItem();
        if (state.isAir()
                || state.getDestroySpeed(level, pos) < 0.0F
                || !stack.isCorrectToolForDrops(state)) {
            return 1;
        }

        // Harder blocks wait longer: with an interval of 4 and hardness 3.0, ceil(3.0 * 2) = 6
        // ticks, so the delay is 6.
        int nextDelay = Math.max(baseInterval, (int) Math.ceil(state.getDestroySpeed(level, pos) * 2.0F));
        double manaCost = SkillModifierService.manaCost(player, mastery, ManaDrillTuning.CHANNEL_MANA_PER_BLOCK);
        ManaState mana = ManaManager.get(player);
        // Out of mana ends the use and the channel; the returned delay only updates the detached
        // channel object.
        if (!mana.tryConsume(manaCost)) {
            player.stopUsingItem();
            CHANNELS.remove(player.getUUID());
            player.sendOverlayMessage(Component.translatable("message.arcane_realms.not_enough_mana",
                    ManaState.format(mana.mana())));
            return baseInterval;
        }

        // If the break itself fails the mana is refunded and the next tick retries.
        if (!player.gameMode.destroyBlock(pos)) {
            mana.regenerate(manaCost);
            return 1;
        }

        // Progress lives on the channel, so blocks short of the threshold are lost when the
        // channel ends.
        channel.blocksTowardExperience++;
        if (channel.blocksTowardExperience >= ManaDrillTuning.CHANNEL_BLOCKS_PER_MASTERY_EXPERIENCE) {
            channel.blocksTowardExperience = 0;
            SkillProgressManager.addExperience(player, mastery, 1);
        }
        level.sendParticles(MANA_BLUE, blockHit.getLocation().x, blockHit.getLocation().y, blockHit.getLocation().z,
                8, 0.18D, 0.18D, 0.18D, 0.02D);
        level.playSound(null, pos, SoundEvents.COPPER_BULB_TURN_ON, SoundSource.PLAYERS, 0.35F, 1.45F);
        return nextDelay;
    }

    private static void spawnChannelParticles(ServerPlayer player) {
        // Sparks appear every other tick of the player, 0.75 blocks ahead of the eyes.
        if (player.tickCount % 2 != 0) {
            return;
        }
        Vec3 look = player.getLookAngle();
        Vec3 origin = player.getEyePosition().add(look.scale(0.75D));
        player.level().sendParticles(ParticleTypes.ELECTRIC_SPARK, origin.x, origin.y, origin.z,
                2, 0.08D, 0.08D, 0.08D, 0.01D);
    }

    public static void resolveCataclysm(ServerLevel level, ServerPlayer caster, Vec3 impact,
                                        @Nullable UUID masteryCastId) {
        MasterySpell mastery = ManaDrillMasteries.RESONANCE_CATACLYSM;
        int masteryLevel = SkillModifierService.level(caster, mastery);
        double radius = ManaDrillTuning.cataclysmRadius(masteryLevel);
        // Box spans the radius horizontally, 2 blocks below and 4 above the impact;
        // isCataclysmTarget then trims it to a sphere.
        AABB area = new AABB(impact.x - radius, impact.y - 2.0D, impact.z - radius,
                impact.x + radius, impact.y + 4.0D, impact.z + radius);
        boolean damaged = false;
        for (LivingEntity target : level.getEntitiesOfClass(LivingEntity.class, area,
                entity -> isCataclysmTarget(caster, entity, impact, radius))) {
            double distance = target.position().distanceTo(impact);
            float baseDamage = ManaDrillTuning.cataclysmDamage(distance, radius);
            float actualDamage = MagicDamageHelper.damage(level, caster, target, baseDamage, mastery, masteryCastId);
            // Targets that took no damage are skipped and get no knockback.
            if (actualDamage <= 0.0F) {
                continue;
            }

            damaged = true;
            double dx = target.getX() - impact.x;
            double dz = target.getZ() - impact.z;
            // Negated offsets push the target away from the impact, then a 0.38 upward lift is
            // added and hurtMarked is set so the new velocity is sent to clients.
            target.knockback(ManaDrillTuning.CATACLYSM_KNOCKBACK, -dx, -dz);
            target.setDeltaMovement(target.getDeltaMovement().add(0.0D, 0.38D, 0.0D));
            target.hurtMarked = true;
        }

        // A blast that damaged nothing cancels its mastery cast; visuals and sound still play.
        if (!damaged && masteryCastId != null) {
            SpellMasteryTracker.cancelCast(masteryCastId);
        }
        spawnCataclysm(level, impact, radius);
        level.playSound(null, impact.x, impact.y, impact.z, SoundEvents.GENERIC_EXPLODE,
                SoundSource.PLAYERS, 1.35F, 0.62F);
    }

    public static void cancelCataclysmMastery(UUID masteryCastId) {
        SpellMasteryTracker.cancelCast(masteryCastId);
    }

    private static boolean isCataclysmTarget(ServerPlayer caster, LivingEntity target, Vec3 impact, double radius) {
        // Excludes the caster, dead entities, allies, creative or spectator players and anything
        // outside the sphere.
        return target != caster
                && target.isAlive()
                && !caster.isAlliedTo(target)
                && !(target instanceof Player player && (player.isCreative() || player.isSpectator()))
                && target.position().distanceToSqr(impact) <= radius * radius;
    }

    private static void spawnCataclysm(ServerLevel level, Vec3 impact, double radius) {
        level.sendParticles(ParticleTypes.EXPLOSION, impact.x, impact.y + 0.25D, impact.z,
                5, radius * 0.24D, 0.18D, radius * 0.24D, 0.02D);
        // Three rings at one, two and three thirds of the radius with 20, 28 and 36 points,
        // alternating blue and purple, each ring 0.04 higher.
        for (int ring = 1; ring <= 3; ring++) {
            double ringRadius = radius * ring / 3.0D;
            int points = 12 + ring * 8;
            for (int point = 0; point < points; point++) {
                double angle = Math.PI * 2.0D * point / points;
                level.sendParticles(point % 2 == 0 ? MANA_BLUE : RESONANCE_PURPLE,
                        impact.x + Math.cos(angle) * ringRadius, impact.y + 0.12D + ring * 0.04D,
                        impact.z + Math.sin(angle) * ringRadius, 1, 0.03D, 0.08D, 0.03D, 0.02D);
            }
        }
    }

    public static void restoreRotor(ServerPlayer player) {
        // Scans the whole inventory, since the deployed drill may no longer be in the main hand.
        for (int slot = 0; slot < player.getInventory().getContainerSize(); slot++) {
            ItemStack stack = player.getInventory().getItem(slot);
            if (stack.is(ManaDrillContent.MANA_DRILL.get())
                    && stack.getOrDefault(ManaDrillContent.MANA_DRILL_ROTOR_DEPLOYED.get(), false)) {
                stack.set(ManaDrillContent.MANA_DRILL_ROTOR_DEPLOYED.get(), false);
            }
        }
        player.getInventory().setChanged();
    }

    private static void onBlockBreak(BreakBlockEvent event) {
        if (event.getPlayer() instanceof ServerPlayer player
                && player.getMainHandItem().is(ManaDrillContent.MANA_DRILL.get())
                && player.getMainHandItem().getOrDefault(ManaDrillContent.MANA_DRILL_ROTOR_DEPLOYED.get(), false)) {
            // Stops block breaking with the drill while its rotor is out.
            event.setCanceled(true);
        }
    }

    private static void onServerStopping(ServerStoppingEvent event) {
        // Drops all channels so none outlive the server.
        CHANNELS.clear();
    }

    /**
     * Mutable per-player channel state, touched from the tick handler and drillTarget.
     */
    private static final class ActiveChannel {
        private final InteractionHand hand;
        private int age;
        /**
         * Delays the first break attempt by five ticks after the channel starts.
         */
        private int nextBreakTick = 5;
        private int blocksTowardExperience;

        private ActiveChannel(InteractionHand hand) {
            this.hand = hand;
        }
    }
}
