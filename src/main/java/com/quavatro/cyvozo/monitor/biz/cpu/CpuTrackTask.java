/*
 * Timer task that, on each run, samples CPU state for the foreground activity and buffers it in
 * CpuInfoManager. A change of activity empties the buffer first, even when the new activity is not
 * whitelisted, so this task only adds samples of one page between clears. Only whitelisted pages
 * are sampled. Once 30 or more samples are buffered, the listener is told on every run until the
 * buffer is cleared.
 */
package com.quavatro.cyvozo.monitor.biz.cpu;

import android.app.Activity;
import android.text.TextUtils;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.quavatro.cyvozo.monitor.api.CpuMonitor;
import com.quavatro.cyvozo.monitor.model.cpu.CpuConfig;
import com.quavatro.cyvozo.monitor.model.cpu.CpuCore;
import com.quavatro.cyvozo.monitor.model.cpu.CpuDetail;
import com.quavatro.cyvozo.monitor.model.cpu.CpuInfo;
import com.quavatro.cyvozo.monitor.model.cpu.CpuModel;
import com.quavatro.cyvozo.monitor.utils.ActivityHelper;
import com.quavatro.cyvozo.monitor.utils.CpuUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.TimerTask;

/**
 * CPU状态采集类
 */
public class CpuTrackTask extends TimerTask {

    private CpuMonitor.CpuInfoChangeListener mListener;

    /**
     * Class name seen on the previous run; null until the first run with a current activity.
     */
    private String lastActivity;

    private CpuConfig config;


    public CpuTrackTask(CpuConfig config, CpuMonitor.CpuInfoChangeListener listener) {
        this.mListener = listener;
        this.config = config;
    }

    @Override
    public void run() {
        getCpuInfo();
    }


    private void getCpuInfo() {
        // Catching here matters: an exception thrown out of a TimerTask run ends the Timer's
        // thread and stops all later runs.
        try {
            Activity curActivity = ActivityHelper.getInstance().getCurrentActivity();
            if (curActivity == null || config.activities == null) {
                return;
            }
            String curActivityName = curActivity.getClass().getName();
            // TextUtils.equals handles the initial null, so the first page seen also clears the
            // buffer.
            if (!TextUtils.equals(lastActivity, curActivityName)) {
                lastActivity = curActivityName;
                CpuInfoManager.getInstance().clearCpuModels();
            }
            // Whitelist entries are decimal hash codes of class names, matched the same way as in
            // the block monitor.
            if (!config.activities.contains("" + curActivityName.hashCode())) {
                return;
            }
            CpuModel cpuModel = new CpuModel();
            cpuModel.coreSize = CpuUtils.getNumCores();
            cpuModel.temperature = CpuUtils.getCpuTemperature();
            HashMap<String, CpuCore> cpuCores = new HashMap<>();
            for (int i = 0; i < cpuModel.coreSize; i++) {
                CpuCore cpuCore = new CpuCore();
                cpuCore.maxFreq = CpuUtils.getCPUMaxFreqKHz(i);
                cpuCore.minFreq = CpuUtils.getCPUMinFreqKHz(i);
                cpuCore.curFreq = CpuUtils.getCPUCurFreqKHz(i);
                // Cores are keyed cpu_0, cpu_1 and so on up to coreSize - 1; a core count of 0
                // leaves the map empty.
                cpuCores.put("cpu_" + i, cpuCore);
            }
            CpuDetail cpuDetail = CpuUtils.getCPUInfo();
            // Without CPU detail the sample is still stored, with cpuInfo unset and the core map
            // discarded.
            if (cpuDetail != null) {
                CpuInfo cpuInfo = new CpuInfo();
                cpuInfo.appTime = cpuDetail.appTime;
                cpuInfo.cpuTime = cpuDetail.cpuTime;
                cpuInfo.rate = cpuDetail.rate;
                cpuInfo.cpuInfo = cpuCores;
                cpuModel.cpuInfo = cpuInfo;
            }
            cpuModel.page = curActivityName;
            cpuModel.isBackground = ActivityHelper.getInstance().isBackground();
            cpuModel.recordTime = System.currentTimeMillis();
            CpuInfoManager.getInstance().addCpuModel(cpuModel);
            ArrayList<CpuModel> cpuModels = CpuInfoManager.getInstance().getCpuModels();
            if (cpuModels != null && cpuModels.size() >= 30 && mListener != null) {
                mListener.onCpuComplete();
            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }
}
