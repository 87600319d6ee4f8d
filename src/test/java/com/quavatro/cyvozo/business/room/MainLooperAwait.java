package com.quavatro.cyvozo.business.room;

import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import rx.Observable;
import rx.Subscriber;

/**
 * The request layer hands its answers to the main thread, which Robolectric runs only when the
 * test idles the main looper: these wait for an answer by idling it instead of blocking.
 */
final class MainLooperAwait {
    private static final long TIMEOUT_MILLIS = 15000;

    private MainLooperAwait() {
    }

    /** The first item, as toBlocking().first() gives it (an error is thrown, none fails). */
    static <T> T first(Observable<T> observable) throws Exception {
        AtomicBoolean got = new AtomicBoolean();
        T item = firstOrDefault(observable, null, got);
        if (!got.get()) {
            throw new AssertionError("the observable completed without an item");
        }
        return item;
    }

    /** The first item, or the default when the observable completes without one. */
    static <T> T firstOrDefault(Observable<T> observable, T defaultValue) throws Exception {
        return firstOrDefault(observable, defaultValue, new AtomicBoolean());
    }

    private static <T> T firstOrDefault(Observable<T> observable, T defaultValue, final AtomicBoolean got) throws Exception {
        final AtomicReference<T> item = new AtomicReference<>();
        final AtomicReference<Throwable> error = new AtomicReference<>();
        final AtomicBoolean done = new AtomicBoolean();
        observable.take(1).subscribe(new Subscriber<T>() {
            @Override
            public void onNext(T t) {
                item.set(t);
                got.set(true);
            }

            @Override
            public void onError(Throwable e) {
                error.set(e);
                done.set(true);
            }

            @Override
            public void onCompleted() {
                done.set(true);
            }
        });
        long end = System.currentTimeMillis() + TIMEOUT_MILLIS;
        while (!done.get()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("no answer in time");
            }
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        if (error.get() instanceof Exception) {
            throw (Exception) error.get();
        }
        if (error.get() != null) {
            throw new RuntimeException(error.get());
        }
        return got.get() ? item.get() : defaultValue;
    }
}
