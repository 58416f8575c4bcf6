/*
 * Formats item counts for display. Counts below 1000 are printed as-is, and larger ones are scaled
 * by thousands with K, M or B, keeping one truncated decimal below 10.
 */
package br.com.pritenix.client.machine.screen;

final class CompactItemCountFormatter {
    static final int COMPACT_THRESHOLD = 1_000;

    private static final String[] SUFFIXES = {"", "K", "M", "B"};

    private CompactItemCountFormatter() {
    }

    static String format(final int count) {
        if (count < COMPACT_THRESHOLD) {
            return Integer.toString(count);
        }

        final long amount = count;
        long divisor = 1_000L;
        int suffixIndex = 1;
        // Stops at B, which covers every positive `int`. The product stays in long range.
        while (suffixIndex < SUFFIXES.length - 1 && amount >= divisor * 1_000L) {
            divisor *= 1_000L;
            suffixIndex++;
        }

        final long whole = amount / divisor;
        if (whole >= 10L) {
            return whole + SUFFIXES[suffixIndex];
        }

        // Example: 1,250 gives tenths 12, so "1.2K". 1,999 gives tenths 19, so "1.9K" (truncated,
        // not rounded). 2,000,000 gives "2M".
        final long tenths = amount * 10L / divisor;
        final long decimal = tenths % 10L;
        return decimal == 0L
                ? tenths / 10L + SUFFIXES[suffixIndex]
                : tenths / 10L + "." + decimal + SUFFIXES[suffixIndex];
    }
}
