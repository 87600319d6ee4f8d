/*
 * Calls the manager's host refresh every ten minutes on the computation executor, with the first
 * call ten minutes after start. The resume and pause hooks do nothing, so once started the
 * schedule keeps running, and each call to start adds another periodic task.
 */
package com.quavatro.cyvozo.serviceinfo;

import com.quavatro.cyvozo.base.utils.rx.RxExecutors;

import java.util.concurrent.TimeUnit;

class HostUpdateScheduler {

    private final ServiceInfoManager manager;

    HostUpdateScheduler(ServiceInfoManager serviceInfoManager) {
        this.manager = serviceInfoManager;
    }

    void onResume() {

    }

    void onPause() {

    }

    void start() {
        RxExecutors.Computation.schedulePeriodically(new rx.functions.Action0() {
            @Override
            public void call() {
                manager.refreshHostUpdate();
            }
        }, 10, 10, TimeUnit.MINUTES);
    }
}
