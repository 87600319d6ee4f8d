/*
 * Forwards activity lifecycle events to the agent held by TrackAgentManager and relays page events
 * to a listener. startMonitor stores the listener and registers a callback with ActivityHelper
 * under the key "monitor_behavior". stopMonitor removes the callback by that same key and drops
 * the listener, after which notifyPageEvent does nothing.
 */
package com.quavatro.cyvozo.monitor.impl;

import android.app.Activity;

import com.quavatro.cyvozo.monitor.api.BehaviorMonitor;
import com.quavatro.cyvozo.monitor.biz.behavior.TrackAgentManager;
import com.quavatro.cyvozo.monitor.model.behavior.BehaviorModel;
import com.quavatro.cyvozo.monitor.utils.ActivityHelper;

public class BehaviorMonitorImpl implements BehaviorMonitor {

    /**
     * Set by startMonitor, nulled by stopMonitor and read by notifyPageEvent.
     */
    private BehaviorMonitor.PageEventListener pageEventListener;

    @Override
    public void stopMonitor() {
        ActivityHelper.getInstance().unRegisterLifeCallback("monitor_behavior");
        pageEventListener = null;
    }

    @Override
    public void startMonitor(BehaviorMonitor.PageEventListener pageEventListener) {
        this.pageEventListener = pageEventListener;
        ActivityHelper.getInstance().registerLifeCallback("monitor_behavior", new ActivityHelper.ActivityLifeCallback() {

            // Start and stop events are received but not forwarded. Only create, resume, pause and
            // destroy reach the agent.
            @Override
            public void onActivityStop(Activity activity) {
            }

            @Override
            public void onActivityStart(Activity activity) {
            }

            @Override
            public void onActivityResume(Activity activity) {
                // The agent is fetched on each event, so whichever agent TrackAgentManager holds
                // at that moment receives it.
                TrackAgentManager.getInstance().getAgent().onActivityResume(activity);
            }

            @Override
            public void onActivityPause(Activity activity) {
                TrackAgentManager.getInstance().getAgent().onActivityPause(activity);
            }

            @Override
            public void onActivityDestroy(Activity activity) {
                TrackAgentManager.getInstance().getAgent().onActivityDestroy(activity);
            }

            @Override
            public void onActivityCreate(Activity activity) {
                TrackAgentManager.getInstance().getAgent().onActivityCreate(activity);
            }
        });
    }

    @Override
    public void notifyPageEvent(BehaviorModel model) {
        // Events reported before startMonitor or after stopMonitor are dropped.
        if (pageEventListener != null) {
            pageEventListener.onPageEvent(model);
        }
    }
}
