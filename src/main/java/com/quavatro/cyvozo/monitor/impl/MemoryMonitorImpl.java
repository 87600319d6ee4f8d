/*
 * Schedules a MemoryTrackTask on a java.util.Timer, reads samples back from the shared
 * MemoryInfoManager list, and answers whether the device counts as low on memory. Delay and period
 * come in seconds. stopMonitor empties the shared list and cancels the Timer.
 */
package com.quavatro.cyvozo.monitor.impl;

import android.content.Context;

import com.quavatro.cyvozo.monitor.MonitorFactory;
import com.quavatro.cyvozo.monitor.api.MemoryMonitor;
import com.quavatro.cyvozo.monitor.biz.memory.MemoryInfoManager;
import com.quavatro.cyvozo.monitor.biz.memory.MemoryTrackTask;
import com.quavatro.cyvozo.monitor.model.memory.MemoryConfig;
import com.quavatro.cyvozo.monitor.model.memory.MemoryModel;
import com.quavatro.cyvozo.monitor.utils.MemoryUtils;
import com.quavatro.cyvozo.monitor.utils.MonitorLogger;

import java.util.ArrayList;
import java.util.Timer;

/**
 * Memory startMonitor层实现
 */
public class MemoryMonitorImpl implements MemoryMonitor {

    Timer timer;
    
    @Override
    public void startMonitor(MemoryConfig memoryConfig, MemoryMonitor.MemoryInfoChangeListener mListener) {
        MonitorLogger.d("start memory monitor...");

        if (memoryConfig == null) {
            MonitorLogger.e("no config");
            return;
        }

        // Each start cancels the previous Timer, so only the newest task keeps running.
        if (timer != null) {
            timer.cancel();
        }
        timer = new Timer();
        MemoryTrackTask memoryTrackTask = new MemoryTrackTask(memoryConfig,mListener);
        // A period of 0 or below means one run after the delay. Delay 3 and period 5 run first at
        // 3000 ms and then every 5000 ms.
        if (memoryConfig.period <= 0L) {
            timer.schedule(memoryTrackTask, memoryConfig.delay * 1000L);
        } else {
            timer.schedule(memoryTrackTask, memoryConfig.delay * 1000L, memoryConfig.period * 1000L);
        }
    }

    @Override
    public ArrayList<MemoryModel> getMemoryInfo(){
        // Returns MemoryInfoManager's own list, so callers see later additions and clears.
        return MemoryInfoManager.getInstance().getMemoryModels();
    }

    /**
     * 判断内存阈值
     */
    @Override
    public boolean isLowMemory(){
        Context context = MonitorFactory.getMonitorContext().getContext();
        MemoryUtils.RamMemoryInfo info = MemoryUtils.getRamMemoryInfo(context);
        if(info != null){
            // The total is divided by 1024 twice. For example, 3221225472 gives 3072, which is
            // above 2048, so the answer falls to the isLowMemory flag. 2147483648 gives 2048 and
            // returns true.
            long mem = info.totalMem / 1024L / 1024L;
            if(mem <= 2048L){
                return true;
            }

            return info.isLowMemory;
        }

       // When the RAM info cannot be read, the device is reported as not low.
       return false;
    }

    @Override
    public void stopMonitor() {
        MonitorLogger.d("stop memory monitor...");

        MemoryInfoManager.getInstance().clearMemoryModels();
        if(timer != null){
            timer.cancel();
        }
    }
}
