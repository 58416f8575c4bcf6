// Stand-in for the game's StreamCodec: writes a value to and reads it from a buffer; only members this mod and the stand-ins use.
package net.minecraft.network.codec;

import com.mojang.datafixers.util.Function3;
import com.mojang.datafixers.util.Function5;

import java.util.function.BiFunction;
import java.util.function.Function;

/**
 * Offers only these members; the game's interface also has dispatch, unit, apply and cast helpers,
 * and its decoder and encoder types are separate top-level interfaces.
 */
public interface StreamCodec<B, V> {
    V decode(B buffer);

    void encode(B buffer, V value);

    @FunctionalInterface
    interface Decoder<B, V> {
        V decode(B buffer);
    }

    @FunctionalInterface
    interface Encoder<B, V> {
        void encode(B buffer, V value);
    }

    @FunctionalInterface
    interface MemberEncoder<B, V> {
        void encode(V value, B buffer);
    }

    static <B, V> StreamCodec<B, V> of(Encoder<B, V> encoder, Decoder<B, V> decoder) {
        return ofMember((value, buffer) -> encoder.encode(buffer, value), decoder);
    }

    static <B, V> StreamCodec<B, V> ofMember(MemberEncoder<B, V> encoder, Decoder<B, V> decoder) {
        return new StreamCodec<>() {
            @Override
            public V decode(B buffer) {
                return decoder.decode(buffer);
            }

            @Override
            public void encode(B buffer, V value) {
                encoder.encode(value, buffer);
            }
        };
    }

    default <O> StreamCodec<B, O> map(Function<? super V, ? extends O> to, Function<? super O, ? extends V> from) {
        StreamCodec<B, V> base = this;
        return new StreamCodec<>() {
            @Override
            public O decode(B buffer) {
                return to.apply(base.decode(buffer));
            }

            @Override
            public void encode(B buffer, O value) {
                base.encode(buffer, from.apply(value));
            }
        };
    }

    // Composites write the fields in argument order and rebuild the value with the constructor.
    static <B, C, T1> StreamCodec<B, C> composite(
            StreamCodec<? super B, T1> codec1, Function<C, T1> getter1,
            Function<T1, C> constructor) {
        return ofMember(
                (value, buffer) -> codec1.encode(buffer, getter1.apply(value)),
                buffer -> constructor.apply(codec1.decode(buffer)));
    }

    static <B, C, T1, T2> StreamCodec<B, C> composite(
            StreamCodec<? super B, T1> codec1, Function<C, T1> getter1,
            StreamCodec<? super B, T2> codec2, Function<C, T2> getter2,
            BiFunction<T1, T2, C> constructor) {
        return ofMember(
                (value, buffer) -> {
                    codec1.encode(buffer, getter1.apply(value));
                    codec2.encode(buffer, getter2.apply(value));
                },
                buffer -> {
                    T1 v1 = codec1.decode(buffer);
                    T2 v2 = codec2.decode(buffer);
                    return constructor.apply(v1, v2);
                });
    }

    static <B, C, T1, T2, T3> StreamCodec<B, C> composite(
            StreamCodec<? super B, T1> codec1, Function<C, T1> getter1,
            StreamCodec<? super B, T2> codec2, Function<C, T2> getter2,
            StreamCodec<? super B, T3> codec3, Function<C, T3> getter3,
            Function3<T1, T2, T3, C> constructor) {
        return ofMember(
                (value, buffer) -> {
                    codec1.encode(buffer, getter1.apply(value));
                    codec2.encode(buffer, getter2.apply(value));
                    codec3.encode(buffer, getter3.apply(value));
                },
                buffer -> {
                    T1 v1 = codec1.decode(buffer);
                    T2 v2 = codec2.decode(buffer);
                    T3 v3 = codec3.decode(buffer);
                    return constructor.apply(v1, v2, v3);
                });
    }

    /**
     * No four-field overload exists here, though the game's interface has composite overloads for
     * every field count from one up to well beyond five.
     */
    static <B, C, T1, T2, T3, T4, T5> StreamCodec<B, C> composite(
            StreamCodec<? super B, T1> codec1, Function<C, T1> getter1,
            StreamCodec<? super B, T2> codec2, Function<C, T2> getter2,
            StreamCodec<? super B, T3> codec3, Function<C, T3> getter3,
            StreamCodec<? super B, T4> codec4, Function<C, T4> getter4,
            StreamCodec<? super B, T5> codec5, Function<C, T5> getter5,
            Function5<T1, T2, T3, T4, T5, C> constructor) {
        return ofMember(
                (value, buffer) -> {
                    codec1.encode(buffer, getter1.apply(value));
                    codec2.encode(buffer, getter2.apply(value));
                    codec3.encode(buffer, getter3.apply(value));
                    codec4.encode(buffer, getter4.apply(value));
                    codec5.encode(buffer, getter5.apply(value));
                },
                buffer -> {
                    T1 v1 = codec1.decode(buffer);
                    T2 v2 = codec2.decode(buffer);
                    T3 v3 = codec3.decode(buffer);
                    T4 v4 = codec4.decode(buffer);
                    T5 v5 = codec5.decode(buffer);
                    return constructor.apply(v1, v2, v3, v4, v5);
                });
    }
}
