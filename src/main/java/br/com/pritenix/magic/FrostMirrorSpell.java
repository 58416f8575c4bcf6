/*
 * Casts three frost mirrors around the caster, placed from its horizontal facing, and the mirrors
 * fire one at a time at a single target. cast computes the positions and returns an ActiveMirrors;
 * the caller must run its tick every game tick until finished() is true. Mirrors fire at ages 8,
 * 18 and 28 in array order. The effect ends at age 38, or earlier if the caster dies or is
 * removed. Each shot traces a particle ray that stops at blocks, and it damages, slows and freezes
 * the target only when the ray reaches it.
 */
package br.com.pritenix.magic;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public final class FrostMirrorSpell {
    public static final int EFFECT_DURATION_TICKS = 38;
    public static final int MIRROR_COUNT = 3;

    private static final int[] PULSE_TICKS = {8, 18, 28};
    private static final float DAMAGE = 2.5F;
    private static final int SLOWNESS_TICKS = 42;
    private static final int FREEZE_TICKS = 80;
    private static final double MAX_TARGET_RANGE_SQUARED = 22.0 * 22.0;

    private FrostMirrorSpell() {}

    public static ActiveMirrors cast(ServerLevel world, LivingEntity caster, LivingEntity target) {
        Vec3 forward = horizontalFacing(caster);
        // side is forward turned 90 degrees in the horizontal plane. Two mirrors stand 2.25 blocks
        // to either side and 0.65 ahead, and the third stands 2.35 behind.
        Vec3 side = new Vec3(-forward.z, 0.0, forward.x);
        Vec3 origin = caster.position();
        Vec3[] offsets = {
                origin.add(side.scale(-2.25)).add(forward.scale(0.65)),
                origin.add(side.scale(2.25)).add(forward.scale(0.65)),
                origin.add(forward.scale(-2.35))
        };
        return new ActiveMirrors(world, caster, target, offsets);
    }

    private static Vec3 horizontalFacing(LivingEntity caster) {
        Vec3 view = caster.getViewVector(1.0F).multiply(1.0, 0.0, 1.0);
        // Looking straight up or down leaves almost no horizontal view, so +z is used instead of
        // normalizing a near-zero vector.
        return view.lengthSqr() < 1.0E-6 ? new Vec3(0.0, 0.0, 1.0) : view.normalize();
    }

    public static final class ActiveMirrors {
        private final ServerLevel world;
        private final LivingEntity caster;
        private final LivingEntity target;
        private final Vec3[] origins;

        private int age;
        private boolean finished;

        private ActiveMirrors(ServerLevel world, LivingEntity caster, LivingEntity target, Vec3[] origins) {
            this.world = world;
            this.caster = caster;
            this.target = target;
            this.origins = origins;
            for (Vec3 origin : origins) {
                spawnMirrorParticles(origin, 18);
            }
            world.playSound(null, caster.getX(), caster.getY(0.65), caster.getZ(),
                    SoundEvents.AMETHYST_BLOCK_CHIME, SoundSource.HOSTILE, 1.05F, 1.18F);
        }

        public void tick() {
            if (finished) {
                return;
            }
            if (!caster.isAlive() || caster.isRemoved()) {
                finished = true;
                return;
            }
            // age rises before the checks, so the first tick sees age 1, and particles refresh on
            // even ages.
            age++;
            if (age % 2 == 0) {
                for (Vec3 origin : origins) {
                    spawnMirrorParticles(origin, 3);
                }
            }
            for (int index = 0; index < PULSE_TICKS.length; index++) {
                if (age == PULSE_TICKS[index]) {
                    fire(index);
                    break;
                }
            }
            // After the last pulse at 28, the mirrors linger for ten more ticks of particles.
            if (age >= EFFECT_DURATION_TICKS) {
                finished = true;
            }
        }

        public boolean finished() {
            return finished;
        }

        private void fire(int mirrorIndex) {
            Vec3 start = origins[mirrorIndex].add(0.0, 1.35, 0.0);
            // An invalid target, or one more than 22 blocks from the ray's start, makes the mirror
            // fizzle with a burst of particles instead of firing.
            if (!FrostSpellTargeting.validTarget(caster, target)
                    || start.distanceToSqr(target.getEyePosition()) > MAX_TARGET_RANGE_SQUARED) {
                spawnMirrorParticles(origins[mirrorIndex], 12);
                return;
            }
            // Aims at the target's eyes plus 0.8 of its current motion, so the shot leads a moving
            // target.
            Vec3 endpoint = target.getEyePosition().add(target.getDeltaMovement().scale(0.8));
            BlockHitResult obstruction = world.clip(new ClipContext(start, endpoint,
                    ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, caster));
            Vec3 end = obstruction.getType() == HitResult.Type.MISS ? endpoint : obstruction.getLocation();
            spawnRay(start, end, mirrorIndex);
            world.playSound(null, start.x, start.y, start.z, SoundEvents.SNOW_GOLEM_SHOOT,
                    SoundSource.HOSTILE, 0.72F, 1.18F + mirrorIndex * 0.12F);

            // Counts as reaching the target when nothing was hit or the block hit is nearly as far
            // as the aim point. With the aim 10 blocks away (100 squared), a hit at 9.99 (99.8 +
            // 0.25) passes and a hit at 9 (81.25) does not.
            boolean hittingTarget = obstruction.getType() == HitResult.Type.MISS
                    || start.distanceToSqr(obstruction.getLocation()) + 0.25 >= start.distanceToSqr(endpoint);
            if (hittingTarget) {
                float appliedDamage = MagicDamageHelper.damage(world, caster, target, DAMAGE, true);
                // Slowness and freezing are applied only when the damage helper reports damage
                // above zero.
                if (appliedDamage <= 0.0F) {
                    return;
                }
                target.addEffect(new MobEffectInstance(MobEffects.SLOWNESS, SLOWNESS_TICKS, 0), caster);
                target.setTicksFrozen(Math.max(target.getTicksFrozen(), FREEZE_TICKS));
            }
        }

        private void spawnRay(Vec3 start, Vec3 end, int seed) {
            Vec3 delta = end.subtract(start);
            double length = delta.length();
            if (length < 1.0E-6) {
                return;
            }
            Vec3 direction = delta.scale(1.0 / length);
            // Places a particle every 0.34 blocks, about 30 for a 10-block ray; the seed shifts
            // the END_ROD pattern for each mirror.
            for (double traveled = 0.0; traveled <= length; traveled += 0.34) {
                Vec3 point = start.add(direction.scale(traveled));
                world.sendParticles((seed + (int) (traveled * 3.0)) % 3 == 0
                                ? ParticleTypes.END_ROD : ParticleTypes.SNOWFLAKE,
                        point.x, point.y, point.z, 1, 0.02, 0.02, 0.02, 0.0);
            }
        }

        private void spawnMirrorParticles(Vec3 origin, int amount) {
            world.sendParticles(ParticleTypes.SNOWFLAKE, origin.x, origin.y + 0.92, origin.z,
                    amount, 0.34, 0.82, 0.34, 0.018);
            // Larger bursts add END_ROD particles: 18 gives 4 and 12 gives 3.
            if (amount > 3) {
                world.sendParticles(ParticleTypes.END_ROD, origin.x, origin.y + 1.15, origin.z,
                        Math.max(2, amount / 4), 0.18, 0.56, 0.18, 0.006);
            }
        }
    }
}
