/*
 * Block offset from an altar to a ritual's spawn position. CODEC defaults missing axes to (0, 1,
 * 0) and rejects any axis beyond 16 in either direction, while the constructor alone checks
 * nothing.
 */
package br.com.pritenix.ritual;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.core.BlockPos;

public record RitualSpawnOffset(int x, int y, int z) {
    public static final int MAX_COMPONENT = 16;

    public static final Codec<RitualSpawnOffset> CODEC = RecordCodecBuilder.<RitualSpawnOffset>create(instance ->
                    instance.group(
                            Codec.INT.optionalFieldOf("x", 0).forGetter(RitualSpawnOffset::x),
                            Codec.INT.optionalFieldOf("y", 1).forGetter(RitualSpawnOffset::y),
                            Codec.INT.optionalFieldOf("z", 0).forGetter(RitualSpawnOffset::z))
                    .apply(instance, RitualSpawnOffset::new))
            .validate(RitualSpawnOffset::validate);

    public BlockPos apply(BlockPos altarPos) {
        // Returns a new position: altar (10, 64, -5) with the default offset gives (10, 65, -5).
        return altarPos.offset(x, y, z);
    }

    private static DataResult<RitualSpawnOffset> validate(RitualSpawnOffset offset) {
        // Widening to long first makes Math.abs(Integer.MIN_VALUE) positive; in int it stays
        // negative and would pass the check.
        if (Math.abs((long) offset.x) > MAX_COMPONENT
                || Math.abs((long) offset.y) > MAX_COMPONENT
                || Math.abs((long) offset.z) > MAX_COMPONENT) {
            return DataResult.error(() -> "Every ritual spawn offset component must be between -16 and 16");
        }
        return DataResult.success(offset);
    }
}
