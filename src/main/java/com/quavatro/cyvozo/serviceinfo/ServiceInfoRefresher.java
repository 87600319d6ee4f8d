/*
 * Calls ServiceInfoManager.refreshServiceInfo, either on a fixed schedule that start sets up or on
 * demand through refresh.
 */
package com.quavatro.cyvozo.serviceinfo;

import com.quavatro.cyvozo.base.utils.rx.RxExecutors;

import java.util.concurrent.TimeUnit;

import rx.functions.Action0;

class ServiceInfoRefresher {
    private final ServiceInfoManager manager;

    ServiceInfoRefresher(ServiceInfoManager serviceInfoManager) {
        manager = serviceInfoManager;
    }

    void start() {
        // 定时刷新serviceInfo
        RxExecutors.Computation.schedulePeriodically(new Action0() {
            @Override
            public void call() {
                manager.refreshServiceInfo();
            }
        }, 0, 10, TimeUnit.MINUTES);
    }

    void refresh() {
        manager.refreshServiceInfo();
    }

    void stop() {

    }
}
