/*
 * Applies an immediate cone blast in front of the caster. Targets are gathered around a point
 * ahead and filtered to a horizontal cone from the caster's position. Each one is then damaged,
 * pushed away and chilled, and a fan of particles and a sound follow.
 */
package br.com.pritenix.magic;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

/** Instant frontal cone that damages, knocks back and chills targets. */
public final class WinterRepulseSpell {
   private static final float DAMAGE = 3.5F;
   private static final double RANGE = 4.5D;
   private static final double HALF_ANGLE_COSINE = 0.4226D; // about 65 degrees.
   private static final double KNOCKBACK = 0.85D;
   private static final int SLOWNESS_TICKS = 40;
   private static final int FREEZE_TICKS = 60;

   private WinterRepulseSpell() {
   }

   public static void cast(ServerLevel world, LivingEntity caster, Vec3 forwardHint) {
      Vec3 forward = horizontalDirection(caster, forwardHint);
      Vec3 origin = caster.position();
      Vec3 center = origin.add(forward.scale(2.16D));
      // The search area sits 2.16 blocks ahead, while the range and cone checks below measure from
      // the caster's own position.
      for (LivingEntity target : FrostSpellTargeting.targets(world, caster, center, RANGE, 2.4D)) {
         Vec3 toTarget = target.position().subtract(origin).multiply(1.0D, 0.0D, 1.0D);
         double distanceSquared = toTarget.lengthSqr();
         // Skips targets beyond 4.5 horizontal blocks and those directly on the caster's column;
         // the latter have no direction to test or push along.
         if (distanceSquared > RANGE * RANGE || distanceSquared < 1.0E-6D) {
            continue;
         }
         if (toTarget.normalize().dot(forward) < HALF_ANGLE_COSINE) {
            continue;
         }
         float damage = MagicDamageHelper.damage(world, caster, target, DAMAGE);
         if (damage <= 0.0F) {
            continue;
         }
         // Pushes along the horizontal line from caster to target, 0.85 outward and 0.18 up.
         Vec3 impulse = toTarget.normalize().scale(KNOCKBACK);
         target.push(impulse.x, 0.18D, impulse.z);
         target.hurtMarked = true;
         target.addEffect(new MobEffectInstance(MobEffects.SLOWNESS, SLOWNESS_TICKS, 0), caster);
         target.setTicksFrozen(Math.max(target.getTicksFrozen(), FREEZE_TICKS));
      }

      Vec3 visualOrigin = origin.add(0.0D, caster.getBbHeight() * 0.56D, 0.0D);
      // Eleven directions from -60 to +60 degrees in 12-degree steps, placed 2.2 blocks out at
      // 0.56 of the caster's height. Even steps use END_ROD and odd ones SNOWFLAKE.
      for (int degrees = -5; degrees <= 5; degrees++) {
         Vec3 direction = forward.yRot((float) Math.toRadians(degrees * 12.0D));
         Vec3 point = visualOrigin.add(direction.scale(2.2D));
         world.sendParticles(degrees % 2 == 0 ? ParticleTypes.END_ROD : ParticleTypes.SNOWFLAKE,
                 point.x, point.y, point.z, 3, 0.18D, 0.28D, 0.18D, 0.055D);
      }
      world.playSound(null, caster.getX(), caster.getY(0.55D), caster.getZ(),
              SoundEvents.GENERIC_EXPLODE, SoundSource.HOSTILE, 0.42F,
              1.65F + world.getRandom().nextFloat() * 0.12F);
   }

   private static Vec3 horizontalDirection(LivingEntity caster, Vec3 hint) {
      Vec3 direction = hint.multiply(1.0D, 0.0D, 1.0D);
      // Falls back to the horizontal view direction when the hint has no horizontal part.
      if (direction.lengthSqr() < 1.0E-6D) {
         direction = caster.getViewVector(1.0F).multiply(1.0D, 0.0D, 1.0D);
      }
      return direction.normalize();
   }
}
