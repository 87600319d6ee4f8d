/*
 * Runs a task once after a fixed delay on the given executor; scheduling again first cancels a
 * pending task, so only the latest scheduled task fires unless cancel is called.
 */
package com.wellara.conn.core.timer;

import android.support.annotation.GuardedBy;

import com.wellara.conn.core.util.CoreUtils;

import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class DelayedRunner {

    private final ScheduledExecutorService executor;
    private final int time;
    private final TimeUnit unit;

    @GuardedBy("this")
    private ScheduledFuture future;

    public DelayedRunner(ScheduledExecutorService executor, int time, TimeUnit unit) {
        this.executor = executor;
        this.time = time;
        this.unit = unit;
    }

    public synchronized void schedule(Runnable runnable) {
        // A finished future needs no cancelling, so only a pending one is passed to cancelFuture.
        if (future != null && !future.isDone()) {
            CoreUtils.cancelFuture(future);
        }
        future = executor.schedule(runnable, time, unit);
    }

    public synchronized void cancel() {
        CoreUtils.cancelFuture(future);
    }

    /**
     * For example, time 5 with TimeUnit.SECONDS gives 5000.
     */
    public long getTimeoutMillis() {
        return unit.toMillis(time);
    }
}
