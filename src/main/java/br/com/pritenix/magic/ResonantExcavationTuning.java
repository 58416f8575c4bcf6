/*
 * Decides from a clamped mastery level which Resonant Excavation rewards apply. Selective mode
 * needs level 5 and a sneaking player; the haste reward needs level 10 plus at least six extra
 * blocks broken.
 */
package br.com.pritenix.magic;

/**
 * Rules for the two mastery rewards of Resonant Excavation.
 */
public final class ResonantExcavationTuning {
   public static final int SELECTIVE_MASTERY_LEVEL = 5;
   public static final int CADENCE_MASTERY_LEVEL = 10;
   public static final int CADENCE_MINIMUM_EXTRA_BLOCKS = 6;
   public static final int CADENCE_HASTE_TICKS = 60;
   public static final int CADENCE_HASTE_AMPLIFIER = 0;

   private ResonantExcavationTuning() {
   }

   public static boolean hasSelectiveAttunement(int masteryLevel) {
      return level(masteryLevel) >= SELECTIVE_MASTERY_LEVEL;
   }

   public static boolean usesSelectiveMode(int masteryLevel, boolean sneaking) {
      return hasSelectiveAttunement(masteryLevel) && sneaking;
   }

   public static boolean hasCadence(int masteryLevel, int extraBlocksDestroyed) {
      return level(masteryLevel) >= CADENCE_MASTERY_LEVEL
         && extraBlocksDestroyed >= CADENCE_MINIMUM_EXTRA_BLOCKS;
   }

   public static int hasteTicks(int masteryLevel, int extraBlocksDestroyed) {
      // Level 10 with 5 extra blocks gives 0 ticks, and with 6 gives 60. Any level above 10 counts
      // as 10.
      return hasCadence(masteryLevel, extraBlocksDestroyed) ? CADENCE_HASTE_TICKS : 0;
   }

   private static int level(int masteryLevel) {
      return Math.min(10, Math.max(0, masteryLevel));
   }
}
