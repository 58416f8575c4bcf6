/*
 * Holds one item route: a source and a destination position, an item filter string, a priority and
 * an active flag. It also has a codec to save and load routes. Every instance goes through the
 * compact constructor, including ones the codec decodes and copies made by the with-methods, so
 * all routes are normalised the same way.
 */
package br.com.pritenix.machine.arcane;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.core.BlockPos;

public record ArcaneItemRoute(BlockPos source, BlockPos destination, String itemFilter, int priority, boolean active) {
    /**
     * Stores a position as the single packed long from asLong and rebuilds it with BlockPos.of,
     * which keeps saved data compact.
     */
    private static final Codec<BlockPos> POSITION_CODEC = Codec.LONG.xmap(BlockPos::of, BlockPos::asLong);

    /**
     * When an optional field is absent, decoding gives an empty filter, priority 0 and active
     * true.
     */
    public static final Codec<ArcaneItemRoute> CODEC = RecordCodecBuilder.create(instance -> instance.group(
            POSITION_CODEC.fieldOf("source").forGetter(ArcaneItemRoute::source),
            POSITION_CODEC.fieldOf("destination").forGetter(ArcaneItemRoute::destination),
            Codec.STRING.optionalFieldOf("item_filter", "").forGetter(ArcaneItemRoute::itemFilter),
            Codec.INT.optionalFieldOf("priority", 0).forGetter(ArcaneItemRoute::priority),
            Codec.BOOL.optionalFieldOf("active", true).forGetter(ArcaneItemRoute::active)
    ).apply(instance, ArcaneItemRoute::new));

    public ArcaneItemRoute {
        // Turning a null filter into an empty string means the codec always has a string to
        // encode.
        itemFilter = itemFilter == null ? "" : itemFilter;
        priority = ArcaneCoordinatorTuning.clampPriority(priority);
    }

    /**
     * The copy is built through the constructor, so the new priority is clamped just like the
     * original.
     */
    public ArcaneItemRoute withPriority(int priority) {
        return new ArcaneItemRoute(source, destination, itemFilter, priority, active);
    }

    public ArcaneItemRoute withActive(boolean active) {
        return new ArcaneItemRoute(source, destination, itemFilter, priority, active);
    }
}
