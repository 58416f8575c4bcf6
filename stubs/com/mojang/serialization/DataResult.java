// Stand-in for Mojang's DataResult: a decoded/encoded value or an error message; no partial results.
package com.mojang.serialization;

import java.util.Optional;
import java.util.function.Function;
import java.util.function.Supplier;

public final class DataResult<R> {
    private final boolean success;
    private final R value;
    private final Supplier<String> message;

    private DataResult(boolean success, R value, Supplier<String> message) {
        this.success = success;
        this.value = value;
        this.message = message;
    }

    public static <R> DataResult<R> success(R value) {
        return new DataResult<>(true, value, null);
    }

    public static <R> DataResult<R> error(Supplier<String> message) {
        return new DataResult<>(false, null, message);
    }

    public boolean isSuccess() {
        return success;
    }

    public boolean isError() {
        return !success;
    }

    public Optional<R> result() {
        return success ? Optional.ofNullable(value) : Optional.empty();
    }

    /**
     * Returns the message text; Mojang's error() returns an Error object carrying the message
     * instead.
     */
    public Optional<String> error() {
        return success ? Optional.empty() : Optional.of(message.get());
    }

    public <U> DataResult<U> map(Function<? super R, ? extends U> function) {
        return success ? success(function.apply(value)) : error(message);
    }

    public <U> DataResult<U> flatMap(Function<? super R, ? extends DataResult<U>> function) {
        return success ? function.apply(value) : error(message);
    }

    public R getOrThrow() {
        if (!success) {
            throw new IllegalStateException(message.get());
        }
        return value;
    }
}
