/*
 * An immutable link from a block position to an endpoint type, serialized as a map with "position"
 * and "type" fields.
 */
package br.com.pritenix.machine.arcane;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.core.BlockPos;

public record ArcaneMachineLink(BlockPos position, ArcaneEndpointType type) {
    /**
     * A position is encoded as one packed long through BlockPos.asLong rather than as separate
     * x/y/z fields.
     */
    private static final Codec<BlockPos> POSITION_CODEC = Codec.LONG.xmap(BlockPos::of, BlockPos::asLong);

    public static final Codec<ArcaneMachineLink> CODEC = RecordCodecBuilder.create(instance -> instance.group(
            POSITION_CODEC.fieldOf("position").forGetter(ArcaneMachineLink::position),
            ArcaneEndpointType.CODEC.fieldOf("type").forGetter(ArcaneMachineLink::type)).apply(instance, ArcaneMachineLink::new));
}
