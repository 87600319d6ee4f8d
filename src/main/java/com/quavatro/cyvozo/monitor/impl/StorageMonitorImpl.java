/*
 * Schedules periodic storage tracking for two independent targets, external storage and the app's
 * inner data area, each on its own java.util.Timer. A start call checks its config and listener,
 * cancels any timer already running for that target, and hands the directory list to a new
 * StorageTrackTask that reports through the listener. The timers are separate fields, so starting
 * or stopping one target leaves the other untouched, while stopMonitor cancels both.
 */
package com.quavatro.cyvozo.monitor.impl;

import android.os.Environment;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.quavatro.cyvozo.monitor.api.StorageMonitor;
import com.quavatro.cyvozo.monitor.biz.storage.StorageTrackTask;
import com.quavatro.cyvozo.monitor.model.MonitorConstants;
import com.quavatro.cyvozo.monitor.model.storage.StorageConfig;
import com.quavatro.cyvozo.monitor.utils.MonitorLogger;

import java.util.ArrayList;
import java.util.Timer;

public class StorageMonitorImpl implements StorageMonitor {

    /**
     * One timer per target. Each successful start replaces the field, while the stop methods only
     * cancel it and leave the cancelled instance in place.
     */
    Timer extTimer;
    Timer inTimer;

    @Override
    public void startExternalStorageMonitor(StorageConfig config, StorageMonitor.StorageInfoChangeListener listener) {
        if (config == null || listener == null) {
            MonitorLogger.e("StorageConfig or StorageInfoChangeListener can not be null!");
            return;
        }

        // Anything other than exactly MEDIA_MOUNTED aborts, so read-only or removed media are
        // rejected as well.
        final String state = Environment.getExternalStorageState();
        if (!state.equals(Environment.MEDIA_MOUNTED)) {
            MonitorLogger.e("no permission to access sdcard!");
            return;
        }

        ArrayList<String> targetFiles = config.targetDirs;
        // Unlike the inner monitor there is no default directory here: a null list and an empty
        // list both abort.
        if (targetFiles == null || targetFiles.size() <= 0) {
            MonitorLogger.e("targetDirs can not be null!");
            return;
        }

        MonitorLogger.d("start external storage monitor...");

        // A cancelled Timer cannot schedule again, so a fresh one is created. Cancelling first
        // stops the earlier task, so repeated starts on this instance never leave two external
        // trackers running.
        if (extTimer != null) extTimer.cancel();
        extTimer = new Timer();
        StorageTrackTask trackTask = new StorageTrackTask(targetFiles, false, config.sizeType, listener);
        // Seconds are turned into milliseconds. With delay 5 and period 60 the task first runs
        // after 5000 ms and then every 60000 ms; with a period of 0 or less it runs once after
        // 5000 ms. Timer.schedule rejects a negative delay.
        if (config.period <= 0L) {
            extTimer.schedule(trackTask, config.delay * 1000L);
        } else {
            extTimer.schedule(trackTask, config.delay * 1000, config.period * 1000);
        }
    }

    @Override
    public void startInnerStorageMonitor(StorageConfig config, StorageMonitor.StorageInfoChangeListener listener) {
        if (config == null || listener == null) {
            MonitorLogger.e("StorageConfig or StorageInfoChangeListener can not be null!");
            return;
        }

        MonitorLogger.d("start inner storage monitor...");

        final String basePath = MonitorConstants.getDefaultDataPath();
        ArrayList<String> targetFiles = config.targetDirs;
        // A null list falls back to the app's default data directory, such as
        // /data/data/<package>; an explicitly empty list is still rejected below.
        if (targetFiles == null) {
            targetFiles = new ArrayList<>();
            targetFiles.add(basePath);
            MonitorLogger.d("using default data dir : " + basePath);
        }

        if (targetFiles.size() <= 0) {
            MonitorLogger.e("targetDirs size can not be 0!");
            return;
        }

        if (inTimer != null) inTimer.cancel();
        inTimer = new Timer();
        // Same flow as the external start, but the task gets true instead of false and there is no
        // media-state check.
        StorageTrackTask trackTask = new StorageTrackTask(targetFiles, true, config.sizeType, listener);
        if (config.period <= 0L) {
            inTimer.schedule(trackTask, config.delay * 1000L);
        } else {
            inTimer.schedule(trackTask, config.delay * 1000, config.period * 1000);
        }
    }

    @Override
    public void stopExternalStorageMonitor() {
        MonitorLogger.d("stop external storage monitor...");

        // The cancel is guarded and any exception is only logged, so a stop call never passes an
        // error back to the caller.
        try {
            if (extTimer != null) {
                extTimer.cancel();
            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    @Override
    public void stopInnerStorageMonitor() {
        MonitorLogger.d("stop inner storage monitor...");

        try {
            if (inTimer != null) {
                inTimer.cancel();
            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    @Override
    public void stopMonitor() {
        MonitorLogger.d("stop all storage monitor...");

        // Each timer is cancelled in its own try block, so a failure on the external timer does
        // not keep the inner one running.
        try {
            if (extTimer != null) {
                extTimer.cancel();
            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }

        try {
            if (inTimer != null) {
                inTimer.cancel();
            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

}
