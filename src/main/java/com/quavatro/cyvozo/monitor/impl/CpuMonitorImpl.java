/*
 * Runs CpuTrackTask on a java.util.Timer using the config's delay and period, both in seconds. On
 * stop it empties CpuInfoManager's collected models and cancels the Timer.
 */
package com.quavatro.cyvozo.monitor.impl;

import com.quavatro.cyvozo.monitor.api.CpuMonitor;
import com.quavatro.cyvozo.monitor.biz.cpu.CpuInfoManager;
import com.quavatro.cyvozo.monitor.biz.cpu.CpuTrackTask;
import com.quavatro.cyvozo.monitor.model.cpu.CpuConfig;
import com.quavatro.cyvozo.monitor.utils.MonitorLogger;

import java.util.Timer;

public class CpuMonitorImpl implements CpuMonitor {

    Timer timer;

    @Override
    public void startMonitor(CpuConfig config, CpuMonitor.CpuInfoChangeListener mListener) {
        MonitorLogger.d("start cpu monitor...");

        // Without a config, any earlier Timer is left running.
        if (config == null) {
            MonitorLogger.e("no config");
            return;
        }

        // Each start cancels the previous Timer and makes a new one.
        if (timer != null) {
            timer.cancel();
        }
        timer = new Timer();
        CpuTrackTask cpuTrackTask = new CpuTrackTask(config, mListener);
        // Seconds become milliseconds. Delay 2 and period 10 give a first run after 2000 ms and
        // then one every 10000 ms, while period 0 gives a single run after the delay.
        if (config.period != 0L) {
            timer.schedule(cpuTrackTask, config.delay * 1000L, config.period * 1000L);
        } else {
            timer.schedule(cpuTrackTask, config.delay * 1000L);
        }
    }

    @Override
    public void stopMonitor() {
        MonitorLogger.d("stop cpu monitor...");

        // A cancelled Timer cannot be scheduled again, which is why startMonitor always builds a
        // new one.
        CpuInfoManager.getInstance().clearCpuModels();
        if(timer != null){
            timer.cancel();
        }
    }
}
