/*
 * Runs the server side of the glider focus spells as short timed casts. cast checks the held item,
 * any running cast, the cooldown and mana, then stores a CastState keyed by the caster's UUID. The
 * handler that initialize registers advances every stored cast once per server tick and drops it
 * when the spell's duration has passed or the caster is gone. Depending on the spell, each cast
 * releases a blade, places rupture fragments, or drives the caster forward as a comet. The comet's
 * direction, travelled distance and hit sets live on CastState, so tickComet, the contact and
 * trail checks and stopComet all share them. Only the tick handler and server stopping remove
 * entries, so without initialize every player stays busy after their first cast.
 */
package br.com.pritenix.magic;

import br.com.pritenix.entity.RuptureFragmentEntity;
import br.com.pritenix.entity.SlipstreamBladeEntity;
import br.com.pritenix.neoforge.event.ArcaneServerEvents;
import br.com.pritenix.network.GliderFocusCastAnimationPayload;
import br.com.pritenix.skill.MasterySpell;
import br.com.pritenix.skill.SkillModifierService;
import br.com.pritenix.skill.SpellMasteryTracker;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;

public final class GliderFocusSpell {
    /**
     * Limit on the distance the caster actually moves during the comet, summed tick by tick; at a
     * speed of 1 block per tick an open path ends after about 6 ticks.
     */
    public static final double COMET_MAX_DISTANCE = 6.0D;
    public static final double COMET_SPEED = 1.0D;
    /**
     * Also the base for trail hits, which scale it by 0.4.
     */
    public static final float COMET_DIRECT_DAMAGE = 6.0F;
    public static final float COMET_SPLASH_DAMAGE = 3.0F;
    /**
     * Base splash radius, which SkillModifierService.radiusValue may change per caster.
     */
    public static final double COMET_IMPACT_RADIUS = 2.0D;
    public static final double COMET_TRAIL_RADIUS = 1.0D;

    /**
     * All release ticks count from the game time of the cast.
     */
    private static final int BLADE_RELEASE_TICK = 4;
    private static final int COMET_RELEASE_TICK = 7;
    /**
     * Fragment n is released at tick 4 + 3n, so at ticks 4, 7 and 10, and at 13 when the fourth
     * fragment is unlocked.
     */
    private static final int RUPTURE_FIRST_RELEASE_TICK = 4;
    private static final int RUPTURE_RELEASE_INTERVAL_TICKS = 3;
    /**
     * An entry here means the player is busy, which allows one cast per player at a time.
     */
    private static final Map<UUID, CastState> ACTIVE_CASTS = new HashMap<>();
    private static boolean initialized;

    private GliderFocusSpell() {
    }

    /**
     * The flag stops repeated calls from registering the tick handler twice.
     */
    public static void initialize() {
        if (!initialized) {
            initialized = true;
            ArcaneServerEvents.onServerTick(GliderFocusSpell::tick);
            ArcaneServerEvents.onServerStopping(server -> ACTIVE_CASTS.clear());
        }
    }

    public static boolean isCasting(ServerPlayer caster) {
        return caster != null && ACTIVE_CASTS.containsKey(caster.getUUID());
    }

    /**
     * The checks run in order so that a failed cast spends no mana and starts no cooldown. Mana is
     * taken only after the item, busy and cooldown checks pass.
     */
    public static boolean cast(ServerPlayer caster, InteractionHand hand, ItemStack stack) {
        // Compares references, so the stack must be the exact instance held in that hand.
        if (!GliderSpellManager.isGlider(stack) || caster.getItemInHand(hand) != stack) {
            return false;
        }
        if (ACTIVE_CASTS.containsKey(caster.getUUID())) {
            caster.sendOverlayMessage(Component.translatable("message.arcane_realms.glider.focus.busy"));
            return false;
        }
        ServerLevel world = caster.level();
        long gameTime = world.getGameTime();
        if (ManaManager.isOnCooldown(caster, gameTime)) {
            caster.sendOverlayMessage(Component.translatable("message.arcane_realms.glider.cooldown"));
            return false;
        }
        GliderSpell spell = GliderSpellManager.getSelected(stack);
        ManaState mana = ManaManager.get(caster);
        double manaCost = SkillModifierService.manaCost(caster, spell.masterySpell(), spell.manaCost());
        if (!mana.tryConsume(manaCost)) {
            caster.sendOverlayMessage(Component.translatable("message.arcane_realms.not_enough_mana", ManaState.format(mana.mana())));
            return false;
        }
        // The cast id ties mastery progress, blade, fragments and damage to this one cast.
        UUID castId = SpellMasteryTracker.beginCast(caster, spell.masterySpell());
        if (spell == GliderSpell.RUPTURE_CONSTELLATION) {
            // Tracker entries live 120 ticks, which is longer than the 22-tick cast, so fragments
            // placed late can still register hits afterwards.
            RuptureConstellationTracker.registerCast(castId, gameTime + 120L);
        }
        // The starting position seeds lastPosition until the comet launch resets it.
        ACTIVE_CASTS.put(caster.getUUID(), new CastState(world, spell, hand, gameTime, castId, caster.position()));
        ManaManager.startCooldown(caster, gameTime, spell.cooldownTicks());
        // Every successful cast raises maximum mana by 0.1.
        mana.increaseMaxMana(0.1D);
        playFocusCharge(world, caster, spell);
        sendCastAnimation(caster, spell, hand);
        return true;
    }

    /**
     * Iterates with an explicit iterator so that finished casts can be removed during the loop.
     */
    private static void tick(MinecraftServer server) {
        Iterator<Map.Entry<UUID, CastState>> iterator = ACTIVE_CASTS.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<UUID, CastState> entry = iterator.next();
            CastState state = entry.getValue();
            ServerPlayer caster = server.getPlayerList().getPlayer(entry.getKey());
            // A caster who is offline, dead, removed or in another level ends the cast. The caster
            // may be null at this point, which stopComet handles.
            if (caster == null || !caster.isAlive() || caster.isRemoved() || caster.level() != state.world) {
                state.stopComet(caster, false);
                iterator.remove();
                continue;
            }

            // Ticks since the cast, clamped at zero. The spell still ticks once at castTick ==
            // durationTicks before it is removed, for example at tick 26 for the comet.
            int castTick = (int) Math.max(0L, state.world.getGameTime() - state.startGameTime);
            state.tick(caster, castTick);
            if (castTick >= state.spell.durationTicks()) {
                state.stopComet(caster, false);
                iterator.remove();
            }
        }
    }

    /**
     * Spawns the blade at the casting hand, moving along the look direction at 1.55 blocks per
     * tick, and tags it with the cast id.
     */
    private static void releaseSlipstreamBlade(ServerPlayer caster, CastState state) {
        Vec3 direction = caster.getViewVector(1.0F).normalize();
        Vec3 origin = handOrigin(caster, state.hand, direction);
        SlipstreamBladeEntity blade = new SlipstreamBladeEntity(caster, state.world);
        blade.setPos(origin.x, origin.y, origin.z);
        blade.setMasteryContext(state.castId);
        blade.setDeltaMovement(direction.scale(1.55D));
        state.world.addFreshEntity(blade);
        state.world.playSound(null, origin.x, origin.y, origin.z, SoundEvents.PLAYER_ATTACK_SWEEP, SoundSource.PLAYERS, 1.0F, 1.42F);
    }

    private static void releaseRuptureFragment(ServerPlayer caster, CastState state, int index) {
        // Only yaw is used, so fragments are laid out flat whatever the pitch. With yaw 0, forward
        // is (0,0,1) and side is (1,0,0).
        double yaw = Math.toRadians(caster.getYRot());
        Vec3 forward = new Vec3(-Math.sin(yaw), 0.0D, Math.cos(yaw));
        Vec3 side = new Vec3(Math.cos(yaw), 0.0D, Math.sin(yaw));
        // Indices 0 to 2 form a row 1.15 blocks ahead, at offsets -0.82, 0 and +0.82 to the side.
        // Index 3 sits centred, 2.15 blocks ahead.
        double sideOffset = switch (index) {
            case 0 -> -0.82D;
            case 2 -> 0.82D;
            default -> 0.0D;
        };
        double forwardOffset = index == 3 ? 2.15D : 1.15D;
        Vec3 origin = caster.position().add(forward.scale(forwardOffset)).add(side.scale(sideOffset)).add(0.0D, 0.12D, 0.0D);
        RuptureFragmentEntity fragment = new RuptureFragmentEntity(caster, state.castId, index, state.world);
        fragment.setPos(origin.x, origin.y, origin.z);
        state.world.addFreshEntity(fragment);
        // The chime pitch rises by 0.12 per fragment: 1.08, 1.20, 1.32 and 1.44.
        state.world.playSound(null, origin.x, origin.y, origin.z, SoundEvents.AMETHYST_BLOCK_CHIME, SoundSource.PLAYERS, 0.65F, 1.08F + index * 0.12F);
    }

    private static void startComet(ServerPlayer caster, CastState state) {
        Vec3 view = caster.getViewVector(1.0F);
        // The vertical part of the look vector is clamped before normalising. For example, (0.6,
        // 0.8, 0) becomes (0.6, 0.45, 0) and then (0.8, 0.6, 0).
        state.cometDirection = new Vec3(view.x, Mth.clamp(view.y, -0.35D, 0.45D), view.z).normalize();
        state.cometActive = true;
        // Resetting this value makes the distance count from the launch point rather than the cast
        // point.
        state.lastPosition = caster.position();
        state.world.playSound(null, caster.getX(), caster.getY(0.55D), caster.getZ(), SoundEvents.FIREWORK_ROCKET_LAUNCH, SoundSource.PLAYERS, 0.82F, 1.34F);
    }

    private static void tickComet(ServerPlayer caster, CastState state, int castTick) {
        Vec3 currentPosition = caster.position();
        // Distance comes from real movement, so being blocked or pushed changes how long the comet
        // lasts.
        state.cometDistance += currentPosition.distanceTo(state.lastPosition);
        state.lastPosition = currentPosition;
        // A vertical collision counts only when the comet aims noticeably up or down, so a flat
        // comet can slide along the ground.
        boolean hardCollision = caster.horizontalCollision
                || caster.verticalCollision && Math.abs(state.cometDirection.y) > 0.15D;
        // Collisions are ignored on the launch tick itself (castTick 7). The distance limit
        // applies on every tick.
        if (castTick > COMET_RELEASE_TICK && hardCollision || state.cometDistance >= COMET_MAX_DISTANCE) {
            state.stopComet(caster, hardCollision);
            return;
        }

        caster.setDeltaMovement(state.cometDirection.scale(COMET_SPEED));
        // Marking the caster makes the server send the new velocity to the client. Resetting fall
        // distance each tick means the comet never causes fall damage.
        caster.hurtMarked = true;
        caster.fallDistance = 0.0F;
        state.world.sendParticles(ParticleTypes.END_ROD, caster.getX(), caster.getY(0.48D), caster.getZ(), 3, 0.18D, 0.22D, 0.18D, 0.03D);
        state.world.sendParticles(ParticleTypes.ELECTRIC_SPARK, caster.getX(), caster.getY(0.48D), caster.getZ(), 2, 0.14D, 0.18D, 0.14D, 0.08D);
        // The trail is checked before contact, and both use the same directTargets set.
        applyCometTrail(caster, state);
        handleCometContact(caster, state);
    }

    /**
     * Picks the nearest valid entity in a slightly enlarged hitbox that has not yet taken a direct
     * hit. That entity takes full damage, and everything else within the splash radius takes
     * splash damage.
     */
    private static void handleCometContact(ServerPlayer caster, CastState state) {
        LivingEntity primary = null;
        double closest = Double.MAX_VALUE;
        AABB contact = caster.getBoundingBox().inflate(0.58D, 0.42D, 0.58D);
        for (LivingEntity target : state.world.getEntitiesOfClass(LivingEntity.class, contact,
                entity -> validCometTarget(caster, entity) && !state.directTargets.contains(entity.getUUID()))) {
            double distance = caster.distanceToSqr(target);
            if (distance < closest) {
                primary = target;
                closest = distance;
            }
        }
        if (primary == null) {
            return;
        }

        // Recording the target means it is never picked as primary again during this cast.
        state.directTargets.add(primary.getUUID());
        damageCometTarget(caster, state, primary, COMET_DIRECT_DAMAGE, 1.0F);
        double splashRadius = SkillModifierService.radiusValue(caster, MasterySpell.COMET_DRIVE, COMET_IMPACT_RADIUS);
        // A final copy of primary for use in the lambda.
        LivingEntity directTarget = primary;
        for (LivingEntity target : state.world.getEntitiesOfClass(LivingEntity.class, caster.getBoundingBox().inflate(splashRadius),
                entity -> entity != directTarget && validCometTarget(caster, entity))) {
            // The box query returns a cube, so this trims it to a true radius measured between
            // entity positions.
            if (target.position().distanceTo(caster.position()) <= splashRadius) {
                damageCometTarget(caster, state, target, COMET_SPLASH_DAMAGE, 1.0F);
            }
        }
        state.world.sendParticles(ParticleTypes.ELECTRIC_SPARK, caster.getX(), caster.getY(0.5D), caster.getZ(), 24, 0.62D, 0.42D, 0.62D, 0.18D);
        state.world.playSound(null, caster.getX(), caster.getY(0.5D), caster.getZ(), SoundEvents.GENERIC_EXPLODE, SoundSource.PLAYERS, 0.76F, 1.62F);
        state.cometImpactCount++;
        // Without the level 10 milestone the comet stops at the first contact. With it, the comet
        // stops at the second.
        if (!hasMilestone(caster, GliderSpell.COMET_DRIVE, 10) || state.cometImpactCount >= 2) {
            state.stopComet(caster, false);
        }
    }

    /**
     * Requires the level 5 milestone. It hits each target once per cast, because trailTargets.add
     * returns false on repeats, and deals 40% of direct damage.
     */
    private static void applyCometTrail(ServerPlayer caster, CastState state) {
        if (!hasMilestone(caster, GliderSpell.COMET_DRIVE, 5)) {
            return;
        }
        for (LivingEntity target : state.world.getEntitiesOfClass(LivingEntity.class, caster.getBoundingBox().inflate(COMET_TRAIL_RADIUS),
                entity -> validCometTarget(caster, entity) && !state.directTargets.contains(entity.getUUID()))) {
            if (target.position().distanceTo(caster.position()) <= COMET_TRAIL_RADIUS && state.trailTargets.add(target.getUUID())) {
                damageCometTarget(caster, state, target, COMET_DIRECT_DAMAGE, 0.4F);
            }
        }
    }

    private static void damageCometTarget(ServerPlayer caster, CastState state, LivingEntity target, float damage, float multiplier) {
        MagicDamageHelper.damage(state.world, caster, target, damage, MasterySpell.COMET_DRIVE, state.castId, multiplier, true);
    }

    private static boolean validCometTarget(ServerPlayer caster, LivingEntity target) {
        return target != caster && target.isAlive() && !target.isSpectator() && !caster.isAlliedTo(target);
    }

    private static boolean hasMilestone(ServerPlayer caster, GliderSpell spell, int level) {
        return SkillModifierService.hasMilestone(caster, spell.masterySpell(), level);
    }

    /**
     * Returns the point where effects spawn: 0.78 blocks along the look direction from the eyes,
     * 0.24 blocks toward the casting arm, and 0.2 blocks lower.
     */
    private static Vec3 handOrigin(ServerPlayer caster, InteractionHand hand, Vec3 direction) {
        // The look direction crossed with up gives the side vector; it nears zero when looking
        // straight up or down, so yaw is used instead.
        Vec3 right = direction.cross(new Vec3(0.0D, 1.0D, 0.0D));
        if (right.lengthSqr() < 0.000001D) {
            double yaw = caster.getYRot() * ((float) Math.PI / 180.0F);
            right = new Vec3(-Math.cos(yaw), 0.0D, -Math.sin(yaw));
        } else {
            right = right.normalize();
        }
        // The off hand uses the arm opposite the main arm, so a left-handed player's main hand
        // spawns effects on the left.
        var arm = hand == InteractionHand.MAIN_HAND ? caster.getMainArm() : caster.getMainArm().getOpposite();
        double side = arm == HumanoidArm.RIGHT ? 1.0D : -1.0D;
        return caster.getEyePosition().add(direction.scale(0.78D)).add(right.scale(side * 0.24D)).add(0.0D, -0.2D, 0.0D);
    }

    private static void playFocusCharge(ServerLevel world, ServerPlayer caster, GliderSpell spell) {
        // The switch covers every GliderSpell with no default, so a new constant needs its own
        // case here.
        float pitch = switch (spell) {
            case SLIPSTREAM_BLADE -> 1.55F;
            case COMET_DRIVE -> 1.18F;
            case RUPTURE_CONSTELLATION -> 1.38F;
        };
        world.playSound(null, caster.getX(), caster.getEyeY(), caster.getZ(), SoundEvents.RESPAWN_ANCHOR_CHARGE,
                SoundSource.PLAYERS, 0.52F, pitch);
    }

    private static void sendCastAnimation(ServerPlayer caster, GliderSpell spell, InteractionHand hand) {
        // Sends the caster's entity id, the spell index and whether the main hand was used to the
        // caster and to every player tracking them.
        GliderFocusCastAnimationPayload payload = new GliderFocusCastAnimationPayload(
                caster.getId(),
                spell.index(),
                hand == InteractionHand.MAIN_HAND);

        PacketDistributor.sendToPlayersTrackingEntityAndSelf(caster, payload);
    }

    /**
     * Mutable state of one cast, owned by ACTIVE_CASTS and changed only from the server tick.
     */
    private static final class CastState {
        private final ServerLevel world;
        private final GliderSpell spell;
        private final InteractionHand hand;
        private final long startGameTime;
        private final UUID castId;
        /**
         * Targets hit directly by the comet; they are skipped by later contact and trail checks.
         */
        private final Set<UUID> directTargets = new HashSet<>();
        /**
         * Targets already hit by the trail, so each takes trail damage at most once.
         */
        private final Set<UUID> trailTargets = new HashSet<>();
        private boolean bladeReleased;
        private int ruptureFragmentsReleased;
        private boolean cometActive;
        private Vec3 cometDirection = Vec3.ZERO;
        private Vec3 lastPosition;
        private double cometDistance;
        private int cometImpactCount;

        private CastState(ServerLevel world, GliderSpell spell, InteractionHand hand, long startGameTime, UUID castId, Vec3 startPosition) {
            this.world = world;
            this.spell = spell;
            this.hand = hand;
            this.startGameTime = startGameTime;
            this.castId = castId;
            this.lastPosition = startPosition;
        }

        /**
         * Runs once per server tick. Each branch uses flags or counters so that a release happens
         * only once.
         */
        private void tick(ServerPlayer caster, int castTick) {
            switch (spell) {
                case SLIPSTREAM_BLADE -> {
                    if (!bladeReleased && castTick >= BLADE_RELEASE_TICK) {
                        bladeReleased = true;
                        releaseSlipstreamBlade(caster, this);
                    }
                }
                case RUPTURE_CONSTELLATION -> {
                    // The fragment count is checked again on every tick, so the fourth fragment is
                    // added if the milestone is reached during the cast.
                    int fragmentCount = GliderFocusSpell.hasMilestone(caster, spell, 5) ? 4 : 3;
                    // Releases every fragment that is due, so a jump in castTick still releases
                    // the missed fragments in order.
                    while (ruptureFragmentsReleased < fragmentCount) {
                        int releaseTick = RUPTURE_FIRST_RELEASE_TICK
                                + ruptureFragmentsReleased * RUPTURE_RELEASE_INTERVAL_TICKS;
                        if (castTick < releaseTick) {
                            return;
                        }
                        releaseRuptureFragment(caster, this, ruptureFragmentsReleased++);
                    }
                }
                case COMET_DRIVE -> {
                    // The comet starts only when castTick is exactly 7.
                    if (!cometActive && castTick == COMET_RELEASE_TICK) {
                        startComet(caster, this);
                    }
                    if (cometActive) {
                        tickComet(caster, this, castTick);
                    }
                }
            }
        }

        /**
         * Safe to call more than once; later calls return early. It keeps 35% of the caster's
         * velocity and shows a poof only after a hard collision.
         */
        private void stopComet(ServerPlayer caster, boolean collision) {
            if (!cometActive) {
                return;
            }
            cometActive = false;
            if (caster != null) {
                caster.setDeltaMovement(caster.getDeltaMovement().scale(0.35D));
                caster.hurtMarked = true;
                if (collision) {
                    world.sendParticles(ParticleTypes.POOF, caster.getX(), caster.getY(0.48D), caster.getZ(), 12,
                            0.42D, 0.30D, 0.42D, 0.08D);
                }
            }
        }
    }
}
