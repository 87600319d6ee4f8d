/*
 * Declares the CPU monitor, which starts with a CpuConfig and a listener whose onCpuComplete
 * callback carries no data.
 */
package com.quavatro.cyvozo.monitor.api;

import com.quavatro.cyvozo.monitor.model.cpu.CpuConfig;

/**
 * cpu监控
 */
public interface CpuMonitor extends BaseMonitor {

    interface CpuInfoChangeListener {
        void onCpuComplete();
    }

    /**
     * 获取cpu信息
     */
    void startMonitor(CpuConfig cpuConfig, CpuInfoChangeListener listener);
}
