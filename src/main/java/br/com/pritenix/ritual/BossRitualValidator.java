/*
 * select keeps only distinct candidates within radius of the altar and orders them nearest first,
 * with Y, X and Z as tie-breaks. It then returns exactly count of them or nothing, and
 * distanceSquared supplies the metric for both the filter and the sort.
 */
package br.com.pritenix.ritual;

import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Vec3i;

/**
 * Chooses candidate world reagent positions around an altar.
 *
 * <p>Selection enforces immutable coordinates, a positive radius, sufficient quantity,
 * and duplicate-free results.</p>
 */
public final class BossRitualValidator {
    private BossRitualValidator() {
    }

    public static Optional<List<BlockPos>> select(
            BlockPos altarPos,
            Collection<BlockPos> candidates,
            int count,
            double radius,
            RitualReagentSelection selection) {
        // Bad arguments give an empty result rather than an exception.
        if (count < 1 || radius <= 0.0D || selection == null) {
            return Optional.empty();
        }

        return switch (selection) {
            case NEAREST_THEN_Y_X_Z -> {
                // The tie-breaks make the choice independent of the candidates' iteration order.
                Comparator<BlockPos> order = Comparator
                        .comparingDouble((BlockPos pos) -> distanceSquared(altarPos, pos))
                        .thenComparingInt(Vec3i::getY)
                        .thenComparingInt(Vec3i::getX)
                        .thenComparingInt(Vec3i::getZ);
                // Comparing squared distances avoids a square root: radius 2.5 admits an offset of
                // (2, 1, 1), squared 6, but not (2, 2, 0), squared 8.
                double radiusSquared = radius * radius;
                List<BlockPos> selected = candidates.stream()
                        .map(BlockPos::immutable)
                        .distinct()
                        .filter(pos -> distanceSquared(altarPos, pos) <= radiusSquared)
                        .sorted(order)
                        .limit(count)
                        .toList();
                // Fewer matches than count, including an empty collection, yield Optional.empty().
                yield selected.size() == count ? Optional.of(selected) : Optional.empty();
            }
            default -> throw new IllegalArgumentException("Unsupported ritual reagent selection: " + selection);
        };
    }

    public static double distanceSquared(BlockPos altarPos, BlockPos pos) {
        // Widening to long before subtracting keeps each difference exact across the full int
        // range.
        long x = (long) pos.getX() - altarPos.getX();
        long y = (long) pos.getY() - altarPos.getY();
        long z = (long) pos.getZ() - altarPos.getZ();
        return x * x + y * y + z * z;
    }
}
