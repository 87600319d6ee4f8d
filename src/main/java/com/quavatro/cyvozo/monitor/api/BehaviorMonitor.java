/*
 * Declares a monitor that is started with a page-event listener and that accepts page behavior
 * records through notifyPageEvent.
 */
package com.quavatro.cyvozo.monitor.api;

import com.quavatro.cyvozo.monitor.model.behavior.BehaviorModel;

public interface BehaviorMonitor extends BaseMonitor {

    interface PageEventListener {
        void onPageEvent(BehaviorModel behaviorModel);
    }

    /**
     * 公布页面事件
     */
    void notifyPageEvent(BehaviorModel behaviorModel);

    void startMonitor(PageEventListener listener);
}
