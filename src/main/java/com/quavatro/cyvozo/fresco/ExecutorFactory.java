/*
 * Supplies Fresco's image pipeline with executors taken from the app's shared thread pools, so
 * Fresco's work runs on those pools. Local storage reads and writes share one executor, and
 * decoding uses the decode holder. Background tasks draw from the same holder as I/O.
 */
package com.quavatro.cyvozo.fresco;

import android.os.Process;

import com.facebook.imagepipeline.core.ExecutorSupplier;
import com.quavatro.cyvozo.base.utils.concurrent.ExecutorUtils;
import com.quavatro.cyvozo.base.utils.concurrent.InkeThreadFactory;
import com.quavatro.cyvozo.base.utils.concurrent.ThreadUtils;

import java.util.concurrent.Executor;

/**
 * supplies fresco's executors from the app's own thread pools, with named threads
 */

class ExecutorFactory implements ExecutorSupplier {
    private final Executor ioExecutor = ThreadUtils.executorHolder.get();
    private final Executor decodeExecutor = ThreadUtils.decodeHolder.get();
    private final Executor backgroundExecutor = ThreadUtils.executorHolder.get();
    /**
     * Lightweight tasks get their own pool with one thread at background priority, so they run one
     * at a time; a new pool is made for each factory instance.
     */
    private final Executor lightweightExecutor = ExecutorUtils.newFixedExecutor(1, new InkeThreadFactory("Fresco-Light-Work", Process.THREAD_PRIORITY_BACKGROUND, false));

    @Override
    public Executor forLocalStorageRead() {
        return ioExecutor;
    }

    @Override
    public Executor forLocalStorageWrite() {
        return ioExecutor;
    }

    @Override
    public Executor forDecode() {
        return decodeExecutor;
    }

    @Override
    public Executor forBackgroundTasks() {
        return backgroundExecutor;
    }

    @Override
    public Executor forLightweightBackgroundTasks() {
        return lightweightExecutor;
    }
}
