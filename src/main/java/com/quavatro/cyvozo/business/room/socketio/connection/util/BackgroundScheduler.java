/*
 * Runs submitted and delayed tasks one at a time on a single shared background thread, so a slow
 * task delays every task queued after it.
 */
package com.quavatro.cyvozo.business.room.socketio.connection.util;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class BackgroundScheduler {
    private static final ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor();

    public static void execute(Runnable command) {
        executor.execute(command);
    }

    /**
     * The returned future can cancel the task before its delay runs out.
     */
    public static ScheduledFuture<?> schedule(Runnable command, int delay, TimeUnit unit) {
        return executor.schedule(command, delay, unit);
    }
}
