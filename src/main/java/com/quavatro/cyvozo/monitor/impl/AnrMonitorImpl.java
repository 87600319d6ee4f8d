package com.quavatro.cyvozo.monitor.impl;

import com.quavatro.cyvozo.monitor.api.AnrMonitor;
import com.quavatro.cyvozo.monitor.biz.anr.AnrDetectTask;
import com.quavatro.cyvozo.monitor.utils.MonitorLogger;

import java.util.Timer;

public class AnrMonitorImpl implements AnrMonitor {

    Timer timer;

    @Override
    public void startMonitor(AnrMonitor.AnrListener listener) {
        MonitorLogger.d("start anr monitor...");

        // Each start cancels the previous Timer and makes a new one. The first check runs
        // immediately, then every 5000 ms.
        if (timer != null) {
            timer.cancel();
        }
        timer = new Timer();
        AnrDetectTask anrDetectTask = new AnrDetectTask(listener);
        timer.schedule(anrDetectTask, 0L, 5000L);
    }

    @Override
    public void stopMonitor() {
        MonitorLogger.d("stop anr monitor...");

        if (timer != null) {
            timer.cancel();
        }
    }
}
