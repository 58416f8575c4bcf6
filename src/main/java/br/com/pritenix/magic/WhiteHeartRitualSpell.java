/*
 * Runs a 60-tick ritual centered on the caster. Construction grants resistance and plays a start
 * sound, and the returned ActiveRitual needs tick once per server tick until finished reports
 * true. Each tick draws orbiting particles above the caster and previews the next ring shortly
 * before it fires. At ages 18, 36 and 54 a pulse fires whose radius, damage and freeze come from
 * the arrays at the same index. Every pulse heals the caster; only the last knocks targets
 * outward.
 */
package br.com.pritenix.magic;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

/**
 * Delayed self-centered ritual that releases three growing frost pulses
 * around the caster.
 */
public final class WhiteHeartRitualSpell {
   public static final int EFFECT_DURATION_TICKS = 60;

   /**
    * These four arrays are read with the same pulse index, so they must keep the same length.
    */
   private static final int[] PULSE_TICKS = {18, 36, 54};
   private static final double[] PULSE_RADII = {3.5D, 5.5D, 7.5D};
   private static final float[] PULSE_DAMAGE = {1.5F, 2.0F, 3.5F};
   private static final int[] FREEZE_TICKS = {65, 90, 125};
   private static final float HEAL_PER_PULSE = 1.5F;

   private WhiteHeartRitualSpell() {
   }

   public static ActiveRitual cast(ServerLevel world, LivingEntity caster) {
      return new ActiveRitual(world, caster);
   }

   public static final class ActiveRitual {
      private final ServerLevel world;
      private final LivingEntity caster;
      private int age;
      private boolean finished;

      private ActiveRitual(ServerLevel world, LivingEntity caster) {
         this.world = world;
         this.caster = caster;
         caster.addEffect(
                 new MobEffectInstance(MobEffects.RESISTANCE, EFFECT_DURATION_TICKS + 8, 0));
         world.playSound(null, caster.getX(), caster.getY(0.78D), caster.getZ(),
                 SoundEvents.BEACON_POWER_SELECT, SoundSource.HOSTILE, 1.1F, 0.72F);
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
         spawnHeartParticles();
         // Pulse ages differ, so at most one pulse fires per tick; the break just stops the scan.
         for (int index = 0; index < PULSE_TICKS.length; index++) {
            if (age == PULSE_TICKS[index]) {
               pulse(index);
               break;
            }
         }
         if (age >= EFFECT_DURATION_TICKS) {
            finished = true;
         }
      }

      public boolean finished() {
         return finished;
      }

      private void spawnHeartParticles() {
         // Runs only on even ages. The four points sit 90 degrees apart on a 0.34-block circle
         // whose angle advances 0.22 radians per tick, with a small vertical bob.
         if (age % 2 != 0) {
            return;
         }
         double phase = age * 0.22D;
         Vec3 center = caster.position().add(0.0D, caster.getBbHeight() + 0.58D, 0.0D);
         for (int index = 0; index < 4; index++) {
            double angle = phase + index * Math.PI * 0.5D;
            double x = center.x + Math.cos(angle) * 0.34D;
            double z = center.z + Math.sin(angle) * 0.34D;
            world.sendParticles(index % 2 == 0 ? ParticleTypes.END_ROD : ParticleTypes.SNOWFLAKE,
                    x, center.y + Math.sin(phase * 0.5D) * 0.08D, z, 1, 0.02D, 0.02D, 0.02D, 0.0D);
         }
         int nextPulse = nextPulseIndex();
         // Previews the upcoming ring within 8 ticks of it; for the pulse at age 18 that means
         // even ages 10 to 16. At age 18 the next index is already 1, which is 18 ticks away, so
         // no preview shows.
         if (nextPulse >= 0 && PULSE_TICKS[nextPulse] - age <= 8) {
            spawnRing(PULSE_RADII[nextPulse], ParticleTypes.SNOWFLAKE, 24);
         }
      }

      private int nextPulseIndex() {
         for (int index = 0; index < PULSE_TICKS.length; index++) {
            if (age < PULSE_TICKS[index]) {
               return index;
            }
         }
         // After age 54 no pulse is left, so no ring preview is drawn.
         return -1;
      }

      private void pulse(int index) {
         Vec3 center = caster.position();
         double radius = PULSE_RADII[index];
         spawnRing(radius, ParticleTypes.END_ROD, 42);
         world.sendParticles(ParticleTypes.SNOWFLAKE, center.x, center.y + 0.75D, center.z,
                 28 + index * 12, radius * 0.48D, 0.58D, radius * 0.48D, 0.065D);
         world.playSound(null, center.x, center.y, center.z,
                 index == PULSE_TICKS.length - 1 ? SoundEvents.EVOKER_CAST_SPELL
                         : SoundEvents.AMETHYST_BLOCK_CHIME,
                 SoundSource.HOSTILE, 0.9F + index * 0.14F, 1.35F - index * 0.16F);
         // The caster heals on every pulse whether or not anything is hit.
         caster.heal(HEAL_PER_PULSE);
         for (LivingEntity target : FrostSpellTargeting.targets(world, caster, center, radius, 2.7D)) {
            float damage = MagicDamageHelper.damage(world, caster, target, PULSE_DAMAGE[index], true);
            if (damage <= 0.0F) {
               continue;
            }
            // Slowness lasts 55, 75 or 95 ticks by index, and only the final pulse uses amplifier
            // 1.
            target.addEffect(new MobEffectInstance(MobEffects.SLOWNESS, 55 + index * 20,
                    index == PULSE_TICKS.length - 1 ? 1 : 0), caster);
            target.setTicksFrozen(Math.max(target.getTicksFrozen(), FREEZE_TICKS[index]));
            if (index == PULSE_TICKS.length - 1) {
               // Uses only the horizontal offset from the pulse center. A target standing exactly
               // at the center has no direction and is not pushed.
               Vec3 away = target.position().subtract(center).multiply(1.0D, 0.0D, 1.0D);
               if (away.lengthSqr() > 1.0E-6D) {
                  Vec3 impulse = away.normalize().scale(0.46D);
                  target.push(impulse.x, 0.14D, impulse.z);
                  // Flags the entity so the pushed velocity reaches clients.
                  target.hurtMarked = true;
               }
            }
         }
      }

      private void spawnRing(double radius, ParticleOptions particle, int points) {
         Vec3 center = caster.position();
         for (int index = 0; index < points; index++) {
            // Points are spaced evenly by 2π/points around the caster's current position, so the
            // ring follows a moving caster.
            double angle = Math.PI * 2.0D * index / points;
            double x = center.x + Math.cos(angle) * radius;
            double z = center.z + Math.sin(angle) * radius;
            world.sendParticles(particle, x, center.y + 0.12D, z, 1, 0.015D, 0.025D, 0.015D, 0.0D);
         }
      }
   }
}
