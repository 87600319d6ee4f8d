/*
 * Provides one lazily created RxJava Scheduler that runs work on the looper of
 * ThreadUtils.handlerThread.
 */
package com.quavatro.cyvozo.network.http;

import com.quavatro.cyvozo.base.utils.concurrent.ThreadUtils;

import java.util.concurrent.atomic.AtomicReference;

import rx.Scheduler;
import rx.android.schedulers.AndroidSchedulers;

public class SchedulerHolder {
    private final Scheduler scheduler;
    private static final AtomicReference<SchedulerHolder> instance = new AtomicReference();

    /**
     * Lazy initialization without a lock. Concurrent callers may each construct a holder, but
     * compareAndSet stores only the first. The others loop again and return the stored instance,
     * and their extra holders are discarded.
     */
    private static SchedulerHolder getInstance() {
        SchedulerHolder current;
        do {
            current = instance.get();
            if (current != null) {
                return current;
            }
            current = new SchedulerHolder();
        } while (!instance.compareAndSet(null, current));

        return current;
    }

    private SchedulerHolder() {
        scheduler = AndroidSchedulers.from(ThreadUtils.handlerThread.get().getLooper());
    }

    public static Scheduler getScheduler() {
        return getInstance().scheduler;
    }
}
