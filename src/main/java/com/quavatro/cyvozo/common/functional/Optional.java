/*
 * Holds a single value or nothing, with null standing for absent. EMPTY is the one absent
 * instance, and every other instance is built through a constructor that passes its value through
 * HashUtils.requireNonNull. get, map, orElse and ifPresent all branch on whether value is null,
 * and equality and hashing go by the held value.
 */
package com.quavatro.cyvozo.common.functional;

import com.quavatro.cyvozo.base.utils.HashUtils;

import java.util.NoSuchElementException;

import rx.functions.Action1;
import rx.functions.Func1;

public final class Optional<T> {

    public static <T> Optional<T> empty() {
        @SuppressWarnings("unchecked")
        Optional<T> t = (Optional<T>) EMPTY;
        return t;
    }

    /**
     * Used only to create EMPTY, and the only constructor that leaves value null.
     */
    private Optional() {
        this.value = null;
    }

    public static <T> Optional<T> of(T value) {
        return new Optional<>(value);
    }

    public static <T> Optional<T> ofNullable(T value) {
        // Null maps to the shared EMPTY instance; any other value goes through of.
        return value == null ? empty() : of(value);
    }

    public T get() {
        if (value == null) {
            throw new NoSuchElementException("No value present");
        }
        return value;
    }

    public boolean isPresent() {
        return value != null;
    }

    public void ifPresent(Action1<? super T> consumer) {
        if (value != null)
            consumer.call(value);
    }

    public<U> Optional<U> map(Func1<? super T, ? extends U> mapper) {
        HashUtils.requireNonNull(mapper);
        if (!isPresent())
            return empty();
        else {
            // A null mapper result becomes empty instead of a present null.
            return Optional.ofNullable(mapper.call(value));
        }
    }

    public T orElse(T other) {
        // other may be null, in which case an empty Optional returns null.
        return value != null ? value : other;
    }

    @Override
    public boolean equals(Object obj) {
        // Any Optional holding an equal value matches, and two empty ones match because both hold
        // null.
        return (this == obj) || (obj instanceof Optional
                && HashUtils.equal(value, ((Optional<?>) obj).value));
    }

    @Override
    public int hashCode() {
        return HashUtils.hashCode(value);
    }

    @Override
    public String toString() {
        return value != null
                ? String.format("Optional[%s]", value)
                : "Optional.empty";
    }


    private Optional(T value) {
        this.value = HashUtils.requireNonNull(value);
    }


    private static final Optional<?> EMPTY = new Optional<>();

    private final T value;
}
