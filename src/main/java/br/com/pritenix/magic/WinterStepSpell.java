/*
 * Teleports a living caster away from a threat position on the server and frosts nearby entities
 * at both the departure and arrival points. cast asks findDestination for a landing spot.
 * findDestination sweeps candidate points around the threat at several radii and angles, snaps
 * each to a surface through FrostSpellTargeting, and keeps the first one that safeDestination
 * accepts. One UUID set is shared by both applyFrost calls, so an entity standing near both ends
 * is slowed and frozen only once. If no spot is found, only a departure burst plays.
 */
package br.com.pritenix.magic;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/** Server-side Winter's Step teleport that frosts nearby targets at both ends. */
public final class WinterStepSpell {
    /**
     * Radii are tried in this order, and for each radius every angle is tried in order, giving at
     * most 3 × 8 = 24 candidates; angle 0 lies on the caster's side of the threat and 180 on the
     * far side.
     */
    private static final double[] SEARCH_RADII = {7.0, 8.5, 5.5};
    private static final float[] SEARCH_ANGLES = {0.0F, 35.0F, -35.0F, 70.0F, -70.0F, 115.0F, -115.0F, 180.0F};
    /**
     * Passed to FrostSpellTargeting.targets as the search radius around each end point.
     */
    private static final double FROST_RADIUS = 1.85;
    /**
     * Durations are in ticks, so at 20 ticks per second 36 is 1.8 seconds of slowness and 65 is
     * 3.25 seconds of freezing.
     */
    private static final int SLOWNESS_TICKS = 36;
    private static final int FREEZE_TICKS = 65;

    private WinterStepSpell() {}

    public static boolean cast(ServerLevel world, LivingEntity caster, Vec3 threatPosition) {
        Vec3 origin = caster.position();
        Vec3 destination = findDestination(world, caster, threatPosition);
        // When no candidate passes, the caster stays put, no one is frosted, no sound plays, and
        // only the origin burst is shown.
        if (destination == null) {
            spawnFrostBurst(world, origin, false);
            return false;
        }

        Set<UUID> affected = new HashSet<>();
        // Frost is applied at the origin before the teleport, while the caster still stands there.
        applyFrost(world, caster, origin, affected);
        spawnFrostBurst(world, origin, false);
        world.playSound(null, origin.x, origin.y, origin.z, SoundEvents.CHORUS_FRUIT_TELEPORT, SoundSource.HOSTILE, 0.72F, 1.42F);
        caster.teleportTo(destination.x, destination.y, destination.z);
        // Clearing fall distance and velocity stops fall damage or momentum from carrying over to
        // the arrival point.
        caster.fallDistance = 0.0;
        caster.setDeltaMovement(Vec3.ZERO);

        applyFrost(world, caster, destination, affected);
        spawnFrostBurst(world, destination, true);
        world.playSound(null, destination.x, destination.y, destination.z, SoundEvents.CHORUS_FRUIT_TELEPORT, SoundSource.HOSTILE, 0.82F, 1.72F);
        return true;
    }

    private static Vec3 findDestination(ServerLevel world, LivingEntity caster, Vec3 threatPosition) {
        // Horizontal vector from the threat to the caster, with Y zeroed so the search stays
        // level.
        Vec3 away = caster.position().subtract(threatPosition).multiply(1.0, 0.0, 1.0);
        // When the caster stands right over the threat, the reversed horizontal look direction is
        // used instead.
        if (away.lengthSqr() < 1.0e-6) {
            away = caster.getViewVector(1.0F).multiply(-1.0, 0.0, -1.0);
        }
        away = away.normalize();
        for (double radius : SEARCH_RADII) {
            for (float angle : SEARCH_ANGLES) {
                // Rotates the away direction around the vertical axis by the candidate angle.
                Vec3 direction = away.yRot((float) Math.toRadians(angle));
                Vec3 preferred = threatPosition.add(direction.scale(radius));
                Vec3 surface = FrostSpellTargeting.surface(world, caster, preferred);
                if (safeDestination(world, caster, surface)) return surface;
            }
        }
        return null;
    }

    private static boolean safeDestination(ServerLevel world, LivingEntity caster, Vec3 destination) {
        BlockPos feet = BlockPos.containing(destination);
        BlockPos floorPos = feet.below();
        // Rejects points in unloaded chunks, outside the world border, or with fluid at the feet
        // block.
        if (!world.hasChunkAt(feet) || !world.getWorldBorder().isWithinBounds(destination) || !world.getFluidState(feet).isEmpty()) {
            return false;
        }
        BlockState floor = world.getBlockState(floorPos);
        // The block below must have a sturdy top face to stand on.
        if (!floor.isFaceSturdy(world, floorPos, Direction.UP)) return false;
        Vec3 offset = destination.subtract(caster.position());
        // Moves the caster's current box by the same offset as the teleport and checks that it
        // would not collide at the destination.
        return world.noCollision(caster, caster.getBoundingBox().move(offset));
    }

    private static void applyFrost(ServerLevel world, LivingEntity caster, Vec3 center, Set<UUID> affected) {
        for (LivingEntity target : FrostSpellTargeting.targets(world, caster, center, FROST_RADIUS, 1.8)) {
            // add returns false for a UUID already seen, which skips targets hit at the origin.
            if (affected.add(target.getUUID())) {
                target.addEffect(new MobEffectInstance(MobEffects.SLOWNESS, SLOWNESS_TICKS, 1), caster);
                // Math.max keeps a longer freeze already in place instead of shortening it.
                target.setTicksFrozen(Math.max(target.getTicksFrozen(), FREEZE_TICKS));
            }
        }
    }

    private static void spawnFrostBurst(ServerLevel world, Vec3 center, boolean arrival) {
        // The arrival burst is denser, with 34 snowflakes and 10 end rods against 24 and 7 at
        // departure.
        world.sendParticles(ParticleTypes.SNOWFLAKE, center.x, center.y + 0.85, center.z, arrival ? 34 : 24, 0.42, 0.82, 0.42, 0.075);
        world.sendParticles(ParticleTypes.END_ROD, center.x, center.y + 0.72, center.z, arrival ? 10 : 7, 0.24, 0.58, 0.24, 0.025);
    }
}
