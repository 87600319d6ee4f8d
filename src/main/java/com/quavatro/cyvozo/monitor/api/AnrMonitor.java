/*
 * Declares the ANR monitor, which is started with a listener that receives each ANR as an
 * AnrModel.
 */
package com.quavatro.cyvozo.monitor.api;

import com.quavatro.cyvozo.monitor.model.anr.AnrModel;

/**
 * anr监控
 */
public interface AnrMonitor extends BaseMonitor {

    interface AnrListener {
        void onAnrHappen(AnrModel anrModel);
    }

    /**
     * 获取anr信息
     */
    void startMonitor(AnrListener listener);
}
