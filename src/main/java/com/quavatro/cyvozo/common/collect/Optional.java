/*
 * Holds one value or none in a final field, where a null value means empty; empty() hands out the
 * one shared EMPTY instance, ofNullable picks between it and of, and map, orElse and ifPresent
 * branch on whether the value is present.
 */
package com.quavatro.cyvozo.common.collect;

import com.quavatro.cyvozo.base.utils.ObjectUtils;

import java.util.NoSuchElementException;

import rx.functions.Action1;
import rx.functions.Func1;

public final class Optional<T> {
    private static final Optional<?> EMPTY = new Optional<>();

    @SuppressWarnings("unchecked")
    public static <T> Optional<T> empty() {
        return (Optional<T>) EMPTY;
    }

    private final T value;

    private Optional(){
        this.value = null;
    }

    /**
     * Reached only through of; ofNullable sends null to empty() instead, so that path never brings
     * null here.
     */
    private Optional(T value) {
        this.value = ObjectUtils.requireNonNull(value);
    }

    public static <T> Optional<T> of (T value) {
        return new Optional<>(value);
    }


    public static <T> Optional<T> ofNullable (T value) {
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
        if (value != null) {
            consumer.call(value);
        }
    }

    /**
     * A present value whose mapper returns null becomes empty through ofNullable; for example
     * mapping Optional["ab"] with String::length gives Optional[2].
     */
    public <U> Optional<U> map(Func1 <? super T, ? extends U> mapper) {
        ObjectUtils.requireNonNull(mapper);
        if (!isPresent()) {
            return empty();
        } else {
            return Optional.ofNullable(mapper.call(value));
        }
    }

    public T orElse(T other) {
        return value != null ? value : other;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        } else if (!(obj instanceof Optional)) {
            return false;
        } else {
            Optional<?> other = (Optional<?>) obj;
            return ObjectUtils.equals(this.value, other.value);
        }
    }

    @Override
    public int hashCode() {
        return ObjectUtils.hashCode(value);
    }

    @Override
    public String toString() {
        // Formats a present value as Optional[value], e.g. Optional[2], and an empty one as
        // Optional.empty.
        return value != null ? String.format("Optional[%s]", value) : "Optional.empty";
    }
}
