package com.quavatro.cyvozo.image;

import android.os.Process;

import com.facebook.imagepipeline.core.ExecutorSupplier;
import com.quavatro.cyvozo.base.utils.concurrent.ConcurrentUtils;
import com.quavatro.cyvozo.base.utils.concurrent.InkeThreadFactory;
import com.quavatro.cyvozo.base.utils.concurrent.ThreadPools;

import java.util.concurrent.Executor;

class ExecutorSupplierImpl implements ExecutorSupplier {

    private final Executor localStorageExecutor;
    private final Executor decodeExecutor;
    private final Executor backgroundExecutor;
    private final Executor lightweightExecutor;

    ExecutorSupplierImpl() {
        localStorageExecutor = ConcurrentUtils.ExecutorHolder.get();
        decodeExecutor = ConcurrentUtils.DecodeHolder.get();
        backgroundExecutor = ConcurrentUtils.ExecutorHolder.get();
        lightweightExecutor = ThreadPools.newFixed(1,
                new InkeThreadFactory("Fresco-Light-Work",
                        Process.THREAD_PRIORITY_BACKGROUND, false));
    }

    @Override
    public Executor forLocalStorageRead() {
        return localStorageExecutor;
    }

    @Override
    public Executor forLocalStorageWrite() {
        return localStorageExecutor;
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
