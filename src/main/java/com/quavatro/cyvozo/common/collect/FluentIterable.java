/*
 * Wraps any Iterable in a chainable view: from and fromArray adapt a source, map and filter return
 * new lazy wrappers over Iterables' transform and filter, and toList, toSet and forEach run the
 * chain once to finish it.
 */
package com.quavatro.cyvozo.common.collect;

import android.support.annotation.NonNull;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import rx.functions.Action1;
import rx.functions.Func1;

public abstract class FluentIterable<T> implements Iterable<T> {

    public static <T> FluentIterable<T> fromArray(T[] source) {
        return from(Arrays.asList(source));
    }

    public static <T> FluentIterable<T> from(final Iterable<? extends T> source) {
        return new FluentIterable<T>() {
            @NonNull
            @Override
            public Iterator<T> iterator() {
                return (Iterator<T>) source.iterator();
            }
        };
    }

    public <R> FluentIterable<R> map(Func1<T, R> transform) {
        return from(Iterables.transform(this, transform));
    }

    public FluentIterable<T> filter(Func1<T, Boolean> predicate) {
        return from(Iterables.filter(this, predicate));
    }

    /**
     * A wrapper made by from() is neither a List nor a Collection, so toList and toSet build new
     * collections by iterating it.
     */
    public List<T> toList() {
        return Iterables.toList(this);
    }

    public Set<T> toSet() {
        return Iterables.toSet(this);
    }

    public void forEach(Action1<T> consumer) {
        Iterables.forEach(this, consumer);
    }

    @Override
    public String toString() {
        return "FluentIterable{}";
    }
}
