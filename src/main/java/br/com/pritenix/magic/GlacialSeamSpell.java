/*
 * Builds a straight line of seven ground points from the caster toward an aim point, then plays it
 * out over ticks. cast fixes the geometry once, and the returned ActiveSeam needs tick once per
 * server tick until finished reports true. Each tick previews the next point with faint particles,
 * and on a fixed cadence one point erupts, damaging and chilling entities near it. A per-seam UUID
 * set stops any entity from being hit by more than one segment.
 */
package br.com.pritenix.magic;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

/**
 * Geometry and active-cast lifecycle for Glacial Seam.
 */
public final class GlacialSeamSpell {
   public static final int SEGMENT_COUNT = 7;
   public static final int TELEGRAPH_TICKS = 6;
   public static final int SEGMENT_INTERVAL_TICKS = 2;
   public static final int EFFECT_DURATION_TICKS = 20;

   private static final float DAMAGE = 4.0F;
   private static final int SLOWNESS_TICKS = 50;
   private static final int FREEZE_TICKS = 90;
   private static final double IMPACT_RADIUS = 0.9D;
   private static final double MIN_LENGTH = 4.5D;
   private static final double MAX_LENGTH = 10.5D;

   private GlacialSeamSpell() {
   }

   /**
    * Builds a seismic wave toward the aim point whose segments are telegraphed
    * first and then erupt one after another.
    */
   public static ActiveSeam cast(ServerLevel world, LivingEntity caster, Vec3 targetPosition) {
      // Only the horizontal offset counts. When the aim point sits on the caster's column, the
      // horizontal view direction is used instead; its length is at most 1, so the clamp below
      // then yields MIN_LENGTH.
      Vec3 delta = targetPosition.subtract(caster.position()).multiply(1.0D, 0.0D, 1.0D);
      if (delta.lengthSqr() < 1.0E-6D) {
         delta = caster.getViewVector(1.0F).multiply(1.0D, 0.0D, 1.0D);
      }
      Vec3 direction = delta.normalize();
      double requestedLength = Math.sqrt(delta.lengthSqr());
      double length = Mth.clamp(requestedLength, MIN_LENGTH, MAX_LENGTH);
      Vec3[] points = new Vec3[SEGMENT_COUNT];
      for (int index = 0; index < SEGMENT_COUNT; index++) {
         // Points start 1.15 blocks out and are spread evenly over length. With length 6 they fall
         // at 1.15, 2.15 and so on up to 7.15 blocks, each snapped by the surface helper.
         double distance = 1.15D + length * index / (SEGMENT_COUNT - 1);
         Vec3 requested = caster.position().add(direction.scale(distance));
         points[index] = FrostSpellTargeting.surface(world, caster, requested);
      }
      return new ActiveSeam(world, caster, points);
   }

   public static final class ActiveSeam {
      private final ServerLevel world;
      private final LivingEntity caster;
      private final Vec3[] points;
      /**
       * UUIDs are recorded before the damage check, so an entity that took no damage from one
       * segment is also skipped by later ones.
       */
      private final Set<UUID> damagedTargets = new HashSet<>();
      private int age;
      private boolean finished;

      private ActiveSeam(ServerLevel world, LivingEntity caster, Vec3[] points) {
         this.world = world;
         this.caster = caster;
         this.points = points;
         // Shows the first point on the cast tick itself, before any tick call.
         telegraphSegment(0);
      }

      public void tick() {
         if (finished) {
            return;
         }
         if (!caster.isAlive() || caster.isRemoved()) {
            finished = true;
            return;
         }
         age++;
         // Java integer division truncates toward zero, so for ages 1 to 5 eruptingIndex runs -2,
         // -2, -1, -1, 0. The age guard below keeps those ages from erupting. From age 6, segment
         // k erupts at age 6 + 2k, so segment 6 erupts at age 18.
         int eruptionAge = age - TELEGRAPH_TICKS;
         int eruptingIndex = eruptionAge / SEGMENT_INTERVAL_TICKS;
         if (age >= TELEGRAPH_TICKS && eruptionAge % SEGMENT_INTERVAL_TICKS == 0 && eruptingIndex >= 0 && eruptingIndex < points.length) {
            erupt(eruptingIndex);
         }

         // The preview stays one segment ahead of the eruption: on every tick of the telegraph
         // phase, then on even ages. At age 5 it already shows segment 1, and at ages 18 and 20
         // the clamp holds it on the last segment.
         int telegraphingIndex = eruptingIndex + 1;
         if (age < TELEGRAPH_TICKS || age % SEGMENT_INTERVAL_TICKS == 0) {
            telegraphSegment(Mth.clamp(telegraphingIndex, 0, points.length - 1));
         }
         // The last eruption is at age 18, so the 20-tick limit ends the seam two ticks later.
         if (age >= EFFECT_DURATION_TICKS) {
            finished = true;
         }
      }

      public boolean finished() {
         return finished;
      }

      private void telegraphSegment(int index) {
         Vec3 point = points[index];
         world.sendParticles(ParticleTypes.SNOWFLAKE, point.x, point.y + 0.04D, point.z, 6, 0.34D, 0.02D, 0.34D, 0.005D);
         world.sendParticles(ParticleTypes.END_ROD, point.x, point.y + 0.03D, point.z, 1, 0.18D, 0.01D, 0.18D, 0.0D);
      }

      private void erupt(int index) {
         Vec3 point = points[index];
         world.sendParticles(ParticleTypes.SNOWFLAKE, point.x, point.y + 0.36D, point.z, 22, 0.38D, 0.54D, 0.38D, 0.055D);
         world.sendParticles(ParticleTypes.END_ROD, point.x, point.y + 0.48D, point.z, 6, 0.22D, 0.42D, 0.22D, 0.025D);
         world.playSound(null, point.x, point.y, point.z, SoundEvents.GLASS_BREAK, SoundSource.HOSTILE, 0.58F,
                 1.36F + world.getRandom().nextFloat() * 0.18F);

         for (LivingEntity target : FrostSpellTargeting.targets(world, caster, point, IMPACT_RADIUS, 1.65D)) {
            if (!damagedTargets.add(target.getUUID())) {
               continue;
            }
            float damage = MagicDamageHelper.damage(world, caster, target, DAMAGE);
            if (damage <= 0.0F) {
               continue;
            }
            target.addEffect(new MobEffectInstance(MobEffects.SLOWNESS, SLOWNESS_TICKS, 0), caster);
            target.setTicksFrozen(Math.max(target.getTicksFrozen(), FREEZE_TICKS));
         }
      }
   }
}
