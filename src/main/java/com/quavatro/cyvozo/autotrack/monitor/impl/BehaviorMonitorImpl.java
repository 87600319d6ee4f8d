/*
 * Tracks page visits and app foreground and background switches by registering one lifecycle
 * callback with ActivityHelper under the key "monitor_behavior", and passes behavior events on to
 * up to two listeners. On resume a new PageModel is started and reported along with the previous
 * page. On pause its end and stay times are filled in and it becomes the previous page. A static
 * count of started activities decides when the app enters or leaves the background. startMonitor
 * must run before any events arrive, and stopMonitor removes the callback and clears both
 * listeners.
 */
package com.quavatro.cyvozo.autotrack.monitor.impl;

import android.app.Activity;

import com.quavatro.cyvozo.autotrack.monitor.api.BehaviorMonitor;
import com.quavatro.cyvozo.autotrack.monitor.biz.BehaviorInfoManager;
import com.quavatro.cyvozo.autotrack.monitor.biz.TrackAgentManager;
import com.quavatro.cyvozo.autotrack.monitor.model.BehaviorModel;
import com.quavatro.cyvozo.autotrack.monitor.model.PageModel;
import com.quavatro.cyvozo.autotrack.monitor.utils.ActivityCollections;
import com.quavatro.cyvozo.autotrack.monitor.utils.ActivityHelper;

public class BehaviorMonitorImpl implements BehaviorMonitor {

    /**
     * Set by startMonitor and cleared by stopMonitor; notifyPageEvent calls it first.
     */
    private BehaviorListener mBehaviorListener;

    /**
     * Set on its own through setExtBehaviorListener and also cleared by stopMonitor; it receives
     * every event after the main listener.
     */
    private BehaviorListener mExtBehaviorListener;

    /**
     * Page resumed most recently; stays null until the first resume and is returned live by
     * getPageInfo.
     */
    private PageModel curPageModel;
    /**
     * Page that was current at the last pause, passed as the predecessor when the next page opens;
     * null for the first page.
     */
    private PageModel lastPageModel;

    /**
     * Static, so it is shared by every instance and counts started minus stopped activities.
     * Example: A starts (0 to 1, foreground reported), B starts (2), A stops (1, nothing), B stops
     * (0, background reported).
     */
    private static int foregroundCount = 0;

    @Override
    public void stopMonitor() {
        ActivityHelper.getInstance().unRegisterLifeCallback("monitor_behavior");
        mBehaviorListener = null;
        mExtBehaviorListener = null;
    }

    @Override
    public void startMonitor(BehaviorListener behaviorListener, final PageOpenListener pageOpenListener, final PageCloseListener pageCloseListener, final ClickEventListener clickEventListener, final AppBackgroundListener appBackgroundListener) {
        mBehaviorListener = behaviorListener;
        BehaviorInfoManager.getInstance().setOnClickListener(clickEventListener);

        // The key is fixed and the registry replaces an entry with the same key, so a second
        // startMonitor replaces the earlier callback instead of adding one.
        ActivityHelper.getInstance().registerLifeCallback("monitor_behavior", new ActivityHelper.ActivityLifeCallback() {

            @Override
            public void onActivityCreate(Activity activity) {
                ActivityCollections.getInstance().recordActivity(activity);
                TrackAgentManager.getInstance().getAgent().onActivityCreate(activity);
            }

            @Override
            public void onActivityStart(Activity activity) {
                // Fires only on the first start after the count was zero or below; false passed to
                // onAppBackground means the app came to the foreground.
                if (foregroundCount <= 0) {
                    if (appBackgroundListener != null) {
                        appBackgroundListener.onAppBackground(false);
                    }
                }
                foregroundCount++;
            }

            @Override
            public void onActivityResume(Activity activity) {
                TrackAgentManager.getInstance().getAgent().onActivityResume(activity);
                // A fresh object on each resume keeps the model already handed to listeners, and
                // held in lastPageModel, unchanged.
                curPageModel = new PageModel();
                curPageModel.pageName = activity.getClass().getName();
                curPageModel.startTime = System.currentTimeMillis();
                if (pageOpenListener != null) {
                    pageOpenListener.onPageOpenEvent(curPageModel, lastPageModel);
                }
            }

            @Override
            public void onActivityPause(Activity activity) {
                TrackAgentManager.getInstance().getAgent().onActivityPause(activity);
                // Without a close listener the end and stay times stay 0, but the model still
                // becomes lastPageModel below.
                if (pageCloseListener != null && curPageModel != null) {
                    curPageModel.endTime = System.currentTimeMillis();
                    curPageModel.stayTime = curPageModel.endTime - curPageModel.startTime;
                    pageCloseListener.onPageCloseEvent(curPageModel);
                }
                lastPageModel = curPageModel;
            }

            @Override
            public void onActivityStop(Activity activity) {
                // The count goes below zero if an activity that started before monitoring began is
                // stopped; the "<= 0" test still reports background in that case.
                foregroundCount--;
                if (foregroundCount <= 0) {
                    if (appBackgroundListener != null) {
                        appBackgroundListener.onAppBackground(true);
                    }
                }
            }

            @Override
            public void onActivityDestroy(Activity activity) {
                TrackAgentManager.getInstance().getAgent().onActivityDestroy(activity);
                // Removes by class name, so the entry for that class goes even if the destroyed
                // instance is not the one stored.
                ActivityCollections.getInstance().removeActivity(activity.getClass().getName());
            }
        });
    }

    @Override
    public void setExtBehaviorListener(BehaviorListener extBehaviorListener) {
        mExtBehaviorListener = extBehaviorListener;
    }

    @Override
    public void notifyPageEvent(BehaviorModel bm) {
        if (mBehaviorListener != null) {
            mBehaviorListener.onBehaviorChange(bm);
        }
        if (mExtBehaviorListener != null) {
            mExtBehaviorListener.onBehaviorChange(bm);
        }
    }

    @Override
    public PageModel getPageInfo() {
        return curPageModel;
    }
}
