/*
 * Maps a mastery level, clamped to 0 through 10, to the prospector pulse unlocks. Mineral
 * attraction comes at level 5; from level 10 there is an extraction radius, a cap on extra ores
 * and a mana cost per ore.
 */
package br.com.pritenix.magic;

/**
 * Mastery and mana rules for the prospector pulse.
 */
public final class ProspectorPulseTuning {
   public static final int MINERAL_ATTRACTION_MASTERY_LEVEL = 5;
   public static final int RESONANT_EXTRACTION_MASTERY_LEVEL = 10;
   public static final int EXTRACTION_RADIUS_BLOCKS = 8;
   public static final int MAXIMUM_EXTRA_ORES = 12;
   public static final double MANA_COST_PER_EXTRA_ORE = 1.0D;

   private ProspectorPulseTuning() {
   }

   public static boolean hasMineralAttraction(int masteryLevel) {
      return level(masteryLevel) >= MINERAL_ATTRACTION_MASTERY_LEVEL;
   }

   public static boolean hasResonantExtraction(int masteryLevel) {
      return level(masteryLevel) >= RESONANT_EXTRACTION_MASTERY_LEVEL;
   }

   public static int extractionRadius(int masteryLevel) {
      // Below level 10 the radius, ore cap and mana cost all return zero, so level 9 gets radius 0
      // and no extraction cost.
      return hasResonantExtraction(masteryLevel) ? EXTRACTION_RADIUS_BLOCKS : 0;
   }

   public static int maximumExtraOres(int masteryLevel) {
      return hasResonantExtraction(masteryLevel) ? MAXIMUM_EXTRA_ORES : 0;
   }

   public static double manaCostPerExtraOre(int masteryLevel) {
      return hasResonantExtraction(masteryLevel) ? MANA_COST_PER_EXTRA_ORE : 0.0D;
   }

   private static int level(int masteryLevel) {
      return Math.min(10, Math.max(0, masteryLevel));
   }
}
