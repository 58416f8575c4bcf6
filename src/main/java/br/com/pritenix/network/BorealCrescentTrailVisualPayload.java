/*
 * Network payload for one trail segment from a start point to an end point, carrying a segment
 * index and the game time at which it expires. The codec writes the index as a varint, the six
 * coordinates as doubles and the expiry as a varlong, and decode reads them back in exactly that
 * order. If either side is reordered, the fields are read into the wrong components.
 */
package br.com.pritenix.network;

import br.com.pritenix.machine.TechnologyContentIds;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/** Boreal Crescent trail segment visual that expires at the given game time. */
public record BorealCrescentTrailVisualPayload(int segmentIndex, double startX, double startY, double startZ,
        double endX, double endY, double endZ, long expiresGameTime)
        implements CustomPacketPayload {
    /**
     * The type() method returns this key, which ties the payload to its codec.
     */
    public static final Type<BorealCrescentTrailVisualPayload> ID = new Type<>(TechnologyContentIds.id("boreal_crescent_trail_visual"));
    public static final StreamCodec<RegistryFriendlyByteBuf, BorealCrescentTrailVisualPayload> CODEC =
            new StreamCodec<>() {
                @Override
                public BorealCrescentTrailVisualPayload decode(RegistryFriendlyByteBuf buffer) {
                    return new BorealCrescentTrailVisualPayload(buffer.readVarInt(), buffer.readDouble(), buffer.readDouble(),
                            buffer.readDouble(), buffer.readDouble(), buffer.readDouble(), buffer.readDouble(), buffer.readVarLong());
                }

                @Override
                public void encode(RegistryFriendlyByteBuf buffer, BorealCrescentTrailVisualPayload payload) {
                    buffer.writeVarInt(payload.segmentIndex());
                    buffer.writeDouble(payload.startX());
                    buffer.writeDouble(payload.startY());
                    buffer.writeDouble(payload.startZ());
                    buffer.writeDouble(payload.endX());
                    buffer.writeDouble(payload.endY());
                    buffer.writeDouble(payload.endZ());
                    buffer.writeVarLong(payload.expiresGameTime());
                }
            };

    /**
     * Runs for locally built and for decoded payloads alike. For example, a segment index of -3
     * becomes 0, a NaN or infinite coordinate becomes 0.0, and a negative expiry becomes 0.
     */
    public BorealCrescentTrailVisualPayload {
        segmentIndex = Math.max(0, segmentIndex);
        startX = finiteOrZero(startX); startY = finiteOrZero(startY); startZ = finiteOrZero(startZ);
        endX = finiteOrZero(endX); endY = finiteOrZero(endY); endZ = finiteOrZero(endZ);
        expiresGameTime = Math.max(0L, expiresGameTime);
    }

    /**
     * Replaces NaN and both infinities with 0.0 and passes every finite value through unchanged.
     */
    private static double finiteOrZero(double value) { return Double.isFinite(value) ? value : 0.0; }
    @Override public Type<? extends CustomPacketPayload> type() { return ID; }
}
