/*
 * Static helpers behind FluentIterable: filter and transform return lazy Iterables whose iterators
 * pull from the source only as they are advanced, while toList, toSet, forEach and anyMatch walk a
 * source eagerly and the set helpers build new HashSets.
 */
package com.quavatro.cyvozo.common.collect;

import com.quavatro.cyvozo.base.utils.guava.AbstractIterator;
import com.quavatro.cyvozo.mechanism.helper.Preconditions;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import rx.functions.Action1;
import rx.functions.Func1;

public class Iterables {

    public static <T> Func1<T, Boolean> notNull() {
        return v -> v != null;
    }

    public static <T> Iterable<T> filter(final Iterable<? extends T> source, final Func1<T, Boolean> predicate) {
        // Each iterator() call opens a new source iterator, so the view can be walked again
        // whenever the source can.
        return () -> new AbstractIterator<T>() {
            private final Iterator<? extends T> iterator = source.iterator();

            @Override
            protected T computeNext() {
                // Skips rejected elements until one passes, falling to endOfData() when the source
                // runs out; for example {1, 2, 3, 4} with an even test yields 2 then 4.
                while (iterator.hasNext()) {
                    T next = iterator.next();
                    if (predicate.call(next)) {
                        return next;
                    }
                }
                return endOfData();
            }

        };
    }

    public static <T, R> Iterable<R> transform(final Iterable<T> source, final Func1<T, R> transform) {
        Preconditions.checkArgument(source != null);
        Preconditions.checkArgument(transform != null);
        assert source != null;
        assert transform != null;
        return () -> new AbstractIterator<R>() {
            private final Iterator<? extends T> iterator = source.iterator();

            @Override
            protected R computeNext() {
                return iterator.hasNext() ?
                        transform.call(iterator.next()) : endOfData();
            }

        };
    }

    public static <T> List<T> toList(Iterable<? extends T> source) {
        final List<T> list;
        // A List is returned itself rather than copied, so later changes to either show in both;
        // any other Collection is copied, and a plain Iterable is read element by element.
        if (source instanceof List) {
            list = (List<T>) source;
        } else if (source instanceof Collection) {
            list = new ArrayList<T>((Collection<? extends T>) source);
        } else {
            list = new ArrayList<T>();
            for (T t : source) {
                list.add(t);
            }
        }
        return list;
    }

    public static <T> void forEach(Iterable<? extends T> source, Action1<T> consumer) {
        Preconditions.checkArgument(source != null);
        Preconditions.checkArgument(consumer != null);
        assert source != null;
        assert consumer != null;
        for (T value : source) {
            consumer.call(value);
        }
    }

    /**
     * Stops at the first match; an empty source gives false.
     */
    public static <T> boolean anyMatch(Iterable<? extends T> source, Func1<T, Boolean> p) {
        for (T value : source) {
            if (p.call(value)) {
                return true;
            }
        }
        return false;
    }

    public static <T> Set<T> toSet(Iterable<T> source) {
        final Set<T> set;
        // Same order as toList: a Set comes back as is, other Collections are copied into a
        // HashSet, and duplicates from a plain Iterable collapse.
        if (source instanceof Set) {
            set = (Set<T>) source;
        } else if (source instanceof Collection) {
            set = new HashSet<>((Collection<? extends T>) source);
        } else {
            set = new HashSet<T>();
            for (T t : source) {
                set.add(t);
            }
        }
        return set;
    }


    /**
     * For example l = {1, 2} and r = {2, 3}: union gives {1, 2, 3}, intersection {2}, and removing
     * it leaves {1, 3}; neither input set changes, since union and intersection copy l first.
     */
    public static <T> Set<T> symmetricDifference(Set<T> l, Set<T> r) {
        Set<T> aggregate = union(l, r);
        Set<T> intersection = intersection(l, r);

        aggregate.removeAll(intersection);
        return aggregate;
    }

    public static <T> Set<T> intersection(Set<T> l, Set<T> r) {
        final HashSet<T> interset = new HashSet<>(l);
        interset.retainAll(r);
        return interset;
    }

    public static <T> Set<T> union(Set<T> l, Set<T> r) {
        final HashSet<T> interset = new HashSet<>(l);
        interset.addAll(r);
        return interset;
    }

    private static final Action1 NO_OP = o -> {
    };

    private static final Action1<Throwable> PRINT_STACK_TRACE = Throwable::printStackTrace;

    public static Action1<Throwable> errorPrinter() {
        return PRINT_STACK_TRACE;
    }
}
