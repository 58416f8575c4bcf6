/*
 * Pure functions that turn a mastery level and a dash's starting distance into balance values. One
 * is a damage multiplier, unlocked at level 5, that grows with distance; the other is a
 * pass-through check, unlocked at level 10, for long dashes.
 */
package br.com.pritenix.magic;

/**
 * Balance rules for the piercing dash mastery rewards.
 */
public final class PiercingDashTuning {
   public static final int MOMENTUM_MASTERY_LEVEL = 5;
   public static final int TRANSPASS_MASTERY_LEVEL = 10;
   public static final double RANGE_BLOCKS = 4.5D;
   public static final double MAX_MOMENTUM_DAMAGE_BONUS = 0.25D;
   public static final double TRANSPASS_MINIMUM_RANGE_RATIO = 0.90D;
   /**
    * Equals TRANSPASS_MINIMUM_RANGE_RATIO times RANGE_BLOCKS, 0.90 × 4.5.
    */
   public static final double TRANSPASS_MINIMUM_DISTANCE_BLOCKS = 4.05D;
   public static final double TRANSPASS_CLEARANCE_BLOCKS = 0.35D;

   private PiercingDashTuning() {
   }

   public static double momentumProgress(int masteryLevel, double initialDistanceBlocks) {
      if (level(masteryLevel) < MOMENTUM_MASTERY_LEVEL || !Double.isFinite(initialDistanceBlocks)) {
         return 0.0D;
      }
      // Scales linearly up to RANGE_BLOCKS and caps at 1, and negative distances count as 0. A
      // start distance of 2.25 gives 0.5, so the multiplier below is 1.125.
      return Math.min(1.0D, Math.max(0.0D, initialDistanceBlocks) / RANGE_BLOCKS);
   }

   public static float momentumDamageMultiplier(int masteryLevel, double initialDistanceBlocks) {
      return (float) (1.0D + MAX_MOMENTUM_DAMAGE_BONUS * momentumProgress(masteryLevel, initialDistanceBlocks));
   }

   public static double maximumMomentumDamageBonus(int masteryLevel) {
      return level(masteryLevel) >= MOMENTUM_MASTERY_LEVEL ? MAX_MOMENTUM_DAMAGE_BONUS : 0.0D;
   }

   public static boolean canTranspass(int masteryLevel, double initialDistanceBlocks) {
      return level(masteryLevel) >= TRANSPASS_MASTERY_LEVEL
              && Double.isFinite(initialDistanceBlocks)
              && initialDistanceBlocks >= TRANSPASS_MINIMUM_DISTANCE_BLOCKS;
   }

   /**
    * Levels above 10 act as 10 and negative ones as 0.
    */
   private static int level(int masteryLevel) {
      return Math.min(10, Math.max(0, masteryLevel));
   }
}
