/*
 * Static helpers for Iterables, sets and rx function objects. transform, filter and flatMap return
 * lazy Iterables whose iterators extend AbstractIterator, pulling source elements in computeNext
 * and calling endOfData when the source runs out. toList, toSet, max, forEach and anyMatch walk
 * their input at once. The rest build reusable Action1 and Func1 values: error-guarding wrappers,
 * predicates, and shared no-op and logging actions.
 */
package com.quavatro.cyvozo.common.functional;

import android.support.annotation.NonNull;

import com.quavatro.cyvozo.base.utils.HashUtils;
import com.quavatro.cyvozo.base.utils.guava.AbstractIterator;
import com.quavatro.cyvozo.mechanism.helper.Contracts;
import com.tencent.bugly.crashreport.CrashReport;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import rx.functions.Action1;
import rx.functions.Func1;

public class IterableOps {

    public static <T> Action1<T> guarded(Action1<T> rawAction) {

        Contracts.assertCondition(rawAction != null);

        // Errors thrown by rawAction are handled by logError, which prints their stack trace.
        return guarded(rawAction, logError());
    }

    public static <T> Action1<T> guarded(final Action1<T> rawAction, final Action1<Throwable> onError) {

        Contracts.assertCondition(rawAction != null);
        Contracts.assertCondition(onError != null);

        // These assert statements take effect only when the JVM runs with assertions enabled; the
        // Contracts calls above run either way.
        assert rawAction != null;
        assert onError != null;

        return new Action1<T>() {
            @Override
            public void call(T t) {
                // Any Throwable, including Errors, is caught and handed to onError, so the wrapper
                // throws only if onError does.
                try {

                    rawAction.call(t);

                } catch (Throwable e) {

                    onError.call(e);
                }
            }
        };
    }

    public static <T> Func1<T, Boolean> notNull() {

        return new Func1<T, Boolean>() {
            @Override
            public Boolean call(T t) {

                return t != null;
            }
        };
    }

    @SuppressWarnings("unchecked")
    public static <T> Action1<T> noOp() {
        // One raw NO_OP object serves every T; it ignores its argument, so any T can be passed to
        // it.
        return NO_OP;
    }

    public static Action1<Throwable> reportError(final String message) {

        Contracts.assertCondition(message != null);

        return new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                // Wraps the cause with the given message so the Bugly report carries both, and
                // reports it without rethrowing.
                CrashReport.postCatchedException(new RuntimeException(message, throwable));
            }
        };
    }

    public static Action1<Throwable> logError() {
        return LOG_ERROR;
    }

    public static <T, R> Iterable<R> transform(final Iterable<T> that, final Func1<T, R> func) {

        Contracts.assertCondition(that != null);
        Contracts.assertCondition(func != null);

        assert that != null;
        assert func != null;

        return new Iterable<R>() {

            @Override
            @NonNull
            public Iterator<R> iterator() {

                // The source iterator is created with each new AbstractIterator, so every
                // iterator() call starts over, and func runs lazily, once per element as it is
                // pulled.
                return new AbstractIterator<R>() {

                    private final Iterator<T> iterator = that.iterator();
                    @Override
                    protected R computeNext() {
                        // Example: source 1, 2 with func x*10 yields 10, then 20, then endOfData
                        // ends iteration.
                        return iterator.hasNext() ? func.call(iterator.next()) : endOfData();
                    }
                };
            }
        };
    }

    public static <T> Iterable<T> filter(final Iterable<? extends T> that, final Func1<T, Boolean> predicate) {

        return new Iterable<T>() {
            @Override
            @NonNull
            public Iterator<T> iterator() {

                return new AbstractIterator<T>() {

                    private final Iterator<? extends T> iterator = that.iterator();
                    @Override
                    protected T computeNext() {

                        // Skips rejected elements so one computeNext returns the next match; for
                        // 1, 2, 3, 4 with an even test it yields 2, then 4.
                        while (iterator.hasNext()) {
                            T it = iterator.next();
                            // A predicate that returns null throws NullPointerException when the
                            // Boolean is unboxed here.
                            if (predicate.call(it)) return it;
                        }

                        return endOfData();
                    }
                };
            }
        };
    }

    public static <T> List<T> toList(final Iterable<? extends T> that) {
        final List<T> list;

        // A List input is returned as is, not copied, so changes to the result change the source;
        // other Collections are copied, and anything else is copied by iteration.
        if (that instanceof List) {
            list = (List<T>) that;
        } else if (that instanceof Collection) {
            list = new ArrayList<>((Collection<T>) that);
        } else {
            list = new ArrayList<>();
            for (T e : that) {
                list.add(e);
            }
        }

        return list;
    }

    public static <T> T max(Iterable<? extends T> that, Comparator<T> ordering) {

        T result = null;

        final Iterator<? extends T> iterator = that.iterator();

        // An empty input gives null, which a caller cannot tell apart from a null maximum element.
        if (!iterator.hasNext()) return null;

        result = iterator.next();

        while (iterator.hasNext()) {
            T next = iterator.next();
            // Only a strictly greater element replaces the current one, so ties keep the earliest:
            // for 3, 5, 5 the first 5 is returned.
            if (ordering.compare(next, result) > 0) {
                result = next;
            }
        }

        return result;
    }

    public static <T> Func1<T, Boolean> equalTo(final T value) {

        return new Func1<T, Boolean>() {
            @Override
            public Boolean call(T t) {
                return HashUtils.equal(value, t);
            }
        };
    }

    public static <T> Func1<T, Boolean> not(final Func1<T, Boolean> predicate) {

        return new Func1<T, Boolean>() {
            @Override
            public Boolean call(T t) {
                return !predicate.call(t);
            }
        };
    }

    public static <T> void forEach(Iterable<? extends T> that, Action1<T> consumer) {

        Contracts.assertCondition(that != null);
        Contracts.assertCondition(consumer != null);

        assert that != null;
        assert consumer != null;

        for (T e : that) {
            consumer.call(e);
        }
    }

    public static <T> boolean anyMatch(Iterable<? extends T> that, Func1<T, Boolean> p) {

        for (T e : that) {
            // Stops at the first match without reading further elements; an empty input gives
            // false.
            if (p.call(e)) return true;
        }

        return false;
    }

    public static <T extends Iterable<R>,R> Iterable<R> flatten(Iterable<T> that) {

        // The identity function makes flatMap concatenate the inner iterables in order.
        return flatMap(that, rs -> rs);
    }

    @SuppressWarnings("unchecked")
    public static <T extends Iterable,R> Iterable<R> flatMap(final Iterable<T> that, final Func1<T, Iterable<R>> transform) {

        // outIter is obtained once when flatMap is called, and currentIterator is a field of the
        // returned Iterable, so all its iterators share that progress: the result is single-pass,
        // and a later iterator() continues where the previous one stopped.
        final Iterator <T> outIter = that.iterator();

        return new Iterable<R>() {
            private Iterator<R> currentIterator;

            @Override
            @NonNull
            public Iterator<R> iterator() {
                return new AbstractIterator<R>() {
                    @Override
                    protected R computeNext() {
                        if (currentIterator == null || !currentIterator.hasNext()) {
                            // Skips inner iterables that are null or empty until one yields an
                            // element; for outer [1], [], null, [2, 3] the output is 1, 2, 3.
                            while (outIter.hasNext()) {
                                Iterable<R> innerIter = transform.call(outIter.next());
                                if (innerIter != null) {
                                    currentIterator = innerIter.iterator();
                                    if (currentIterator.hasNext()) {
                                        return currentIterator.next();
                                    }
                                }
                            }

                            return endOfData();
                        }

                        return currentIterator.next();
                    }
                };
            }
        };
    }

    public static <T> Set<T> toSet(final Iterable<T> that) {
        final Set<T> set;

        // As in toList, a Set input is returned itself; other inputs are copied into a new
        // HashSet, which drops duplicates.
        if (that instanceof Set) {
            set = (Set<T>) that;
        } else if (that instanceof Collection) {
            set = new HashSet<>((Collection<T>) that);
        } else {
            set = new HashSet<>();
            for (T e : that) {
                set.add(e);
            }
        }

        return set;
    }

    public static <T> Set<T> symmetricDifference(Set<T> l, Set<T> r) {

        // Keeps the elements found in exactly one set: for {1,2} and {2,3}, the union {1,2,3}
        // minus the intersection {2} gives {1,3}.
        Set<T> aggregate = union(l, r);
        Set<T> intersection = intersection(l, r);

        aggregate.removeAll(intersection);

        return aggregate;
    }

    public static <T> Set<T> intersection(Set<T> l, Set<T> r) {

        // Copies l first so neither argument is modified; union does the same.
        HashSet<T> interset = new HashSet<>(l);
        interset.retainAll(r);
        return interset;
    }

    public static <T> Set<T> union(Set<T> l, Set<T> r) {

        HashSet<T> interset = new HashSet<>(l);

        interset.addAll(r);

        return interset;
    }

    /**
     * Raw type so that noOp can return this one instance for any T.
     */
    private static final Action1 NO_OP = o -> {
    };
    private static final Action1<Throwable> LOG_ERROR = Throwable::printStackTrace;


}
