/*
 * Runs tasks off the caller's thread through one cached thread pool held by a singleton and
 * created on first use. If the pool cannot be built, each task instead gets its own new thread.
 * Both paths use the same factory, so every thread created here carries a fixed prefix plus the
 * creation time in milliseconds.
 */
package com.opensource.svgaplayer.util;

import android.support.annotation.NonNull;
import android.util.Log;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * ThreadUtil2
 *
 */
public final class ThreadExecutor {

    public static final ThreadExecutor INSTANCE = new ThreadExecutor();
    private ExecutorService executor;
    private NamedThreadFactory threadFactory = new NamedThreadFactory();

    private ThreadExecutor() {
    }

    /**
     * execute runnable
     *
     * @param runnable {@link Runnable}
     */
    public void execute(Runnable runnable) {
        ExecutorService executorService = getExecutor();
        if (executorService != null) {
            executorService.execute(runnable);
        } else {
            // Fallback path when no pool exists: an unpooled thread is started for this task
            // alone.
            Thread thread = threadFactory.newThread(runnable);
            thread.start();
        }
    }

    private ExecutorService getExecutor() {
        // If pool creation throws, the field stays null, so each later call tries to create the
        // pool again.
        if (executor == null) {
            try {
                executor = Executors.newCachedThreadPool(threadFactory);
            } catch (Exception e) {
                Log.e("ThreadUtil2", "create thread service error:" + e.getMessage());
                e.printStackTrace();
            }
        }
        return executor;
    }

    private static final class NamedThreadFactory implements ThreadFactory {

        @Override
        public Thread newThread(@NonNull Runnable runnable) {
            Thread thread = new Thread(runnable);
            // Two threads made in the same millisecond end up with the same name.
            thread.setName("ThreadUtil2-" + System.currentTimeMillis());
            return thread;
        }
    }
}
