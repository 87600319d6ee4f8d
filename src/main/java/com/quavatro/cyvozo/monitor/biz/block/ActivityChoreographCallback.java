/*
 * Connects activity lifecycle events to block monitoring. Whitelisted activities are handed to the
 * shared BlockFrameCallback on create and resume, and cleared from it on pause. Creating an
 * activity that is not whitelisted pauses the block monitor. Resuming a whitelisted activity
 * restarts the monitor if it reports itself working. The creating flag set in onActivityCreated
 * stays on until onActivityResumed, so frame gaps during activity creation are trimmed by the
 * frame callback.
 */
package com.quavatro.cyvozo.monitor.biz.block;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.quavatro.cyvozo.monitor.MonitorFactory;
import com.quavatro.cyvozo.monitor.model.block.BlockConfig;
import com.quavatro.cyvozo.monitor.utils.MonitorLogger;

import java.util.ArrayList;

/**
 * Activity生命周期管理类
 *
 */
public class ActivityChoreographCallback implements Application.ActivityLifecycleCallbacks {

    /**
     * Required: the constructor throws rather than accept null, so later calls never check it.
     */
    private BlockFrameCallback mCallback = null;

    /**
     * May be null, in which case no activity passes the whitelist.
     */
    private BlockConfig mConfig;

    public ActivityChoreographCallback(BlockConfig config, BlockFrameCallback callback) {
        if (callback == null) {
            throw new RuntimeException("ActivityChoreographCallback construct param is null!");
        }
        this.mCallback = callback;
        this.mConfig = config;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        if (!isValidActivity(activity)) {
            MonitorLogger.d("Current activity:" + activity.getClass().getName() + " is not in whitelist!");
            //不在白名单中的activity，直接暂停监控
            MonitorFactory.getBlockMonitor().pauseMonitor();
        } else {
            MonitorLogger.d("Start monitor on current activity:" + activity.getClass().getName());
            mCallback.mActivityCreating = true;
            mCallback.setCurActivity(activity);
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {

    }

    @Override
    public void onActivityResumed(Activity activity) {
        if (!isValidActivity(activity)) {
            return;
        }
        mCallback.setCurActivity(activity);
        // Creation is over once the activity resumes, so later frame gaps are no longer reduced by
        // the creation allowance.
        mCallback.mActivityCreating = false;
        if (MonitorFactory.getBlockMonitor().isMonitorWorking()) {
            MonitorFactory.getBlockMonitor().reStartMonitor();
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        if (!isValidActivity(activity)) {
            return;
        }
        if (MonitorFactory.getBlockMonitor().isMonitorWorking()) {
            MonitorFactory.getBlockMonitor().pauseMonitor();
        }
        // Without a current activity the frame callback skips notifying, so data is not reported
        // against a page that has left the front.
        mCallback.setCurActivity(null);
    }

    @Override
    public void onActivityStopped(Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {

    }

    /**
     * 当前Activity是否被监控
     *
     * @param activity 当前Activity
     * @return 是否被监控标识
     */
    private boolean isValidActivity(Activity activity) {
        boolean ret = false;
        if (activity != null && mConfig != null) {
            ArrayList<String> whiteList = mConfig.activities;
            // Whitelist entries are decimal String.hashCode values of full class names, so a class
            // whose name hashes to 12345 matches only the entry "12345".
            if (whiteList != null && whiteList.contains("" + activity.getClass().getName().hashCode())) {
                ret = true;
            }
        }
        return ret;
    }

}
