// Stand-in for the game's FriendlyByteBuf: a netty ByteBuf wrapper adding VarInt/VarLong and UTF-8 string helpers.
package net.minecraft.network;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.WrappedByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;

public class FriendlyByteBuf extends WrappedByteBuf {
    public FriendlyByteBuf(ByteBuf source) {
        super(source);
    }

    public int readVarInt() {
        return ByteBufCodecs.VAR_INT.decode(this);
    }

    public FriendlyByteBuf writeVarInt(int value) {
        ByteBufCodecs.VAR_INT.encode(this, value);
        return this;
    }

    public long readVarLong() {
        return ByteBufCodecs.VAR_LONG.decode(this);
    }

    public FriendlyByteBuf writeVarLong(long value) {
        ByteBufCodecs.VAR_LONG.encode(this, value);
        return this;
    }

    // Strings longer than maxLength chars are rejected.
    public String readUtf(int maxLength) {
        String value = ByteBufCodecs.STRING_UTF8.decode(this);
        if (value.length() > maxLength) {
            // Checks only the char count, after decoding the whole string, and throws
            // IllegalStateException; the game also limits the byte count and throws
            // DecoderException.
            throw new IllegalStateException("String of " + value.length() + " chars is longer than " + maxLength);
        }
        return value;
    }

    public FriendlyByteBuf writeUtf(String value, int maxLength) {
        if (value.length() > maxLength) {
            throw new IllegalArgumentException("String of " + value.length() + " chars is longer than " + maxLength);
        }
        ByteBufCodecs.STRING_UTF8.encode(this, value);
        return this;
    }
}
