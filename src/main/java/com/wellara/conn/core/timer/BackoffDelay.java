/*
 * Gates a task so that consecutive runs are at least the current delay apart, with the delay
 * growing after each run. currentDelay starts at startDelay, is multiplied by multiplier after
 * each run and capped at maxDelay; reset returns it to the initial state and cancels any pending
 * check. Times are milliseconds measured with CoreUtils.elapsedRealtime.
 */
package com.wellara.conn.core.timer;

import android.support.annotation.FloatRange;
import android.support.annotation.GuardedBy;
import android.support.annotation.IntRange;

import com.wellara.conn.core.util.CoreUtils;

import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class BackoffDelay {

    private final int startDelay;
    private final float multiplier;
    private final int maxDelay;

    private volatile long lastRunTime;

    @GuardedBy("this")
    private ScheduledFuture future;

    // 小于0时，即为初始状态
    @GuardedBy("this")
    private int currentDelay = -1;

    public BackoffDelay(@IntRange(from = 1) int startDelayInMills,
        @FloatRange(from = 1) float multiplier, @IntRange(from = 1) int maxDelayInMills) {
        this.startDelay = startDelayInMills;
        this.multiplier = multiplier;
        this.maxDelay = maxDelayInMills;
    }

    public synchronized void advance() {
        if (currentDelay <= 0) {
            currentDelay = this.startDelay;
        } else {
            // The cast truncates; start 1000, multiplier 1.5 and max 3000 give 1000, 1500, 2250,
            // then 3000 instead of 3375.
            int nextDelay = (int) (currentDelay * multiplier);
            currentDelay = Math.min(nextDelay, maxDelay);
        }
    }

    public synchronized int getCurrentDelay() {
        if (currentDelay <= 0) {
            currentDelay = startDelay;
        }
        return currentDelay;
    }

    public synchronized void reset() {
        currentDelay = -1;
        cancel();
    }

    public void scheduleWithBackoff(ScheduledExecutorService executor, Runnable runnable) {
        long now = CoreUtils.elapsedRealtime();
        long lastTime = now - lastRunTime;
        // With a current delay of 2000 and the last run 500 ms ago, a re-check is scheduled in
        // 1500 ms, which runs the task if the time has passed by then.
        if (lastTime >= getCurrentDelay()) {
            lastRunTime = CoreUtils.elapsedRealtime();
            runnable.run();
            advance();
        } else {
            long delay = getCurrentDelay() - lastTime;
            synchronized (this) {
                // At most one re-check is pending; calls made while it waits schedule nothing
                // more.
                if (future == null || future.isDone()) {
                    future = executor.schedule(() -> {
                        scheduleWithBackoff(executor, runnable);
                    }, delay, TimeUnit.MILLISECONDS);
                }
            }
        }
    }

    public synchronized void cancel() {
        CoreUtils.cancelFuture(future);
    }
}
