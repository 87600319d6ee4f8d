/*
 * A TimerTask that, on each run, samples system RAM, the app's PSS and Dalvik heap figures for the
 * foreground activity, but only when that activity is on the configured list. Samples build up in
 * MemoryInfoManager's shared list, which is emptied whenever the foreground activity class
 * changes, so the list holds samples of the current page. Once the list reaches 30 entries, the
 * listener is told on each further sampled run. Any exception in a run is printed and swallowed.
 */
package com.quavatro.cyvozo.monitor.biz.memory;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.quavatro.cyvozo.monitor.MonitorFactory;
import com.quavatro.cyvozo.monitor.api.MemoryMonitor;
import com.quavatro.cyvozo.monitor.model.memory.MemoryConfig;
import com.quavatro.cyvozo.monitor.model.memory.MemoryModel;
import com.quavatro.cyvozo.monitor.utils.ActivityHelper;
import com.quavatro.cyvozo.monitor.utils.MemoryUtils;
import com.quavatro.cyvozo.monitor.utils.ProcessUtils;

import java.util.ArrayList;
import java.util.TimerTask;

/**
 * 内存监测timer
 */
public class MemoryTrackTask extends TimerTask {

    /**
     * Supplies the allowed activity list, whose entries are compared as decimal strings of a class
     * name's hashCode.
     */
    private MemoryConfig config;
    private MemoryMonitor.MemoryInfoChangeListener mListener;
    /**
     * Class name of the foreground activity seen on the previous run. It is null until an activity
     * is first seen, so that first run always clears the list.
     */
    private String lastActivity;

    public MemoryTrackTask(MemoryConfig config,MemoryMonitor.MemoryInfoChangeListener listener){
        mListener = listener;
        this.config = config;
    }

    @Override
    public void run() {
        getMemoryInfo();
    }

    private void getMemoryInfo(){
        try {
            Activity act = ActivityHelper.getInstance().getCurrentActivity();
            if(act != null && config.activities != null){
                String actName = act.getClass().getName();
                // Clearing happens even when the new activity is not on the list, so leaving a
                // tracked page drops its samples.
                if(!TextUtils.equals(lastActivity,actName)){
                    lastActivity = actName;
                    MemoryInfoManager.getInstance().clearMemoryModels();
                }

                // Matches by hash: a class name whose hashCode is -123 matches only the entry
                // "-123". Unlisted pages are still tracked for page changes but are never sampled.
                if(config.activities.contains(""+actName.hashCode())){
                    MemoryModel memoryModel = new MemoryModel();
                    Context context = MonitorFactory.getMonitorContext().getContext();

                    //增加系统内存信息
                    MemoryUtils.RamMemoryInfo ramMemoryInfo = MemoryUtils.getRamMemoryInfo(context);
                    // Each of the three sources may return null. Its fields then stay at the
                    // model's defaults, and the sample is still stored.
                    if(ramMemoryInfo != null){
                        memoryModel.ramTotalMem = ramMemoryInfo.totalMem;
                        memoryModel.ramAvailMem = ramMemoryInfo.availMem;
                        memoryModel.ramLowMemThreshold = ramMemoryInfo.lowMemThreshold;
                        memoryModel.ramIsLowMemory = ramMemoryInfo.isLowMemory;
                    }

                    //增加App内存信息
                    int pid = ProcessUtils.getCurrentPid();
                    MemoryUtils.PssInfo pssInfo = MemoryUtils.getAppPssInfo(context,pid);
                    if(pssInfo != null){
                        memoryModel.appTotalPss = pssInfo.totalPss;
                        memoryModel.appDalvikPss = pssInfo.dalvikPss;
                        memoryModel.appNativePss = pssInfo.nativePss;
                        memoryModel.appOtherPss = pssInfo.otherPss;
                    }

                    //增加DalvikHeap信息
                    MemoryUtils.DalvikHeapMem heapMem = MemoryUtils.getAppDalvikHeapMem();
                    if(heapMem != null){
                        memoryModel.dalvikMaxMem = heapMem.maxMem;
                        memoryModel.dalvikAvailMem = heapMem.freeMem;
                        memoryModel.dalvikAllocatedMem = heapMem.allocated;
                    }

                    //填充页面信息等其他数据
                    memoryModel.page = actName;
                    memoryModel.isBackground = ActivityHelper.getInstance().isBackground();
                    // Wall-clock milliseconds at the moment the sample is completed, after all
                    // three readings.
                    memoryModel.recordTime = System.currentTimeMillis();

                    MemoryInfoManager.getInstance().addMemoryModel(memoryModel);
                    ArrayList<MemoryModel> mlist = MemoryInfoManager.getInstance().getMemoryModels();
                    // The check uses >=, so once 30 samples are held, every later sampled run
                    // notifies again until the list is cleared by a page change or by
                    // MemoryMonitorImpl.stopMonitor.
                    if(mlist != null && mlist.size() >= 30){
                        //累计满30条时通知
                        if(mListener != null){
                            mListener.onMemoryComplete();
                        }
                    }

                }
            }
        }catch (Exception e){
            // Catching here keeps a failure from escaping run(). An uncaught exception there would
            // end java.util.Timer's thread and with it all later runs.
            ThrowableExtension.printStackTrace(e);
        }
    }

}
