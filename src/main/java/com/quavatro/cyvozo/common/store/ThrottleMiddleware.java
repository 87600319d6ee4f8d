/*
 * Passes an action only when at least the gap has elapsed since the last one it passed, measured
 * with elapsedRealtime; the initial -1 lets the first one through.
 */
package com.quavatro.cyvozo.common.store;

import android.os.SystemClock;

import java.util.concurrent.TimeUnit;

public class ThrottleMiddleware<A, S> implements Store.Middleware<A, S> {
    private volatile long lastDispatchTime = -1;
    private final long minGapMillis;

    public ThrottleMiddleware(final int minDispatchGap, final TimeUnit timeUnit) {
        super();
        this.minGapMillis = timeUnit.toMillis(minDispatchGap);
    }

    @Override
    public void apply(Store<A, S> store, A action, Store.Next<A> next) {
        final long now = SystemClock.elapsedRealtime();

        // With a 500 ms gap, actions at 1000, 1300 and 1600 ms pass at 1000 and 1600, and the
        // dropped one does not restart the gap.
        if ((lastDispatchTime <= 0) || (now - lastDispatchTime >= minGapMillis)) {
            lastDispatchTime = now;
            next.proceed(action);
        }
    }
}
