/*
 * Simulates a thrown frost flask. throwFlask snaps the landing point once, and the returned
 * ActiveFlask needs tick once per server tick until finished reports true. During the first 10
 * ticks, particles trace an arc from start to the landing point. At age 10 the flask shatters, and
 * the field pulses every 6 ticks until age 34, with a per-target cooldown kept in lastHitAges. The
 * Variant picks the particles, sound pitch, damage and debuff.
 */
package br.com.pritenix.magic;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

/**
 * Shared lifecycle for the two throwable frost flasks: a short flight, a
 * shatter on impact and a lingering field that pulses at a fixed interval.
 */
public final class WinterFlaskSpell {
   public enum Variant {
      CYAN,
      VIOLET
   }

   public static final int FLIGHT_TICKS = 10;
   public static final int FIELD_DURATION_TICKS = 24;
   public static final int TOTAL_DURATION_TICKS = FLIGHT_TICKS + FIELD_DURATION_TICKS;

   private static final double FIELD_RADIUS = 2.15D;
   private static final int PULSE_INTERVAL_TICKS = 6;
   private static final int TARGET_HIT_COOLDOWN_TICKS = 12;

   private WinterFlaskSpell() {
   }

   public static ActiveFlask throwFlask(ServerLevel world, LivingEntity caster, Vec3 start,
                                        Vec3 targetPosition, Variant variant) {
      Vec3 impact = FrostSpellTargeting.surface(world, caster, targetPosition);
      return new ActiveFlask(world, caster, start, impact, variant);
   }

   public static final class ActiveFlask {
      private final ServerLevel world;
      private final LivingEntity caster;
      private final Vec3 start;
      private final Vec3 impact;
      private final Variant variant;
      /**
       * Age of each target's last hit, keyed by UUID; entries stay for the flask's whole life.
       */
      private final Map<UUID, Integer> lastHitAges = new HashMap<>();
      private int age;
      private boolean shattered;
      private boolean finished;

      private ActiveFlask(ServerLevel world, LivingEntity caster, Vec3 start, Vec3 impact,
                          Variant variant) {
         this.world = world;
         this.caster = caster;
         this.start = start;
         this.impact = impact;
         this.variant = variant;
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
         if (age <= FLIGHT_TICKS) {
            spawnFlightParticle();
         }
         // The shatter and the first pulse share age 10, since 10 minus FLIGHT_TICKS is 0. Later
         // pulses fall at 16, 22, 28 and 34, and the age-34 pulse runs before the flask is marked
         // finished, for five pulses in all.
         if (!shattered && age >= FLIGHT_TICKS) {
            shattered = true;
            shatter();
         }
         if (shattered && (age - FLIGHT_TICKS) % PULSE_INTERVAL_TICKS == 0) {
            pulse();
         }
         if (age >= TOTAL_DURATION_TICKS) {
            finished = true;
         }
      }

      public boolean finished() {
         return finished;
      }

      private void spawnFlightParticle() {
         // Progress runs from 0.1 to 1.0 over the flight ticks. The sine adds height that peaks at
         // 1.45 blocks at progress 0.5 and falls back to 0 on the landing point.
         float progress = age / (float) FLIGHT_TICKS;
         Vec3 point = start.lerp(impact, progress)
                 .add(0.0D, Math.sin(progress * Math.PI) * 1.45D, 0.0D);
         world.sendParticles(variant == Variant.CYAN ? ParticleTypes.SNOWFLAKE : ParticleTypes.WITCH,
                 point.x, point.y, point.z, 3, 0.06D, 0.06D, 0.06D, 0.01D);
      }

      private void shatter() {
         world.sendParticles(ParticleTypes.ITEM_SNOWBALL, impact.x, impact.y + 0.18D, impact.z,
                 18, 0.34D, 0.20D, 0.34D, 0.08D);
         world.sendParticles(variant == Variant.CYAN ? ParticleTypes.SNOWFLAKE : ParticleTypes.WITCH,
                 impact.x, impact.y + 0.14D, impact.z, 20, 0.52D, 0.12D, 0.52D, 0.045D);
         world.playSound(null, impact.x, impact.y, impact.z, SoundEvents.SPLASH_POTION_BREAK,
                 SoundSource.HOSTILE, 0.8F, variant == Variant.CYAN ? 1.42F : 0.92F);
      }

      private void pulse() {
         world.sendParticles(variant == Variant.CYAN ? ParticleTypes.SNOWFLAKE : ParticleTypes.WITCH,
                 impact.x, impact.y + 0.12D, impact.z, 13, 1.032D,
                 0.09D, 1.032D, 0.018D);
         for (LivingEntity target : FrostSpellTargeting.targets(world, caster, impact, FIELD_RADIUS, 1.75D)) {
            // The default of -12 lets a target's first contact pass at any age, since age + 12 is
            // at least 12. With a 12-tick cooldown and 6-tick pulses, a target in the field the
            // whole time is hit at ages 10, 22 and 34.
            int lastHit = lastHitAges.getOrDefault(target.getUUID(), -TARGET_HIT_COOLDOWN_TICKS);
            if (age - lastHit < TARGET_HIT_COOLDOWN_TICKS) {
               continue;
            }
            // The hit is stamped before damage is dealt, so a target that takes no damage still
            // waits out the cooldown.
            lastHitAges.put(target.getUUID(), age);
            float damage = MagicDamageHelper.damage(world, caster, target,
                    variant == Variant.CYAN ? 1.25F : 2.0F, true);
            if (damage <= 0.0F) {
               continue;
            }
            // Cyan deals less damage but applies Slowness II and a longer freeze; violet applies
            // Weakness and a shorter freeze. Math.max keeps any longer freeze already present.
            if (variant == Variant.CYAN) {
               target.addEffect(new MobEffectInstance(MobEffects.SLOWNESS, 44, 1), caster);
               target.setTicksFrozen(Math.max(target.getTicksFrozen(), 80));
            } else {
               target.addEffect(new MobEffectInstance(MobEffects.WEAKNESS, 50, 0), caster);
               target.setTicksFrozen(Math.max(target.getTicksFrozen(), 55));
            }
         }
      }
   }
}
