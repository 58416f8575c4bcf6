// Stand-in for the game's ByteBufCodecs: primitive StreamCodecs over a netty ByteBuf; only members this mod and the stand-ins use.
package net.minecraft.network.codec;

import io.netty.buffer.ByteBuf;

import java.nio.charset.StandardCharsets;

public final class ByteBufCodecs {
    public static final StreamCodec<ByteBuf, Boolean> BOOL = new StreamCodec<>() {
        @Override
        public Boolean decode(ByteBuf buffer) {
            return buffer.readBoolean();
        }

        @Override
        public void encode(ByteBuf buffer, Boolean value) {
            buffer.writeBoolean(value);
        }
    };

    public static final StreamCodec<ByteBuf, Float> FLOAT = new StreamCodec<>() {
        @Override
        public Float decode(ByteBuf buffer) {
            return buffer.readFloat();
        }

        @Override
        public void encode(ByteBuf buffer, Float value) {
            buffer.writeFloat(value);
        }
    };

    public static final StreamCodec<ByteBuf, Double> DOUBLE = new StreamCodec<>() {
        @Override
        public Double decode(ByteBuf buffer) {
            return buffer.readDouble();
        }

        @Override
        public void encode(ByteBuf buffer, Double value) {
            buffer.writeDouble(value);
        }
    };

    // 7 bits per byte, low bits first, high bit set while more bytes follow; negatives take 5 bytes.
    public static final StreamCodec<ByteBuf, Integer> VAR_INT = new StreamCodec<>() {
        @Override
        public Integer decode(ByteBuf buffer) {
            int value = 0;
            for (int shift = 0; shift < 35; shift += 7) {
                byte next = buffer.readByte();
                value |= (next & 0x7F) << shift;
                if ((next & 0x80) == 0) {
                    return value;
                }
            }
            // Throws IllegalStateException where the game's VarInt reader throws a plain
            // RuntimeException, so handlers that catch IllegalStateException behave differently.
            throw new IllegalStateException("VarInt longer than 5 bytes");
        }

        @Override
        public void encode(ByteBuf buffer, Integer value) {
            int rest = value;
            while ((rest & ~0x7F) != 0) {
                buffer.writeByte((rest & 0x7F) | 0x80);
                rest >>>= 7;
            }
            buffer.writeByte(rest);
        }
    };

    public static final StreamCodec<ByteBuf, Long> VAR_LONG = new StreamCodec<>() {
        @Override
        public Long decode(ByteBuf buffer) {
            long value = 0L;
            for (int shift = 0; shift < 70; shift += 7) {
                byte next = buffer.readByte();
                value |= (long) (next & 0x7F) << shift;
                if ((next & 0x80) == 0) {
                    return value;
                }
            }
            throw new IllegalStateException("VarLong longer than 10 bytes");
        }

        @Override
        public void encode(ByteBuf buffer, Long value) {
            long rest = value;
            while ((rest & ~0x7FL) != 0L) {
                buffer.writeByte((int) (rest & 0x7F) | 0x80);
                rest >>>= 7;
            }
            buffer.writeByte((int) rest);
        }
    };

    // A VarInt byte count followed by the UTF-8 bytes.
    public static final StreamCodec<ByteBuf, String> STRING_UTF8 = new StreamCodec<>() {
        // Applies no length limit beyond the bytes left in the buffer, whereas the game's
        // STRING_UTF8 caps strings at 32767 chars and throws DecoderException past it.
        @Override
        public String decode(ByteBuf buffer) {
            int byteCount = VAR_INT.decode(buffer);
            if (byteCount < 0 || byteCount > buffer.readableBytes()) {
                throw new IllegalStateException("String of " + byteCount + " bytes does not fit the buffer");
            }
            String value = buffer.toString(buffer.readerIndex(), byteCount, StandardCharsets.UTF_8);
            buffer.skipBytes(byteCount);
            return value;
        }

        @Override
        public void encode(ByteBuf buffer, String value) {
            byte[] bytes = value.getBytes(StandardCharsets.UTF_8);
            VAR_INT.encode(buffer, bytes.length);
            buffer.writeBytes(bytes);
        }
    };

    private ByteBufCodecs() {
    }

    // The entry count as a VarInt, then each key and value.
    public static <B extends ByteBuf, K, V, M extends java.util.Map<K, V>> StreamCodec<B, M> map(
            java.util.function.IntFunction<? extends M> factory,
            StreamCodec<? super B, K> keyCodec,
            StreamCodec<? super B, V> valueCodec) {
        return new StreamCodec<>() {
            @Override
            public M decode(B buffer) {
                // Passes the decoded count straight to the factory as its size, whereas the game
                // checks the count against a maximum first and caps this capacity hint at 65536.
                int size = VAR_INT.decode(buffer);
                M map = factory.apply(size);
                for (int index = 0; index < size; index++) {
                    K key = keyCodec.decode(buffer);
                    map.put(key, valueCodec.decode(buffer));
                }
                return map;
            }

            @Override
            public void encode(B buffer, M map) {
                VAR_INT.encode(buffer, map.size());
                map.forEach((key, value) -> {
                    keyCodec.encode(buffer, key);
                    valueCodec.encode(buffer, value);
                });
            }
        };
    }
}
