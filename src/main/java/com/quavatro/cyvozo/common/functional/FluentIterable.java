/*
 * Wraps any Iterable or array so operations can be chained. map and filter return new lazy views
 * built by IterableOps, while toList, toSet, max and forEach consume the elements. Each view asks
 * its source for a fresh iterator every time it is iterated.
 */
package com.quavatro.cyvozo.common.functional;

import android.support.annotation.NonNull;

import java.util.Arrays;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import rx.functions.Action1;
import rx.functions.Func1;

public abstract class FluentIterable<T> implements Iterable<T> {

    public static <T> FluentIterable<T> from(final T[] that) {
        // Arrays.asList gives a fixed-size view backed by the array, so later changes to the array
        // show up when the result is iterated.
        return from(Arrays.asList(that));
    }

    public static <T> FluentIterable<T> from(final Iterable<? extends T> that) {

        return new FluentIterable<T>() {
            @Override
            @NonNull
            public Iterator<T> iterator() {
                // The cast turns Iterator<? extends T> into Iterator<T>; elements are only read
                // through it.
                return (Iterator<T>) that.iterator();
            }
        };
    }

    public <R> FluentIterable<R> map(Func1<T, R> transform) {

        return from(IterableOps.transform(this, transform));
    }

    public FluentIterable<T> filter(Func1<T, Boolean> predicate) {

        return from(IterableOps.filter(this, predicate));
    }

    public List<T> toList() {

        return IterableOps.toList(this);
    }

    public Set<T> toSet() {

        return IterableOps.toSet(this);
    }

    public T max(Comparator<T> ordering) {

        return IterableOps.max(this, ordering);
    }

    public void forEach(Action1<T> consumer) {

        IterableOps.forEach(this, consumer);
    }

    @Override
    public String toString() {


        return "FluentIterable{" +
                '}';
    }


}
